package feature;

import android.content.Context;

/**
 * A background feature of the alive process (wear detection, game EQ, game sound, spatial audio,
 * health link). MelodyAliveService creates each one once and calls init; from there the feature
 * observes the repositories it needs for the rest of the process life.
 */
public abstract class AbstractFeatureManager {

    /** Starts the feature; an exception leaves only this feature off. */
    public abstract void init(Context context) throws Exception;
}
