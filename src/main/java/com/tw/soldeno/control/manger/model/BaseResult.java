/*
 * Common envelope for server replies parsed by Gson: the JSON keys "code" and "message" fill the
 * two fields, and success is judged from code alone.
 */
package com.tw.soldeno.control.manger.model;

import com.google.gson.annotations.SerializedName;

public class BaseResult {

    @SerializedName("code")
    public String code;
    @SerializedName("message")
    public String resultMsg;

    public boolean isResultOk() {
        // True only for the exact string "2000"; a null code or any other value counts as failure.
        return "2000".equals(code);
    }

    public String getResultCode() {
        return code;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultCode(String resultCode) {
        this.code = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

}
