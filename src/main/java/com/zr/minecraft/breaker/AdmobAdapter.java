/*
 * Wraps the Google Mobile Ads SDK for a banner view and a single interstitial ad. The constructor
 * initializes the SDK and wires an interstitial listener, so it must run before either show
 * method. The interstitial is not displayed by ShowInterstitial itself: that method only starts a
 * load, and the listener shows the ad once it arrives. A caller-owned flag container decides
 * whether a show may happen, and the listener clears or sets that flag as loads succeed or fail.
 */
package com.zr.minecraft.breaker;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdmobAdapter {
    /**
     * Flag held by the caller and shared with the adapter; the adapter reads it before loading and
     * showing, and writes it after a load succeeds or fails.
     */
    public interface IShowAdFlagContainer{
        public void setCanShowAd(boolean canShow);
        public boolean canShowAd();
    }
    private IShowAdFlagContainer _showAdFlagContainer;
    private AdView _adView;
    private InterstitialAd _interstitial;
    private Context _ctx;

    public AdmobAdapter(Context context, AdView adView, String appId, String interstitialId, IShowAdFlagContainer showAdFlagContainer) {
        _showAdFlagContainer = showAdFlagContainer;

        MobileAds.initialize(context, appId);

        _adView = adView;

        _interstitial = new InterstitialAd(context);
        _interstitial.setAdUnitId(interstitialId);
        _interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // The flag is checked again because it may have changed while the load was in
                // flight; clearing it before show blocks further interstitials until the caller
                // sets it again.
                if (_showAdFlagContainer.canShowAd()) {
                    _showAdFlagContainer.setCanShowAd(false);
                    _interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load re-opens the flag so the next ShowInterstitial call can try
                // another request.
                _showAdFlagContainer.setCanShowAd(true);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Each call issues a new default request for the banner view.
     */
    public void ShowBaner(){
        AdRequest adRequest = new AdRequest.Builder().build();
        _adView.loadAd(adRequest);
    }

    public void ShowInterstitial(){
        // While the flag is false no request is made at all.
        if (!_showAdFlagContainer.canShowAd())
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        _interstitial.loadAd(adRequest);
    }


}
