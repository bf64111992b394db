/*
 * Function with three behaviours chosen by mode. Mode 0 passes a discovery device to the view
 * model's applyZalleDor together with the captured string and earphone. Mode 1 saves an HTTP
 * response body to a uniquely named cache file, checking it against an expected hex digest when
 * one is given. Any other mode treats its input as a failure: it logs it, notifies a zen-mode
 * listener and returns the captured file as the result. The meaning of target, arg and extra
 * depends on the mode.
 */
package com.oplus.melody.component.discovery;

import android.content.Context;

import codec.HexUtils;
import app.livedata.MelodyException;
import okhttp3.Response;
import util.AppContext;
import util.FileUtils;
import util.Logger2;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.function.Function;

public final class DiscoveryFunction2 implements Function {
    public final int mode;
    public final Object target;
    public final String arg;
    public final Object extra;

    public DiscoveryFunction2(Object target, String arg, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final Object apply(Object apiResponse) {
        switch (this.mode) {
            case 0:
                return ((DiscoveryDialogViewModel)this.target).applyZalleDor(this.arg, (EarphoneDTO)this.extra, (DiscoveryDevice)apiResponse);
                
            case 1:
                {
                    String checksum = this.arg;
                    String algorithm = (String)this.target;
                    String resourceName = (String)this.extra;
                    Response response = (Response) apiResponse;
                    try (InputStream stream = response.body().byteStream()) {
                        Context context = AppContext.context;
                        // A random UUID name keeps each download in its own cache file.
                        File file = new File(context.getCacheDir(), UUID.randomUUID().toString());
                        // With a null or empty checksum, the body is saved as it is and nothing is
                        // verified.
                        if (checksum == null || checksum.isEmpty()) {
                            FileUtils.writeToFile(file, stream);
                            return file;
                        }
                        // Hash the stream while writing it, then compare with the expected checksum
                        MessageDigest digest = MessageDigest.getInstance(algorithm);
                        FileUtils.writeToFile(file, new DigestInputStream(stream, digest));
                        // The computed digest is hex-encoded and compared ignoring case, so an
                        // expected "AB12" matches a computed "ab12". On a mismatch, control falls
                        // through to the throw below.
                        if (checksum.equalsIgnoreCase(HexUtils.toHexString(digest.digest()))) {
                            return file;
                        }
                    } catch (IOException | NoSuchAlgorithmException e) {
                        // I/O failures and an unknown algorithm name are logged here and then end
                        // in the same download exception.
                        Logger2.log(6, "SmartHomeIotCallHelper", "downloadResource", e);
                    }
                    throw MelodyException.create("Failed to download " + resourceName);
                }
            
            default:
                {
                    ZenModeListener listener = (ZenModeListener) this.target;
                    String id = this.arg;
                    File file = (File) this.extra;
                    Throwable e = (Throwable) apiResponse;
                    Logger2.log(6, "ZenModeRepository", "downloadZenModeAudioResource", e);
                    // The listener receives the id, code 0 and a message. The file is still
                    // returned, so the chain continues with it.
                    listener.onDetailEvent(id, 0, "Download zenmode audio file fail!");
                    return file;
                }
        }
    }

    /**
     * Shortcut for mode 1: the checksum goes into arg, the algorithm name into target and the
     * resource name into extra, matching what apply reads in that mode.
     */
    public DiscoveryFunction2(String checksum, String algorithm, String resourceName) {
        this.mode = 1;
        this.arg = checksum;
        this.target = algorithm;
        this.extra = resourceName;
    }
}
