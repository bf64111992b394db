/*
 * Creates a custom dress from a media file and makes it the owner's applied dress. It builds a
 * template for the media type and reserves a fresh timestamp-named directory under
 * files/custom-dress. It then copies the default buds and box images into it, lets the template
 * prepare its own resources, and writes config.json. A failed copy, preparation or write deletes
 * the new directory. On success, appliedDressId becomes the timestamp and the repository reloads
 * custom dresses. The Boolean result says whether the owner has an applied dress afterwards, not
 * whether this creation succeeded.
 */
package dress;

import android.content.Context;
import android.text.TextUtils;

import app.model.card.CardInfo;
import app.model.card.DiscoveryStates;
import app.model.card.StateImageRes;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import app.util.BitUtils;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

public final class DressCreateSupplier implements Supplier<Boolean> {
    public final File file;
    public final String name;
    public final String type;
    public final DressViewModel owner;

    @Override
    public final Boolean get() {
        final String type = this.type;
        final DressViewModel owner = this.owner;
        final File file = this.file;
        final String name = this.name;
        BtsdkUtils.requireNonNullArg(type, "$type");
        BtsdkUtils.requireNonNullArg(owner, "this$0");
        BtsdkUtils.requireNonNullArg(file, "$file");
        BtsdkUtils.requireNonNullArg(name, "$name");
        final boolean b = true;
        final DressTemplate dressTemplate = null;
        // Types that map to neither "video" nor "image" leave the template null; nothing is
        // created, and only the existing applied id decides the result.
        final String mediaType = MimeUtils.getMediaType(type);
        DressTemplate dressTemplate2;
        if (BtsdkUtils.equalsNullSafe(mediaType, "video")) {
            dressTemplate2 = new VideoDressTemplate(owner.dressVersion, owner.resourcePath, file, type, name);
        } else if (BtsdkUtils.equalsNullSafe(mediaType, "image")) {
            dressTemplate2 = new ImageDressTemplate(owner.dressVersion, owner.resourcePath, file, type, name);
        } else {
            dressTemplate2 = dressTemplate;
        }
        if (dressTemplate2 != null) {
            final Context context = AppContext.context;
            if (context == null) {
                BtsdkUtils.throwUninitialized("context");
                throw null;
            }
            final File filesDir = context.getFilesDir();
            final File file2 = new File(filesDir, "custom-dress");
            // Pick a timestamp-named directory that does not exist yet
            do {
                // Retries with a fresh currentTimeMillis while that name is already a directory;
                // an existing plain file with the same name does not block it. The chosen
                // timestamp later becomes the dress id, so it must not clash.
                dressTemplate2.timestamp = System.currentTimeMillis();
                dressTemplate2.dressDir = new File(file2, "popup-" + dressTemplate2.productId + '-' + dressTemplate2.colorId + '-' + dressTemplate2.timestamp);
                Logger2.debug("DressCreateTmp", "create exist:" + dressTemplate2.getDressDir().getAbsolutePath());
            } while (dressTemplate2.getDressDir().exists() && dressTemplate2.getDressDir().isDirectory());
            final CardInfo readConfig = dressTemplate2.readConfig();
            // The name and MIME type are set only when readConfig returns a config.
            if (readConfig != null) {
                dressTemplate2.config = readConfig;
                readConfig.setName(dressTemplate2.fileName);
                readConfig.setBgType(dressTemplate2.mimeType);
            }
            // Copy the default buds and box images into the new dress directory
            final File defaultDir = BitUtils.getDefaultDressDir(dressTemplate2.productId, dressTemplate2.colorId);
            final CardInfo defaultConfig = BitUtils.readCardInfo(defaultDir);
            File srcBudsImageFile = null;
            File srcBoxImageFile = null;
            if (defaultConfig != null) {
                final DiscoveryStates discoveryStates = defaultConfig.getDiscoveryStates();
                if (discoveryStates != null) {
                    final StateImageRes connectedState = discoveryStates.getConnectedState();
                    if (connectedState != null) {
                        final String budsImagePath = connectedState.getBudsImageRes().getPath();
                        if (budsImagePath != null) {
                            srcBudsImageFile = BitUtils.resolveFile(defaultDir, budsImagePath);
                        }
                        final String boxImagePath = connectedState.getBoxImageRes().getPath();
                        if (boxImagePath != null) {
                            srcBoxImageFile = BitUtils.resolveFile(defaultDir, boxImagePath);
                        }
                    }
                }
            }
            // Becomes true only when both source images and both destination paths resolve and
            // both copies succeed; any null path or failed copy leaves it false.
            boolean copyDefaultRes = false;
            if (srcBudsImageFile == null) {
                Logger2.log(6, "DressCreateTmp", "srcBudsImageFile null");
            } else if (srcBoxImageFile == null) {
                Logger2.log(6, "DressCreateTmp", "srcBoxImageFile null");
            } else {
                File dstBudsImageFile = null;
                File dstBoxImageFile = null;
                // Destination paths come from the new template's config, resolved against the new
                // dress directory, so the copied images sit where that config refers to them.
                final DiscoveryStates dstDiscoveryStates = dressTemplate2.getConfig().getDiscoveryStates();
                final StateImageRes dstConnectedState;
                if (dstDiscoveryStates != null && (dstConnectedState = dstDiscoveryStates.getConnectedState()) != null) {
                    final String budsImagePath = dstConnectedState.getBudsImageRes().getPath();
                    if (budsImagePath != null) {
                        dstBudsImageFile = BitUtils.resolveFile(dressTemplate2.getDressDir(), budsImagePath);
                    }
                    final String boxImagePath = dstConnectedState.getBoxImageRes().getPath();
                    if (boxImagePath != null) {
                        dstBoxImageFile = BitUtils.resolveFile(dressTemplate2.getDressDir(), boxImagePath);
                    }
                }
                if (dstBudsImageFile == null) {
                    Logger2.log(6, "DressCreateTmp", "dstBudsImageFile null");
                } else if (dstBoxImageFile == null) {
                    Logger2.log(6, "DressCreateTmp", "dstBoxImageFile null");
                } else if (!FileUtils.copyFile(srcBudsImageFile, dstBudsImageFile)) {
                    Logger2.log(6, "DressCreateTmp", "createForeground copy srcBudsImageFile to dstBudsImageFile error");
                } else if (FileUtils.copyFile(srcBoxImageFile, dstBoxImageFile)) {
                    copyDefaultRes = true;
                } else {
                    Logger2.log(6, "DressCreateTmp", "createForeground copy srcBoxImageFile to dstBoxImageFile error");
                }
            }
            boolean createForeground;
            // From here on, every failure deletes the half-built directory so no partial dress is
            // left on disk.
            if (!copyDefaultRes) {
                Logger2.log(6, "DressCreateTmp", "create copyDefaultRes error return");
                FileUtils.deleteFile(dressTemplate2.getDressDir());
                createForeground = false;
            } else if (createForeground = dressTemplate2.prepareResources()) {
                final File dressDir = dressTemplate2.getDressDir();
                final File file3 = new File(dressDir, "config.json");
                // The config is serialized first. It is written only if the parent directory can
                // be ensured, and any write exception leaves createForeground false.
                final String f = JsonUtils.toJson(dressTemplate2.getConfig());
                createForeground = false;
                if (FileUtils.ensureDir(file3.getParentFile())) {
                    try {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file3)) {
                            fileOutputStream.write(f.getBytes());
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        createForeground = true;
                    } catch (Exception ex) {
                        Logger2.log(6, "FileUtils", "writeFile String:" + file3, ex);
                    }
                }
                if (!createForeground) {
                    Logger2.log(6, "DressCreateTmp", "create writeFile config.json error return");
                    FileUtils.deleteFile(dressTemplate2.getDressDir());
                    createForeground = false;
                } else {
                    Logger2.debug("DressCreateTmp", "create success path:" + dressTemplate2.getDressDir().getAbsolutePath());
                    createForeground = b;
                }
            } else {
                Logger2.log(6, "DressCreateTmp", "create copyDefaultRes error return");
                FileUtils.deleteFile(dressTemplate2.getDressDir());
                createForeground = false;
            }
            if (!createForeground) {
                // A failed creation still returns true if an earlier dress id was already applied,
                // because the result only checks appliedDressId.
                return !TextUtils.isEmpty(owner.appliedDressId);
            }
            // The directory's timestamp becomes the applied dress id, which the delete path uses
            // to rebuild the directory name.
            owner.appliedDressId = String.valueOf(dressTemplate2.timestamp);
            ObtaTixRepository.getInstance().reloadCustomDress(owner.dressVersion, owner.resourcePath);
        }
        return !TextUtils.isEmpty(owner.appliedDressId);
    }

    public DressCreateSupplier(final String type, final DressViewModel owner, final File file, final String name) {
        this.type = type;
        this.owner = owner;
        this.file = file;
        this.name = name;
    }
}
