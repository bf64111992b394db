/*
 * Deferred work for DressViewModel, selected by the action code given at construction. Action 0
 * builds a DressBgInfo describing the applied custom dress's background; any other value applies
 * that dress to the device through ObtaTixRepository. Owner fields such as dressVersion,
 * resourcePath, appliedDressId, bgType and deviceAddress are read when get() runs, so the result
 * reflects the model's state at that moment rather than at construction.
 */
package dress;

import android.text.TextUtils;

import app.model.card.CardInfo;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import app.util.BitUtils;
import util.Logger2;

import java.io.File;
import java.util.function.Supplier;

public final class DressBackgroundSupplier implements Supplier<Object> {
    /**
     * 0 selects the background lookup; every other value falls into the apply branch.
     */
    public final int action;
    public final DressViewModel owner;

    public DressBackgroundSupplier(DressViewModel dressViewModel, int n) {
        this.action = n;
        this.owner = dressViewModel;
    }

    @Override
    public final Object get() {
        switch (this.action) {
            case 0: {
                DressBgInfo dressBgInfo = null;
                final DressViewModel dressViewModel = this.owner;
                BtsdkUtils.requireNonNullArg(dressViewModel, "this$0");
                // Returns null when the dress directory yields no card info, so callers must
                // handle a null background.
                final CardInfo cardInfo = BitUtils.readCardInfo(BitUtils.getCustomDressDir(dressViewModel.dressVersion, dressViewModel.resourcePath, dressViewModel.appliedDressId));
                if (cardInfo != null) {
                    final File dressDir = BitUtils.getCustomDressDir(dressViewModel.dressVersion, dressViewModel.resourcePath, dressViewModel.appliedDressId);
                    // bgType is mapped to a media category. Only "video" and "image" pick the
                    // connected-state background resource; any other type leaves melodyResourceDO
                    // null.
                    final String mediaType = MimeUtils.getMediaType(dressViewModel.bgType);
                    MelodyResourceDO melodyResourceDO;
                    if (BtsdkUtils.equalsNullSafe(mediaType, "video")) {
                        final DiscoveryStates discoveryStates = cardInfo.getDiscoveryStates();
                        if (discoveryStates != null) {
                            final StateImageRes connectedState = discoveryStates.getConnectedState();
                            if (connectedState != null) {
                                melodyResourceDO = connectedState.getBgVideoRes();
                            } else {
                                melodyResourceDO = null;
                            }
                        } else {
                            melodyResourceDO = null;
                        }
                    } else if (BtsdkUtils.equalsNullSafe(mediaType, "image")) {
                        final DiscoveryStates discoveryStates2 = cardInfo.getDiscoveryStates();
                        if (discoveryStates2 != null) {
                            final StateImageRes connectedState2 = discoveryStates2.getConnectedState();
                            if (connectedState2 != null) {
                                melodyResourceDO = connectedState2.getBgImageRes();
                            } else {
                                melodyResourceDO = null;
                            }
                        } else {
                            melodyResourceDO = null;
                        }
                    } else {
                        melodyResourceDO = null;
                    }
                    String absolutePath2 = null;
                    // The path is kept only if the file exists inside the dress directory.
                    // Otherwise mBgPath stays null, but the title and luminance are still set.
                    if (melodyResourceDO != null) {
                        final String path = melodyResourceDO.getPath();
                        if (path != null) {
                            final File file = new File(dressDir, path);
                            if (file.exists()) {
                                absolutePath2 = file.getAbsolutePath();
                            }
                        }
                    }
                    final DressBgInfo dressBgInfo2 = new DressBgInfo();
                    dressBgInfo2.setMBgPath(absolutePath2);
                    dressBgInfo2.setTitle(cardInfo.getName());
                    dressBgInfo2.setMBgLuminance(melodyResourceDO != null ? melodyResourceDO.getLuminance() : null);
                    dressBgInfo = dressBgInfo2;
                }
                return dressBgInfo;
            }
            default: {
                final DressViewModel dressViewModel = this.owner;
                BtsdkUtils.requireNonNullArg(dressViewModel, "this$0");
                Logger2.debug("CustomDressViewModel", "applyDress mDressId:" + dressViewModel.appliedDressId);
                Boolean applied;
                // A null or empty applied id returns FALSE without calling the repository.
                if (TextUtils.isEmpty(dressViewModel.appliedDressId)) {
                    applied = Boolean.FALSE;
                } else {
                    applied = ObtaTixRepository.getInstance().applyDress(dressViewModel.deviceAddress, dressViewModel.appliedDressId, true, true);
                }
                return applied;
            }
        }
    }
}
