/*
 * One ad network's contract: banner views are looked up by the frame they sit in, and fullscreen
 * ads are loaded, checked and shown through a FullscreenAd.
 */
package com.telsafen.android.ad;

import android.widget.FrameLayout;

interface AdProvider
{
 boolean isAvailable();

 void create(AdBanner ad_banner, FrameLayout ad_frame);
 boolean isCreated(FrameLayout ad_frame);
 void loadAd(FrameLayout ad_frame);
 void stopLoading(FrameLayout ad_frame);
 void setVisible(FrameLayout ad_frame, boolean visible);
 void destroy(FrameLayout ad_frame);

 void loadFullscreenAd(FullscreenAd fullscreenAd);
 void showFullscreenAd(FullscreenAd fullscreenAd);
 boolean isFullscreenAdLoaded(FullscreenAd fullscreenAd);
}
