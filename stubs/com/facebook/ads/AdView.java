// Stand-in for a Facebook Audience Network banner view.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }

    public void destroy() {
        Log.i("FacebookAds", "banner destroy");
    }
}
