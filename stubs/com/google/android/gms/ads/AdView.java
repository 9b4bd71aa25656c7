// Stand-in for the ad service's banner view, which is not served here and not rebuilt: a plain
// empty view that the layout inflates and that takes an ad request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the request; there is no ad service to send it to. */
    public void loadAd(AdRequest request) {
    }
}
