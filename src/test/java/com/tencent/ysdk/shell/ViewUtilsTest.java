/*
 * Tests the ViewUtils pixel and screen helpers on a configured screen and with a null activity.
 */
package com.tencent.ysdk.shell;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void measuresScreenAndConvertsDip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // hdpi means a density of 1.5, so 10 dip gives 15 px and the 360 dp screen width gives 540
        // px.
        assertEquals(15, ViewUtils.dipToPx(activity, 10F));
        assertEquals(540, ViewUtils.getScreenWidth(activity));
        assertEquals(0, ViewUtils.getNavigationBarHeight(activity));
    }

    @Test
    public void nullActivityHasNoDecorSize() {
        // A null activity yields 0 rather than an error.
        assertEquals(0, ViewUtils.getDecorViewHeight(null));
        assertEquals(0, ViewUtils.getNavigationBarHeight(null));
    }
}
