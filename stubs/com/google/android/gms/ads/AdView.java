// Stand-in for Google Mobile Ads' AdView (ad service, not rebuilt): an empty View that can stand in
// a layout; loading a banner fetches nothing and leaves it blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
