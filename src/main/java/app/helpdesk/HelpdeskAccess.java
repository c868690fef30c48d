/*
 * Gson-mapped record of whether helpdesk access is allowed and when that permission expires; only
 * the expiration date can change after creation.
 */
package app.helpdesk;

import com.google.gson.annotations.SerializedName;

public final class HelpdeskAccess {

    @SerializedName("allowsHelpdesk")
    private Boolean allowsHelpdesk;

    @SerializedName("allowsHelpdeskExpirationDate")
    private String allowsHelpdeskExpirationDate;

    public HelpdeskAccess(boolean allowed, String expirationDate) {
        this.allowsHelpdesk = allowed;
        this.allowsHelpdeskExpirationDate = expirationDate;
    }

    public String getHelpdeskExpirationDate() {
        return allowsHelpdeskExpirationDate;
    }

    /**
     * A null allowsHelpdesk, which Gson leaves when the JSON lacks the key, reads as false, so
     * callers never receive null.
     */
    public Boolean getAllowsHelpdesk() {
        return allowsHelpdesk != null && allowsHelpdesk;
    }

    public void setHelpdeskExpirationDate(String date) {
        allowsHelpdeskExpirationDate = date;
    }
}
