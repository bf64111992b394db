/*
 * Converts a product info response into a FirmwareDTO for one earphone. It walks the content items
 * and matches each trimmed name against FirmwareRepository.filePattern. It takes the first item
 * whose hardware group is "all" or equals the device hardware version and whose vendor group
 * equals the vendor code. That item's name, URL, size, hash and version fill the DTO, which is
 * posted to the status holder for the address and returned. A null response, or no matching item,
 * throws with code 404.
 */
package firmware;

import android.text.TextUtils;

import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyException;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import response.ProductInfoResponse;
import util.Logger2;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;

public final class FirmwareInfoConverter implements Function {
    public final FirmwareRepository repository;
    public final String hardwareVersion;
    public final String softwareVersion;
    public final String vendorCode;
    public final String address;

    public FirmwareInfoConverter(FirmwareRepository firmwareRepository, String hardwareVersion, String softwareVersion, String vendorCode, String address) {
        this.repository = firmwareRepository;
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.vendorCode = vendorCode;
        this.address = address;
    }

    @Override
    public final Object apply(Object obj) {
        FirmwareRepository firmwareRepository = this.repository;
        String str = this.hardwareVersion;
        String str2 = this.softwareVersion;
        String str3 = this.vendorCode;
        String str4 = this.address;
        ProductInfoResponse productInfoResponse = (ProductInfoResponse) obj;
        Objects.requireNonNull(firmwareRepository);
        if (productInfoResponse == null) {
            throw MelodyException.createWithCode("convertFirmwareInfo: data is null", 404);
        }
        Logger2.log(5, "FirmwareRepository", "convertFirmwareInfo " + productInfoResponse.getProductId() + " hard=" + str + ", soft=" + str2 + ", vendor=" + str3);
        // A null or empty vendor code is treated as "0", so it can still match a file name whose
        // vendor group is "0".
        if (TextUtils.isEmpty(str3)) {
            str3 = "0";
        }
        FirmwareDTO firmwareDTO = new FirmwareDTO();
        firmwareDTO.setProductId(productInfoResponse.getProductId());
        firmwareDTO.setProductName(productInfoResponse.getName());
        firmwareDTO.setUpdateInfo(productInfoResponse.getUpdateInfo());
        // A null content list becomes empty, which leads straight to the not-found exception
        // instead of a NullPointerException.
        for (ProductInfoResponse.ContentItem contentItem : BtsdkUtils.nullToEmptyList(productInfoResponse.getContent())) {
            // The name is trimmed only for matching; the DTO and the log lines keep the untrimmed
            // name.
            Matcher matcher = FirmwareRepository.filePattern.matcher(contentItem.getName().trim());
            if (matcher.find()) {
                String group = matcher.group(2);
                // Group 2 must be "all" (in any case) or exactly the device hardware version, and
                // group 4 must exactly equal the vendor code. For example, hardware "all" with
                // vendor "0" matches any device hardware when the vendor code is empty. The device
                // software version is not compared here and appears only in the final error
                // message.
                if ((!"all".equalsIgnoreCase(group) && !TextUtils.equals(group, str)) || !TextUtils.equals(matcher.group(4), str3)) {
                    Logger2.log(5, "FirmwareRepository", "convertFirmwareInfo NOT_MATCH name=" + contentItem.getName());
                    continue;
                }
                Logger2.log(5, "FirmwareRepository", "convertFirmwareInfo MATCH name=" + contentItem.getName());
                // Group 3 becomes the offered software version, which the auto-upgrade step later
                // compares with the device version to decide whether to download.
                String group2 = matcher.group(3);
                firmwareDTO.setName(contentItem.getName());
                firmwareDTO.setDownloadUrl(contentItem.getUrl());
                firmwareDTO.setDownloadSize(contentItem.getSize());
                firmwareDTO.setDownloadSha256(contentItem.getFirmwareSHA256());
                firmwareDTO.setSoftwareVersion(group2);
                firmwareDTO.setHardwareVersion(group);
                firmwareDTO.setVendorCode(str3);
                // Item-level update text replaces the product-level text only when it is
                // non-empty.
                if (!TextUtils.isEmpty(contentItem.getUpdateInfo())) {
                    firmwareDTO.setUpdateInfo(contentItem.getUpdateInfo());
                }
                // computeIfAbsent creates the holder for this address on first use, and the result
                // is posted to its firmwareData. Returning here means later content items are
                // never examined.
                LiveDataExtensionsKt.postValueSafely(firmwareRepository.mFirmwareStatusHolders.computeIfAbsent(str4, ConversionFunction.HOLDER_FACTORY).firmwareData, firmwareDTO);
                return firmwareDTO;
            }
            // Items whose names do not fit the pattern are logged and skipped.
            Logger2.log(5, "FirmwareRepository", "convertFirmwareInfo NOT_FOUND name=" + contentItem.getName());
        }
        throw MelodyException.createWithCode("convertFirmwareInfo: not found pid='" + productInfoResponse.getProductId() + "' hw='" + str + "' sw='" + str2 + "' vendor=" + str3, 404);
    }
}
