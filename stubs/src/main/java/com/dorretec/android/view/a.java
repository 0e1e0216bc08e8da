// Stand-in for the ad SDK's video ad view (shrunk name; the SDK is not served): asks the ad server's movie.adsvc for VAST and plays its media file.
package com.dorretec.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import adsdk.common.core.network.request.ApiRequest;
import adsdk.common.core.network.request.HttpRequest;
import adsdk.common.core.network.request.RequestListener;
import adsdk.network.model.AdResponse;
import app.ad.request.AdRequestBuilder;
import app.ad.request.ServerConfig;
import mezzo.listener.MediaErrorListener;
import mezzo.network.HttpRequestTask;
import vast.parser.VastParser;

public class a extends FrameLayout {
    private String siteId = "";
    private String zoneId = "";
    private String adId = "";
    private MediaErrorListener errorListener;
    private f.g.a.f.b playerListener;
    private VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public a(Context context) {
        super(context);
    }

    /** Publisher (site), media (zone) and section (ad id) of the requests. */
    public void C1(String siteId, String zoneId, String adId) {
        this.siteId = siteId;
        this.zoneId = zoneId;
        this.adId = adId;
    }

    public void setAdVideoPlayerErrorListner(MediaErrorListener listener) {
        errorListener = listener;
    }

    public void setAdVideoPlayerListner(f.g.a.f.b listener) {
        playerListener = listener;
    }

    public void setVideoMode(int mode) {
    }

    /** Requests the video ad; the outcome comes back through G0. */
    public void F1() {
        String url;
        try {
            url = ServerConfig.getInstance().getMovieUrl(getContext()) + new AdRequestBuilder(getContext())
                    .buildVideoQuery("", "", "", "", "", "", "", siteId, zoneId, adId, "", "", "", "", "");
        } catch (Exception e) {
            status(-3000);
            return;
        }
        HttpRequest request = new ApiRequest(getContext(), url, null);
        request.setListener(new RequestListener() {
            @Override
            public void onInternetNotSupport(Context context, HttpRequest request, Message tu) {
                status(-100);
            }

            @Override
            public void onResult(Context context, HttpRequest.ResultType rt, HttpRequest request, Message tu) {
                if (rt == HttpRequest.ResultType.TIMEOUT) {
                    status(-2000);
                } else if (rt != HttpRequest.ResultType.NETWORK_SUCCESS || request.getResult() == null) {
                    status(-200);
                } else {
                    VastParser parser = new VastParser();
                    boolean parsed = parser.parse(context, new ByteArrayInputStream(
                            request.getResult().getBytes(StandardCharsets.UTF_8)));
                    AdResponse response = parser.getResult();
                    String media = parsed ? response.getFirstMediaUrl() : null;
                    if (media == null) {
                        status(parsed ? -700 : -900);
                    } else {
                        play(media);
                    }
                }
            }
        });
        new HttpRequestTask(getContext(), handler, false, true).execute(request);
    }

    private void play(String mediaUrl) {
        status(0);
        videoView = new VideoView(getContext());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                status(7);
                if (playerListener != null) {
                    playerListener.d0(a.this, 0);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                status(1);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    errorListener.onError(mp, what, extra);
                }
                status(-3000);
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(mediaUrl));
    }

    private void status(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.G0(a.this, code);
                }
            }
        });
    }

    /** Position of the ad video in ms, -1 when none plays. */
    public int getVideoCurrentDuration() {
        VideoView v = videoView;
        return v == null ? -1 : v.getCurrentPosition();
    }

    /** Resume. */
    public void k1() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /** Pause. */
    public void i1() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /** Release. */
    public void h1() {
        if (videoView != null) {
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
        }
    }
}
