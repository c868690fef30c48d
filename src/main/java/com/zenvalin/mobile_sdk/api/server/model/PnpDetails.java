/*
 * Gson target for a camera key and plug-and-play URL; the URL's JSON key is spelled PnPURL.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class PnpDetails {

    @SerializedName("cameraKey")
    private String _cameraKey;

    @SerializedName("PnPURL")
    private String _pnpUrl;

    public String getCameraKey() {
        return _cameraKey;
    }

    public String getPnpUrl() {
        return _pnpUrl;
    }
}
