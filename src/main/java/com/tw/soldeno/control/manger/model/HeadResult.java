/*
 * Reply whose "data" key is a single string, read into url, next to the shared code and message
 * and an "extraData" object; unlike LoginResult, no profile object is parsed.
 */
package com.tw.soldeno.control.manger.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeadResult extends BaseResult implements Serializable {

    @SerializedName("data")
    public String url;

    @SerializedName("extraData")
    public ExtraData resultExtraData;

    public String getUrl() {
        return url;
    }

    public ExtraData getresultExtraData() {
        return resultExtraData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setresultExtraData(ExtraData resultExtraData) {
        this.resultExtraData = resultExtraData;
    }
}
