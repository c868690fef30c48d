/*
 * Read-only flags for whether the subscription allows adding manual, Nubo and PnP cameras; missing
 * keys read as false because the fields are primitives, and the PnP key is spelled canAddPnP.
 */
package com.zenvalin.mobile_sdk.api.server.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionCapabilities {

    @SerializedName("canAddManual")
    private boolean _canAddManual;

    @SerializedName("canAddNubo")
    private boolean _canAddNubo;

    @SerializedName("canAddPnP")
    private boolean _canAddPnp;

    public boolean canAddManual() {
        return _canAddManual;
    }

    public boolean canAddNubo() {
        return _canAddNubo;
    }

    public boolean canAddPnp() {
        return _canAddPnp;
    }
}
