/*
 * Shows an interstitial ad as either an HTML creative in a WebView (media types 0 and 2) or a
 * bitmap decoded from a file path (type 1), with every setting read from Intent extras in
 * onCreate. onCreate builds a root layout holding a dim layer and a content layout, then branches
 * on the media type. The web path loads base64-encoded HTML and arms a timeout that finishes the
 * activity unless onPageFinished sees full progress first. The image path decodes on a worker
 * thread and hands the bitmap to impressionHandler on the main thread. Impression and click URLs
 * go out through HttpRequestTask, and state changes are announced with chargeable, click, error
 * and finish broadcasts; adClicked and the static requestKey tie the click paths to onDestroy and
 * to repeat suppression.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mezzo.util.AdLog;
import mezzo.util.CallGuard;
import mezzo.util.CommonUtils;
import adsdk.common.core.display.DensityUtils;
import adsdk.common.core.image.ImageLoader;
import mezzo.network.HttpRequestTask;
import adsdk.common.core.network.click.ClickCheck;
import adsdk.common.core.network.request.ApiRequest;
import adsdk.common.core.network.request.HttpRequest;
import adsdk.common.core.network.request.RequestListener;
import app.ad.id.AdIdManager;
import app.ad.request.ServerConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class InterstitialView extends Activity {

	private RelativeLayout rootLayout;
	private RelativeLayout dimLayout;
	private RelativeLayout contentLayout;
	private WebView webView;
	private ImageView imageView;
	private ImageView closeImage;
	private ImageView logoImage;

	private ImageLoader imageLoader;

	/**
	 * Holds HTML markup for the web media types but a file path for the image type; loadWebView
	 * finishes the activity when it is null or empty.
	 */
	private String viewInfo = "";
	/**
	 * Written by the decode thread in loadImageAd and read on the main thread in
	 * impressionHandler, which runs only after a non-null decode has posted its message.
	 */
	private Bitmap bitmap = null;
	/**
	 * 0 and 2 both take the WebView path and 1 takes the image path; any other value adds no
	 * content to contentLayout.
	 */
	private int mediaType = 0;

	private String sspImpUrl;
	private String dspImpUrl;
	private String landingUrl;
	private String dspClickUrl;
	private String sspClickUrl;
	private String chkSspClickUrl; // 클릭 체크 값 : NONE 일경우 보내지 않음
	private String productAttr;
	/**
	 * applyBackgroundColor logs this field but paints the color passed as its own parameter.
	 */
	private String bgColor = "#000000";

	/**
	 * Set by every click path and reset in onResume, in onDestroy and when starting the landing
	 * activity throws; while true, onDestroy leaves requestTask running so click tracking can
	 * complete.
	 */
	private boolean adClicked = false;

	/**
	 * Static, so it outlives each activity instance, but onCreate resets it; it holds the
	 * i_request_key of the last SSP click request that returned NETWORK_SUCCESS.
	 */
	private static String requestKey = "";

	/**
	 * Only the newest task is kept: sendTrackingRequest and sendSspClick each overwrite it, so
	 * onDestroy can cancel at most the last one.
	 */
	private HttpRequestTask requestTask;

	private int screenWidth;
	private int screenHeight;
	private int adWidth;
	private int adHeight;
	/**
	 * Delay in milliseconds between onPageStarted and the timeout check; overridden by the
	 * "response_time" extra.
	 */
	private int responseTime = 3000;

	/**
	 * The default 3 has no case in createClosePositionParams, so it lands on the top-right default
	 * branch.
	 */
	private int closePosition = 3;
	private final static int CLOSE_POSITION_TOPLEFT = 1;
	private final static int CLOSE_POSITION_TOPCENTER = 2;
	private final static int CLOSE_POSITION_CONTENTERLEFT = 4;
	private final static int CLOSE_POSITION_CONTENTERRIGHT = 5;
	private final static int CLOSE_POSITION_BOTTOMLEFT = 6;
	private final static int CLOSE_POSITION_BOTTOMCENTER = 7;
	private final static int CLOSE_POSITION_BOTTOMRIGHT = 8;

	private int logoPosition = CLOSE_POSITION_TOPLEFT; // 로고 LeftTop가 Defalt

	private int isDialog = 1; // 1.다이얼로그 , 0.일반

	/**
	 * Empty callback shared by every HttpRequestTask this activity creates.
	 */
	private HttpRequestTask.RequestCallback callbackListener = new HttpRequestTask.RequestCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}

	};

	/**
	 * Created anew in each onPageStarted and cleared by cancelTimeout, which also runs at the end
	 * of the runnable itself.
	 */
	private Runnable timeoutRunnable;

	/**
	 * Pending task that reveals the close button; cleared by its own run, by releaseImageView and
	 * at the start of showImageAd.
	 */
	private Runnable imageShowRunnable = null;
	private Handler handler = new Handler();

	/**
	 * Called from onDestroy with closeImage; recycling its bitmap and removing the pending reveal
	 * keeps a late runnable from touching a released view.
	 */
	private void releaseImageView(ImageView imageView) {
		if (imageView != null) {
			clearImageDrawable(imageView);
			imageView.setBackgroundDrawable(null);
		}

		if (imageShowRunnable != null) {
			handler.removeCallbacks(imageShowRunnable);
			imageShowRunnable = null;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler impressionHandler = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void dispatchMessage(android.os.Message msg) {
			// One Message serves both tracking calls; its obj is overwritten to "Dsp_imp" before
			// the second call, which still logs correctly because sendTrackingRequest copies obj
			// into its label on entry.
			Message tracking = new Message();
			if (sspImpUrl != null && !"".equals(sspImpUrl)) {
				tracking.obj = "Ssp_imp";
				sendTrackingRequest(sspImpUrl, tracking);
			}

			if (dspImpUrl != null && !"".equals(dspImpUrl)) {
				tracking.obj = "Dsp_imp";
				sendTrackingRequest(dspImpUrl, tracking);
			}

			imageView.setImageDrawable(new BitmapDrawable(getResources(),
					bitmap));
			// Error type 0 goes with a successful display here and in checkWebLoaded; -900 marks a
			// load timeout.
			sendAdError(0);
			sendChargeableBroadcast();

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CallGuard.runIfEnabled(new Callable<Boolean>() {
						@Override
						public Boolean call() {
							// Set before finish() so the onDestroy that follows does not cancel
							// the click tracking request.
							adClicked = true;

							sendAdClickBroadcast();
							openLandingUrl();
							finish();

							return true;
						}
					});
				}
			});
		}
	};

	private void sendChargeableBroadcast() {
		Intent intent = new Intent("com.dorretec.android.action.CHARGEABLE");
		sendBroadcast(intent);
	}

	private void sendAdClickBroadcast() {
		Intent intent = new Intent("com.dorretec.android.action.ADCLICK");
		sendBroadcast(intent);
	}

	/**
	 * Does nothing without a landing URL; otherwise sends the SSP click (subject to requestKey
	 * suppression), the DSP click, then starts the external viewer.
	 */
	private void openLandingUrl() {
		if (landingUrl != null && !"".equals(landingUrl)) {
			adClicked = true;

			sendSspClick();

			if (dspClickUrl != null && !"".equals(dspClickUrl)) {
				Message clickTracking = new Message();
				clickTracking.obj = "Dsp_click";
				sendTrackingRequest(dspClickUrl, clickTracking);
			}

			// The landing activity is started from a worker thread with FLAG_ACTIVITY_NEW_TASK; if
			// it throws, adClicked is cleared so a later onDestroy cancels pending tracking as for
			// an unclicked ad.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(landingUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						InterstitialView.this.startActivity(intent);
					} catch (Exception e) {
						adClicked = false;
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Value 0 marks a user close; onDestroy later sends value 1 through sendAdFinishNotify, so a
	 * user close produces both broadcasts.
	 */
	private void sendAdFinishBroadcast() { // 백키 또는 닫기 버튼을 누른경우
		Intent intent = new Intent("com.dorretec.android.action.FINISH");
		intent.putExtra("adfinish_value", 0);
		sendBroadcast(intent);
	}

	/**
	 * <br>
	 * <pre>
	 * 닫기 버튼 위치 만들기
	 * 
	 * 1 - 왼쪽 상단
	 * 2 - 가운데 상단
	 * 4 - 왼쪽 컨텐츠 중앙
	 * 5 - 오른쪽 컨텐츠 중앙
	 * 6 - 왼쪽하단
	 * 7 - 가운데 하단
	 * 8 - 오른쪽 하단
	 * 그 외 - 오른쪽 상단
	 * </pre>
	 * 
	 * <br>
	 */
	private RelativeLayout.LayoutParams createClosePositionParams(
			RelativeLayout target, int closePosition, int logoWidth,
			int logoHeight) {

		// Margins come from the target's current size, so it must be laid out first, which is why
		// addCenteredImage calls this from onGlobalLayout. Example: a 1080x1920 target and a 60x60
		// icon give leftX 510, topY 930 and bottomY 1830.
		int leftX = (target.getWidth() / 2) - (logoWidth / 2);
		int topY = (target.getHeight() / 2) - (logoHeight / 2);
		int bottomY = target.getHeight() - logoHeight - 30;
		int margin = 30;

		// Position 3 and every unlisted value reach the top-right default after the switch.
		switch (closePosition) {
		case CLOSE_POSITION_TOPLEFT:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_TOP, margin, margin, 0, 0);
		case CLOSE_POSITION_TOPCENTER:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_TOP, leftX, margin, 0, 0);
		case CLOSE_POSITION_BOTTOMLEFT:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_BOTTOM, margin, bottomY, 0, 0);
		case CLOSE_POSITION_BOTTOMCENTER:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_BOTTOM, leftX, bottomY, 0, 0);
		case CLOSE_POSITION_BOTTOMRIGHT:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.ALIGN_BOTTOM, 0, bottomY, margin, 0);
		case CLOSE_POSITION_CONTENTERLEFT:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_TOP, margin, topY, 0, 0);
		case CLOSE_POSITION_CONTENTERRIGHT:
			return createRuleParams(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.ALIGN_TOP, 0, topY, margin, 0);
		}

		return createRuleParams(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_TOP, 0, margin, margin, 0);
	}

	@SuppressLint("HandlerLeak")
	private void showImageAd(final RelativeLayout layout) {

		if (imageShowRunnable != null) {
			handler.removeCallbacks(imageShowRunnable);
			imageShowRunnable = null;
		}
		if (layout != null) {
			closeImage = new ImageView(this);
			closeImage.setVisibility(View.INVISIBLE);
			imageLoader.loadCenteredImage(this, layout, new Handler() {

				@Override
				public void dispatchMessage(android.os.Message msg) {
					// The handler was created on the main thread, so adding the view and wiring
					// the click run on the UI thread.
					Bitmap bitmapResult = (Bitmap) msg.obj;

					addCenteredImage(layout, closeImage, new BitmapDrawable(
							bitmapResult));
					closeImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendAdFinishBroadcast();
							finish();
						}
					});

					// Calling super afterwards still lets the normal Handler dispatch run for this
					// message.
					super.dispatchMessage(msg);
				}
			});
		}
	}

	/**
	 * WRAP_CONTENT size with two rules and explicit margins; the view's own content decides its
	 * size.
	 */
	private RelativeLayout.LayoutParams createRuleParams(int addRule1,
			int addRule2, int leftMargin, int tpMargin, int rightMargin,
			int bottomMargin) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(addRule1);
		params.addRule(addRule2);
		params.setMargins(leftMargin, tpMargin, rightMargin, bottomMargin);
		return params;
	}

	/**
	 * Same as createRuleParams but with a fixed pixel size, used for the logo.
	 */
	private RelativeLayout.LayoutParams createSizedRuleParams(int addRule1,
			int addRule2, int leftMargin, int tpMargin, int rightMargin,
			int bottomMargin, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		params.addRule(addRule1);
		params.addRule(addRule2);
		params.setMargins(leftMargin, tpMargin, rightMargin, bottomMargin);
		return params;
	}

	@SuppressLint("HandlerLeak")
	private void loadLogoImage(final ViewGroup layout) {

		if (layout != null) {
			logoImage = new ImageView(getApplicationContext());

			imageLoader.loadTypedImage(ImageLoader.ImageType.LOGO,
					getApplicationContext(), new Handler() {

						@Override
						public void dispatchMessage(android.os.Message msg) {
							Bitmap bitmapResult = (Bitmap) msg.obj;

							addLogoImage(layout, logoImage,
									new BitmapDrawable(bitmapResult));
							logoImage
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											CallGuard
													.runIfEnabled(new Callable<Boolean>() {
														@Override
														public Boolean call() {
															new Thread(
																	new Runnable() {
																		@Override
																		public void run() {
																			Intent intent = new Intent(
																					Intent.ACTION_VIEW,
																					Uri.parse(ServerConfig
																							.getOptBridgeUrl(getApplicationContext())));
																			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																			InterstitialView.this
																					.startActivity(intent);
																		}
																	})
																	.start();

															return true;
														}
													});

										}
									});

							super.dispatchMessage(msg);
						}
					});
		}
	}

	/**
	 * Sent on every teardown from onDestroy, whether or not the user closed the ad.
	 */
	private void sendAdFinishNotify() {
		Intent intent = new Intent("com.dorretec.android.action.FINISH");
		intent.putExtra("adfinish_value", 1);
		sendBroadcast(intent);
	}

	/**
	 * The WebView fills the content layout; empty ad markup ends the activity at once, before any
	 * timeout is armed.
	 */
	private void loadWebView(RelativeLayout adwebLoadView) {
		RelativeLayout.LayoutParams adWebViewPrams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		webView = new WebView(getApplicationContext());
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayoutParams(adWebViewPrams);

		adwebLoadView.addView(webView);

		if (viewInfo != null && viewInfo.length() > 0) {
			loadHtml(viewInfo, false);
		} else {
			finish();
		}
	}

	/**
	 * The image is stretched with FIT_XY to fill the layout; the logo is requested before the
	 * bitmap so both load in parallel.
	 */
	private void loadImageAd(RelativeLayout layout) {
		RelativeLayout.LayoutParams adImageViewPrams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imageView = new ImageView(getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setLayoutParams(adImageViewPrams);

		layout.addView(imageView);

		loadLogoImage(layout);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// If the file cannot be opened, the exception is only printed; if decodeStream
					// returns null, no impression or error broadcast is sent and the ad stays
					// blank.
					InputStream bitmapStream = new FileInputStream(viewInfo);
					bitmap = BitmapFactory.decodeStream(bitmapStream);
					if (bitmap != null) {
						impressionHandler.sendEmptyMessage(0);
					}

					bitmapStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Same placement scheme as createClosePositionParams, but with a fixed 20dp square and 25px
	 * margin. Example: if dpToPx gives 40, a 720x1280 target yields leftX 340, topY 620 and
	 * bottomY 1215.
	 */
	private RelativeLayout.LayoutParams getLogoLayoutParams(ViewGroup target,
			int logoPosition) {

		int logoWidth = DensityUtils.dpToPx(getApplicationContext(), 20);
		int logoHeight = DensityUtils.dpToPx(getApplicationContext(), 20);

		int leftX = (target.getWidth() / 2) - (logoWidth / 2);
		int topY = (target.getHeight() / 2) - (logoHeight / 2);
		int bottomY = target.getHeight() - logoHeight - 25;
		int margin = 25;

		switch (logoPosition) {
		case CLOSE_POSITION_TOPLEFT:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_TOP, margin, margin, 0, 0,
					logoWidth, logoHeight);
		case CLOSE_POSITION_TOPCENTER:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_TOP, leftX, margin, 0, 0,
					logoWidth, logoHeight);
		case CLOSE_POSITION_BOTTOMLEFT:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_BOTTOM, margin, bottomY, 0, 0,
					logoWidth, logoHeight);
		case CLOSE_POSITION_BOTTOMCENTER:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_BOTTOM, leftX, bottomY, 0, 0,
					logoWidth, logoHeight);
		case CLOSE_POSITION_BOTTOMRIGHT:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.ALIGN_BOTTOM, 0, bottomY, margin, 0,
					logoWidth, logoHeight);
		case CLOSE_POSITION_CONTENTERLEFT:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.ALIGN_TOP, margin, topY, 0, 0,
					logoWidth, logoHeight);
		case CLOSE_POSITION_CONTENTERRIGHT:
			return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.ALIGN_TOP, 0, topY, margin, 0,
					logoWidth, logoHeight);
		}

		return createSizedRuleParams(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_TOP, 0, margin, margin, 0,
				logoWidth, logoHeight);
	}

	/**
	 * Recycles the bitmap behind a BitmapDrawable and detaches the drawable callback, so the view
	 * cannot draw that bitmap afterwards; use it only on views being discarded.
	 */
	private static void clearImageDrawable(ImageView imageView) {
		Drawable d = imageView.getDrawable();

		if (d != null) {
			if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();

				if (b != null) {
					b.recycle();
				}
			}

			d.setCallback(null);
		}
	}

	/**
	 * A click is skipped when the URL is empty or the check value equals ClickCheck.NONE; the
	 * request key comes from the URL's i_request_key query parameter.
	 */
	private void sendSspClick() {
		if (sspClickUrl != null && !"".equals(sspClickUrl)
				&& !ClickCheck.NONE.equals(chkSspClickUrl)) {
			Uri uri = Uri.parse(sspClickUrl);

			final String requestKeyValue = uri
					.getQueryParameter("i_request_key");

			AdLog.debug("SAVEREQUESTKEY -->" + requestKey + " : request");
			AdLog.debug("request_key -->" + requestKeyValue + " : request");
			AdLog.debug("sendapi -->" + sspClickUrl + " : request");
			// A missing query parameter gives null, which never equals the stored key, so such
			// URLs are sent on every click; a failed send leaves the key unchanged so the next
			// click retries.
			if (!requestKey.equals(requestKeyValue)) {
				requestTask = new HttpRequestTask(this, new Handler(), false,
						false);
				requestTask.setCallback(callbackListener);

				HttpRequest request = new ApiRequest(this, sspClickUrl, null);
				request.setListener(new RequestListener() {

					@Override
					public void onInternetNotSupport(Context mContext, HttpRequest request,
							Message tu) {
						AdLog.debug("sendapi -->" + sspClickUrl
								+ " : onInternetNotSupport");
					}

					@Override
					public void onResult(Context mContext, HttpRequest.ResultType rt,
							HttpRequest request, Message tu) {
						if (rt == HttpRequest.ResultType.NETWORK_SUCCESS) {
							AdLog.debug("sendapi -->" + sspClickUrl
									+ " : success");
							// Stored only on success, so only a delivered click suppresses
							// repeats.
							requestKey = requestKeyValue;
						} else {
							AdLog.debug("sendapi -->" + sspClickUrl + " : fail");
						}
					}
				});
				requestTask.execute(request);
			} else {
				AdLog.debug("sendapi -->" + sspClickUrl + " : 이미 보냈음 안보냄");
			}
		}
	}

	/**
	 * In portrait, the width is what AdIdManager's largestMultipleWithin returns for 160 and the
	 * screen width, and the height keeps the ad's aspect. Example: a result of 960 with a 320x480
	 * ad gives 960/320*480 = 1440, so the content is 960x1440 and centered. Landscape uses 240 and
	 * the screen height the same way.
	 */
	private void updateLayoutSize() {
		float realWidth = 0;
		float realHeight = 0;

		RelativeLayout.LayoutParams lp = createCenteredParams(screenWidth,
				screenHeight);
		// A square screen takes the landscape branch; without a positive ad size, the content
		// keeps the full screen size.
		if (screenWidth < screenHeight) {
			if (adWidth > 0 && adHeight > 0) {

				// 다이얼로그 창을 전체화면이 아닌 webView 광고 사이즈에 맞추어서 만들어 준다.
				realWidth = AdIdManager.getInstance().largestMultipleWithin(
						160, screenWidth);
				// realWidth is a float, so the ratio is not truncated before multiplying.
				realHeight = Math.round((realWidth / adWidth) * adHeight);

				lp = createCenteredParams(Math.round(realWidth),
						Math.round(realHeight));
			}
		} else {
			if (adWidth > 0 && adHeight > 0) {
				// 다이얼로그 창을 전체화면이 아닌 webView 광고 사이즈에 맞추어서 만들어 준다.
				realHeight = AdIdManager.getInstance().largestMultipleWithin(
						240, screenHeight);
				realWidth = Math.round((realHeight / adHeight) * adWidth);
				lp = createCenteredParams(Math.round(realWidth),
						Math.round(realHeight));
			}
		}

		AdLog.debug("realW : " + realWidth);
		AdLog.debug("realH : " + realHeight);

		AdLog.debug("realW : " + DensityUtils.pxToDp(getApplicationContext(), realWidth));
		AdLog.debug("realH : " + DensityUtils.pxToDp(getApplicationContext(), realHeight));
		contentLayout.setLayoutParams(lp);
	}

	private RelativeLayout.LayoutParams createCenteredParams(int width,
			int height) {
		RelativeLayout.LayoutParams wrp = new RelativeLayout.LayoutParams(
				width, height);
		wrp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return wrp;
	}

	/**
	 * Broadcasts the error type as the "aderror_type" extra; 0 and -900 are the only values sent
	 * here.
	 */
	private void sendAdError(int errorType) {
		Intent intent = new Intent("com.dorretec.android.action.ADERROR");
		intent.putExtra("aderror_type", errorType);
		sendBroadcast(intent);
	}

	private boolean webLoaded = true; // 로드가 끝나지 않았으면 true (타임아웃 시 종료)

	private Handler timeoutHandler = new Handler();

	/**
	 * Grows by seven asterisks per loaded resource while progress is under 100, only with debug
	 * logging on, to draw a progress bar in the log; nothing resets it.
	 */
	private String logBuffer = "";

	/**
	 * Reached from onPageFinished; with a network and full progress it clears webLoaded so the
	 * timeout leaves the ad up, adds the close button, shows the dim layer and sends the success
	 * broadcasts. Without a network webLoaded stays true so the timeout closes the ad; below 100
	 * percent nothing changes.
	 */
	private void checkWebLoaded() {
		if (webView != null) {
			if (CommonUtils.isNetworkAvailable(this)) {
				if (webView.getProgress() >= 100) {
					webLoaded = false;
					showImageAd(contentLayout);
					dimLayout.setVisibility(View.VISIBLE);
					sendAdError(0);
					sendChargeableBroadcast();
				}
			} else {
				webLoaded = true;
			}
		}
	}

	/**
	 * Blank text gives a transparent background; otherwise the trimmed text passes through
	 * CommonUtils.withHashPrefix before Color.parseColor, and a parse failure is logged and leaves
	 * the previous background.
	 */
	public void applyBackgroundColor(View view, String bgColor) {
		try {
			if (view != null) {
				if (bgColor != null && bgColor.length() > 0
						&& bgColor.trim().length() > 0) {
					AdLog.debug("bgcolor : " + this.bgColor);
					view.setBackgroundColor(Color.parseColor(CommonUtils
							.withHashPrefix(bgColor.trim())));
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} catch (Exception e) {
			AdLog.error("changBackgroundColor : inter backgroundcolor Exception");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadHtml(final String myWebView, boolean isFullScreen) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		if (Build.VERSION.SDK_INT >= 19) {
			// chromium, enable hardware acceleration
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			// older android version, disable hardware acceleration
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

				// Progress is logged only when debug logging is on, so this adds no work in normal
				// runs.
				if (AdLog.debugEnabled) {
					AdLog.debug("★ RESOURCE URL : " + url);

					AdLog.debug("\n");

					int progress = view.getProgress();
					AdLog.debug("★ " + logBuffer + view.getProgress() + "( % )");
					if (progress < 100) {
						logBuffer += "*******";
					}

					AdLog.debug("\n");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Checked before super so the close button and broadcasts follow the first
				// finished load.
				checkWebLoaded();

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AdLog.debug("onPageStarted : ");

				// The check runs responseTime ms after the page starts; product_attr "4" is
				// exempt, and otherwise a still-true webLoaded sends -900 and finishes the
				// activity.
				timeoutRunnable = new Runnable() {

					@Override
					public void run() {
						AdLog.debug("timeout check");
						if (productAttr != null) {
							if (productAttr.equals("4")) {
								AdLog.debug("product_attr('FRONT MOVIE' doesn't use 'TIMEOUT'!) : "
										+ productAttr);
							} else {
								if (webLoaded) {
									AdLog.debug("timeout check  false");
									sendAdError(-900);
									finish();
								} else {
									AdLog.debug("timeout check  true");
								}
							}
						} else {
							// A null productAttr takes the same timeout path as any value other
							// than "4".
							if (webLoaded) {
								AdLog.debug("timeout check  false");
								sendAdError(-900);
								finish();
							} else {
								AdLog.debug("timeout check  true");
							}
						}
						cancelTimeout();
					}
				};
				// Reset on every page start, so each navigation must again reach full progress
				// before the timeout fires.
				webLoaded = true;
				timeoutHandler.postDelayed(timeoutRunnable, responseTime);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				AdLog.debug("errorCode : " + errorCode);
				AdLog.debug("description : " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// Every navigation counts as a click: it sets adClicked, sends the SSP click and
				// broadcasts a click unless the URL contains "opt_bridge". Returning true means
				// the WebView never loads the URL itself.
				CallGuard.runIfEnabled(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						adClicked = true;
						sendSspClick();

						if (!url.contains("opt_bridge")) {
							sendAdClickBroadcast();
						}

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									AdLog.debug("shouldOverrideUrlLoading : url : "
											+ url);

									// Both branches build the same ACTION_VIEW intent with
									// FLAG_ACTIVITY_NEW_TASK for the URL.
									if (url.startsWith("intent:")
											|| url.startsWith("kakaolink:")
											|| url.startsWith("market:")) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(url));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										InterstitialView.this
												.startActivity(intent);
									} else {
										InterstitialView.this.startActivity(
												new Intent(Intent.ACTION_VIEW,
														Uri.parse(url))
														.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									}
									// Reached only after startActivity succeeds; on an exception
									// adClicked is cleared and the ad stays open.
									finish();
								} catch (Exception e) {
									adClicked = false;
									e.printStackTrace();
								}
							}
						}).start();

						return true;
					}
				});

				return true;
			}
		});

		if (sspImpUrl != null && !"".equals(sspImpUrl)) {
			Message imp = new Message();
			imp.obj = "Ssp_imp";
			sendTrackingRequest(sspImpUrl, imp);
		}

		webView.setWebChromeClient(new JsChromeClient());

		// The markup is sent as base64 with a UTF-8 charset so non-ASCII text survives loadData;
		// an encoding or load failure finishes the activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] encodeByte = myWebView.getBytes("UTF-8");
					String base64 = Base64.encodeToString(encodeByte,
							Base64.DEFAULT);

					AdLog.debug("userAgent : "
							+ webView.getSettings().getUserAgentString());
					AdLog.debug("myWebView : " + myWebView);
					webView.loadData(base64, "text/html; charset=utf-8",
							"base64");
				} catch (Exception e) {
					AdLog.debug(e.getMessage());
					finish();
				}
			}
		}, 100);
	}

	/**
	 * Callers pass closeImage as image, so positioning closeImage here moves the same view. The
	 * listener removes itself on the first layout pass (the method was renamed at API 16), then
	 * places the button using the measured size and reveals it 10 ms later.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addCenteredImage(final RelativeLayout layout,
			final ImageView image, Drawable imageDrawable) {

		if (image != null) {
			image.setImageDrawable(imageDrawable);
			image
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (Build.VERSION.SDK_INT >= 16) {
										image.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									} else {
										image.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}

									// Measured sizes exist only after layout, which is why this
									// waits for the global layout callback.
									int imageWidth = image.getMeasuredWidth();
									int imageHeight = image
											.getMeasuredHeight();

									closeImage.setLayoutParams(createClosePositionParams(
											layout, closePosition, imageWidth,
											imageHeight));

									imageShowRunnable = new Runnable() {
										@Override
										public void run() {
											closeImage
													.setVisibility(View.VISIBLE);
											if (imageShowRunnable != null) {
												handler.removeCallbacks(imageShowRunnable);
												imageShowRunnable = null;
											}
										}

									};
									// The runnable clears its own reference when it runs, so
									// releaseImageView has nothing left to remove.
									handler.postDelayed(imageShowRunnable, 10);
								}
							});
			layout.addView(image);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Console messages are logged as errors; alert and confirm become native dialogs, and
	 * returning true tells the WebView the page's dialog is handled here, with the JsResult
	 * completed by the buttons.
	 */
	public class JsChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			AdLog.error(consoleMessage.message() + '\n'
					+ consoleMessage.messageLevel() + '\n'
					+ consoleMessage.sourceId());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(view.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									result.confirm();
								}
							}).setCancelable(true).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(view.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									result.cancel();
								}
							}).create().show();
			return true;
		}
	}

	/**
	 * Callers pass logoImage as image; it stays GONE until the layout's size is known, then
	 * getLogoLayoutParams places it and it is shown.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addLogoImage(final ViewGroup layout, final ImageView image,
			Drawable imageDrawable) {
		if (image != null) {
			logoImage.setVisibility(View.GONE);
			image.setImageDrawable(imageDrawable);
			image
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (Build.VERSION.SDK_INT >= 16) {
										image.getViewTreeObserver()
												.removeOnGlobalLayoutListener(
														this);
									} else {
										image.getViewTreeObserver()
												.removeGlobalOnLayoutListener(
														this);
									}
									logoImage
											.setLayoutParams(getLogoLayoutParams(
													layout, logoPosition));
									logoImage.setVisibility(View.VISIBLE);
								}
							});
			layout.addView(image);
		}
	}

	/**
	 * The Message's obj must be a String label, since it is cast on entry; each call builds a new
	 * task that replaces requestTask, and the outcome is only logged, with no retry.
	 */
	public void sendTrackingRequest(String url, Message tu) {
		final String trackingName = (String) tu.obj;
		AdLog.debug("sendapi -->" + trackingName + " : request");
		requestTask = new HttpRequestTask(this, new Handler(), false, false);
		requestTask.setCallback(callbackListener);

		HttpRequest request = new ApiRequest(this, url, tu);
		request.setListener(new RequestListener() {

			@Override
			public void onInternetNotSupport(Context mContext, HttpRequest request, Message tu) {
				AdLog.debug("sendapi -->" + trackingName
						+ " : onInternetNotSupport");
			}

			@Override
			public void onResult(Context mContext, HttpRequest.ResultType rt, HttpRequest request,
					Message tu) {
				if (rt == HttpRequest.ResultType.NETWORK_SUCCESS) {
					AdLog.debug("sendapi -->" + trackingName + " : success");
				} else {
					AdLog.debug("sendapi -->" + trackingName + " : fail");
				}
			}
		});
		requestTask.execute(request);
	}

	/**
	 * Safe to call repeatedly: with no pending runnable it does nothing.
	 */
	public void cancelTimeout() {
		if (timeoutRunnable != null) {
			timeoutHandler.removeCallbacks(timeoutRunnable);
			timeoutRunnable = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			sendAdFinishBroadcast();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();

		cancelTimeout();

		isDialog = intent.getIntExtra("isdialog", 1);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		mediaType = intent.getIntExtra("mediatype", 0);
		responseTime = intent.getIntExtra("response_time", 3000);
		viewInfo = intent.getStringExtra("viewinfo");
		adWidth = intent.getIntExtra("width", 0);
		adHeight = intent.getIntExtra("height", 0);
		closePosition = intent.getIntExtra("closePostion", 3);

		imageLoader = new ImageLoader();

		// The static key is cleared so a new interstitial does not suppress its first SSP click
		// because of an earlier ad.
		requestKey = "";
		if (intent.getStringExtra("sspimp") != null) {
			sspImpUrl = intent.getStringExtra("sspimp");
		}
		if (intent.getStringExtra("dspimp") != null) {
			dspImpUrl = intent.getStringExtra("dspimp");
		}
		if (intent.getStringExtra("landingurl") != null) {
			landingUrl = intent.getStringExtra("landingurl");
		}
		if (intent.getStringExtra("dspclick") != null) {
			dspClickUrl = intent.getStringExtra("dspclick");
		}

		if (intent.getStringExtra("sspclick") != null) {
			sspClickUrl = intent.getStringExtra("sspclick");
		}

		if (intent.getStringExtra("chksspclick") != null) {
			chkSspClickUrl = intent.getStringExtra("chksspclick");// NONE 일경우
																	// 클릭 기록하지
																	// 않음
		}

		if (intent.getStringExtra("product_attr") != null) {
			productAttr = intent.getStringExtra("product_attr");
		}

		if (intent.getStringExtra("bgcolor") != null) {
			bgColor = intent.getStringExtra("bgcolor");
		}

		if (intent.getStringExtra("logoposition") != null) {
			String logoPositionParam = intent.getStringExtra("logoposition");
			if (logoPositionParam.trim().length() > 0) {
				// Only the length check trims; text with surrounding spaces or non-numeric text
				// throws NumberFormatException out of onCreate.
				logoPosition = Integer.valueOf(logoPositionParam);
			}
		}

		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rootLayotParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayotParams);

		dimLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams dimLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		dimLayout.setLayoutParams(dimLayoutParams);
		dimLayout.setBackgroundColor(Color.TRANSPARENT);

		// Dialog mode paints the dim layer translucent black, but it stays hidden until
		// checkWebLoaded shows it, which happens only on the web path.
		if (isDialog == 1) {
			applyBackgroundColor(dimLayout, "#88000000");
		}

		rootLayout.addView(dimLayout);

		contentLayout = new RelativeLayout(this);
		rootLayout.addView(contentLayout);

		dimLayout.setVisibility(View.GONE);

		switch (mediaType) {
		case 0:
			loadWebView(contentLayout);
			break;
		case 1:
			loadImageAd(contentLayout);
			// Image ads attach the close button to rootLayout here; web ads attach it to
			// contentLayout after the page finishes.
			showImageAd(rootLayout);
			break;
		case 2:
			loadWebView(contentLayout);
			break;
		}

		setContentView(rootLayout);

		DisplayMetrics displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		if (isDialog == 1) {

			updateLayoutSize();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AdLog.debug("onDestroy");

		releaseImageView(closeImage);

		if (webView != null) {
			webView.clearCache(true);
		}

		if (!adClicked && (requestTask != null)) {
			requestTask.cancel(true);
		}
		adClicked = false;

		cancelTimeout();

		sendAdFinishNotify();

	}

	@Override
	protected void onPause() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			if (webView != null) {
				webView.onPause();
			}
		}
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Cleared so that returning from a landing page no longer counts as a click for onDestroy.
		adClicked = false;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
			if (webView != null) {
				webView.onResume();
			}
		}
		overridePendingTransition(0, 0);
		super.onResume();
	}

}
