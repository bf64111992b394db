/*
 * Shared Runnable instances that each run one fixed action, chosen in run() by the integer code
 * given at construction. Code 0 may end the main process, depending on Bluetooth state. Code 1
 * only writes a debug log. Code 2 asks another process first and then ends this one. Every other
 * code defers to PersonalNoiseItem.
 */
package app.livedata;

import app.helper.LowStorageHelper;

import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import util.Logger2;

public final class MelodyActionRunnable implements Runnable {
    
    public static final MelodyActionRunnable killMainProcess = new MelodyActionRunnable(0);
    public static final MelodyActionRunnable lowStorageExit = new MelodyActionRunnable(2);
    public static final MelodyActionRunnable discoveryEmpty= new MelodyActionRunnable(1);
    public static final MelodyActionRunnable personalNoise = new MelodyActionRunnable(3);
    public MelodyActionRunnable(int action) {
        this.action = action;
    }

    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
            
                MessengerServerHelper instance = MessengerServerHelper.INSTANCE;
                // The main process is killed when the Bluetooth permissions are missing or the
                // adapter is off; with both in place, a warning is logged and nothing is killed.
                if (!BluetoothHelper.instance.hasBluetoothPermissions() || !BluetoothHelper.instance.isEnabled()) {
                    MessengerServerHelper.INSTANCE.killMainProcess();
                    break;
                }
                Logger2.log(5, "MelodyMessengerServerHelper", "killMainProcess ignore bt enabled");

            } break;
            case 1: {
     
                Logger2.debug("DiscoveryDialogActivity", "onCreate newSize is 0 callback!");

            } break;
            case 2: {
            
                LowStorageHelper instance2 = LowStorageHelper.INSTANCE;
                Logger2.log(5, "LowStorageHelper", "safelyExit--->killProcess");
                // The alive process is told first (code 1004); this process is killed once that
                // request ends, whatever its outcome.
                MessengerClient.INSTANCE.sendRequest(1004, new android.os.Bundle()).whenComplete((result, error) ->
                        android.os.Process.killProcess(android.os.Process.myPid()));
 
            } break;
            // Code 3 (personalNoise) reaches this branch, and so does any code the switch does not
            // list.
            default: {

               PersonalNoiseItem.runDeferred();

            } break;
        }
    }
    
}
