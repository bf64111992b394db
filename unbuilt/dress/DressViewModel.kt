package dress

import com.oplus.melody.model.repository.earphone.ConversionFunction
import util.AppContext
import viewmodel.BaseViewModel
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * All dress properties default to an empty string and are never null.
 */
class DressViewModel : BaseViewModel() {
    var bgType: String = ""
        get() = field
        set(value) { field = value }

    var currentDressId: String = ""
        get() = field
        set(value) { field = value }

    var appliedDressId: String = ""
        get() = field
        set(value) { field = value }

    var dressPath: String = ""
        get() = field
        set(value) { field = value }

    var dressName: String = ""
        get() = field
        set(value) { field = value }

    var dressVersion: String = ""
        get() = field
        set(value) { field = value }

    var resourcePath: String = ""
        get() = field
        set(value) { field = value }

    fun saveDressFile(file: File?, type: String, name: String): CompletableFuture<Boolean> {
        // supplyAsync without an executor runs DressCreateSupplier on the common ForkJoinPool;
        // failures go to logDressError instead of propagating.
        return CompletableFuture.supplyAsync(DressCreateSupplier(type, this, file, name))
            .exceptionally(ConversionFunction.logDressError)
    }

    fun getDressDir(): File {
        // Lives under the cache directory, so the system may clear it; it is recreated on demand.
        val file = File(AppContext.context.cacheDir, "custom_dress")
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        return file
    }
}
