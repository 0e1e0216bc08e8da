/*
 * Plays a video full screen from a URL passed in the intent, with an optional ad shown first.
 * onCreate reads the intent extras and then either shows the ad placeholder and loads the ad view,
 * or calls startPlayback at once. When the ad view reports a finishing status through G0,
 * handleAdStatus drops the ad and starts playback; when the ad reports its start, adDurationThread
 * polls its position and, after ten seconds, messages progressHandler, which sends a view record
 * through sendViewLog. onVideoSizeChanged and onConfigurationChanged size the player view from the
 * frame shape in the intent, the video size and the screen size captured at creation. The
 * lifecycle methods save the position on pause, seek back on resume, and release the player and
 * the ad on destroy.
 */
package norraren.app.futurepia.messenger.activity;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import mezzo.listener.MediaErrorListener;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.request.ad.AdManager;
import norraren.app.futurepia.messenger.request.ad.model.RegisterVideoViewRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class VideoplayerActivity extends AppCompatActivity implements Player.Listener,
        View.OnClickListener, f.g.a.f.b, MediaErrorListener {

    private String logTag = "VideoplayerActivity";
    private ExoPlayer player;
    private String videoUrl;
    /**
     * Null when no ad is showing. loadAd sets it, and releaseAdAndResume and onDestroy clear it.
     * G0 and the d0 polling loop test it to decide whether to act.
     */
    private com.dorretec.android.view.a adView = null;

    /**
     * Created while the activity is built on the main thread, so work that the ad callbacks post
     * here runs on that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Read back from the player in releasePlayer and applied in startPlayback.
     */
    private Boolean playWhenReady = true;
    /**
     * Frame shape from the intent. Width below height selects the portrait sizing rules, equal
     * values select the square rules, and any other shape keeps the inflated layout. Both values
     * default to 0, which counts as square.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Set in onVideoSizeChanged. While both are still 0, onConfigurationChanged takes its
     * landscape-video branch, since 0 >= 0.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Captured only in onCreate and never refreshed, so all sizing math uses the pixel size of the
     * orientation the activity was created in.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private boolean videoIsAd = false;

    /**
     * -1 means the extra was absent. progressHandler sends a view record only when both indices
     * are set.
     */
    private int feedIdx = -1;
    private int adFileIdx = -1;

    /**
     * Saved in onPause and sought back to in onResume. It starts at 0, so a resume before any
     * pause seeks to the start.
     */
    private long playbackPosition = 0;
    /**
     * Starts true and turns false at the first onPause, so onResume calls the ad view's k1 only on
     * resumes that follow a pause.
     */
    private boolean isResumed = true;

    /**
     * Loop flag for adDurationThread. The thread clears it itself after ten seconds, and onDestroy
     * clears it so the loop ends.
     */
    boolean adTimerActive = false;
    // Reports a view once the ad has played for at least 10 seconds
    Thread adDurationThread = new Thread(new Runnable() {
        @Override
        public void run() {
            adTimerActive = true;
            if (adView != null) {
                int current = -1;

                while (adTimerActive) {
                    if (adView != null) {
                        current = adView.getVideoCurrentDuration();

                        // The position is in milliseconds and integer division truncates. For
                        // example, 9999 ms gives 9 and the loop keeps waiting, while 10000 ms
                        // gives 10 and triggers the report.
                        if (current/1000 >= 10) {
                            adTimerActive = false;
                            // onDestroy nulls progressHandler, so this check means no report is
                            // sent once the activity is gone.
                            if (progressHandler != null) {
                                // The message carries no data; its arrival alone is the signal.
                                Message msg = progressHandler.obtainMessage();
                                progressHandler.sendMessage(msg);
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }
    });

    /**
     * Bound to the main thread where it was created. It turns the background thread's signal into
     * a sendViewLog call on that thread.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (feedIdx > -1 && adFileIdx > -1) {
                sendViewLog(feedIdx, adFileIdx);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo(logTag, "## onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // toggleImmersiveMode flips the flags, so on a new window with none set, this call turns
        // immersive mode on.
        toggleImmersiveMode();
        super.onCreate(savedInstanceState);

        // url_video may be absent. In that case startPlayback shows the no-data dialog instead of
        // playing.
        videoUrl = getIntent().getStringExtra("url_video");
        imageWidth = getIntent().getIntExtra("image_width", 0);
        imageHeight = getIntent().getIntExtra("image_height", 0);
        videoIsAd = getIntent().getBooleanExtra("video_is_ad", false);
        feedIdx = getIntent().getIntExtra("feed_idx", -1);
        adFileIdx = getIntent().getIntExtra("ad_file_idx", -1);

        setContentView(R.layout.activity_video_player);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        findViewById(R.id.ib_video_player_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The ad path hides all three player views and holds off startPlayback until
        // handleAdStatus gets a finishing status. The other path plays at once.
        if (videoIsAd) {
            ((PlayerView) findViewById(R.id.pv_video_player)).setVisibility(View.GONE);
            ((PlayerControlView) findViewById(R.id.pcv_video_player_control)).setVisibility(View.GONE);
            ((PlayerControlView) findViewById(R.id.pcv_video_player_play_control)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ad_player_place_holder)).setVisibility(View.VISIBLE);
            loadAd("YOUR_SITE_ID", "YOUR_ZONE_ID", "YOUR_AD_ID");
        } else {
            ((LinearLayout) findViewById(R.id.ad_player_place_holder)).setVisibility(View.GONE);
            startPlayback(0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.handleConfigurationChange(this);

        PlayerView exoplayerView = (PlayerView) findViewById(R.id.pv_video_player);
        // Only portrait (width < height) and square frames are resized here; a landscape frame
        // keeps its current layout params.
        if (imageWidth < imageHeight) {
            if (videoWidth >= videoHeight) {
                // landscape video in a portrait frame: rotate the view
                exoplayerView.setRotation(90.0f);
                if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (screenWidth < screenHeight) {
                        exoplayerView.getLayoutParams().width = screenWidth;
                        // Example for a landscape configuration with the screen captured as
                        // 1080x2340: the width is 1080 and the height is 1080*1080/2340 = 498.
                        exoplayerView.getLayoutParams().height = (screenWidth * screenWidth)/screenHeight;
                    } else {
                        exoplayerView.getLayoutParams().width = screenHeight;
                        exoplayerView.getLayoutParams().height = (screenHeight * screenHeight)/screenWidth;
                    }
                } else if (screenWidth < screenHeight) {
                    // In a portrait configuration the width and height are swapped, so the view
                    // fills the screen after the 90-degree rotation.
                    exoplayerView.getLayoutParams().width = screenHeight;
                    exoplayerView.getLayoutParams().height = screenWidth;
                } else {
                    exoplayerView.getLayoutParams().width = screenWidth;
                    exoplayerView.getLayoutParams().height = screenHeight;
                }
            } else if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (screenWidth < screenHeight) {
                    // A portrait video in a landscape configuration: with a 1080x2340 capture, the
                    // width is 1080*1080/2340 = 498 and the height is 1080.
                    exoplayerView.getLayoutParams().width = (screenWidth * screenWidth)/screenHeight;
                    exoplayerView.getLayoutParams().height = screenWidth;
                } else {
                    exoplayerView.getLayoutParams().width = (screenHeight * screenHeight)/screenWidth;
                    exoplayerView.getLayoutParams().height = screenHeight;
                }
            } else if (screenWidth >= screenHeight) {
                exoplayerView.getLayoutParams().width = screenHeight;
                exoplayerView.getLayoutParams().height = screenWidth;
            } else {
                exoplayerView.getLayoutParams().width = screenWidth;
                exoplayerView.getLayoutParams().height = screenHeight;
            }

        } else if (imageWidth == imageHeight){
            //1:1
            if (screenWidth >= screenHeight) {
                // The square side is the shorter screen edge, for example 1080 on a 1080x2340
                // screen.
                exoplayerView.getLayoutParams().width = screenHeight;
                exoplayerView.getLayoutParams().height = screenHeight;
            } else {
                exoplayerView.getLayoutParams().width = screenWidth;
                exoplayerView.getLayoutParams().height = screenWidth;
            }
        }
    }


    // Resizes the player view for the video size and the screen orientation
    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        int width = videoSize.width;
        int height = videoSize.height;
        // Stored so that later onConfigurationChanged calls can choose between the rotated and
        // unrotated branches.
        videoWidth = width;
        videoHeight = height;
        PlayerView exoplayerView = (PlayerView) findViewById(R.id.pv_video_player);
        // Reads the current orientation from resources, whereas onConfigurationChanged uses the
        // new configuration it is given.
        Configuration configuration = getResources().getConfiguration();
        if (imageWidth < imageHeight) {
            if (videoWidth < videoHeight) {
                if (configuration.orientation==Configuration.ORIENTATION_PORTRAIT){
                    exoplayerView.getLayoutParams().width = screenWidth;
                } else {
                    // Uses the creation-time screen size. For example, with a 2340x1080 capture
                    // the width is 1080*1080/2340 = 498.
                    exoplayerView.getLayoutParams().width = (screenHeight * screenHeight)/screenWidth;
                }
                exoplayerView.getLayoutParams().height = screenHeight;
            } else {
                // landscape video in a portrait frame: rotate the view
                exoplayerView.setRotation(90.0f);
                if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT){
                    exoplayerView.getLayoutParams().width = screenHeight;
                    exoplayerView.getLayoutParams().height = (screenHeight * screenHeight)/screenWidth;
                } else {
                    exoplayerView.getLayoutParams().width = screenHeight;
                    exoplayerView.getLayoutParams().height = screenWidth;
                }
            }

        } else if (imageWidth == imageHeight){
            //1:1
            if (screenWidth >= screenHeight) {
                exoplayerView.getLayoutParams().width = screenHeight;
                exoplayerView.getLayoutParams().height = screenHeight;
            } else {
                exoplayerView.getLayoutParams().width = screenWidth;
                exoplayerView.getLayoutParams().height = screenWidth;
            }
        }
    }

    /**
     * The three IDs go to the ad view's C1, and this activity is registered as both its error
     * listener and its status listener. Video mode is set to 1, and F1 is called last, after the
     * view has been added to the placeholder.
     */
    private void loadAd(String siteID, String zoneID, String adID) {
        LinearLayout adLL = (LinearLayout)findViewById(R.id.ad_player_place_holder);
        // Removes any earlier ad view so the placeholder holds only this one.
        adLL.removeAllViews();

        this.adView = new com.dorretec.android.view.a(this);
        this.adView.C1(siteID, zoneID, adID);
        this.adView.setAdVideoPlayerErrorListner(this);
        this.adView.setAdVideoPlayerListner(this);
        this.adView.setVideoMode(1);
        adLL.addView(this.adView);
        this.adView.F1();
    }

    /**
     * Nulling adView ends the d0 polling loop, whose condition tests it, and makes G0 ignore later
     * statuses. Playback then starts at media item 0, position 0.
     */
    private void releaseAdAndResume() {
        this.adView = null;
        startPlayback(0, 0);
    }

    private void toggleImmersiveMode() {
        // Reads the current flags and XOR-flips each immersive flag, so a second call restores the
        // original state.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // Immersive mode counts as on when OR-ing in the sticky flag changes nothing, that is,
        // when the bit is already set.
        boolean isImmersiveModeEnabled =
                ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            LogUtils.logInfo(logTag, "Turning immersive mode mode off. ");
        } else {
            LogUtils.logInfo(logTag,"Turning immersive mode mode on.");
        }

        // Navigation bar hiding
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Status bar hiding
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
    /**
     * musicPosition is used as the media item index for seekTo and seekPosition as milliseconds.
     * Both calls in this class pass 0, 0.
     */
    private void startPlayback(int musicPosition, long seekPosition) {
        final PlayerView exoplayerView = (PlayerView) findViewById(R.id.pv_video_player);
        exoplayerView.setVisibility(View.VISIBLE);
        exoplayerView.setOnClickListener(this);

        PlayerControlView playerControlView = (PlayerControlView) findViewById(R.id.pcv_video_player_control);
        playerControlView.setVisibility(View.VISIBLE);

        PlayerControlView playerPlayControlView = (PlayerControlView) findViewById(R.id.pcv_video_player_play_control);

        // Builds the player once and binds it to the main view and both control views. Later calls
        // reuse it and only replace the media.
        if (player == null) {
            player = new ExoPlayer.Builder(this.getApplicationContext()).build();
            player.addListener(this);
            exoplayerView.setPlayer(player);
            playerControlView.setPlayer(player);
            playerPlayControlView.setPlayer(player);
        }

        // With no URL, confirming the dialog closes the activity, and the player is left with no
        // media.
        if(this.videoUrl == null || this.videoUrl.isEmpty() ) {
            new InfoDialog(this, getString(R.string.video_player_no_data), 1, new InfoDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            }).show();
        } else {
            MediaSource src = buildMediaSource(Uri.parse(this.videoUrl));
            // true resets the position; the seekTo below then sets it explicitly.
            player.setMediaSource(src, true);
            player.prepare();
            player.setPlayWhenReady(playWhenReady);

            player.seekTo(musicPosition, seekPosition);
        }
    }
    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Hides the play control whenever playback is requested. The switch below shows it again
        // at the end, or when the player is ready but paused. The ready state keeps the screen on
        // and the ended state lets it turn off.
        PlayerControlView playerPlayControlView = (PlayerControlView) findViewById(R.id.pcv_video_player_play_control);
        if (playWhenReady) {
            playerPlayControlView.hide();
        }
        switch (playbackState) {
            case 4:
                // ended
                playerPlayControlView.show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 3:
                // ready
                if (!playWhenReady){
                    playerPlayControlView.show();
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                break;
        }

    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters cause) {
        Player.Listener.super.onPlaybackParametersChanged(cause);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * Chooses the source from the URL's last path segment, using substring matches, and sets the
     * app's user agent on every path.
     */
    private MediaSource buildMediaSource(Uri url) {
        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        // For example, a last segment "clip.mp4" or "song.mp3" takes the HTTP progressive path.
        // This test runs before the m3u8 test.
        if (url.getLastPathSegment().contains("mp3") || url.getLastPathSegment().contains("mp4")) {
            return new ProgressiveMediaSource.Factory(
                    new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
            )
                    .createMediaSource(MediaItem.fromUri(url));
        } else if (url.getLastPathSegment().contains("m3u8")) {
            // HLS comes from the exoplayer-hls module, which DefaultMediaSourceFactory loads by the MIME type.
            return new DefaultMediaSourceFactory(
                    new DefaultHttpDataSource.Factory().setUserAgent(userAgent)
            )
                    .createMediaSource(new MediaItem.Builder().setUri(url).setMimeType(MimeTypes.APPLICATION_M3U8).build());
        } else {
            // Any other segment goes through DefaultDataSourceFactory, which accepts local file
            // and content URIs as well as HTTP.
            return new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(this, userAgent)
            )
                    .createMediaSource(MediaItem.fromUri(url));
        }
    }

    @Override
    public void onClick(View view) {
        // startPlayback registers this listener only on the player view; a tap there toggles the
        // control overlay.
        if (view.getId() == R.id.pv_video_player) {
            PlayerControlView playerControlView = (PlayerControlView) findViewById(R.id.pcv_video_player_control);
            if (playerControlView.isShown()) {
                playerControlView.hide();
            } else {
                playerControlView.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // k1 is called only for an existing ad, and only after a pause.
        if (adView != null && !isResumed) {
            adView.k1();
        }
        // -9223372036854775807L marks an unset position
        if (player != null && playbackPosition != -9223372036854775807L) {
            ((PlayerView) findViewById(R.id.pv_video_player)).onResume();
            // Seeks back to the position saved in onPause. Playback stays paused, because onPause
            // cleared playWhenReady, so the ready state then shows the play control.
            player.seekTo(playbackPosition);
        }
        // Keeps the screen on whenever the activity is in front. onPause and the ended state clear
        // the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        if (adView != null) {
            adView.i1();
        }
        if (player != null) {
            // The position is saved before playback pauses so that onResume can seek back to it.
            playbackPosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
            ((PlayerView) findViewById(R.id.pv_video_player)).onPause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released first, then the ad view through h1, then the placeholder is
        // emptied.
        releasePlayer();

        if (adView != null) {
            this.adView.h1();
            this.adView = null;
        }

        LinearLayout adLL = (LinearLayout)findViewById(R.id.ad_player_place_holder);
        if (adLL != null)
            adLL.removeAllViews();

        // Ends adDurationThread's loop the next time it checks the flag.
        adTimerActive = false;

        if (progressHandler != null) {
            // With progressHandler null, adDurationThread skips its view report.
            progressHandler = null;
        }
        if (adDurationThread != null){
            adDurationThread = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Stores the player's play state so startPlayback can apply it to a new player.
            playWhenReady = player.getPlayWhenReady();
            PlayerView exoplayerView = (PlayerView) findViewById(R.id.pv_video_player);
            // Detaches the player from all three views before release, so none keeps a released
            // player.
            exoplayerView.setPlayer(null);

            PlayerControlView playerControlView = (PlayerControlView) findViewById(R.id.pcv_video_player_control);
            playerControlView.setPlayer(null);

            PlayerControlView playerButtonsControlView = (PlayerControlView) findViewById(R.id.pcv_video_player_play_control);
            playerButtonsControlView.setPlayer(null);

            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void d0(View view, int position) {
        // On a background thread, polls the ad position once a second and prints the elapsed
        // seconds. It stops when the position reads -1 or adView becomes null, as after
        // releaseAdAndResume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    int duration = -1;

                    while (adView != null){
                        duration = adView.getVideoCurrentDuration();
                        if (duration == -1) {
                            break;
                        } else {
                            System.out.println(adView.getVideoCurrentDuration()/1000 + "sec");
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();

    }

    @Override
    public void G0(View view, final int status) {
        // Only statuses from the current ad view count; reports from any other view are dropped.
        // Handling is posted so handleAdStatus runs on the main thread, whichever thread calls in.
        if(this.adView != null && this.adView == view) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAdStatus(status);
                }
            });
        }
    }
    @Override
    public void onError(MediaPlayer mp, final int what, int extra) {
        // Posted through mainHandler so the toast is shown from the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showToast("VideoError="+Integer.toString(what));
            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

//  ========================== Video Player Ad Handle ======================================
    private void handleAdStatus(int status) {
        String logMessage = "";
        // Only 0 and 7 keep the ad, and 7 also starts the ten-second view timer. Every other
        // status, including unknown ones through default, drops the ad and starts the video.
        switch (status) {
            case -1:
                logMessage = "[ " + status + " ] finish other reason";
                releaseAdAndResume();
                break;
            case 0:
                logMessage = "[ " + status + " ] ad player success";
                break;
            case 1:
                logMessage = "[ " + status + " ] ad video complete";
                releaseAdAndResume();
                break;
            case 2:
                logMessage = "[ " + status + " ] ad video skip";
                releaseAdAndResume();
                break;
            case 3:
                logMessage = "[ " + status + " ] ad video click";
                releaseAdAndResume();
                break;
            case 4:
                logMessage = "[ " + status + " ] incoming call...";
                releaseAdAndResume();
                break;
            case 7:
                logMessage = "[ " + status + " ] ad video start";
                // Started here, so the ten-second count begins when the ad starts playing.
                if (adDurationThread != null) {
                    adDurationThread.start();
                }
                break;
            case 8:
                logMessage = "[ " + status + " ] logo click";
                releaseAdAndResume();
                break;
            case -900:
                logMessage = "[ " + status + " ] (ERROR)Ad creative error";
                releaseAdAndResume();
                break;
            case -700:
                logMessage = "[ " + status + " ] ad out of stock";
                releaseAdAndResume();
                break;
            case -600:
                logMessage = "[ " + status + " ] (ERROR)ID error";
                releaseAdAndResume();
                break;
            case -500:
                logMessage = "[ " + status + " ] (ERROR)ID error";
                releaseAdAndResume();
                break;
            case -400:
                logMessage = "[ " + status + " ] (ERROR)ID error";
                releaseAdAndResume();
                break;
            case -300:
                logMessage = "[ " + status + " ] (ERROR)API type error";
                releaseAdAndResume();
                break;
            case -200:
                logMessage = "[ " + status + " ] (ERROR)server";
                releaseAdAndResume();
                break;
            case -100:
                logMessage = "[ " + status + " ] (ERROR)network";
                releaseAdAndResume();
                break;
            case -1000:
                logMessage = "[ " + status + " ] ad interval";
                releaseAdAndResume();
                break;
            case -2000:
                logMessage = "[ " + status + " ] ad API TIME OUT";
                releaseAdAndResume();
                break;
            case -3000:
                logMessage = "[ " + status + " ] creative file error";
                releaseAdAndResume();
                break;
            default:
                logMessage = "[ " + status + " ] etc";
                releaseAdAndResume();
                break;
        }

        // Every status is logged once the switch is done, whichever branch ran.
        LogUtils.logInfo(logTag, logMessage);
    }

    /**
     * Builds one view record from the user key, the indices that are set (any -1 is left out) and
     * the current time in milliseconds, then sends it through AdManager. progressHandler calls
     * this only when both indices are above -1.
     */
    private void sendViewLog(int feedIdx, int adFileIdx) {
        final UserManager userMgr = new UserManager();
        RegisterVideoViewRequest request = new RegisterVideoViewRequest();

        request.setKey(userMgr.getKey(this));

        if (feedIdx > -1)
            request.setFeedIdx(feedIdx);

        if (adFileIdx > -1)
            request.setAdFileIdx(adFileIdx);

        request.setTimeStamp(System.currentTimeMillis());

        final AdManager adMgr = new AdManager();
        adMgr.requestRegisterVideoView(request, createResponseListener(adMgr));
    }

    /**
     * On success, the listener lets the request's handleResponse check the reply. The result is
     * read but not used, and any exception is logged as a connection error tagged
     * registerVideoViewHandler.
     */
    private HttpRequest.ResponseListener createResponseListener(AdManager adMgr) {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam request = adMgr.getRequest();
                    if (request.handleResponse(VideoplayerActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        request.getResult();

                        //Here we don't need to do anything on response.
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(VideoplayerActivity.this, logTag, e, "registerVideoViewHandler");
                }
            }
        };
    }
}
