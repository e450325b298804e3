/*
 * Measures and lays out a two-tab TabLayout whose first tab has a badge showing 42, checking that
 * the tabs get a height and the badge gets bounds. It then checks TextDrawableHelper's text
 * measurements directly.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.View.MeasureSpec;
import com.google.android.material.R;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabLayoutTextTest {
    @Test
    public void tabLayoutMeasuresItsTabsThroughTheProjectsCopies() {
        // The jar's copy has isTextWidthDirty; the project's does not.
        assertThrows(NoSuchMethodException.class, () -> TextDrawableHelper.class.getMethod("isTextWidthDirty"));
        // TabLayout reads its styled attributes from a Material Components theme, so a plain
        // application context is wrapped in one.
        TabLayout tabs = new TabLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_MaterialComponents_Light_NoActionBar));
        tabs.addTab(tabs.newTab().setText("One"));
        tabs.addTab(tabs.newTab().setText("Two"));
        BadgeDrawable badge = tabs.getTabAt(0).getOrCreateBadge();
        badge.setNumber(42);
        tabs.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Layout follows measure so that the tabs, and the badge on the first one, get positions
        // before their bounds are checked.
        tabs.layout(0, 0, 480, tabs.getMeasuredHeight());

        assertTrue(tabs.getMeasuredHeight() > 0);
        assertTrue(badge.getBounds().width() > 0);
        TextDrawableHelper helper = new TextDrawableHelper(null);
        helper.getTextPaint().setTextSize(40);
        // A zero delta requires getTextWidth to return exactly the paint's measureText at the size
        // just set.
        assertEquals(helper.getTextPaint().measureText("42"), helper.getTextWidth("42"), 0f);
        assertTrue(helper.getTextWidth("42") > 0 && helper.getTextHeight("42") > 0);
    }
}
