// Stand-in for the ad SDK's density helper (the SDK is not served): dp/px conversion by the display density.
package adsdk.common.core.display;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
