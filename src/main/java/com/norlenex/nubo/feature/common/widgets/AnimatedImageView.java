/*
 * Shows or hides an image and starts or stops its drawable's animation with it; a drawable that is
 * not Animatable is only shown or hidden.
 */
package com.norlenex.nubo.feature.common.widgets;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that is shown with its animation running (a loading indicator, for one).
 */
public class AnimatedImageView extends AppCompatImageView {

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    public void hide() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
        // INVISIBLE keeps the view's space in the layout, so hiding it does not shift the views
        // around it.
        setVisibility(View.INVISIBLE);
    }
}
