package dress

import app.model.card.CardInfo
import java.io.File

abstract class DressTemplate(
    @JvmField var productId: String,
    @JvmField var colorId: String,
    @JvmField var sourceFile: File,
    @JvmField var mimeType: String,
    @JvmField var fileName: String?
) {
    @JvmField var timestamp: Long = 0L
    /**
     * config and dressDir must be assigned before prepareResources, or access throws.
     */
    lateinit var config: CardInfo
    lateinit var dressDir: File

    abstract fun prepareResources(): Boolean

    abstract fun readConfig(): CardInfo
}
