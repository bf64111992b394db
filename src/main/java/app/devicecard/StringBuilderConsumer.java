/*
 * Appends one element to the shared builder, with the type field choosing the format. Type 0
 * writes a battery as "type:value," and skips null entries, type 1 writes an Integer in hex
 * followed by a comma, and any other type uses a semicolon.
 */
package app.devicecard;

import com.oplus.mydevices.sdk.device.BatteryInfo;

import java.util.function.Consumer;

public final class StringBuilderConsumer implements Consumer {
    public final int type;
    public final StringBuilder builder;

    public StringBuilderConsumer(StringBuilder builder, int type) {
        this.type = type;
        this.builder = builder;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0: {
                BatteryInfo batteryInfo = (BatteryInfo) obj;
                if (batteryInfo != null) {
                    builder.append(batteryInfo.getBatteryType()).append(":").append(batteryInfo.getValue()).append(",");
                }
                return;
            }
            case 1: {
                Integer value = (Integer) obj;
                // For example, 255 appends "ff,". A null element throws when it is unboxed.
                builder.append(Integer.toHexString(value.intValue())).append(",");
                return;
            }
            default: {
                Integer value = (Integer) obj;
                builder.append(Integer.toHexString(value.intValue())).append(";");
                return;
            }
        }
    }
}
