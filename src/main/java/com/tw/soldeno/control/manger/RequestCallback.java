/*
 * Defines the single callback through which each user request hands back its BaseResult.
 */
package com.tw.soldeno.control.manger;

import com.tw.soldeno.control.manger.model.BaseResult;

public interface RequestCallback {
    void onRequestComplete(BaseResult baseResult);
}
