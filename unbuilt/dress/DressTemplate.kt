package dress

import app.model.card.CardInfo
import java.io.File

abstract class DressTemplate(
    var productId: String,
    var colorId: String,
    var sourceFile: File,
    var mimeType: String,
    var fileName: String?
) {
    var timestamp: Long = 0L
    /**
     * mConfig and mDressDir must be assigned before prepareResources, or access throws.
     */
    lateinit var mConfig: CardInfo
    lateinit var mDressDir: File

    abstract fun prepareResources(): Boolean

    abstract fun readConfig(): CardInfo
}
