/*
 * Applies one of several steps to a future's value, picked by kind, using an int and a payload
 * captured at construction. Kinds 0 and 1 take a DiscoveryDevice, set an account-binding result
 * code or a discovery state on the object returned by BeanCopier.copyOf, and return that object.
 * Kind 2 starts a model-repository request for a ResourceInfo and returns its future. Any other
 * kind turns a failure into an error reply for a messenger Message. The second constructor always
 * builds kind 2.
 */
package com.oplus.melody.component.discovery;

import android.os.Message;

import diagnosis.BeanCopier;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.ui.widget.MelodyDetailModelView;
import app.livedata.MelodyException;
import app.livedata.MessengerServerHelper;
import app.detail2.ModelRepository;
import app.detail.DownloadTimeLogger;
import btsdk.util.BtsdkUtils;
import util.Logger2;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class DiscoveryResultFunction implements Function {
    public final int kind;
    public final int intValue;
    public final Object payload;

    public DiscoveryResultFunction(int intValue, Object payload, int kind) {
        this.kind = kind;
        this.intValue = intValue;
        this.payload = payload;
    }


    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                // intValue carries the binding result code; the payload address is used only in
                // the masked log line.
                int resultCode = this.intValue;
                String bindingAddress = (String) this.payload;
                DiscoveryDevice bindingDevice = (DiscoveryDevice) value;
                Logger2.debug("DiscoveryDialogViewModel", "setAccountBindingResultCode " + resultCode + " macAddress=" + Logger2.maskMac(bindingAddress));
                DiscoveryDevice bindingCopy = BeanCopier.copyOf(bindingDevice, DiscoveryDevice.class);
                bindingCopy.setAccountBindingResultCode(resultCode);
                return bindingCopy;
            case 1:
                // intValue is the new discovery state; as in kind 0, the address serves only for
                // logging.
                int discoveryState = this.intValue;
                String stateAddress = (String) this.payload;
                DiscoveryDevice stateDevice = (DiscoveryDevice) value;
                Logger2.debug("DiscoveryDialogViewModel", "setDiscoveryState " + discoveryState + " macAddress=" + Logger2.maskMac(stateAddress));
                DiscoveryDevice stateCopy = BeanCopier.copyOf(stateDevice, DiscoveryDevice.class);
                stateCopy.setDiscoveryState(discoveryState);
                return stateCopy;
            case 2:
                String key = (String) this.payload;
                int index = this.intValue;
                ResourceInfo resourceInfo = (ResourceInfo) value;
                CompletableFuture future;
                // Without detail support the device value is set for key and index; with it the
                // device flag is set to true, and that future is mapped through DownloadTimeLogger
                // with the start time taken just before.
                if (!MelodyDetailModelView.isDetailSupported()) {
                    future = ModelRepository.getInstance().setDeviceValue(resourceInfo, key, index);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    future = ModelRepository.getInstance().setDeviceFlag(resourceInfo, true).thenApply(new DownloadTimeLogger(currentTimeMillis));
                }
                return future;
            default:
                int requestCode = this.intValue;
                Message message = (Message) this.payload;
                Throwable throwable = (Throwable) value;
                // The message must be non-null, but the throwable may be null; a null throwable
                // yields a fallback text from the loop.
                BtsdkUtils.requireNonNullArg(message, "$msg");
                // The log ties the request code to the message's what and both args; for example
                // code 7, what 3 and args 12 and 0 log "complete 7 END 3 id=12_0".
                Logger2.log(6, "MelodyMessengerServerHelper", "complete " + requestCode + " END " + message.what + " id=" + message.arg1 + "_" + message.arg2, throwable);
                MessengerServerHelper messengerServerHelper = MessengerServerHelper.INSTANCE;
                // first non-null localized message along the cause chain
                Throwable cause = throwable;
                String errorMessage;
                // A wrapper with a null message around a cause with message "timeout" yields
                // "timeout". If no link in the chain has a message, errorMessage falls back to the
                // text of the outer throwable.
                while (true) {
                    if (cause == null) {
                        errorMessage = String.valueOf(throwable);
                        break;
                    }
                    errorMessage = cause.getLocalizedMessage();
                    if (errorMessage != null) {
                        break;
                    }
                    cause = cause.getCause();
                }
                // errorMessage is always set here, so a reply is sent in every case.
                BtsdkUtils.requireNonNullParam(errorMessage, "errorMessageOf(...)");
                // The error code comes from the outer throwable through MelodyException.codeOf,
                // even when the text came from a nested cause.
                messengerServerHelper.errorMessage(message, errorMessage, MelodyException.codeOf(throwable));
                return null;
        }
    }

    /**
     * The argument order differs from the main constructor: the key comes first and no kind is
     * passed.
     */
    public DiscoveryResultFunction(String key, int intValue) {
        this.kind = 2;
        this.payload = key;
        this.intValue = intValue;
    }
}
