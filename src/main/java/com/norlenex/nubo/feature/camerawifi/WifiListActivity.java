/*
 * Shows the Wi-Fi networks a single camera can see and lets the user connect, reconnect, forget
 * networks or switch the camera's Wi-Fi on and off. User actions go through dialogs that call
 * WifiController, and the controller reports back through the WifiListView callbacks this activity
 * implements; those callbacks update the list, the connected-network row, the switch and the
 * dialogs. Capability checks go through CameraService2 as Rx calls held in one
 * CompositeDisposable, and the camera's current network is read from CameraStore. The controller
 * is attached in onResume and detached in onPause, so results only reach the screen while it is in
 * the foreground.
 */
package com.norlenex.nubo.feature.camerawifi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.WifiStatus;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;

import app.data.model.AddedCamera;
import app.camera.core.data.model.Subscription;
import app.camera.core.data.model.network.NetworkState;
import app.camera.core.data.model.wifi.WifiCapabilities;
import app.data.service.CameraService2;
import app.camera.core.data.service.camera.CameraStore;
import app.camera.core.databinding.ActivityWifiListBinding;
import app.camera.core.ui.screen.wifi.WifiController;
import app.wifi.adapter.WifiNetworkAdapter;
import app.camera.core.ui.screen.wifidialog.NetworkConfigDialog;
import app.wifi.view.WifiListView;
import app.common.dialog.AlertDialogBuilder;
import app.camera.core.ui.widget.dialog.ProgressDialogBuilder;
import app.camera.core.ui.widget.view.refresh.PullRefreshLayout;
import app.shared.core.common.logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import retrofit2.HttpException;

/**
 * Holds at most one progress dialog reference and one general dialog reference at a time; each new
 * dialog overwrites the field, so the dismiss helpers act on the most recently shown one.
 */
public class WifiListActivity extends BaseTrackedActivity implements WifiListView {

    private static final String TAG = "WifiListActivity";

    /**
     * Intent extra key; only the camera id travels in the intent, and the full camera object is
     * looked up again in onCreate.
     */
    private static final String KEY_CAMERA_ID = "CAMERA_ID";
    private ActivityWifiListBinding binding;
    private long cameraId;
    private AddedCamera camera;
    private CameraService2 cameraService;
    private WifiController wifiController;
    private CameraStore cameraStore;
    private Subscription subscription;
    private Dialog networkDialog;
    private Dialog progressDialog;
    private WifiNetworkAdapter wifiAdapter;
    /**
     * Taken from camera.canManageWifi() and used only to decide whether the connected-network row
     * is clickable; the switch's visibility is decided separately from the fetched capabilities.
     */
    private boolean disableWifiSupported;
    /**
     * Cleared in onPause, which drops pending capability results so their handlers do not run
     * against a paused screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Callers must pass a non-null camera, since its id is read here.
     */
    public static Intent newIntent(Context context, AddedCamera camera) {
        Intent intent = new Intent(context, WifiListActivity.class);
        intent.putExtra(KEY_CAMERA_ID, camera.getId());
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_wifi_list);

        // A missing extra yields -1; the repository lookup then returns no camera and the activity
        // closes itself before any field below is set.
        cameraId = getIntent().getLongExtra(KEY_CAMERA_ID, -1);
        camera = M2Application.getCameraRepository().getCamera(cameraId);
        if (camera == null) {
            finish();
            return;
        }
        // Read before initViews so initConnectedNetworkView can choose whether to attach the click
        // handler.
        disableWifiSupported = camera.canManageWifi();
        cameraService = M2Application.getCameraService();
        cameraStore = M2Application.getStoreProvider().getCameraStore();
        wifiController = new WifiController(M2Application.getApiProvider().getWifiApi(), cameraId);
        subscription = M2Application.getSubscriptionManager().getSubscription(cameraId);
        // Keeping the screen on stops the display from sleeping during a scan or a connection
        // attempt, which can take a while.
        disableSleep();
        initViews();
    }

    private void disableSleep() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The capability request is asynchronous, so the switch is configured later in
     * onCapabilitiesLoaded or onCapabilitiesError, while the list, row and pull-to-refresh are set
     * up right away.
     */
    private void initViews() {
        initBackButton();
        disposables.add(
            cameraService.getWifiCapabilities(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCapabilitiesLoaded, this::onCapabilitiesError)
        );
        initConnectedNetworkView();
        initWifiListView();
        initScrollListener();
    }

    private void onCapabilitiesLoaded(WifiCapabilities capabilities) throws Exception {
        initSwitchView(capabilities.isDisableWifiSupported());
    }

    /**
     * A failed capability lookup is treated as "not supported", so the switch stays hidden rather
     * than offering an action the camera may reject.
     */
    private void onCapabilitiesError(Throwable err) throws Exception {
        Logger2.error(TAG, "getWifiCapabilities()::Failed: " + err.getMessage());
        initSwitchView(false);
    }

    /**
     * The parameter shadows the field of the same name and comes from the fetched capabilities.
     * Checks run in order and the first match hides the switch: no capability, then a
     * StreamForFree subscription, then no edit-camera permission. A null subscription does not
     * hide the switch by itself.
     */
    private void initSwitchView(boolean disableWifiSupported) {
        if (!disableWifiSupported) {
            Logger2.info(TAG, "initSwitchView()::Hidden because camera doesn't support disable-wifi capability");
            binding.wifiSwitch.setVisibility(View.GONE);
        } else if (subscription != null && subscription.getType() == Subscription.Type.StreamForFree) {
            Logger2.info(TAG, "initSwitchView()::Hidden because StreamForFree subscription");
            binding.wifiSwitch.setVisibility(View.GONE);
        } else if (!M2Application.getUserManager().getPermissions().canEditCamera()) {
            Logger2.info(TAG, "initSwitchView()::Hidden because user doesn't have *editCamera* rights");
            binding.wifiSwitch.setVisibility(View.GONE);
        } else {
            binding.wifiSwitch.setVisibility(View.VISIBLE);
            binding.wifiSwitch.setEnabled(true);
            binding.wifiSwitch.setOnCheckedChangeListener((view, isCheckedNew) -> {
                // Comparing with the stored state keeps programmatic setChecked calls from sending
                // a request. For example, if the store says Wi-Fi is on and showMessage calls
                // setChecked(true), old and new are equal and nothing is sent; only a real change
                // disables the switch and calls the controller.
                boolean isCheckedCurrent = cameraStore.getConnectedNetwork(cameraId).isWifiEnabled();
                if (isCheckedCurrent != isCheckedNew) {
                    // The switch stays disabled until a result callback such as setRefreshing,
                    // showMessage, hideLoading or showEmpty enables it again.
                    binding.wifiSwitch.setEnabled(false);
                    showProgressWithMessage(getString(isCheckedNew ? R.string.EnablingWifi : R.string.DisablingWifi));
                    wifiController.setWifiEnabled(isCheckedNew);
                }
            });
        }
    }

    /**
     * Shows the connected-network row only when isConnected passes, then opens the success dialog
     * whether or not a connection is shown.
     */
    @Override
    public void showNetwork(WifiStatus wifi) {
        Logger2.debug(TAG, "onConnectedToNetwork()::" + wifi);
        dismissProgressDialog();

        if (isConnected(wifi)) {
            binding.connectedNetworkHeader.setVisibility(View.VISIBLE);
            binding.connectedNetwork.getRoot().setVisibility(View.VISIBLE);
            showConnectedNetwork(wifi);
        } else {
            binding.connectedNetworkHeader.setVisibility(View.GONE);
            binding.connectedNetwork.getRoot().setVisibility(View.GONE);
        }

        // Runs through showDialogOnUiThread, so it replaces networkDialog with the success dialog.
        showConnectSuccessDialog();
    }

    /**
     * Restores the switch to the stored Wi-Fi state so it no longer shows a change that did not
     * take effect; the store comparison in the switch listener keeps this from sending a new
     * request.
     */
    @Override
    public void showMessage(String message) {
        Logger2.debug(TAG, "onUnknownError()::" + message);
        dismissProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(cameraStore.getConnectedNetwork(cameraId).isWifiEnabled());
        showErrorMessage(message);
    }

    /**
     * An HTTP 409 gets its own message. An IllegalArgumentException gets the generic text with the
     * exception message appended in brackets. Any other error, including HTTP errors with other
     * codes, falls through to the unknown-error dialog.
     */
    @Override
    public void showError(Throwable throwable) {
        Logger2.warn(TAG, "onForgetError()::" + throwable.getMessage());
        dismissProgressDialog();
        if (throwable instanceof HttpException) {
            HttpException httpError = (HttpException) throwable;
            if(httpError.code() == 409) {
                showErrorMessage(getString(R.string.CannotForgetLastKnownWifi));
                return;
            }
        } else if(throwable instanceof IllegalArgumentException) {
            showErrorMessage(String.format("%s\n[%s]", getString(R.string.AnErrorOccuredPleaseTryAgainLater), throwable.getMessage()));
            return;
        }

        showUnknownErrorDialog();
    }

    /**
     * Same row update as showNetwork, but it does not touch the progress dialog and shows no
     * success dialog, so it suits status refreshes that are not the result of a user action.
     */
    @Override
    public void showNetworkDetails(WifiStatus wifi) {
        Logger2.debug(TAG, "onConnectedNetworkUpdate()::" + wifi);
        if (isConnected(wifi)) {
            binding.connectedNetworkHeader.setVisibility(View.VISIBLE);
            binding.connectedNetwork.getRoot().setVisibility(View.VISIBLE);
            showConnectedNetwork(wifi);
        } else {
            binding.connectedNetworkHeader.setVisibility(View.GONE);
            binding.connectedNetwork.getRoot().setVisibility(View.GONE);
        }
    }

    /**
     * All three must hold: Wi-Fi on, state Connected and a non-empty SSID. A Connected state with
     * an empty SSID still counts as not connected and hides the row.
     */
    private boolean isConnected(@NonNull WifiStatus connectedNetwork) {
        return connectedNetwork.isWifiEnabled()
            && connectedNetwork.getConnectionState() == NetworkState.Connected
            && !TextUtils.isEmpty(connectedNetwork.getSsid());
    }

    /**
     * Marks the network with this SSID as forgotten in the adapter before showing the message, so
     * the list reflects it without a new scan.
     */
    @Override
    public void showConnectionInfo(String ssid, String message) {
        Logger2.debug(TAG, "onConnectToUnknownNetworkError()::" + message);
        dismissProgressDialog();
        wifiAdapter.markNetworkForgottenById(ssid);
        showErrorMessage(message);
    }

    /**
     * Handles a failed connection the same way as showMessage: it re-enables the switch and resets
     * it to the stored state, then shows the fixed connection-error dialog.
     */
    @Override
    public void hideLoading() {
        Logger2.debug(TAG, "onConnectError()::");
        dismissProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(cameraStore.getConnectedNetwork(cameraId).isWifiEnabled());
        showConnectErrorDialog();
    }

    @Override
    public void showNetworks(List<WifiStatus> networks, boolean showAll) {
        Logger2.debug(TAG, "onWifiListFetched()::" + networks.size() + "::" + showAll);
        // The controller may call this from another thread; runOnUiThread runs the update directly
        // when already on the main thread and posts it otherwise.
        runOnUiThread(() -> updateWifiList(showAll, networks));
    }

    /**
     * When showAll is true the list is final, so the loading animation stops and an empty list
     * shows the no-network message. When showAll is false the list is partial: an empty one only
     * clears the adapter, and the message and list visibility stay as they were.
     */
    private void updateWifiList(boolean showAll, List<WifiStatus> networks) {
        if (showAll) hideLoadingAnimation();

        wifiAdapter.setNetworks(networks);

        if (networks.isEmpty()) {
            if (showAll) {
                showNoNetworkMessage();
                binding.wifiList.setVisibility(View.GONE);
            }
        } else {
            binding.messageText.setVisibility(View.GONE);
            binding.wifiList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        Logger2.debug(TAG, "onNoMobileConnectionError()::");
        dismissProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        binding.wifiSwitch.setChecked(cameraStore.getConnectedNetwork(cameraId).isWifiEnabled());
        showNoMobileConnectionDialog();
    }

    /**
     * The flag is the camera's Wi-Fi on/off state and drives the switch. True shows the list and
     * starts a fresh scan. False hides the list, stops scanning and shows a message: the
     * no-network text when the subscription is null or StreamForFree, otherwise the turn-on/off
     * text.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        Logger2.debug(TAG, "onStatusChanged()::" + isRefreshing);
        hideLoadingAnimation();
        dismissProgressDialog();
        binding.wifiSwitch.setEnabled(true);
        // This fires the switch listener, which sends nothing unless the value differs from the
        // state held in CameraStore.
        binding.wifiSwitch.setChecked(isRefreshing);

        if (isRefreshing) {
            binding.messageText.setVisibility(View.GONE);
            binding.wifiList.setVisibility(View.VISIBLE);
            refreshNetworks();
        } else {
            if (subscription == null || subscription.getType() == Subscription.Type.StreamForFree) {
                showNoNetworkMessage();
            } else {
                showTurnOnOffMessage();
            }
            binding.wifiList.setVisibility(View.GONE);
            wifiController.stopScan();
        }
    }

    @Override
    public void showScanning() {
        // Re-shows the existing progress dialog only if one was created earlier and is hidden; it
        // never creates one.
        runOnUiThread(this::showProgressDialog);
    }

    /**
     * Clears the camera's stored connected network and closes the screen, so the next screen reads
     * the store without this network.
     */
    @Override
    public void hideScanning() {
        Logger2.debug(TAG, "onDisconnectedFromNetwork()::");
        dismissProgressDialog();
        M2Application.getStoreProvider().getCameraStore().clearConnectedNetwork(cameraId);
        finish();
    }

    /**
     * Passing null removes any click handler, so cameras without Wi-Fi management get a row that
     * does nothing when tapped.
     */
    private void initConnectedNetworkView() {
        binding.connectedNetwork.getRoot().setOnClickListener(disableWifiSupported ?
                this::onConnectedNetworkClick : null);
    }

    /**
     * Confirming calls forgetNetwork, which forgets whatever network the store holds for the
     * camera at that moment, not the network shown when the row was drawn.
     */
    private void onConnectedNetworkClick(View view) {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.AreYouSureQuestionMark))
                .setMessage(getString(R.string.YouAreTryingToForget))
                .setCancelable(true)
                .showNegativeButton()
                .setPositiveText(getString(R.string.Forget))
                .dismissOnClick()
                .prepare()
                .setPositiveAction(this::forgetNetwork));
    }


    private void initWifiListView() {
        wifiAdapter = new WifiNetworkAdapter(position ->
                onWifiItemClicked(position));
        // Stable ids let the RecyclerView keep item identity when setNetworks replaces the list
        // during a scan.
        wifiAdapter.setHasStableIds(true);
        binding.wifiList.setAdapter(wifiAdapter);
        binding.wifiList.setLayoutManager(new LinearLayoutManager(this));

        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_settings_camera_list);
        // ContextCompat.getDrawable can return null; in that case the list is drawn without
        // dividers.
        if (divider != null) {
            DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            dividerDecoration.setDrawable(divider);
            binding.wifiList.addItemDecoration(dividerDecoration);
        }
    }

    /**
     * The connected network and the clicked item are both captured before the asynchronous
     * capability call, so the decision uses the state at the moment of the tap even if the list
     * changes meanwhile.
     */
    private void onWifiItemClicked(int position) {
        WifiStatus connectedNetwork = cameraStore.getConnectedNetwork(cameraId);
        final WifiStatus clickedNetwork = wifiAdapter.getNetwork(position);
        disposables.add(
            cameraService.getWifiCapabilities(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    capabilities -> onReplaceWifiChecked(connectedNetwork, clickedNetwork, capabilities),
                    err -> Logger2.error(TAG, "replaceWifi()::Failed: " + err.getMessage())
                )
        );
    }

    /**
     * The replace prompt appears only when the camera already has a configured network and cannot
     * keep several; for example, configured with multiple-network support goes straight to
     * handleNetworkClick.
     */
    private void onReplaceWifiChecked(WifiStatus connectedNetwork, WifiStatus clickedNetwork, WifiCapabilities capabilities) throws Exception {
        if (connectedNetwork.isConfigured() && !capabilities.isMultipleNetworksSupported()) {
            showReplaceWifiDialog(clickedNetwork, connectedNetwork.getSsid());
        } else {
            handleNetworkClick(clickedNetwork);
        }
    }

    private void forgetNetwork() {
        forgetWifi(cameraStore.getConnectedNetwork(cameraId));
    }

    private void initBackButton() {
        binding.backButton.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Used both for pull-to-refresh and after Wi-Fi is reported on; the capability check decides
     * whether a scan is possible at all.
     */
    private void refreshNetworks() {
        disposables.add(
            cameraService.getWifiCapabilities(camera)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onScanStatusFetched,
                    err -> Logger2.error(TAG, "refreshNetworks()::Failed: " + err.getMessage())
                )
        );
    }

    /**
     * Without scan support no scan starts and only the no-network message appears, so the list
     * keeps whatever it showed before.
     */
    private void onScanStatusFetched(WifiCapabilities capabilities) throws Exception {
        if (capabilities.isScanForAvailableWifi()) {
            showLoadingAnimation();
            wifiController.scan();
        } else {
            Logger2.info(TAG, "getWifiCapabilities()::isScanForAvailableWifi = false");
            showNoNetworkMessage();
        }
    }

    private void showTurnOnOffMessage() {
        binding.messageText.setText(getString(R.string.PleaseTurnOnOff));
        binding.messageText.setGravity(Gravity.CENTER);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    private void showNoNetworkMessage() {
        binding.messageText.setText(getString(R.string.NoNetworkAvailable));
        binding.messageText.setGravity(Gravity.START);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    /**
     * The cast fails if the image does not hold an AnimationDrawable; the image is then hidden
     * instead of showing a still frame.
     */
    private void showLoadingAnimation() {
        binding.loadingImage.setVisibility(View.VISIBLE);
        try {
            AnimationDrawable animation = (AnimationDrawable) binding.loadingImage.getDrawable();
            // Calling setVisible(true, false) before start() lets the animation begin from its
            // current frame rather than restarting.
            animation.setVisible(true, false);
            animation.start();
        } catch (ClassCastException e) {
            Logger2.error(TAG, "showLoadingAnimation()::Failed: " + e.getMessage());
            binding.loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * The image is hidden before the cast, so a failed cast only logs.
     */
    private void hideLoadingAnimation() {
        binding.loadingImage.setVisibility(View.GONE);
        try {
            AnimationDrawable animation = (AnimationDrawable) binding.loadingImage.getDrawable();
            animation.stop();
        } catch (ClassCastException e) {
            Logger2.error(TAG, "dismissLoadingAnimation()::Failed: " + e.getMessage());
        }
    }

    private void initScrollListener() {
        binding.refreshLayout.setRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNetworks();
            }

            @Override
            public boolean canRefresh() {
                // Refresh is allowed only when the list is scrolled to the top;
                // canScrollVertically(-1) returns false at the top, and the negation turns that
                // into true.
                return !checkCanScrollUp(WifiListActivity.this, binding.wifiList);
            }
        });
    }

    private static boolean checkCanScrollUp(WifiListActivity activity, View view) {
        return activity.canScrollUp(view);
    }

    private boolean canScrollUp(View view) {
        return view.canScrollVertically(-1);
    }

    /**
     * Secured networks need a password dialog first; open ones go to a simple connect
     * confirmation.
     */
    private void onNetworkSelected(WifiStatus clickedNetwork) {
        if (clickedNetwork.isSecured()) {
            showNetworkConfigDialog(clickedNetwork);
        } else {
            showConnectDialog(clickedNetwork);
        }
    }

    private void showReplaceWifiDialog(WifiStatus clickedNetwork, String connectedSSID) {
        // The format string receives the connected SSID twice, once for each placeholder it uses.
        String message = String.format(
                getString(R.string.YourCameraIsCurrentlyConnectedToNetwork),
                connectedSSID, connectedSSID);

        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.ReplaceWiFi))
                .setMessage(message)
                .setPositiveText(getString(R.string.Continue))
                .setPositiveAction(() -> onReplaceConfirmed(clickedNetwork))
                .showNegativeButton()
                .setNegativeText(getString(R.string.Cancel))
                .setNegativeAction(this::dismissCancelledDialog)
                .dismissOnClick()
                .prepare());
    }

    private void onReplaceConfirmed(WifiStatus clickedNetwork) {
        handleNetworkClick(clickedNetwork);
    }

    /**
     * A null click is ignored, as is any network type other than the three handled below.
     */
    private void handleNetworkClick(WifiStatus clickedNetwork) {
        if (clickedNetwork == null) return;

        // 1: new network, 2: known network to forget, 3: known network to connect to or forget
        switch (clickedNetwork.getNetworkType()) {
            case 1:
                onNetworkSelected(clickedNetwork);
                break;
            case 2:
                showKnownNetworkDialog(clickedNetwork);
                break;
            case 3:
                showConnectForgetDialog(clickedNetwork);
                break;
        }
    }

    private void showNetworkConfigDialog(WifiStatus clickedNetwork) {
        // The config dialog is stored in networkDialog, so dismissNetworkDialogIfShowing in
        // onPause also closes it.
        networkDialog = new NetworkConfigDialog(this, clickedNetwork, password ->
                onPasswordEntered(clickedNetwork, password));
        networkDialog.show();
    }

    private void showConnectDialog(WifiStatus clickedNetwork) {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(clickedNetwork.getSsid())
                .setMessage("")
                .setCancelable(true)
                .setPositiveText(getString(R.string.Connect))
                .setPositiveAction(() -> connectWithoutPassword(clickedNetwork))
                .prepare());
    }

    private void onPasswordEntered(WifiStatus clickedNetwork, String password) {
        connectWithPassword(clickedNetwork, password);
    }

    /**
     * Open networks are joined through the same controller call as secured ones, with an empty
     * password.
     */
    private void connectWithoutPassword(WifiStatus clickedNetwork) {
        connectWithPassword(clickedNetwork, "");
    }

    private void connectWithPassword(WifiStatus clickedNetwork, String password) {
        showProgressWithMessage(getString(R.string.Connecting));
        wifiController.connect(clickedNetwork, password);
    }

    /**
     * Uses reconnect rather than connect because the network is already known to the camera and
     * needs no password.
     */
    private void connectToNetwork(WifiStatus clickedNetwork) {
        showProgressWithMessage(getString(R.string.Connecting));
        wifiController.reconnect(clickedNetwork);
    }

    private void showKnownNetworkDialog(WifiStatus clickedNetwork) {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(clickedNetwork.getSsid())
                .setMessage(getString(R.string.KnownNetwork))
                .setCancelable(true)
                .setPositiveText(getString(R.string.Forget))
                .setPositiveAction(() -> forgetKnownNetwork(clickedNetwork))
                .showNegativeButton()
                .dismissOnClick()
                .prepare());
    }

    /**
     * The negative button is relabelled Forget, so this dialog offers connect and forget, and
     * dismissOnClick closes it on either choice.
     */
    private void showConnectForgetDialog(WifiStatus clickedNetwork) {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(clickedNetwork.getSsid())
                .setMessage(getString(R.string.KnownNetwork))
                .setPositiveText(getString(R.string.Connect))
                .setPositiveAction(() -> connectKnownNetwork(clickedNetwork))
                .setCancelable(true)
                .showNegativeButton()
                .setNegativeText(getString(R.string.Forget))
                .setNegativeAction(() -> onForgetClicked(clickedNetwork))
                .dismissOnClick()
                .prepare());
    }

    private void onForgetClicked(WifiStatus clickedNetwork) {
        forgetWifi(clickedNetwork);
    }

    private void forgetKnownNetwork(WifiStatus clickedNetwork) {
        forgetWifi(clickedNetwork);
    }

    private void connectKnownNetwork(WifiStatus clickedNetwork) {
        connectToNetwork(clickedNetwork);
    }

    private void forgetWifi(WifiStatus clickedNetwork) {
        showProgressWithMessage(getString(R.string.Forgetting));
        wifiController.forget(clickedNetwork);
    }

    /**
     * Each call builds a new dialog and overwrites the field, so dismissProgressDialog and
     * showProgressDialog act only on the latest one.
     */
    private void showProgressWithMessage(String message) {
        progressDialog = new ProgressDialogBuilder(this)
                .showSpinner()
                .setMessage(message)
                .build();
        progressDialog.show();
    }

    /**
     * Safe to call before any progress dialog exists; the field stays set after dismissal, which
     * is what lets showProgressDialog re-show it.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void showConnectSuccessDialog() {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.WiFiSetupSuccessful))
                .setMessage(getString(R.string.YouCanNowUnplugTheNetworkCable))
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissSuccessDialog)
                .dismissOnClick()
                .prepare());
    }

    private void showConnectErrorDialog() {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.SomethingWentWrongWhileSettingUpWiFi))
                .setMessage(getString(R.string.WeWereUnableToMakeAWiFiConnection))
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissGotItDialog)
                .dismissOnClick()
                .prepare());
    }

    private void showNoMobileConnectionDialog() {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.CameraNotConnectedToMobile))
                .setCancelable(true)
                .setPositiveText(getString(R.string.Continue))
                .setPositiveAction(this::dismissUnknownErrorDialog)
                .dismissOnClick()
                .prepare());
    }

    private void showUnknownErrorDialog() {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.SomethingWentWrong))
                .setMessage(getString(R.string.SomethingWentWrongWhileSettingUpWiFi))
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissUnknownErrorDialog)
                .dismissOnClick()
                .prepare());
    }

    private void showErrorMessage(String message) {
        showDialogOnUiThread(new AlertDialogBuilder(this)
                .setTitle(getString(R.string.SomethingWentWrong))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveText(getString(R.string.GotIt))
                .setPositiveAction(this::dismissErrorDialog)
                .dismissOnClick()
                .prepare());
    }

    /**
     * Dialogs may be requested from controller callbacks off the main thread, so building and
     * showing is moved onto it.
     */
    private void showDialogOnUiThread(AlertDialogBuilder dialogBuilder) {
        runOnUiThread(() -> showDialog(dialogBuilder));
    }

    private void showDialog(AlertDialogBuilder dialogBuilder) {
        networkDialog = dialogBuilder.build();
        networkDialog.show();
    }

    /**
     * Assumes a dialog has already been shown; the positive and negative actions that call this
     * only exist on a dialog set up through showDialog.
     */
    private void dismissNetworkDialog() {
        networkDialog.dismiss();
    }

    private void dismissNetworkDialogIfShowing() {
        if (networkDialog != null) {
            networkDialog.dismiss();
        }
    }

    /**
     * This and the next four wrappers all close the current networkDialog; they differ only in
     * which dialog passes them as its action.
     */
    private void dismissSuccessDialog() {
        dismissNetworkDialog();
    }

    private void dismissGotItDialog() {
        dismissNetworkDialog();
    }

    private void dismissCancelledDialog() {
        dismissNetworkDialog();
    }

    private void dismissUnknownErrorDialog() {
        dismissNetworkDialog();
    }

    private void dismissErrorDialog() {
        dismissNetworkDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out-to-the-right transition after the activity finishes, instead of the
        // default.
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching in onResume means view callbacks only arrive while the screen is in the
        // foreground, and matches the detach in onPause.
        wifiController.attachView(this);
    }

    @Override
    public void onPause() {
        // Detaching comes first so no callback arrives after the dialogs below are closed and the
        // pending capability calls are dropped.
        super.onPause();
        wifiController.detachView();
        dismissNetworkDialogIfShowing();
        dismissProgressDialog();
        disposables.clear();
    }

    /**
     * The check and signal icons are made visible on every call because a previous network may
     * have hidden them; the lock icon follows isSecured.
     */
    private void showConnectedNetwork(WifiStatus connectedWifi) {

        binding.connectedNetwork.ssidText.setText(connectedWifi.getSsid());
        binding.connectedNetwork.checkIcon.setVisibility(View.VISIBLE);
        binding.connectedNetwork.lockIcon.setVisibility(connectedWifi.isSecured() ? View.VISIBLE : View.GONE);
        binding.connectedNetwork.signalIcon.setVisibility(View.VISIBLE);

        switch (connectedWifi.getSignalStrength()) {
            case High:
                binding.connectedNetwork.signalIcon.setImageResource(R.drawable.wifi_set_and_3);
                break;
            case Medium:
                binding.connectedNetwork.signalIcon.setImageResource(R.drawable.wifi_set_and_2);
                break;
            case Low:
                binding.connectedNetwork.signalIcon.setImageResource(R.drawable.wifi_set_and_1);
                break;
            // INVISIBLE keeps the icon's space in the layout so the row does not shift when signal
            // strength is unknown.
            case Unknown:
                binding.connectedNetwork.signalIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
