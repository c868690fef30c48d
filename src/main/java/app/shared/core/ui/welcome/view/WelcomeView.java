/*
 * The screen that WelcomePresenter tells the outcome of the demo sign-in.
 */
package app.shared.core.ui.welcome.view;

import androidx.annotation.StringRes;

public interface WelcomeView {

    void onExpandRequested();

    void onLoginError(@StringRes int msg);

    void onNoCameraLinked();
}
