/*
 * Static view helpers. One installs an insets listener that is always handed the view's original
 * padding, and requests insets even before the view is attached. Others convert dp to pixels, read
 * a background's default color, sum the elevation of ancestors, map integer tint-mode values to
 * PorterDuff modes, and show or hide the soft keyboard. doOnApplyWindowInsets captures the padding
 * once, registers the listener, and then calls requestApplyInsetsWhenAttached, which waits for
 * attachment when needed.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.drawable.DrawableUtils;

public abstract class ViewUtils {

    /**
     * Padding is captured once, at registration, in start and end terms so it follows layout
     * direction. Each pass therefore starts from the original values, and a listener can add an
     * inset without the padding growing. For example, start padding 16 plus a 24 px inset gives 40
     * on every pass, not 40 and then 64.
     */
    public static void doOnApplyWindowInsets(View view, final OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        final RelativePadding relativePadding = new RelativePadding(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view2, WindowInsetsCompat insets) {
                // Each call gets its own copy of the initial padding.
                return onApplyWindowInsetsListener.onApplyWindowInsets(view2, insets, new RelativePadding(relativePadding));
            }
        });
        // Insets are dispatched only to attached views, so the request is deferred until
        // attachment when the view is still detached.
        requestApplyInsetsWhenAttached(view);
    }

    /**
     * For example, 8 dp at a density of 2.0 gives 16.0 px.
     */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the default color of the background's color state list, or null when
     * getColorStateListOrNull finds none.
     */
    public static Integer getBackgroundColor(View view) {
        ColorStateList colorStateList = DrawableUtils.getColorStateListOrNull(view.getBackground());
        if (colorStateList != null) {
            return Integer.valueOf(colorStateList.getDefaultColor());
        }
        return null;
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
    }

    /**
     * Climbs parents until one is not a View, such as the view root, adding each ancestor's
     * elevation. The view's own elevation is left out, and a view with no parent gives 0.
     */
    public static float getParentAbsoluteElevation(View view) {
        float absoluteElevation = 0.0f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            absoluteElevation += ViewCompat.getElevation((View) parent);
        }
        return absoluteElevation;
    }

    public static boolean isLayoutRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Maps 3, 5, 9, 14, 15 and 16 to blend modes. Every other value returns mode unchanged, so
     * parseTintMode(0, null) returns null.
     */
    public static PorterDuff.Mode parseTintMode(int i, PorterDuff.Mode mode) {
        if (i != 3) {
            if (i != 5) {
                if (i == 9) {
                    return PorterDuff.Mode.SRC_ATOP;
                }
                switch (i) {
                    case 14:
                        return PorterDuff.Mode.MULTIPLY;
                    case 15:
                        return PorterDuff.Mode.SCREEN;
                    case 16:
                        return PorterDuff.Mode.ADD;
                    default:
                        return mode;
                }
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    /**
     * For a detached view, a one-shot listener removes itself on the first attach, so later
     * reattachments do not request insets again.
     */
    public static void requestApplyInsetsWhenAttached(View view) {
        if (ViewCompat.isAttachedToWindow(view)) {
            ViewCompat.requestApplyInsets(view);
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view2) {
                    view2.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(view2);
                }

                @Override
                public void onViewDetachedFromWindow(View view2) {
                }
            });
        }
    }

    /**
     * The keyboard request is posted to run on a later pass of the message loop, after the focus
     * request has been handled.
     */
    public static void requestFocusAndShowKeyboard(View view, boolean useWindowInsetsController) {
        view.requestFocus();
        view.post(() -> showKeyboard(view, useWindowInsetsController));
    }

    /**
     * When useWindowInsetsController is true, the insets controller is tried first. If the view
     * has none, or the flag is false, InputMethodManager is used with SHOW_IMPLICIT.
     */
    public static void showKeyboard(View view, boolean useWindowInsetsController) {
        if (useWindowInsetsController) {
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
            if (windowInsetsController != null) {
                windowInsetsController.show(WindowInsetsCompat.Type.ime());
                return;
            }
        }
        getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Mutable padding in start, top, end and bottom terms; a listener may change the copy it
     * receives without affecting the captured original.
     */
    public static class RelativePadding {
        public int bottom;
        public int end;
        public int start;
        public int top;

        public RelativePadding(int start, int top, int end, int bottom) {
            this.start = start;
            this.top = top;
            this.end = end;
            this.bottom = bottom;
        }

        /**
         * Copy constructor, so each insets pass gets fresh values taken from the padding captured
         * at registration.
         */
        public RelativePadding(RelativePadding relativePadding) {
            this.start = relativePadding.start;
            this.top = relativePadding.top;
            this.end = relativePadding.end;
            this.bottom = relativePadding.bottom;
        }
    }

    /**
     * Same as the AndroidX listener, plus the padding that doOnApplyWindowInsets captured when it
     * was registered.
     */
    public interface OnApplyWindowInsetsListener {
        WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding relativePadding);
    }
}
