package com.prisario.weather.view.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import weather.local.weather.forecast.channel.R;

/**
 * Shrinks a TextView's text so it fits the view's inner width within maxLines. The size stays
 * between minTextSize and maxTextSize, and maxTextSize starts as the view's text size at creation.
 * While enabled, it refits on every text change and layout change.
 */
public class AutofitHelper {

    private static final float DEFAULT_PRECISION = 0.5f;

    private TextView textView;
    private TextPaint paint;
    private float maxTextSize, minTextSize, precision, originalTextSize;
    private boolean enabled;
    /**
     * True only while autofit() runs, so setOriginalTextSize ignores the sizes this helper writes
     * itself.
     */
    private boolean resizing;
    private int maxLines;
    private ArrayList<OnTextSizeChangeListener> listeners;
    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    /**
     * Interface definition for a callback to be invoked when an
     * {@link AutofitHelper} changes autofit text to a new size
     */
    public interface OnTextSizeChangeListener {
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    /**
     * Compute the autofit text size that will fit the desired work into the specified
     * text view and text view paint. Honors the max and min text size and the
     * maxLines attribute of the TextView.
     */
    private static void autofit(TextView textView, TextPaint paint,
                                float minTextSize, float maxTextSize,
                                int maxLines, float precision) {

        // TextView reports Integer.MAX_VALUE when no line limit is set, and getMaxLinesOf returns
        // -1 below API 16. In both cases the text is left at its current size.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        // Width is 0 before the first layout. The layout listener calls resize again once the view
        // has real bounds.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        // Measures the transformed text, for example the single-line form, so the fit matches what
        // is drawn.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = (context == null) ? Resources.getSystem() : context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Copies the view's typeface and style into a separate paint, so measuring never changes
        // the paint the view draws with.
        paint.set(textView.getPaint());
        paint.setTextSize(maxTextSize);

        // The single-line case is judged by raw width. Either overflow starts a search between 0
        // and maxTextSize.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || getLineCount(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines) {

            maxTextSize = getBestFitTextSize(text, paint, targetWidth, maxLines,
                    0, maxTextSize, precision, displayMetrics);
        }

        // The minimum is applied after the search, so text can still overflow at minTextSize.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Creates a new {@link AutofitHelper} for the given {@link TextView}
     */
    public static AutofitHelper create(TextView view) {
        return create(view, null, 0);
    }

    /**
     * Creates a new {@link AutofitHelper} for the given {@link TextView} and
     * populates it with values from the given {@link AttributeSet} and style
     * defined by {@code defStyleAttr}.
     *
     */
    public static AutofitHelper create(TextView view, AttributeSet set, int defStyle) {
        AutofitHelper helper = new AutofitHelper(view);

        boolean enabled = true;
        if (set != null) {
            Context context = view.getContext();

            // Truncates the default minimum to whole pixels before it is used as the attribute
            // fallback.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();
            TypedArray a = context.obtainStyledAttributes(set, R.styleable.AutofitTextView, defStyle, 0);
            enabled = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            minTextSize = a.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = a.getFloat(R.styleable.AutofitTextView_precision, precision);
            a.recycle();

            // Both setters can already call resize() here, before the helper is enabled.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // enabled starts false, so true registers the listeners and fits once. False on a fresh
        // helper changes nothing.
        helper.setEnabled(enabled);

        return helper;
    }

    /**
     * Use {@link #create(TextView)} or {@link #create(TextView, AttributeSet, int)}
     */
    @SuppressWarnings("UnnecessaryThis")
    private AutofitHelper(TextView view) {
        Context context = view.getContext();
        Resources r = context.getResources();
        // scaledDensity includes the user's font scale. With scaledDensity 3, the default minimum
        // is 8 * 3 = 24 px.
        float density = r.getDisplayMetrics().scaledDensity;

        textView = view;
        paint = new TextPaint();
        // Restored on disable and used as the upper bound, so text never grows past its starting
        // size.
        applyOriginalSize(view.getTextSize());
        maxLines = getMaxLinesOf(view);
        minTextSize = 8 * density;
        maxTextSize = originalTextSize;
        precision = DEFAULT_PRECISION;
    }

    /**
     * Listeners get (new, old) only when the fitted size actually differs from the size before the
     * call.
     */
    private void resize() {
        float startSize = textView.getTextSize();

        resizing = true;
        autofit(textView, paint, minTextSize, maxTextSize, maxLines, precision);
        resizing = false;

        float newSize = textView.getTextSize();
        if (newSize != startSize) {
            notifyListeners(newSize, startSize);
        }
    }

    /**
     * Returns the largest text size that will fit within the textWidth
     * according to the TextPaint given.
     */
    private static float getBestFitTextSize(CharSequence text, TextPaint paint, float targetWidth,
                                            int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {

        // Binary search on pixel sizes. With high 48 and precision 0.5, it ends after about 7
        // halvings and returns low, which is at most 0.5 px under the exact fit.
        float mid = (low + high) / 2f;
        int lineCount = 1;
        StaticLayout layout = null;

        // COMPLEX_UNIT_PX returns the value unchanged; every size in this search is already in
        // pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                mid, displayMetrics));
        // No layout is built for one line. lineCount stays 1 and the width check below decides.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // Too Big
            return high - low < precision ? low : getBestFitTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            // Too small, keep looking
            return getBestFitTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // Just right or one line
            float maxLineWidth = 0;

            // With no StaticLayout, the single line's width comes straight from the paint.
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            // Precision is checked before width, so once the range is narrower than precision, the
            // smaller bound wins.
            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return getBestFitTextSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return getBestFitTextSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            } else {
                return mid;
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static int getLineCount(CharSequence text, TextPaint paint,
                                    float size, float width, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));
        // Wraps at the truncated integer width, using the same layout settings as the search.
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        return layout.getLineCount();
    }

    private static int getMaxLinesOf(TextView view) {
        TransformationMethod method = view.getTransformationMethod();
        // SingleLineTransformationMethod marks a single-line view. getMaxLines needs API 16; -1
        // turns autofit off.
        return method != null && method instanceof SingleLineTransformationMethod ? 1
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? view.getMaxLines() : -1;
    }

    private void notifyListeners(float newSize, float oldSize) {
        if (listeners == null) {
            return;
        }

        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChange(newSize, oldSize);
        }
    }

    private void applyMaxSize(float size) {
        // The equality guard skips a resize when the size is set to its current value.
        if (size != maxTextSize) {
            maxTextSize = size;
            resize();
        }
    }

    private void applyMinSize(float size) {
        if (size != minTextSize) {
            minTextSize = size;
            resize();
        }
    }

    private void applyOriginalSize(float originalSize) {
        // Never resizes; the original size only matters when autofit is disabled.
        if (originalTextSize != originalSize) {
            originalTextSize = originalSize;
        }
    }

    /**
     * Adds an listener that will be called when the text size changes.
     */
    public AutofitHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        // Duplicates are kept, so a listener added twice is called twice per change.
        listeners.add(listener);
        return this;
    }

    /**
     * Returns the maximum text size.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Returns the minimum text size.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Returns the amount of precision used to calculate the correct text size to
     * fit within its bounds. Lower precision is more precise and takes more
     * time.
     */
    public float getPrecision() {
        return precision;
    }

    /**
     * When enabled, text size will be adjusted on text and layout changes.
     *
     * @param enabled Enable or disable auto-adjust
     */
    public AutofitHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                // Adds the listeners only on a false-to-true change, so they are never registered
                // twice.
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);

                resize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);

                // Returns to the creation-time size, or the last size passed to
                // setOriginalTextSize.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    /**
     * Sets the maximum lines to measure each time. When calculating the
     * optimal text size to use this value is taken into account. By
     * default this value is the same number of lines as the TextView
     * it represents.
     *
     * @param maxLines Maximum number of lines
     */
    public AutofitHelper setMaxLines(int maxLines) {
        // 1 switches to width-only measuring; 0 or less, or Integer.MAX_VALUE, stops resizing.
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            resize();
        }

        return this;
    }

    /**
     * Sets the maximum text size in SP units.
     *
     * @param unit The size in scaled pixels.
     */
    public AutofitHelper setMaxTextSizeSp(float unit) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, unit);
    }

    /**
     * Sets the maximum text size to a given unit and value. See TypedValue for the possible dimension units.
     *
     * @param unit A desired dimension unit.
     * @param size The desired size in the given units.
     */
    public AutofitHelper setMaxTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = (context == null) ? Resources.getSystem() : context.getResources();

        // Converted to pixels now with the current display metrics; later metric changes do not
        // update it.
        applyMaxSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    /**
     * Set the minimum text size to a given unit and value. See TypedValue for the possible dimension units.
     *
     * @param unit A desired dimension unit.
     * @param size The desired size in the given units.
     */
    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = (context == null) ? Resources.getSystem() : context.getResources();

        applyMinSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    /**
     * Set the amount of precision used to calculate the correct text size to
     * fit within its bounds. Lower precision is more precise and takes more
     * time.
     *
     * @param precision The amount of precision.
     */
    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            resize();
        }

        return this;
    }

    /**
     * Sets the original text size for the current text view only if not currently resizing.
     *
     * @param unit A desired dimension unit.
     * @param size The desired size in the given units.
     */
    public void setOriginalTextSize(int unit, float size) {
        // Skipping calls made during a resize keeps a fitted size from replacing the size restored
        // on disable.
        if (resizing) {
            return;
        }

        Context context = textView.getContext();
        Resources r = (context == null) ? Resources.getSystem() : context.getResources();

        applyOriginalSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    @SuppressWarnings("deprecation")
    private class TextChangeWatcher implements TextWatcher {

        public TextChangeWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Refits on every edit, before afterTextChanged runs.
            resize();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Do nothing
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Any bounds change can alter the available width, including the first layout, when
            // width goes from 0 to real.
            resize();
        }

    }
}
