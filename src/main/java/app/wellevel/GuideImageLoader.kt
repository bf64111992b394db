/*
 * File callback that reads a DetailSourceInfo from JSON and posts ear image paths to the view
 * model's imageData. Each image name is resolved as a file under the info's rootPath. A name that
 * resolves to no file leaves its path null.
 */
package app.wellevel

import app.helper.FileJsonReader
import app.model.card.DetailSourceInfo
import app.util.ByteArrays
import util.AppContext
import java.io.File

class GuideImageLoader(
    private val detailMode: Boolean,
    private val viewModel: WelleVelViewModel,
) : (File) -> Unit {
    override fun invoke(file: File) {
        val sourceInfo = FileJsonReader.readJson(file, DetailSourceInfo::class.java)
        // Detail mode sets only mEarResPath, from detailImageRes. The other mode sets only the
        // left and right paths, so each posted value carries exactly one of the two layouts.
        if (detailMode) {
            viewModel.imageData.updateValue(
                EarResPaths(
                    mLeftEarResPath = null,
                    mRightEarResPath = null,
                    mEarResPath = ByteArrays.resolveFile(
                        AppContext.context,
                        sourceInfo.detailImageRes,
                        sourceInfo.rootPath
                    )?.absolutePath
                )
            )
        } else {
            viewModel.imageData.updateValue(
                EarResPaths(
                    mLeftEarResPath = ByteArrays.resolveFile(
                        AppContext.context,
                        sourceInfo.leftImageRes,
                        sourceInfo.rootPath
                    )?.absolutePath,
                    mRightEarResPath = ByteArrays.resolveFile(
                        AppContext.context,
                        sourceInfo.rightImageRes,
                        sourceInfo.rootPath
                    )?.absolutePath,
                    mEarResPath = null,
                )
            )
        }
    }
}
