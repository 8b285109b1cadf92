/*
 * A view that draws its own text with every full line justified to the padded width. breakLines
 * fills two parallel lists, one holding each line's words and one saying whether that line ends a
 * paragraph. onMeasure uses the line count to work out the height. onDraw breaks the lines again
 * at the real width, then spreads each non-final line with more than one word to fill the width. A
 * paragraph's last line, or a line with a single word, uses normal spaces and the chosen
 * alignment.
 */
package com.mileza.androidliveapp.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its text justified: every full line stretches to the view's width; the last line of each
 * paragraph follows the alignment.
 */
public class JustifiedTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Paint.Align alignment = Paint.Align.LEFT;
    /**
     * Each entry is one line's words. It is indexed in step with lastOfParagraph.
     */
    private final List<List<String>> lines = new ArrayList<>();
    private final List<Boolean> lastOfParagraph = new ArrayList<>();

    public JustifiedTextView(Context context) {
        this(context, null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // A layout pass is requested because new text can change the number of lines and so the
        // height.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setAlignment(Paint.Align alignment) {
        this.alignment = alignment;
        // Alignment does not change where lines break, so a redraw is enough.
        invalidate();
    }

    private float lineHeight() {
        return paint.getFontSpacing();
    }

    /**
     * Breaks the text into lines of whole words that fit the width.
     */
    private void breakLines(int width) {
        lines.clear();
        lastOfParagraph.clear();
        // Each "\n" starts a new paragraph. An empty paragraph, as in "a\n\nb", gives an empty
        // line, which leaves a blank row. Trailing newlines are dropped by split.
        for (String paragraph : text.split("\n")) {
            List<String> line = new ArrayList<>();
            float lineWidth = 0;
            for (String word : paragraph.trim().split("\\s+")) {
                if (word.isEmpty()) {
                    continue;
                }
                float wordWidth = paint.measureText(word);
                // This is the width the line would have with this word added after one space.
                float spaced = line.isEmpty() ? wordWidth : lineWidth + paint.measureText(" ") + wordWidth;
                // A word is moved to a new line only when the line already has words. A word wider
                // than the whole width therefore sits alone on its line, unbroken.
                if (!line.isEmpty() && spaced > width) {
                    lines.add(line);
                    lastOfParagraph.add(false);
                    line = new ArrayList<>();
                    spaced = wordWidth;
                }
                line.add(word);
                lineWidth = spaced;
            }
            lines.add(line);
            lastOfParagraph.add(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        breakLines(width - getPaddingLeft() - getPaddingRight());
        // Lines × font spacing plus padding, rounded up. For example, 3 lines at 21.1 px spacing
        // give ceil(63.3) = 64.
        int height = (int) Math.ceil(lines.size() * lineHeight()) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY or AT_MOST parent limit the wanted height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The lines are broken again here because the width given to onMeasure may differ from the
        // final width.
        breakLines(width);
        // ascent is negative, so subtracting it puts the first baseline one ascent below the top
        // padding.
        float y = getPaddingTop() - paint.ascent();
        float space = paint.measureText(" ");
        for (int i = 0; i < lines.size(); i++) {
            List<String> line = lines.get(i);
            float wordsWidth = 0;
            for (String word : line) {
                wordsWidth += paint.measureText(word);
            }
            float x = getPaddingLeft();
            float gap = space;
            if (!lastOfParagraph.get(i) && line.size() > 1) {
                // Leftover width is shared among the gaps between words. For example, width 300
                // with 240 px of words over 4 words gives (300 - 240) / 3 = 20 px per gap.
                gap = (width - wordsWidth) / (line.size() - 1);
            } else {
                // Width of the line with normal spaces, used to place it for CENTER or RIGHT. LEFT
                // keeps x at the left padding.
                float used = wordsWidth + space * Math.max(0, line.size() - 1);
                if (alignment == Paint.Align.CENTER) {
                    x += (width - used) / 2;
                } else if (alignment == Paint.Align.RIGHT) {
                    x += width - used;
                }
            }
            for (String word : line) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
            y += lineHeight();
        }
    }
}
