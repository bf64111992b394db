/*
 * File callback that reads a ControlPageGroup from JSON and builds its variable map. It then
 * resolves each page's title, intro and guide hint against that map before posting the group to
 * controlPages.
 */
package app.wellevel

import app.helper.FileJsonReader
import java.io.File

class GuideConfigLoader(private val viewModel: WelleVelViewModel) : (File) -> Unit {
    override fun invoke(file: File) {
        val controlPageGroup = FileJsonReader.readJson(file, ControlPageGroup::class.java)
        val tokenMap: Map<String, String> = FileJsonReader.buildVariableMap(controlPageGroup)
        controlPageGroup.controlPages.forEach {
            it.title = FileJsonReader.resolveText(
                it.title,
                tokenMap
            )
            it.intro = FileJsonReader.resolveText(
                it.intro,
                tokenMap
            )
            it.guideHint = FileJsonReader.resolveText(
                it.guideHint,
                tokenMap
            )
        }
        // Posted only after every page is rewritten, so observers get resolved text.
        viewModel.controlPages.updateValue(controlPageGroup)
    }
}
