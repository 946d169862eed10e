/*
 * Carries the token and login history id found under the "extraData" key of LoginResult and
 * HeadResult replies; Gson fills each field from the key of the same name.
 */
package com.tw.soldeno.control.manger.model;

import java.io.Serializable;

public class ExtraData implements Serializable {

    private String loginHistoryId;

    private String token;

    public String getLoginHistoryId() {
        return loginHistoryId;
    }

    public String getToken() {
        return token;
    }

    public void setLoginHistoryId(String loginHistoryId) {
        this.loginHistoryId = loginHistoryId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
