/*
 * Behaves as a plain ImageView: it defines only the two constructors that XML inflation and code
 * need.
 */
package com.mileza.androidliveapp.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for the splash's loading picture.
 */
public class AnimatedGifImageView extends ImageView {

    public AnimatedGifImageView(Context context) {
        super(context);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
