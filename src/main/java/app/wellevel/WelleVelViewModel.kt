/*
 * Shared state of the guide screens. It holds SentinelLiveData for pages, resources, images and
 * command results, which the file loaders and the gesture observer post to, plus the device
 * address, page index and flags. setGuideMode and getEarphone call through to the earphone
 * repository. observeUserInteraction casts that repository to EarphoneRepositoryServerImpl, so any
 * other implementation throws ClassCastException there.
 */
package app.wellevel

import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import java.util.concurrent.CompletableFuture
import observer.SentinelLiveData
import ui.base.BaseViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import control.guide.WelleVelController

class WelleVelViewModel : BaseViewModel() {
    val tag = "WelleVelViewModel"

    var status: Int = 0
    @JvmField
    var isSupported: Boolean = false
    val controlPages = SentinelLiveData<ControlPageGroup>()
    val resourceData = SentinelLiveData<GuideResource>()
    /**
     * Compared with each reported event's address. While it is null, only events whose address is
     * also null pass.
     */
    var deviceMac: String? = null
    val imageData = SentinelLiveData<EarResPaths>()
    val commandStatus = SentinelLiveData<CommandStatus>()
    @JvmField
    var pageIndex = MutableLiveData<Int>()

    fun setGuideMode(
        address: String,
        isOn: Boolean,
    ): CompletableFuture<SetCommandDTO> {
        // Returns the repository future as is, without waiting on it.
        return EarphoneRepository.getInstance().setWelleVelMode(address, isOn)
    }

    fun getEarphone(address: String): EarphoneDTO? {
        return EarphoneRepository.getInstance().getEarphoneByAddress(address)
    }

    /**
     * While a practice step of the controller shows, each gesture the earphone at deviceMac reports
     * is compared with the step's ear, action and button: commandStatus gets the step's code with
     * 0 when all three match and 1 otherwise.
     */
    fun observeUserInteraction(owner: LifecycleOwner, step: WelleVelController) {
        (EarphoneRepository.getInstance() as EarphoneRepositoryServerImpl).userInteractionInfo.observe(owner) { info ->
            val event = info?.userInteractionEventInfo
            // Drops events that lack interaction info, come from another device, or arrive while
            // the controller page lies outside 0 until pageCount. With pageCount 3, page 3 or -1
            // posts nothing.
            if (event == null || info.deviceAddress != deviceMac || step.currentPage !in 0 until step.pageCount) return@observe
            val matched = event.deviceType == step.pageEarType && event.buttonAction == step.pageAction && event.button == step.guideButton
            commandStatus.updateValue(CommandStatus(step.guideStepCode, if (matched) 0 else 1))
        }
    }
}
