package app.session;

/**
 * What the signed-in user may do with the account's cameras, as the cloud gives it with the
 * session.
 */
public class Permissions {

    private boolean editCamera;

    public boolean canEditCamera() {
        return editCamera;
    }
}
