/*
 * Runs a multi-step wizard in which each step is a WizardStep fragment held in one container, and
 * the activity header (title, back and cancel buttons) mirrors whichever step is current.
 * showFragment swaps steps with slide transitions and pushes each one onto the back stack. The
 * back-stack listener registered in onCreate rebinds the header after every change, and finishes
 * the activity once the container is empty. Step subscriptions are dropped on each back press,
 * while lifecycle subscriptions last until onDestroy.
 */
package com.norlenex.nubo.feature.setup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.transition.Slide;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import app.session.AppSession;
import core.module.app.databinding.WizardBinding;
import app.navigation.ScreenNavigator;
import core.module.app.ui.views.transition.ElementTransition;
import app.setup.wizard.WizardStep;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Abstract wizard  screen with navigation.
 */
public abstract class WizardActivity extends BaseTrackedActionBarActivity {

    public static final String STEP_EXTRA_KEY = "WIZARD_STEP";
    private  final CompositeDisposable lifecycleDisposables = new CompositeDisposable();
    /**
     * Cleared on every back press as well as in onDestroy, so work started by one step stops when
     * the user leaves that step.
     */
    private final CompositeDisposable stepDisposables = new CompositeDisposable();
    public WizardBinding binding;
    public AppSession app;


    /**
     * Called after back-stack changes; if a pop leaves the container empty there is no step left
     * to show, so the activity finishes.
     */
    private void applyCurrentFragment() {
        WizardStep currentWizardStep = (WizardStep) getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);

        if (currentWizardStep != null) {
            bindFragmentHeader(currentWizardStep);
        } else {
            finish();
        }
    }

    private void applyFragment(WizardStep setupFragment) {
        bindFragmentHeader(setupFragment);

    }

    private void observeBackStack() {
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            applyCurrentFragment();
        });
    }

    /**
     * A non-zero title resource overrides the plain title; for example, getTitleRes() returning 0
     * keeps getTitle().
     */
    private void bindFragmentHeader(WizardStep fragment) {

        String title = fragment.getTitle();
        if (fragment.getTitleRes() != 0) {
            title = getString(fragment.getTitleRes());
        }

        applyHeader(title, fragment.isBackEnabled(), fragment.isCancelEnabled());
    }

    private void applyHeader(String title, boolean isBackVisible, boolean isCancelVisible) {

        binding.titleText.setText(title);

        // INVISIBLE keeps the back button's layout space, while GONE for cancel removes its space
        // entirely.
        binding.backButton.setVisibility(isBackVisible ? View.VISIBLE : View.INVISIBLE);

        binding.cancelButton.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);

    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    /**
     * Cancel does not pop steps; it starts the subclass's screen from getScreenId().
     */
    private void onCancelClick(View v) {
        navigateToScreen();
    }

    public void reloadCurrentFragment() {

        Fragment current =  getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);

        // The cast assumes the container only ever holds WizardStep fragments.
        if (current != null) {
            ((WizardStep) current).reload();
        }
    }

    /**
     * Shows the given step; its header is bound on the UI thread.
     *
     * @param setupFragment the fragment to bind and show.
     */
    public void showFragment(WizardStep setupFragment) {
        // Bind the header
        runOnUiThread(() -> applyFragment(setupFragment));

        // Looked up before the replace below, so this is the outgoing step. The replace then adds
        // a back-stack entry, letting back pop one step at a time, and commits even after state is
        // saved.
        Fragment currentStep = getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);

        // Slides are set only on API 21 and above, and only when a step is already shown, so the
        // first step appears without animation.
        if (Build.VERSION.SDK_INT >= 21 && currentStep != null) {

            Slide exitTransition = new Slide(Gravity.START);

            currentStep.setExitTransition(exitTransition);
            // With overlap disabled, the outgoing step slides out toward the start edge before the
            // new one enters from the end edge.
            currentStep.setAllowReturnTransitionOverlap(false);
            currentStep.setAllowEnterTransitionOverlap(false);

            Slide transition = new Slide(Gravity.END);

            // Shared element transitions
            setupFragment.setSharedElementReturnTransition(new ElementTransition());
            setupFragment.setSharedElementEnterTransition(new ElementTransition());

            setupFragment.setEnterTransition(transition);
            setupFragment.setAllowEnterTransitionOverlap(false);
            setupFragment.setAllowReturnTransitionOverlap(false);
        }

        // Show the fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.container_wizard_fragment, setupFragment, setupFragment.getClass().getSimpleName()).addToBackStack(setupFragment.getTag()).commitAllowingStateLoss();
    }

    public void addStepDisposable(Disposable disposable) {
        stepDisposables.add(disposable);
    }

    public void addLifecycleDisposable(Disposable disposable) {
        lifecycleDisposables.add(disposable);
    }

    @Override
    public void onBackPressed() {
        clearStepDisposables();
        // Step disposables are cleared first in every case; with an empty back stack or when the
        // subclass intercepts, the whole wizard finishes instead of popping a step.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0 && !shouldInterceptBack()) {
            super.onBackPressed();
        }else{
            finish();
        }
    }

    public abstract boolean shouldInterceptBack();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header and loading methods dereference binding, so they must only run after this
        // assignment.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_wizard);
        app = M2Application.getAppSession();

        binding.backButton.setOnClickListener(this::onBackButtonClick);
        binding.cancelButton.setOnClickListener(this::onCancelClick);

        // Registered once here, so every later push or pop refreshes the header through
        // applyCurrentFragment.
        observeBackStack();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both subscription sets are cleared here so nothing keeps running after the activity is
        // gone.
        lifecycleDisposables.clear();
        stepDisposables.clear();

    }


    public void clearStepDisposables() {
        stepDisposables.clear();
    }

    public abstract int getScreenId();

    public void navigateToScreen() {
        ScreenNavigator.INSTANCE.startScreen(getScreenId());
    }

    public void showLoading() {

        binding.loadingImage.setVisibility(View.VISIBLE);
        binding.loadingImage.setImageResource(R.drawable.loading_animation_white);
        ((AnimationDrawable) binding.loadingImage.getDrawable()).start();
    }

    /**
     * Returns null while the container holds no fragment.
     */
    public WizardStep getCurrentFragment() {
        return (WizardStep) getSupportFragmentManager().findFragmentById(R.id.container_wizard_fragment);
    }

    public void hideLoading() {
        binding.loadingImage.setVisibility(View.INVISIBLE);
        binding.loadingImage.setImageResource(R.drawable.loading_animation_white);
        // The drawable is reset just above, then stopped; a ClassCastException, raised if the
        // drawable is not an AnimationDrawable, is ignored.
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) binding.loadingImage.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        } catch (ClassCastException ignored) {
        }

    }
}
