/*
 * Covers startup from SplashActivity: the first launch goes through the three-page GuideActivity
 * and marks the guide as seen, and a later launch goes straight to MainActivity with its sliding
 * side menu closed. The guide's last button is reached with raw touch events on the window, so
 * that the click has to pass the way the real screen passes it.
 */
package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: splash, the guide on first launch, then home with its side menu. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestApp.setUp();
    }

    @Test
    public void firstLaunchShowsGuideThenHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 600 ms of simulated time carries the splash screen past its wait, so it starts the next
        // screen.
        TestApp.pass(600);
        GuideActivity guide = TestApp.next(GuideActivity.class);
        // The guide stores its seen flag as the string "true" as soon as it opens.
        assertEquals("true", PreferencesUtils.getString("has_guide"));
        ViewPager pager = guide.findViewById(R.id.my_slider);
        assertEquals(3, pager.getAdapter().getCount());

        // Jumps straight to the third and last page with no animation; the 500 ms after it lets
        // the page settle.
        pager.setCurrentItem(2, false);
        TestApp.pass(500);
        // 点在"打开首页"按钮上：按钮把点击交给下面的图片，离开引导页
        View button = guide.findViewById(R.id.btn_guide_last);
        assertEquals("打开首页", ((Button) button).getText().toString());
        // The tap goes through the decor view at the button's centre, as down then up 50 ms later,
        // rather than performClick, because the button hands the touch on to the image beneath it.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = guide.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.pass(100);
        assertTrue(guide.isFinishing());
        assertNotNull(TestApp.next(MainActivity.class));
    }

    @Test
    public void nextLaunchGoesHomeWithMenuBehind() {
        // Setting the flag beforehand is what makes the splash skip the guide.
        PreferencesUtils.putString("has_guide", "true");
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestApp.pass(600);
        MainActivity main = TestApp.next(MainActivity.class);
        assertNotNull(main.findViewById(R.id.content_frame));
        assertFalse(main.getSlidingMenu().isMenuShowing());

        main.findViewById(R.id.leftButton).performClick();
        TestApp.pass(1000);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(main.findViewById(R.id.menu_frame).isShown());

        // Back with the menu open closes the menu and leaves home running.
        main.onBackPressed();
        TestApp.pass(1000);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
    }
}
