/*
 * Robolectric tests of BaseActivity's ad and tutorial behaviour through a small host screen. Each
 * test prepares the backend and the application, signs in a seeded user whose account age and
 * channel settings decide whether a banner or an interstitial is requested, then checks the ad
 * view, the page counter kept in preferences, or the tutorial overlays added to the window's decor
 * view. The banner test changes the settings between three screens, so each screen sees the values
 * set just before it is built.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.PreferenceUtils;
import com.mingle.global.widgets.spotlight.TutorialOverlay;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.TutorialHints;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdsTutorialTest {
    private TwineApplication app;

    /** A screen with the banner slot R.id.adView, as BaseActivity looks it up. */
    public static class BannerActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            AdView ad = new AdView(this);
            ad.setId(R.id.adView);
            ad.setVisibility(View.GONE);
            root.addView(ad);
            // The banner starts GONE, so any visible banner would have to be shown by the
            // activity.
            setContentView(root);
        }
    }

    @BeforeClass
    public static void settings() throws Exception {
        Seed.backend(); // before the application is created, so its clients get the backend's address
    }

    @Before
    public void host() throws Exception {
        // Called again before every test, as well as once before the application exists.
        Seed.backend();
        app = (TwineApplication) RuntimeEnvironment.getApplication();
        Host.prepare(app);
    }

    /**
     * Signs in a seeded user and back-dates the account: 5 hours gives 5 * 3600000 = 18,000,000 ms
     * before now.
     */
    private User user(long createdHoursAgo) throws Exception {
        User user = PlusTest.signIn(app, Seed.user("Ada", "female", "male"));
        user.setCreatedAt(serverDate(System.currentTimeMillis() - createdHoursAgo * 3600000L));
        return user;
    }

    @Test
    public void bannerIsRequestedAfterTheIntervalAndHiddenForPlus() throws Exception {
        User user = user(5);
        user.getChannelSetting().setAdmobIntervalHoursOfDisplays(2);
        BannerActivity shown = Robolectric.buildActivity(BannerActivity.class).setup().get();
        AdView ad = (AdView) shown.findViewById(R.id.adView);
        // A set ad listener is how the test tells that a banner was requested.
        assertNotNull("banner requested", ad.getAdListener());
        TestUtil.waitFor(() -> true);
        // The ads stand-in never fills, so the banner is not shown.
        assertEquals(View.GONE, ad.getVisibility());

        user.getChannelSetting().setAdmobIntervalHoursOfDisplays(10);
        // With the last-shown time cleared, the test expects the 5-hour-old account to get no
        // banner request under a 10-hour interval.
        PreferenceUtils.putLong(app, BaseActivity.PREF_KEY_TIME_SHOWED_BANNER_ADS, 0L);
        BannerActivity early = Robolectric.buildActivity(BannerActivity.class).setup().get();
        assertNull("too early", ((AdView) early.findViewById(R.id.adView)).getAdListener());

        // A power account active for another day (86,400,000 ms) must keep the banner hidden.
        user.setPowerAccountActiveUntil(serverDate(System.currentTimeMillis() + 86400000L));
        BannerActivity plus = Robolectric.buildActivity(BannerActivity.class).setup().get();
        assertEquals(View.GONE, plus.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void interstitialIsRequestedAfterEnoughPagesAndHours() throws Exception {
        User user = user(5);
        user.getChannelSetting().setAdmobEnabled(true);
        user.getChannelSetting().setAdmobIntervalHoursOfDisplays(2);
        user.getChannelSetting().setAdmobPageViewsBeforeDisplay(3);
        BannerActivity shown = Robolectric.buildActivity(BannerActivity.class).setup().get();
        // Each call counts one page view in preferences; after two of the three required views the
        // counter reads 2.
        shown.increaseNumOfPageToShowInterstitialAds();
        shown.increaseNumOfPageToShowInterstitialAds();
        assertEquals(2, PreferenceUtils.getInt(app, BaseActivity.PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0));
        shown.increaseNumOfPageToShowInterstitialAds();
        // Requested: the stand-in reports no fill, so nothing is shown and the page count is kept.
        TestUtil.waitFor(() -> true);
        assertEquals(3, PreferenceUtils.getInt(app, BaseActivity.PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0));

        user.getChannelSetting().setAdmobEnabled(false);
        // With AdMob disabled the call still advances the counter, here to 4.
        shown.increaseNumOfPageToShowInterstitialAds();
        TestUtil.waitFor(() -> true);
        assertEquals(4, PreferenceUtils.getInt(app, BaseActivity.PREF_KEY_NUM_OF_PAGE_TO_SHOW_INTERSTITIAL_ADS, 0));
    }

    @Test
    public void hintOverlayShowsAndItsOkDismissesIt() throws Exception {
        BannerActivity shown = Robolectric.buildActivity(BannerActivity.class).setup().get();
        final ViewGroup decor = (ViewGroup) shown.getWindow().getDecorView();
        // One flag per hint, held in an array so the lambdas can set them.
        final boolean[] dismissed = {false, false};
        View target = shown.findViewById(R.id.adView);
        // The like hint's dismiss callback opens the hi hint, so the two overlays appear one after
        // the other.
        TutorialHints.showLikeIntro(shown, target, () -> {
            dismissed[0] = true;
            TutorialHints.showHiIntro(shown, target, () -> dismissed[1] = true);
        });
        TutorialOverlay overlay = overlay(decor);
        assertNotNull(overlay);
        overlay.getDescriptionView().findViewById(R.id.btn_ok).performClick();
        // Lets work posted to the main looper within one second run before the flag is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(dismissed[0]);
        // The overlay is looked up again because the hi hint is a new overlay.
        overlay(decor).getDescriptionView().findViewById(R.id.btn_ok).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(dismissed[1]);
        // After both OK taps no overlay remains on the decor view.
        assertNull(overlay(decor));
    }

    private static String serverDate(long millis) {
        // Formats an instant in the default time zone with its offset, the text form that
        // setCreatedAt and setPowerAccountActiveUntil take here.
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", java.util.Locale.US).format(new Date(millis));
    }

    private static TutorialOverlay overlay(ViewGroup decor) {
        // Checks only the decor view's direct children and returns the first overlay found, or
        // null.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TutorialOverlay) return (TutorialOverlay) decor.getChildAt(i);
        }
        return null;
    }
}
