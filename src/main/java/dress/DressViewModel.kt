/*
 * Holds the custom dress page's state as string fields that start empty. It also saves a dress in
 * the background and supplies the cache folder for dress files.
 */
package dress

import com.oplus.melody.model.repository.earphone.ConversionFunction
import util.AppContext
import ui.base.BaseViewModel
import java.io.File
import java.util.concurrent.CompletableFuture

class DressViewModel : BaseViewModel() {
    @JvmField
    var bgType: String = ""

    @JvmField
    var currentDressId: String = ""

    @JvmField
    var appliedDressId: String = ""

    @JvmField
    var dressPath: String = ""

    @JvmField
    var dressName: String = ""

    @JvmField
    var dressVersion: String = ""

    @JvmField
    var resourcePath: String = ""

    // Address of the earphone whose pop-up dress is edited.
    @JvmField
    var deviceAddress: String = ""

    fun saveDressFile(file: File?, type: String, name: String): CompletableFuture<Boolean> {
        // Runs on the common fork-join pool. Any exception is passed to logDressError, whose
        // result becomes the future's Boolean.
        return CompletableFuture.supplyAsync(DressCreateSupplier(type, this, file, name))
            .exceptionally { ConversionFunction.logDressError.apply(it) as Boolean }
    }

    fun getDressDir(): File {
        val file = File(AppContext.context.cacheDir, "custom_dress")
        // Creates the folder when it is missing, or when something that is not a directory sits at
        // that path.
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        return file
    }
}
