/*
 * Login reply that adds to the shared code and message a profile object under "data", an
 * "extraData" block and several top-level strings. The keys "account_id", "trace_id", "data" and
 * "extraData" are mapped to renamed fields, while expire, token and uuid are read from keys of
 * their own names. resultData stays null whenever the reply has no "data" key, so callers should
 * check isResultOk before reading it.
 */
package com.tw.soldeno.control.manger.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResult extends BaseResult implements Serializable {

    @SerializedName("account_id")
    private String accountId;

    private String expire;

    @SerializedName("data")
    public Data resultData;

    @SerializedName("extraData")//附加参数
    public ExtraData resultExtraData;

    /**
     * This top-level token is separate from the one inside resultExtraData; each is filled only
     * from its own key.
     */
    private String token;

    @SerializedName("trace_id")
    private String traceId;

    private String uuid;

    public String getAccountId() {
        return accountId;
    }

    public String getExpire() {
        return expire;
    }

    public String getToken() {
        return token;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getUuid() {
        return uuid;
    }

    public Data getresultData() {
        return resultData;
    }

    public ExtraData getresultExtraData() {
        return resultExtraData;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setresultData(Data resultData) {
        this.resultData = resultData;
    }

    public void setresultExtraData(ExtraData resultExtraData) {
        this.resultExtraData = resultExtraData;
    }
}
