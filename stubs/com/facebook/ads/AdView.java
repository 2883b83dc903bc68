// Stand-in for the Facebook Audience Network ad service: a banner is a plain placeholder view
// that shows where it is added. No ad is fetched.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
    }
}
