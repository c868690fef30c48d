/*
 * Runs the welcome screen, which offers a login button and a demo login started either by tapping
 * the shake-to-demo view or by shaking the device. onCreate builds the presenter and views and
 * asks for missing permissions. onResume clears the session, registers the accelerometer listener
 * and attaches the presenter, and onPause undoes those steps, so the sensor, its subscription and
 * the delayed demo post exist only while the activity is in the foreground. The presenter answers
 * through the WelcomeView callbacks. onExpandRequested grows a view and then opens the zones
 * dashboard, onLoginError shows a toast and resets the button, and onNoCameraLinked opens its own
 * screen.
 */
package com.norlenex.nubo.feature.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.login.LoginActivity;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import app.shared.core.common.logging.Logger2;
import app.shared.core.threading.MainThreadRunner;
import app.shared.core.ui.welcome.dialog.WelcomeDialog;
import app.shared.core.ui.welcome.presenter.WelcomePresenter;
import app.shared.core.ui.welcome.sensor.ShakeDetector;
import app.shared.core.ui.welcome.view.WelcomeView;
import app.shared.core.util.Analytics;
import app.shared.core.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseTrackedActivity implements WelcomeView {

    private static final String TAG = "WelcomeActivity";
    /**
     * The expandable view scales to 40 times its size on both axes over ANIMATION_DURATION_MS,
     * which is 1000 ms.
     */
    public static final int SCALE_FACTOR = 40;
    public static final int ANIMATION_DURATION_MS = 1000;
    public static final int PERMISSION_REQUEST_CODE = 123;
    private static final int EXIT_CONFIRM_DELAY_MS = 3000;
    private ShakeDetector shakeListener;
    private SensorManager sensorManager;
    private Disposable sensorSubscription;
    private WelcomePresenter presenter;
    private LoadingButtonView loginButton;
    private View noAccountButton;
    /**
     * Stays true for up to EXIT_CONFIRM_DELAY_MS after a back press; onBackPressed uses it to
     * choose between warning and exiting.
     */
    private boolean exitPending;
    /**
     * Held in one field so that onPause can remove the same Runnable instance that
     * startLoginProcess posted; a new lambda would not match it.
     */
    private final Runnable loginDelayRunnable = this::onLoginDelayElapsed;

    private boolean onDebugMenuLongClick(View view) {

        openDebugMenu();
        return true;
    }

    private void setLogoText(String logoText) {

        ((TextView) findViewById(R.id.logo_text_view)).setText(logoText);
    }

    private void styleButtons() {

        // flatten the buttons on LP and greater
        if (Build.VERSION.SDK_INT >= 21) {
            loginButton.removeElevation();
            noAccountButton.setElevation(0);
        }
    }

    // intents

    public static Intent createIntent(Context context) {

        return new Intent(context, WelcomeActivity.class);
    }

    private void installSecurityProvider() {

        // Below API 21 only, the Play services security provider is installed asynchronously. The
        // listener just logs the outcome, and any thrown exception is logged rather than rethrown.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {

                        Logger2.info(TAG, "onProviderInstalled: ");
                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {

                        Logger2.info(TAG, "onProviderInstallFailed: " + i);
                    }
                });
            } catch (Exception e) {
                Logger2.error(TAG, "checkTls: ", e);
            }
        }
    }

    private void startLoginProcess() {
        // The loading state works as a guard: repeated shakes or taps while a demo login is
        // pending are ignored, so only one delayed post is queued at a time.
        if (loginButton.isLoading()) {
            // still going
            return;
        }
        loginButton.startLoading();

        // The demo login starts 2000 ms after loading begins. onPause cancels this post and
        // onResume resets the button.
        loginButton.postDelayed(loginDelayRunnable, 2000);
    }

    private void registerSensorListener() {
        // Runs on every onResume and is paired with unregisterSensorListener in onPause, so each
        // resume gets a fresh detector and subscription.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeListener = new ShakeDetector();

        sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);

        // Shakes are delivered on the main thread because onShakeEvent touches the login button.
        sensorSubscription = shakeListener.shakes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onShakeEvent);
    }

    // hooks (language, permissions)

    @NonNull
    private String getLanguageFormat() {

        return M2Application.getLanguageFormat();
    }

    private void requestPermissions(List<String> permissions) {

        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
    }

    private void bindClickListeners() {

        loginButton.setOnClickListener(this::onLoginClick);
        noAccountButton.setOnClickListener(this::onDemoClick);
        findViewById(R.id.activity_welcome_debug_menu_button).setOnLongClickListener(this::onDebugMenuLongClick);
    }

    private void openLanguageHelp() {
        // Uses the same guard as startLoginProcess, so nothing is sent while a demo login is
        // loading.
        if (loginButton.isLoading()) {
            // still going
            return;
        }
        // Puts the localized language label into the application's format pattern and passes the
        // resulting text to Analytics.send.
        Analytics.send(this, String.format(getLanguageFormat(), getString(R.string.Language)));
    }

    private void showWelcomeDialog() {

        new WelcomeDialog(this).show();
    }

    private void showToast(@StringRes int msg) {

        Toast.makeText(this, getString(msg), Toast.LENGTH_LONG)
                .show();
    }

    private void animateExpandThenNavigate() {

        View view = findViewById(R.id.expandable_view);

        // The buttons are flattened before scaling starts. Navigation is posted with the same 1000
        // ms as the animation, so the dashboard opens as the growth ends.
        styleButtons();

        view.animate()
                .scaleX(SCALE_FACTOR)
                .scaleY(SCALE_FACTOR)
                .setDuration(ANIMATION_DURATION_MS)
                .start();

        view.postDelayed(this::openZonesDashboard, 1000);
    }

    private void unregisterSensorListener() {
        // Relies on registerSensorListener having run, which onResume ensures before any onPause.
        sensorManager.unregisterListener(shakeListener);
        sensorSubscription.dispose();
    }

    private void setEagleLogoVisible(boolean visible) {
        findViewById(R.id.eagle_eye_logo).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    // ui

    private void openLogin() {

        startActivity(new Intent(this, LoginActivity.class));
    }

    private void initViews() {

        noAccountButton = findViewById(R.id.btn_no_account);
        // The screen starts with the no-account button gone, the logo hidden, its text blank and
        // the shake-to-demo view shown as the tap alternative to shaking.
        noAccountButton.setVisibility(View.GONE);
        loginButton = findViewById(R.id.login_button);
        setEagleLogoVisible(false);
        setLogoText("");
        findViewById(R.id.shake_to_demo_view).setVisibility(View.VISIBLE);
        findViewById(R.id.shake_to_demo_view).setOnClickListener(this::onShakeToDemoClick);
    }

    // ui animation

    /**
     * after expanding navigate to the zones dashboard
     */
    private void openZonesDashboard() {
        this.startActivity(ZonesDashboardActivity.createIntent(this));
    }

    private void onShakeToDemoClick(View view) {
        startLoginProcess();
    }

    private void clearExitPending() {
        exitPending = false;
    }

    private void showLoginError(int msg) {
        showToast(msg);
        // Stopping the loading state lifts the guard in startLoginProcess, so another shake or tap
        // can retry.
        loginButton.stopLoading(true);
    }

    private void openNoCameraLinked(){
        this.startActivity(NoCameraLinkedActivity.createIntent(this));
    }

    private void checkPermissions() {
        List<String> requiredPermissions = new ArrayList<>();

        // -1 is PackageManager.PERMISSION_DENIED. Only denied permissions are collected, and a
        // request is made only if at least one is missing; for example, with audio granted and
        // storage denied, only WRITE_EXTERNAL_STORAGE is requested.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == -1)
            requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(requiredPermissions.size() > 0)

        requestPermissions(requiredPermissions);
    }

    private void onLoginDelayElapsed() {
        presenter.startDemoLogin();
    }

    // listeners

    private void onShakeEvent(String dummy) throws Exception {
        startLoginProcess();
    }

    private void onLoginClick(View view) {
        openLogin();
    }

    private void onDemoClick(View view) {
        openLanguageHelp();
    }

    private void openDebugMenu() {
    }

    /**
     * The expandable view grows, then navigates to ZonesDashboardActivity
     */
    @Override
    public void onExpandRequested() {
        WelcomeActivity activity = this;
        // Handed to MainThreadRunner so the view work runs on the main thread, like the other
        // presenter callbacks.
        MainThreadRunner.run(activity::animateExpandThenNavigate);
    }

    /**
     * Gives user feedback on a login failure.
     */
    @Override
    public void onLoginError(@StringRes int msg) {
        MainThreadRunner.run(() -> {
            showLoginError(msg);
        });
    }

    /**
     * Opens the no-camera-linked screen.
     */
    @Override
    public void onNoCameraLinked() {
        MainThreadRunner.run(() -> {
            openNoCameraLinked();
        });
    }

    // lifecycle

    @Override
    public void onBackPressed() {

        // Two presses within 3000 ms exit. The first press shows a toast, sets exitPending and
        // posts clearExitPending after the delay; a second press before that finishes the activity
        // and ends the process with System.exit(0).
        if (exitPending) {

            // exit
            finish();
            System.exit(0);
        } else {
            ToastUtil.show(this, getString(R.string.PressAgainToExit), ToastUtil.Duration.Short);

            exitPending = true;
            new Handler().postDelayed(this::clearExitPending, EXIT_CONFIRM_DELAY_MS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        presenter = new WelcomePresenter();

        initViews();
        bindClickListeners();
        // Permissions are checked once per creation, not on every resume.
        checkPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses onResume: the sensor and subscription are released, the pending demo post is
        // removed and the presenter is detached.
        unregisterSensorListener();
        loginButton.removeCallbacks(loginDelayRunnable);
        presenter.detachView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Clears the session stored on the application each time this screen returns to the
        // foreground.
        M2Application.getInstance().setSession(null);

        installSecurityProvider();
        registerSensorListener();

        presenter.attachView(this);
        // Resets the button in case a demo login was pending at pause; its post was already
        // removed in onPause.
        loginButton.stopLoading(false);
    }
}
