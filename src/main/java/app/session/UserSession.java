package app.session;

/**
 * The signed-in user's session with the cloud.
 */
public class UserSession {

    private final String accessToken;
    private Permissions permissions;
    /** Whether the user may move PTZ cameras. */
    private boolean ptzRights;

    public UserSession(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public boolean hasPtzRights() {
        return ptzRights;
    }
}
