/*
 * Tests the app's advertising and ad-removal flow under Robolectric. Billing shadows
 * BillingClient: launchBillingFlow counts each call and, when paid is set, posts an OK purchase to
 * the client's purchase listener instead of running the real flow; setUp clears both before each
 * test. The first three tests start MainActivity and check the banner frame, the premium flag, the
 * saved purchase info and the remove-ads row of the page menu. Provider is an AdProvider whose
 * banner and fullscreen loads succeed or fail by its fill flag, which lets a test drive Ads with
 * two providers plus house banners and pages while stepping the looper clock through its retries.
 * The last test builds an AdBanner with the app's own providers and checks which one is active
 * after a minute.
 */
package com.telsafen.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.telsafen.android.ad.AdBanner;
import com.telsafen.android.ad.DefaultAdBanner;
import com.telsafen.android.ad.DefaultAdBannerView;
import com.telsafen.android.ad.DefaultFullscreenAd;
import com.telsafen.android.fav_solitaires.R;
import com.telsafen.android.settings.TextKey;
import com.telsafen.android.ui.MainActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.Billing.class, instrumentedPackages = "com.android.billingclient.api")
public class AdsTest {

    /** The billing stand-in, counting purchase flows; only this test can make one paid. */
    @Implements(BillingClient.class)
    public static class Billing {
        /**
         * Calls of launchBillingFlow in the current test; static so tests can read and reset it
         * without reaching the shadow instance.
         */
        static int flows;
        /**
         * While false, the real launchBillingFlow runs and no purchase is reported.
         */
        static boolean paid;
        @RealObject
        BillingClient real;

        @Implementation
        protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws JSONException {
            flows++;
            if (!paid)
                return reflector(StandIn.class, real).launchBillingFlow(activity, params);
            // The listener the client was built with, read from its private purchasesListener
            // field.
            PurchasesUpdatedListener listener = ReflectionHelpers.getField(real, "purchasesListener");
            // Purchase JSON with a product id and an order id, and an empty signature; a later
            // test looks for that order id in PREMIUM_INFO.
            Purchase purchase = new Purchase("{\"productId\":\"fav_premium\",\"orderId\":\"GPA.1\"}", "");
            BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
            // Posted to the main looper, so the listener runs after launchBillingFlow has
            // returned, once the test idles the looper.
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(ok, List.of(purchase)));
            return ok;
        }

        @ForType(BillingClient.class)
        interface StandIn {
            @Direct
            BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
        }
    }

    /** A provider whose banner and fullscreen ad come when fill is set. */
    private static class Provider extends AdProvider {
        /**
         * Decides whether each later banner or fullscreen load succeeds.
         */
        boolean fill;
        /**
         * Number of loadBanner calls, used to count retries.
         */
        int bannerAsks;
        /**
         * Set by loadFullscreen from fill at load time; later changes of fill leave it as it is.
         */
        boolean loaded;
        /**
         * Number of fullscreen ads shown.
         */
        int shown;
        /**
         * The last listener given to loadBanner, kept so a test can report a failure at any time.
         */
        Listener bannerListener;

        Provider(Activity activity) {
            super(activity);
        }

        @Override
        public String getName() {
            return "test";
        }

        @Override
        public void loadBanner(ViewGroup frame, Listener listener) {
            bannerAsks++;
            bannerListener = listener;
            // The banner view is created and added to the frame on the first ask only; later asks
            // reuse it.
            if (getBannerView() == null) {
                setBannerView(new View(getActivity()));
                frame.addView(getBannerView());
            }
            // The result is reported before loadBanner returns.
            if (fill)
                listener.onAdLoaded(this);
            else
                listener.onAdFailed(this);
        }

        @Override
        public void loadFullscreen(Listener listener) {
            loaded = fill;
            if (fill)
                listener.onAdLoaded(this);
            else
                listener.onAdFailed(this);
        }

        @Override
        public boolean showFullscreen() {
            // A loaded ad can be shown once; the next show needs a new load.
            if (!loaded)
                return false;
            loaded = false;
            shown++;
            return true;
        }
    }

    @Before
    public void setUp() {
        // Static fields, so each test starts from zero flows and unpaid.
        Billing.flows = 0;
        Billing.paid = false;
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView find(View view, String text) {
        // Exact text match; the search is depth first and returns the first match in child order.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Opens the page menu and returns the row showing text, or null. */
    private static TextView menuItem(MainActivity activity, int text) {
        // The menu button opens the menu as a dialog, and the latest dialog's views are searched.
        activity.findViewById(R.id.SelectPage_MenuButton).performClick();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(text));
    }

    private static void assertHouseBanner(MainActivity activity) {
        ViewGroup frame = activity.findViewById(R.id.GameAdFrame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.GameDefaultAdBanner).getVisibility());
        // the banner views of the three providers were asked and had none
        assertEquals(4, frame.getChildCount());
        for (int i = 0; i < frame.getChildCount(); i++)
            if (frame.getChildAt(i).getId() != R.id.GameDefaultAdBanner)
                assertEquals(View.GONE, frame.getChildAt(i).getVisibility());
    }

    @Test
    public void theMainPageShowsTheHouseBannerWhenTheProvidersHaveNone() {
        assertHouseBanner(start());
    }

    @Test
    public void removeAdsStartsThePurchaseWhichEndsUnpaidAndTheAdsStay() {
        MainActivity activity = start();
        menuItem(activity, R.string.command_remove_ads).performClick();
        // Runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Billing.flows);
        assertFalse(activity.isPremium());
        assertHouseBanner(activity);
        // The remove-ads row is still offered after the unpaid flow.
        assertNotNull(menuItem(activity, R.string.command_remove_ads));
    }

    @Test
    public void aPaidPurchaseTakesTheAdsAndRemoveAdsAway() {
        // Set before start, so the first flow reports the purchase.
        Billing.paid = true;
        MainActivity activity = start();
        menuItem(activity, R.string.command_remove_ads).performClick();
        // Delivers the purchase callback that Billing posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Billing.flows);
        assertTrue(activity.isPremium());
        assertTrue(activity.getSettings().get(TextKey.PREMIUM_INFO).contains("GPA.1"));
        assertEquals(View.GONE, activity.findViewById(R.id.GameAdFrame).getVisibility());
        // menuItem returns null when the menu has no row with that text.
        assertEquals(null, menuItem(activity, R.string.command_remove_ads));
    }

    @Test
    public void providersAreAskedInOrderAndTheHouseAdsShowWhenNoneHasOne() {
        MainActivity activity = start();
        Provider first = new Provider(activity);
        Provider second = new Provider(activity);
        // Only the second provider fills at the start, so the first fails and the second's banner
        // and fullscreen ad load.
        second.fill = true;
        FrameLayout frame = new FrameLayout(activity);
        DefaultAdBannerView house = new DefaultAdBannerView(activity);
        frame.addView(house);
        Vector<DefaultFullscreenAd> pages = new Vector<>();
        // Two house pages, so closing the first page loads the second.
        pages.add(new DefaultFullscreenAd(activity, Map.of("url", "https://ads.example/1")));
        pages.add(new DefaultFullscreenAd(activity, Map.of("url", "https://ads.example/2")));
        Vector<DefaultAdBanner> banners = new Vector<>();
        banners.add(new DefaultAdBanner(activity));
        Ads ads = new Ads(activity, new AdProvider[] { first, second }, frame, house, banners, pages);
        ads.start();

        // the first has no banner, the second's shows
        assertEquals(1, first.bannerAsks);
        assertEquals(View.GONE, first.getBannerView().getVisibility());
        assertEquals(View.VISIBLE, second.getBannerView().getVisibility());
        assertEquals(View.GONE, house.getVisibility());
        // after 55 s the first is asked again and its banner takes the place
        first.fill = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertEquals(View.VISIBLE, first.getBannerView().getVisibility());
        assertEquals(View.GONE, second.getBannerView().getVisibility());
        // when neither has one the house banner shows, and a minute later the first is asked again
        first.fill = second.fill = false;
        // Reports the first provider's failure through its kept listener at once, without waiting
        // for a timer.
        first.bannerListener.onAdFailed(first);
        assertEquals(View.VISIBLE, house.getVisibility());
        assertEquals(View.GONE, first.getBannerView().getVisibility());
        assertEquals(View.GONE, second.getBannerView().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // One ask at the start, one after 55 s and one a minute after the failure make three.
        assertEquals(3, first.bannerAsks);

        // the fullscreen ad loaded by the second at the start shows
        assertTrue(ads.showFullscreen());
        assertEquals(1, second.shown);
        // with none loaded the house page shows once it has loaded; closing it loads the next one
        assertFalse(ads.showFullscreen());
        // The private housePopup field is read by reflection; it is a WebViewClient.
        WebViewClient housePage = ReflectionHelpers.getField(ads, "housePopup");
        // Reports that the first house page finished loading.
        housePage.onPageFinished(null, "https://ads.example/1");
        assertTrue(ads.showFullscreen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Runs the work that dismiss posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's web view last loaded the second house page.
        assertEquals("https://ads.example/2", shadowOf(((android.webkit.WebView) dialog.findViewById(R.id.FullscreenAdView))).getLastLoadedUrl());
    }

    @Test
    public void theOlderBannerMovesOnToTheNextProviderAgainAfterItsRetry() {
        MainActivity activity = start();
        FrameLayout frame = new FrameLayout(activity);
        DefaultAdBannerView house = new DefaultAdBannerView(activity);
        // Gives the house view the id that the app's layout uses for it.
        house.setId(R.id.GameDefaultAdBanner);
        frame.addView(house);
        AdBanner banner = new AdBanner(activity, frame);
        banner.start();
        // AdMob and Facebook have no fill; a minute later AdMob fails again and Facebook is asked
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The private mActiveProvider field is read by reflection; it must hold 1 after the retry.
        assertEquals(1, (int) ReflectionHelpers.getField(banner, "mActiveProvider"));
    }
}
