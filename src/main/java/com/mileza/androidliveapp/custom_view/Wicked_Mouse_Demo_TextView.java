/*
 * A TextView that sets its typeface from a bundled font asset in both constructors, so views made
 * from XML and from code look the same.
 */
package com.mileza.androidliveapp.custom_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the "Wicked Mouse Demo" font of the app's assets.
 */
public class Wicked_Mouse_Demo_TextView extends TextView {

    private static final String FONT_PATH = "fonts/Wicked Mouse Demo.ttf";

    public Wicked_Mouse_Demo_TextView(Context context) {
        super(context);
        init(context);
    }

    public Wicked_Mouse_Demo_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A new Typeface is created from the asset for every instance. createFromAsset throws a
        // RuntimeException if the font cannot be loaded.
        setTypeface(Typeface.createFromAsset(context.getAssets(), FONT_PATH));
    }
}
