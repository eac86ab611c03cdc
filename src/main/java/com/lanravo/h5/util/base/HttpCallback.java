/*
 * Result handler for HttpUtil.doPost: reply data, else reply or null.
 */
package com.lanravo.h5.util.base;

import com.google.gson.JsonObject;

public interface HttpCallback {

    void success(JsonObject data);

    void error(JsonObject error);
}
