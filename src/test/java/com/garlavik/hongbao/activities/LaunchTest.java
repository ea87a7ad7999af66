package com.garlavik.hongbao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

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
        TestApp.pass(600);
        GuideActivity guide = TestApp.next(GuideActivity.class);
        assertEquals("true", PreferencesUtils.getString("has_guide"));
        ViewPager pager = guide.findViewById(R.id.my_slider);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        TestApp.pass(500);
        guide.findViewById(R.id.img_guide_last).performClick();
        assertTrue(guide.isFinishing());
        assertNotNull(TestApp.next(MainActivity.class));
    }

    @Test
    public void nextLaunchGoesHomeWithMenuBehind() {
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

        main.onBackPressed();
        TestApp.pass(1000);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());
    }
}
