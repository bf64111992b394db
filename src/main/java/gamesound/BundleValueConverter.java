/*
 * Turns a reply Bundle into a value of targetType, read from the Bundle's "value" string. If that
 * string is already an instance of targetType, it is returned as is. Otherwise JsonUtils parses it
 * into targetType. Both kind branches take the same steps, so for String.class the reply text
 * passes through unchanged.
 */
package gamesound;

import android.os.Bundle;

import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;

import java.util.function.Function;

import util.JsonUtils;

public final class BundleValueConverter implements Function {
    /**
     * Selects the switch branch in apply; RemoteGameSoundRepository passes 0.
     */
    public final int kind;
    public final Class targetType;

    public BundleValueConverter(Class cls, int kind) {
        this.kind = kind;
        this.targetType = cls;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                Class type = this.targetType;
                String value = ((Bundle) obj).getString("value");
                Object result = value;
                if (!type.isInstance(value)) {
                    result = JsonUtils.fromJson(value, type);
                }
                return result;
            default:
                Class valueType = this.targetType;
                Bundle bundle = (Bundle) obj;
                int mode = HearingEnhancementRepositoryClientImpl.MODE_DEFAULT;
                String text = bundle.getString("value");
                Object converted = text;
                if (!valueType.isInstance(text)) {
                    converted = JsonUtils.fromJson(text, valueType);
                }
                return converted;
        }
    }
}
