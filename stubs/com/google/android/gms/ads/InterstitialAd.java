// Stand-in for Google Mobile Ads' InterstitialAd (ad service, not rebuilt): nothing is fetched; a
// load delivers a blank ad at once through onAdLoaded, and showing it opens and closes it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener _listener;
    private boolean _loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest request) {
        _loaded = true;
        if (_listener != null) {
            _listener.onAdLoaded();
        }
    }

    public void show() {
        if (!_loaded) {
            return;
        }
        _loaded = false;
        if (_listener != null) {
            _listener.onAdOpened();
            _listener.onAdClosed();
        }
    }
}
