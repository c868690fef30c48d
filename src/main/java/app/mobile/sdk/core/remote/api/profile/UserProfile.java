package app.mobile.sdk.core.remote.api.profile;

/**
 * The account's details as the cloud gives them.
 */
public class UserProfile {

    private String email;
    /** An ISO 3166 country code; empty when none is set. */
    private String country;

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }
}
