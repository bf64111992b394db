/*
 * Routes one argument to a handler chosen by an integer fixed at construction. Types 0 and 3
 * delegate to the game-mode and personal-noise items and return their result. Type 4 reads a
 * resource set from a directory. Every other type logs the argument as a Throwable under a
 * screen-specific tag and returns null. The twelve public constants cover types 0 through 11, so
 * callers can reuse one shared instance per case instead of allocating a new one.
 */
package app.gamesound;

import com.oplus.melody.ui.component.detail.gamemode.GameModeItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import java.io.File;
import java.util.function.Function;

import app.helper.FileJsonReader;
import app.livedata.MelodyException;
import app.melody.MelodyResourceSet;
import util.Logger2;

// Shared function for async callbacks; the type selects the handled case.
public final class ErrorLogFunction implements Function {
    /**
     * Picks the switch branch in apply; 11 has no case of its own and, like any negative or
     * unlisted value, falls to the default multi-connection log.
     */
    public final int type;

    public static final ErrorLogFunction GAME_MODE_ERROR = new ErrorLogFunction(0);
    public static final ErrorLogFunction SET_MAIN_ENABLE_ERROR = new ErrorLogFunction(1);
    public static final ErrorLogFunction SET_GAME_SOUND_ERROR = new ErrorLogFunction(2);
    public static final ErrorLogFunction PERSONAL_NOISE_ERROR = new ErrorLogFunction(3);
    public static final ErrorLogFunction READ_RESOURCE_SET = new ErrorLogFunction(4);
    public static final ErrorLogFunction ZEN_MODE_ERROR = new ErrorLogFunction(5);
    public static final ErrorLogFunction CONTROL_SOURCE_ERROR = new ErrorLogFunction(6);
    public static final ErrorLogFunction AUDITION_MUSIC_ERROR = new ErrorLogFunction(7);
    public static final ErrorLogFunction PAUSE_NODE_ERROR = new ErrorLogFunction(8);
    public static final ErrorLogFunction STOP_DETECTION_ERROR = new ErrorLogFunction(9);
    public static final ErrorLogFunction SWITCH_NODE_ERROR = new ErrorLogFunction(10);
    public static final ErrorLogFunction MULTI_CONNECT_ERROR = new ErrorLogFunction(11);

    public ErrorLogFunction(int type) {
        this.type = type;
    }

    @Override
    public final Object apply(Object th) {
        switch (this.type) {
            case 0:
                return GameModeItem.handleError((Throwable) th);
            case 1:
                Logger2.log(6, "GameSetFragment", "setGameModeMainEnable", (Throwable) th);
                return null;
            case 2:
                Logger2.log(6, "GameSetFragment", "setGameSoundEnable", (Throwable) th);
                return null;
            case 3:
                return PersonalNoiseItem.handleError((Throwable) th);
            // Type 4 is not an error logger: null or a path that is not a directory, such as a
            // plain file, throws MelodyException instead of returning null, so the caller sees the
            // failure rather than an empty result.
            case 4:
                File file = (File) th;
                if (file == null || !file.isDirectory()) {
                    throw MelodyException.create("Unknown file " + file);
                }
                return FileJsonReader.readJson(file, MelodyResourceSet.class);
            case 5:
                Logger2.log(6, "ZenModeFragment", "triggerEarPhoneToZenMode", (Throwable) th);
                return null;
            case 6:
                Logger2.log(6, "TelraLorViewModel", "requestControlSource", (Throwable) th);
                return null;
            case 7:
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "tryInitHearingEnhancementAuditionMusic error ", (Throwable) th);
                return null;
            case 8:
                Logger2.log(6, "HearingEnhancementDetectingFragment", "pauseCurrentNode cancel or exception", (Throwable) th);
                return null;
            case 9:
                // This is the only branch that logs at level 5 instead of 6.
                Logger2.log(5, "HearingEnhancementDetectingFragment", "stopHearingDetection cancel or exception", (Throwable) th);
                return null;
            case 10:
                Logger2.log(6, "HearingEnhancementDetectingFragmentV2", "switchCurrentNodeEnhancementInfo cancel or exception", (Throwable) th);
                return null;
            // Reached by type 11 and by any value outside 0 to 10.
            default:
                Logger2.log(6, "MultipleConnection", "triggerEarphoneObveToState: ", (Throwable) th);
                return null;
        }
    }
}
