/*
 * Creates one instance of a MelodyBaseProxy subclass, and its constructor stores that instance
 * into the sMelodyInstance field that ClassLoaderHelper finds on MelodyBaseProxy. InstanceHolder
 * builds it on first use. If the field is not found, nothing is stored. If setting it throws, the
 * exception is logged at level 6 and dropped.
 */
package app.helper;

import app.livedata.ClassLoaderHelper;
import app.proxy.MelodyBaseProxy;

import java.lang.reflect.Field;

import util.Logger2;

public final class MelodyInstanceReflector extends MelodyBaseProxy {
    public static final int DEFAULT_FLAG = 0;
    private static final String TAG = "ReflectHelper";

    /**
     * Private, so only the holder's static initializer constructs it. The field is written on the
     * helper's target object while this constructor is still running.
     */
    private MelodyInstanceReflector() {
        ClassLoaderHelper reflectHelper = new ClassLoaderHelper(MelodyBaseProxy.class);
        Field field = ClassLoaderHelper.findField(MelodyBaseProxy.class, "sMelodyInstance");
        if (field != null) {
            try {
                field.set(reflectHelper.target, this);
            } catch (Exception e) {
                Logger2.log(6, TAG,
                        Logger2.formatMessage(new StringBuilder().append("setField").append("sMelodyInstance").append(" of ").append(reflectHelper.targetClass)
                        .append(" exception=").append(e).toString()));
            }
        }
    }

    /**
     * Class initialization runs once, so INSTANCE is created the first time this nested class is
     * accessed rather than when the outer class loads.
     */
    public static final class InstanceHolder {
        public static final MelodyInstanceReflector INSTANCE = new MelodyInstanceReflector();
    }
}
