/*
 * Callback for media playback errors that passes the player plus its what and extra codes.
 */
package mezzo.listener;

import android.media.MediaPlayer;

public interface MediaErrorListener {
    void onError(MediaPlayer mp, int what, int extra);
}
