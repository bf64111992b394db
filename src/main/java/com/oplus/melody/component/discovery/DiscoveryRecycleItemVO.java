/*
 * Holds one pager item as plain fields, filled only through create, which also looks up the
 * product's whitelist entry once to fix mType; after that only the active flag can change.
 */
package com.oplus.melody.component.discovery;

import app.zaldario.WhitelistRepository;
import diagnosis.BeanCopier;
import diagnosis.ProductConfig;

/**
 * One earphone in the popup's device pager. Identity is the MAC address; the type ("N" neckband,
 * "S" speaker, anything else true-wireless) comes from the whitelist entry of the product and
 * picks the default picture.
 */
public class DiscoveryRecycleItemVO extends BeanCopier {
    private String mMacAddress;
    private String mProductName;
    private String mProductId;
    private int mColorId;
    private int mProductType;
    private String mType;
    private boolean mActive;

    /**
     * The whitelist lookup is keyed by productId and name; with no entry, or an entry whose type
     * is null, mType is set to "", so callers never see null from a created item.
     */
    public static DiscoveryRecycleItemVO create(String macAddress, String name, String productId, int colorId, int productType, boolean active) {
        DiscoveryRecycleItemVO item = new DiscoveryRecycleItemVO();
        item.mMacAddress = macAddress;
        item.mProductName = name;
        item.mProductId = productId;
        item.mColorId = colorId;
        item.mProductType = productType;
        item.mActive = active;
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(productId, name);
        item.mType = config != null && config.getType() != null ? config.getType() : "";
        return item;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getColorId() {
        return mColorId;
    }

    public int getProductType() {
        return mProductType;
    }

    /** Whitelist type; never null ("" when unknown). */
    public String getType() {
        // Also covers an object built without create, where mType was never set.
        return mType != null ? mType : "";
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Lets the active flag change after creation; every other field stays as create set it.
     */
    public void setActive(boolean active) {
        mActive = active;
    }
}
