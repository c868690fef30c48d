package app.session;

/**
 * The signed-in user's session with the cloud.
 */
public class UserSession {

    private final String accessToken;
    /** The account's e-mail address, as the cloud gives it with the session. */
    private String email;

    public UserSession(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }
}
