/*
 * Holds one server reply as a numeric code, a typed payload and a message;
 * NetApiService.extractData reads all three to return the payload or throw.
 */
package com.oplus.melody.model.net;

import diagnosis.BeanCopier;

public class ApiResponse<T> extends BeanCopier {
    private int mCode;
    private T mData;
    private String mMsg;

    public int getCode() {
        return mCode;
    }

    public T getData() {
        return mData;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setData(T data) {
        this.mData = data;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }
}
