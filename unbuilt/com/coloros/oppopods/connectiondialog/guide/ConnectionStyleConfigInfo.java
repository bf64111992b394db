package com.coloros.oppopods.connectiondialog.guide;

import com.google.gson.annotations.SerializedName;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

/**
 * Holds the custom button colour as the raw string from its config key; nothing is parsed in this
 * class.
 */
public class ConnectionStyleConfigInfo implements ConfigInfo {
    @SerializedName("custom_btn_color")
    private String mCustomBtnColor;

    public String getmCustomBtnColor() {
        return mCustomBtnColor;
    }

    public void setmCustomBtnColor(String customBtnColor) {
        mCustomBtnColor = customBtnColor;
    }
}
