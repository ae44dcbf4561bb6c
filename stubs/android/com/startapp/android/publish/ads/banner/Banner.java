package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for StartApp's banner (an ad service, not rebuilt here): a grey strip marked "Ad".
 */
public class Banner extends RelativeLayout {

    /**
     * Requests and shows no ad, unlike StartApp's banner.
     */
    public Banner(Activity activity) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(label, params);
    }
}
