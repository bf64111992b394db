/*
 * Builds an image dress from a picked picture. readConfig parses the JSON image config from raw
 * resources. prepareResources completes the connected-state background entry and writes the files
 * into dressDir. The background path gets an extension from the MIME type, and it gets an average
 * luminance when the picture decodes. If the config names an icon, a downscaled copy of the stored
 * picture is saved as that icon. config and dressDir must be set before prepareResources runs.
 */
package dress

import android.graphics.BitmapFactory
import bitmap.BitmapUtils
import btsdk.util.BtsdkUtils
import app.model.card.CardInfo
import com.coloros.oppopods.R
import com.oplus.melody.model.zipdata.MelodyResourceDO
import logging.LogBuilder
import util.AppContext
import util.FileUtils
import util.JsonUtils
import util.Logger2
import java.io.File

class ImageDressTemplate(
    mProductId: String,
    mColorId: String,
    sourceFile: File,
    mimeType: String,
    fileName: String?
) : DressTemplate(mProductId, mColorId, sourceFile, mimeType, fileName) {

    override fun prepareResources(): Boolean {
        // A missing discovery state, connected state or background entry ends the preparation with
        // false.
        val bgImageRes: MelodyResourceDO? = config.getDiscoveryStates()?.getConnectedState()?.getBgImageRes()
        if (bgImageRes == null) {
            Logger2.log(6, "TemplateCreateImage", "mBgImageRes is null")
            return false
        }
        // For example, path "bg" with "image/jpeg" becomes "bg.jpg", and an unlisted type gets
        // ".temp".
        bgImageRes.setPath(bgImageRes.getPath() + MimeUtils.getExtension(mimeType))
        val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath)
        if (bitmap != null) {
            // A picture that fails to decode keeps the config's luminance but does not stop the
            // copy.
            bgImageRes.setLuminance(BtsdkUtils.computeAverageLuminance(bitmap))
        }
        Logger2.logDebug(
            "TemplateCreateImage",
            LogBuilder.of("mBgImageRes.path:").append(bgImageRes.getPath()).append(" luminance:").append(bgImageRes.getLuminance()).toString()
        )
        // The copy target sits under dressDir, at the extended path recorded in the config.
        val canonicalFile = File(dressDir, bgImageRes.getPath())
        if (!FileUtils.copyFile(sourceFile, canonicalFile)) {
            Logger2.log(6, "TemplateCreateImage", "copy mBgImageRes error return")
            return false
        }
        val icon = config.getIcon()
        if (icon != null) {
            val resources = AppContext.context.resources
            val dimensionPixelOffset = resources.getDimensionPixelOffset(R.dimen.melody_ui_custom_dress_res_width)
            val dimensionPixelOffset2 = resources.getDimensionPixelOffset(R.dimen.melody_ui_custom_dress_res_height)
            // The size argument is half the width times half the height, using integer division;
            // for example, 400 and 300 give 200 * 150 = 30000.
            val decodeScaled = BitmapUtils.decodeScaled(canonicalFile.absolutePath, (dimensionPixelOffset / 2) * (dimensionPixelOffset2 / 2))
            if (decodeScaled == null) {
                Logger2.log(6, "TemplateCreateImage", "iconData is null")
                return false
            }
            // A failed icon write is only logged, and the method still returns true.
            if (!FileUtils.saveBitmap(File(dressDir, icon), decodeScaled)) {
                Logger2.log(6, "TemplateCreateImage", "write icon fail")
            }
        }
        return true
    }

    override fun readConfig(): CardInfo {
        val inputStream = AppContext.context.resources.openRawResource(R.raw.melody_ui_custom_dress_image_config)
        return JsonUtils.fromJson(
            FileUtils.readStream(inputStream),
            CardInfo::class.java
        )
    }
}
