/*
 * Completion callback whose body is chosen by a mode fixed at construction. In mode 0 it replies
 * to a messenger request with the result. In mode 1 it writes a log line. In any other mode it
 * handles the result of a bass-engine command for a CustomEqFragment. The payload and the int
 * field change meaning with the mode.
 */
package app.livedata;

import android.os.Message;
import android.util.Log;

import app.earphone.CustomEqFragment;
import app.melody.eq.EqRepository;
import app.track.AppTrackHelper;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import util.Logger2;

public final class MelodyResultConsumer implements Consumer {
    // Selects which callback body accept() runs
    public final int mode;

    public final Object payload;

    public final int priority;

    /**
     * The general constructor; the caller must supply a payload of the type the chosen mode casts
     * to, or accept() fails with a ClassCastException.
     */
    public MelodyResultConsumer(int priority, Object payload, int mode) {
        this.mode = mode;

        this.payload = payload;
        this.priority = priority;
    }
    /**
     * Used for the CustomEqFragment result; here the int is the chosen value, not a log level.
     */
    public MelodyResultConsumer(CustomEqFragment customEqFragment, int priority) {
        this.mode = 2;
        this.payload = customEqFragment;
        this.priority = priority;
    }

    @Override
    public void accept(Object obj) {
        switch (this.mode) {
            // The payload is the request Message; the result is turned into a Bundle and sent back
            // as its reply, so the waiting caller receives the value.
            case 0: {
                Message obj2 = (Message) this.payload;

             
                if (Logger2.DEBUG) {
                    Logger2.debug("MelodyMessengerServerHelper", "complete " + this.priority + " END " + obj2.what + " id=" + obj2.arg1 + "_" + obj2.arg2);
                }
                MessengerServerHelper instance2 = MessengerServerHelper.INSTANCE;
                
                instance2.reply(obj2, instance2.valueToBundle(obj));

            } break;
            // The payload is the log tag, the argument is the text and priority is the log level;
            // the line goes both to logcat and to Logger2's own log.
            case 1:
                Pattern p1 = Logger2.PATTERN;
                Log.println(priority, (String) this.payload, (String) obj);
                Logger2.writeLog(priority, (String) this.payload, (String) obj);
        
                break;
            // A status of 0 counts as success. The EQ detail is then requested again so the screen
            // refreshes, and the click is tracked with the value offset by 10000, for example 5
            // becoming "10005".
            default: {
                CustomEqFragment customEqFragment = (CustomEqFragment) this.payload;
                int i = this.priority;
                SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
                int[] iArr = CustomEqFragment.FREQUENCIES;
                Objects.requireNonNull(customEqFragment);
                if (setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.info("CustomEqFragment", "setBassEngineValue succeed ");
                    EqRepository.getInstance().requestEqDetail(customEqFragment.macAddress);
                    AppTrackHelper.trackFunClick(customEqFragment.productId, customEqFragment.macAddress, EarCapabilityUtils.getFirmwareVersion(customEqFragment.bassEngineViewModel.getEarphone(customEqFragment.macAddress)), 35, String.valueOf(i + 10000));
                    } else {
                    Logger2.info("CustomEqFragment", "setBassEngineValue failed " + setCommandDTO.getSetCommandStatus());
                }
            }
        }
    }
}
