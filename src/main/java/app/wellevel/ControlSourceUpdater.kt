/*
 * File callback that reads the file as a DetailSourceInfo JSON and logs it with the source tag and
 * color id. It then posts the result to the view model's sourceData.
 */
package app.wellevel

import app.helper.FileJsonReader
import app.model.card.DetailSourceInfo
import util.Logger2
import java.io.File

class ControlSourceUpdater(
    private val viewModel: EarDetectViewModel,
    private val sourceTag: String,
    private val colorId: Int,
) : (File) -> Unit {
    override fun invoke(file: File) {
        val source = FileJsonReader.readJson(file, DetailSourceInfo::class.java)
        Logger2.debug(
            viewModel.tag,
            "requestControlSource.updateValue $sourceTag colorId=$colorId, source:$source"
        )
        viewModel.sourceData.updateValue(source)
    }
}
