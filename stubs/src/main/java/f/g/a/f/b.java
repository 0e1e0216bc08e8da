// Stand-in for the ad SDK's video ad player listener (shrunk name; the SDK is not served).
package f.g.a.f;

import android.view.View;

public interface b {
    /** Playback of the ad video began; value is the position in ms. */
    void d0(View adView, int value);

    /** Ad status: 0 loaded, 7 start, 1 complete, negative codes are errors (see VideoplayerActivity). */
    void G0(View adView, int status);
}
