/*
 * Holds one button colour string, annotated with the name custom_btn_color, with a plain getter
 * and setter.
 */
package com.coloros.oppopods.connectiondialog.guide;

import b.f.a.a.c_2;

import com.coloros.oppopods.connectiondialog.ConfigInfo;

public class ConnectionStyleConfigInfo implements ConfigInfo {
    @c_2("custom_btn_color")
    private String mCustomBtnColor;

    public String getmCustomBtnColor() {
        return mCustomBtnColor;
    }

    public void setmCustomBtnColor(String customBtnColor) {
        mCustomBtnColor = customBtnColor;
    }
}
