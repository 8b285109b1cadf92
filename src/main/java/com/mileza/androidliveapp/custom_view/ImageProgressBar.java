/*
 * A view that draws one drawable twice. First the whole picture is drawn faded, then a clipped
 * copy at full opacity whose width follows the progress. Each setter stores its value and
 * invalidates, so the next onDraw uses it.
 */
package com.mileza.androidliveapp.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Shows a download's progress (0 to 100) by filling a picture from the left: the part not yet
 * done is drawn faded.
 */
public class ImageProgressBar extends View {

    private static final int FADED_ALPHA = 70;

    private Drawable drawable;
    private int progress;
    private int gravity = Gravity.CENTER;

    public ImageProgressBar(Context context) {
        super(context);
    }

    public ImageProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0–100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        // Uses the drawable's own size, capped at the view's size. A drawable with no intrinsic
        // size fills the view.
        int width = Math.min(getWidth(), drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth());
        int height = Math.min(getHeight(), drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight());
        // Only LEFT gravity pins the picture to the left edge; every other value centres it
        // horizontally. The picture is always centred vertically.
        int left = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0 : (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        drawable.setBounds(left, top, left + width, top + height);

        drawable.setAlpha(FADED_ALPHA);
        drawable.draw(canvas);

        canvas.save();
        // Multiplying before dividing keeps the integer result. For example, width 200 at progress
        // 37 clips to 200 * 37 / 100 = 74 pixels.
        canvas.clipRect(left, top, left + width * progress / 100, top + height);
        // The drawable is left at full alpha after drawing; the next onDraw sets the faded alpha
        // again.
        drawable.setAlpha(255);
        drawable.draw(canvas);
        canvas.restore();
    }
}
