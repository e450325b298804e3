/*
 * Keeps a TextPaint configured from a TextAppearance and caches the width and ascent-based height
 * of text measured with that paint. One dirty flag decides whether getTextWidth or getTextHeight
 * measures again. Both sizes are refreshed together, so one call also cleans the cache for the
 * other. A font load that finishes late or fails sets the flag and tells the delegate that the
 * text size changed. So does a new appearance. The delegate is held through a WeakReference.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

public class TextDrawableHelper {
    private TextAppearance textAppearance;
    private float textHeight;
    private float textWidth;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handed to the TextAppearance so that font results arriving after the update calls still
     * reach this helper.
     */
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int i) {
            TextDrawableHelper.this.textSizeDirty = true;
            TextDrawableDelegate delegate = (TextDrawableDelegate) TextDrawableHelper.this.delegateRef.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            // Only asynchronous results need handling here, because setTextAppearance marks the
            // sizes dirty and notifies the delegate itself after its own update calls.
            if (synchronous) {
                return;
            }
            TextDrawableHelper.this.textSizeDirty = true;
            TextDrawableDelegate delegate = (TextDrawableDelegate) TextDrawableHelper.this.delegateRef.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
            }
        }
    };
    // Set when the cached text width and height have to be measured again.
    private boolean textSizeDirty = true;
    /**
     * Starts empty, so get() returns null and every delegate call is skipped until setDelegate
     * runs.
     */
    private WeakReference delegateRef = new WeakReference(null);

    public interface TextDrawableDelegate {
        int[] getState();

        boolean onStateChange(int[] state);

        void onTextSizeChange();
    }

    public TextDrawableHelper(TextDrawableDelegate delegate) {
        setDelegate(delegate);
    }

    /**
     * Height is the absolute font ascent, which is negative above the baseline. The string's
     * characters are never measured, so any non-null string gives the same height for a given
     * paint, and null gives 0.
     */
    private float calculateTextHeight(String str) {
        if (str == null) {
            return 0.0f;
        }
        return Math.abs(this.textPaint.getFontMetrics().ascent);
    }

    /**
     * Measures the whole run, from index 0 to length, with the current paint settings; null or an
     * empty sequence gives 0.
     */
    private float calculateTextWidth(CharSequence charSequence) {
        return charSequence == null ? 0.0f : this.textPaint.measureText(charSequence, 0, charSequence.length());
    }

    /**
     * Width and height are refreshed together, so after getTextWidth the next getTextHeight
     * returns a cached value without measuring.
     */
    private void refreshTextDimens(String str) {
        this.textWidth = calculateTextWidth(str);
        this.textHeight = calculateTextHeight(str);
        this.textSizeDirty = false;
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    /**
     * The cache is not keyed by the string. While it is clean, a different str gets the size
     * measured for an earlier one, so the flag must be set through setTextWidthDirty or
     * setTextSizeDirty whenever the text changes.
     */
    public float getTextHeight(String str) {
        if (!this.textSizeDirty) {
            return this.textHeight;
        }
        refreshTextDimens(str);
        return this.textHeight;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * Returns the cached width while the flag is clear, in the same way as getTextHeight.
     */
    public float getTextWidth(String str) {
        if (!this.textSizeDirty) {
            return this.textWidth;
        }
        refreshTextDimens(str);
        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate delegate) {
        this.delegateRef = new WeakReference(delegate);
    }

    /**
     * Work happens only for a different instance; passing the same TextAppearance again does
     * nothing, even with another context. Measure state is applied first. The delegate's drawable
     * state is then copied onto the paint before the draw state is applied, so state-dependent
     * colors resolve for the current state.
     */
    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate delegate = (TextDrawableDelegate) this.delegateRef.get();
                if (delegate != null) {
                    this.textPaint.drawableState = delegate.getState();
                }
                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
                this.textSizeDirty = true;
            }
            // The delegate is notified even when the appearance was set to null, which leaves the
            // paint as it was.
            TextDrawableDelegate delegate = (TextDrawableDelegate) this.delegateRef.get();
            if (delegate != null) {
                delegate.onTextSizeChange();
                delegate.onStateChange(delegate.getState());
            }
        }
    }

    /**
     * Both setters write the same flag, so width and height are never dirty separately.
     */
    public void setTextWidthDirty(boolean dirty) {
        this.textSizeDirty = dirty;
    }

    public void setTextSizeDirty(boolean dirty) {
        this.textSizeDirty = dirty;
    }

    /**
     * A TextAppearance must already be set. This reapplies draw state, such as colors after a
     * state change, without marking the sizes dirty.
     */
    public void updateTextPaintDrawState(Context context) {
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
