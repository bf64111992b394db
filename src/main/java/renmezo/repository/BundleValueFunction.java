/*
 * Turns a reply Bundle into a typed value. It reads the string stored under "value" and returns it
 * as is when it is already an instance of the target class; otherwise it parses it as JSON into
 * that class. Both kinds take this same path. RenmeZoRepositoryImpl uses kind 0 with String.class,
 * so a non-null string passes through unchanged.
 */
package renmezo.repository;

import android.os.Bundle;

import com.oplus.melody.model.repository.earphone.EarphoneRepositoryClientImpl;

import java.util.function.Function;

import util.JsonUtils;

public final class BundleValueFunction implements Function {
    public final int kind;
    public final Class type;

    public BundleValueFunction(Class cls, int kind) {
        this.kind = kind;
        this.type = cls;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                Class type = this.type;
                String string = ((Bundle) obj).getString("value");
                Object value = string;
                return !type.isInstance(value) ? JsonUtils.fromJson(string, type) : value;
            }
            default: {
                Class type = this.type;
                Bundle bundle = (Bundle) obj;
                int flag = EarphoneRepositoryClientImpl.INIT_MARKER;
                String string = bundle.getString("value");
                Object value = string;
                return !type.isInstance(value) ? JsonUtils.fromJson(string, type) : value;
            }
        }
    }
}
