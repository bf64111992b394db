/*
 * Two file operations for DressViewModel, selected by the action code. Action 0 locates the
 * downloaded default dress images for the owner's product and colour and returns a two-element
 * File array. Any other value deletes the applied custom dress directory
 * popup-<dressVersion>-<resourcePath>-<appliedDressId> under files/custom-dress, reloads the
 * repository's custom dresses, and returns TRUE.
 */
package dress;

import android.content.Context;
import android.text.TextUtils;

import app.model.card.CardInfo;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import download.DownloadRepository;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;

import java.io.File;
import java.util.function.Supplier;

public final class DressFilesSupplier implements Supplier<Object> {
    public final int action;
    public final DressViewModel owner;

    public DressFilesSupplier(DressViewModel dressViewModel, int n) {
        this.action = n;
        this.owner = dressViewModel;
    }

    @Override
    public final Object get() {
        switch (this.action) {
            case 0: {
                final DressViewModel dressViewModel = this.owner;
                BtsdkUtils.requireNonNullArg(dressViewModel, "this$0");
                final String dressVersion = dressViewModel.dressVersion;
                final String resourcePath = dressViewModel.resourcePath;
                BtsdkUtils.requireNonNullArg(dressVersion, "mProductId");
                BtsdkUtils.requireNonNullArg(resourcePath, "mColorId");
                // Prefers the popup_<version>_<resource> cache directory. If it is missing or is a
                // plain file, the same name with a _normal suffix is used, without checking that
                // it exists.
                File file = DownloadRepository.getCacheFile("popup_" + dressVersion + '_' + resourcePath);
                if (!file.exists() || file.isFile()) {
                    file = DownloadRepository.getCacheFile("popup_" + dressVersion + '_' + resourcePath + "_normal");
                }
                final File file2 = new File(file, "config.json");
                // Index 0 holds the box image and index 1 the buds image; either may stay null, so
                // callers must check each entry.
                final File[] array = new File[2];
                // If no CardInfo is parsed from config.json, the array is returned with both
                // entries null.
                final CardInfo cardInfo = JsonUtils.fromJson(FileUtils.readText(file2), CardInfo.class);
                if (cardInfo != null) {
                    final DiscoveryStates discoveryStates = cardInfo.getDiscoveryStates();
                    if (discoveryStates != null) {
                        final StateImageRes connectedState = discoveryStates.getConnectedState();
                        if (connectedState != null) {
                            final String boxImagePath = connectedState.getBoxImageRes().getPath();
                            if (boxImagePath != null) {
                                array[0] = new File(file, boxImagePath);
                            }
                            final String budsImagePath = connectedState.getBudsImageRes().getPath();
                            if (budsImagePath != null) {
                                array[1] = new File(file, budsImagePath);
                            }
                        }
                    }
                }
                return array;
            }
            default: {
                final DressViewModel dressViewModel = this.owner;
                BtsdkUtils.requireNonNullArg(dressViewModel, "this$0");
                final String dressVersion = dressViewModel.dressVersion;
                final String resourcePath = dressViewModel.resourcePath;
                final String appliedDressId = dressViewModel.appliedDressId;
                BtsdkUtils.requireNonNullArg(dressVersion, "pid");
                BtsdkUtils.requireNonNullArg(resourcePath, "color");
                BtsdkUtils.requireNonNullArg(appliedDressId, "dressId");
                final Context context = AppContext.context;
                if (context == null) {
                    BtsdkUtils.throwUninitialized("context");
                    throw null;
                }
                final File filesDir = context.getFilesDir();
                final File customDressDir = new File(filesDir, "custom-dress");
                final String dirName = "popup-" + dressVersion + "-" + resourcePath + "-" + appliedDressId;
                // The directory is removed first. appliedDressId still holds the deleted id, so
                // the comparison below can tell whether the dress in use was just removed.
                FileUtils.deleteFile(new File(customDressDir, dirName));
                // Deleting the dress in use falls back to the default dress "1"
                if (TextUtils.equals(dressViewModel.appliedDressId, dressViewModel.currentDressId)) {
                    ObtaTixRepository.getInstance().applyDress(dressViewModel.deviceAddress, "1", false, false);
                }
                ObtaTixRepository.getInstance().reloadCustomDress(dressViewModel.dressVersion, dressViewModel.resourcePath);
                // TRUE is returned whether or not the delete actually removed anything.
                return Boolean.TRUE;
            }
        }
    }
}
