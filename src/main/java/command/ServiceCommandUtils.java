/*
 * A static helper builds the service intent for a command code, adds one string extra, and sends
 * it through a caller-chosen context.
 */
package command;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;

/**
 * Sends one earphone command with a single string extra (usually "param_address") to the headset
 * command service.
 */
public final class ServiceCommandUtils {
    private ServiceCommandUtils() {
    }

    /** Builds the command intent for code with key=value and sends it through sender. */
    public static void sendCommand(Context context, int code, String key, String value, Context sender) {
        Intent intent = BtsdkUtils.newServiceIntent(context, code);
        intent.putExtra(key, value);
        // With a null sender, the building context is also used to send.
        BtsdkUtils.sendServiceIntent(sender != null ? sender : context, intent);
    }
}
