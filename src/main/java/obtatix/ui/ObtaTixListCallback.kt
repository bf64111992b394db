/*
 * Forwards each new ObtaTix source DTO to its list fragment, passing only the DTO's obtaTixData
 * after logging the change.
 */
package obtatix.ui

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO
import kotlin.jvm.internal.Lambda
import util.Logger2

class ObtaTixListCallback(
    private val listFragment: ObtaTixListFragment
) : Lambda<Unit>(1), (ObtaTixDTO) -> Unit {

    override fun invoke(dto: ObtaTixDTO) {
        Logger2.log("ObtaTixListFragment", "getObtaTixSourceDTO changed")
        listFragment.onSourceDressesChanged(dto.obtaTixData)
    }
}
