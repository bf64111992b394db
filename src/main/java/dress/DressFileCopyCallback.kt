/*
 * Passes a copied file, with the stored type and name, to saveDressFile and returns that future; a
 * null file throws.
 */
package dress

import java.io.File
import kotlin.jvm.internal.Lambda

class DressFileCopyCallback(private val viewModel: DressViewModel, private val type: String, private val name: String) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val file = p1 as File?
        return viewModel.saveDressFile(file!!, type, name)
    }
}
