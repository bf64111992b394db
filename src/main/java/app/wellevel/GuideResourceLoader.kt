/*
 * Posts the file's GuideResource to resourceData, then returns downloadControl's result for the
 * product and colorId. colorId must parse as an Int, or toInt throws.
 */
package app.wellevel

import app.helper.FileJsonReader
import download.DownloadRepository
import java.io.File

class GuideResourceLoader(
    private val viewModel: WelleVelViewModel,
    private val productId: String,
    private val colorId: String,
) : (File) -> Any? {
    override fun invoke(file: File): Any? {
        viewModel.resourceData.updateValue(
            FileJsonReader.readJson(
                file,
                GuideResource::class.java
            )
        )
        return DownloadRepository.getInstance().downloadControl(productId, colorId.toInt())
    }
}
