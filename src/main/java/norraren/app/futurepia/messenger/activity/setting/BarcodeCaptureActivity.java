package norraren.app.futurepia.messenger.activity.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.ContactRecord;
import norraren.app.futurepia.messenger.dto.IndexedLabel;
import norraren.app.futurepia.messenger.dto.MineRequest;
import norraren.app.futurepia.messenger.barcode.BarcodeGraphic;
import norraren.app.futurepia.messenger.barcode.BarcodeTracker;
import norraren.app.futurepia.messenger.barcode.BarcodeTrackerFactory;
import norraren.app.futurepia.messenger.barcode.CameraSource;
import norraren.app.futurepia.messenger.barcode.CameraSourcePreview;
import norraren.app.futurepia.messenger.barcode.GraphicOverlay;
import norraren.app.futurepia.messenger.barcode.ZxingBarcodeDetector;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MineDialog;
import norraren.app.futurepia.messenger.dialog.PaymentDialog;
import norraren.app.futurepia.messenger.model2.ItemData;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Activity that detects barcodes with the rear facing camera and handles the scanned value.
 */
public final class BarcodeCaptureActivity extends AppCompatActivity implements BarcodeTracker.BarcodeUpdateListener, PaymentDialog.OnPaymentReadyListener, BarcodeTrackerFactory.BarcodeSelectionListener, DialogInterface.OnDismissListener, LocationHelper2.LocationListener2 {

    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;

    boolean processing = false;
    InfoDialog resultDialog = null;
    MineDialog mineDialog = null;
    PaymentDialog mallPaymentDialog = null;

    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    // helper objects for detecting taps and pinches.
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    // MALL PAYMENT WITH LOCATION 내부 변수
    private LocationHelper2 locationHelper = null;
    private ItemData pendingMallItem = null; // 위치 권한 대기 중 보관할 mall 결제 정보

    /**
     * The Handler & Callback
     */
    final Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            // Messages that arrive after finish() are ignored, so no dialog is attached to a
            // closing window.
            if(!isFinishing()) {
                switch (message.what) {
                    case 1000: // loading dialog 표시
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        break;
                    case 1002: // loading dialog 닫기
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case 1003: // mine 결과
                        if (message.obj == null) return false;
                        IndexedLabel mineMsg = (IndexedLabel) message.obj;
                        if(mineMsg == null) return false;
                        // Index 1 shows the success layout with the returned label. Any other
                        // index shows the overlap layout without a label.
                        if (mineMsg.getIndex() == 1) {
                            mineDialog = new MineDialog(BarcodeCaptureActivity.this, 1000, R.layout.layout_dialog_content_mine, mineMsg.getLabel());
                        } else {
                            mineDialog = new MineDialog(BarcodeCaptureActivity.this, 1001, R.layout.layout_dialog_content_mine_overlap, null);
                        }

                        mineDialog.show();
                        mineDialog.setOnDismissListener(BarcodeCaptureActivity.this);
                        break;
                    case 1004: // mall 결제 dialog
                        if (message.obj == null) return false;
                        ItemData mallItem = (ItemData) message.obj;
                        if(mallItem == null) return false;
                        mallPaymentDialog = new PaymentDialog(BarcodeCaptureActivity.this, BarcodeCaptureActivity.this.getString(R.string.qr_code_mall_payment), mallItem, BarcodeCaptureActivity.this);
                        mallPaymentDialog.show();
                        mallPaymentDialog.setOnDismissListener(BarcodeCaptureActivity.this);
                        break;
                    case 1005: // 처리중 상태 해제
                        processing = false;
                        return false;
                    // Code 1001 carries a plain String, such as a server or location message. Any
                    // other code, including the default 0 from handleBarcode, must carry a barcode
                    // object, otherwise nothing is shown.
                    default:
                        Object result = message.obj;
                        if (message.what == 1001) {
                            if (!(result instanceof String)) return false;
                            String code = (String) result;
                            if(code == null) return false;
                            resultDialog = new InfoDialog(BarcodeCaptureActivity.this, code, 1, null);
                        } else {
                            if (!(result instanceof Barcode)) return false;
                            Barcode qrCode = (Barcode) result;
                            resultDialog = new InfoDialog(BarcodeCaptureActivity.this, qrCode.rawValue, 1, null);
                        }
                        resultDialog.show();
                        resultDialog.setOnDismissListener(BarcodeCaptureActivity.this);
                        break;
                }
            }
            return false;
        }});

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() {

        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // A non-zero result only shows a dialog with request code 9001. The camera start below
        // still proceeds.
        if (code != 0) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        // cameraSource is null when onResume runs before startCamera, and also after a failed
        // start. In both cases nothing is started here.
        if (cameraSource != null) {
            try {
                if (cameraPreview == null) return;
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // Released and cleared on a start failure, so later resumes skip the start instead
                // of retrying with a broken source.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private void handleBarcode(Barcode barcode) {

        // Check the activity state.
        if(isFinishing()) return;

        // Set before any parsing, so further detections of the same code are ignored by
        // onBarcodeSelected. It is cleared by message 1005 two seconds after a dialog closes, by
        // the location failure and cancel callbacks, by a denied location permission, or by
        // onLocation when no item is pending. The URL branch never clears it because the activity
        // finishes.
        processing = true;
        Message msg = null;

        Object params = null;
        // 바코드에 저장된 정보를 해석한다.
        String type = null;
        if(barcode.rawValue != null) {
            type = getMallType(barcode.rawValue);
            if(type != null) {
                // Type names are compared after trim and lower-casing, so " MINE " is treated as
                // "mine". Unrecognised types fall through to the plain display branch below.
                if (type.trim().toLowerCase().equals("mine")) {
                    // mine 처리인 경우 서버에 mine 요청을 보낸다.
                    ItemData mineItem = parseMallItem(barcode.rawValue);
                    sendMineRequest(mineItem);
                    return;
                } else if (type.trim().toLowerCase().equals("mall")) {
                    // mall 처리인 겨우
                    params = parseMallItem(barcode.rawValue);

                    if(handler == null) return;
                    msg = handler.obtainMessage();
                    msg.what = 1004;
                } else if (type.trim().toLowerCase().equals("mine_location")) {
                    // mine_location 처리인 경우 바로 position 정보를 취득해야 함

                    pendingMallItem = parseMallItem(barcode.rawValue);

                    if (locationHelper == null) {
                        locationHelper = new LocationHelper2(this);
                    }
                    // 위치 업데이트 시작
                    locationHelper.startLocationUpdates(this);
                    locationHelper.setFailureCallback(new LocationHelper2.FailureCallback() {
                        @Override
                        public void onFailure() {
                            if (resultDialog == null || (resultDialog != null && !resultDialog.isShowing())) {

                                if (handler != null) {
                                    Message m = handler.obtainMessage();
                                    m.what = 1001;
                                    m.obj = getResources().getString(R.string.msg_location_not_found);
                                    handler.sendMessage(m);
                                }
                            }
                            processing = false;
                        }
                    });

                    locationHelper.setCancelCallback(new LocationHelper2.CancelCallback() {
                        @Override
                        public void onCancel() {
                            processing = false;
                        }
                    });

                    // 여기서는 요청하지 않음. onLocation 에서 처리되기를 기다린다.
                    return;
                } else {
                    // No dialog is open, so the raw barcode is shown. msg.what stays at the
                    // obtainMessage default of 0, which lands in the handler's default branch and
                    // displays barcode.rawValue.
                    if (resultDialog == null || (resultDialog != null && !resultDialog.isShowing())) {
                        if(handler == null) return;
                        msg = handler.obtainMessage();
                        params = barcode;
                    } else {
                        return;
                    }
                }
            } else {
                // URL 주소 분기 처리
                if(isUrl(barcode.rawValue)) {
                    Uri uri = Uri.parse(barcode.rawValue);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    finish(); // 현재 액티비티 종료
                    return;
                }

                if (resultDialog == null || (resultDialog != null && !resultDialog.isShowing())) {
                    if(handler == null) return;
                    msg = handler.obtainMessage();
                    params = barcode;
                } else {
                    return;
                }
            }
            // Every path that reaches this point has set both msg and params. All other paths have
            // already returned.
            msg.obj = params;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns null when the text is not a JSON object, or when mall_type is missing or JSON null.
     * A null result sends the caller to the URL and plain-text handling.
     */
    private String getMallType(String qrData) {
        String mallType = null;
        try {
            JSONObject jsonObj = new JSONObject(qrData);

            if (jsonObj.has("mall_type") && !jsonObj.isNull("mall_type")) {
                mallType = jsonObj.getString("mall_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return mallType;
    }

    /**
     * 입력 문자열이 URL 형식인지 확인합니다.
     * @param input 확인할 문자열
     * @return 유효한 URL인 경우 true, 그렇지 않으면 false
     */
    private boolean isUrl(String input) {
        try {
            // 기본적인 형식 검증
            new URL(input);

            // Android의 TLD 검증 사용
            boolean isValidUrl = URLUtil.isValidUrl(input) &&
                    Patterns.WEB_URL.matcher(input).matches();

            if (!isValidUrl) {
                return false;
            }

            return true;

        } catch (MalformedURLException e) {
            return false;
        }
    }


    // MINE 연동 : 서버요청
    private void sendMineRequest(ItemData item) {
        UserManager manager = new UserManager();
        MineRequest request = new MineRequest();
        request.setUserId(manager.getKey(this));
        request.setKey(item.getKey());
        request.setLabel(item.getLabel());

        // 처리중임을 표시 : Loading 메시지 시작
        Message msg = handler.obtainMessage();
        msg.what = 1000;
        handler.sendMessage(msg);

        // 업데이트 요청 : 상태 변경 요청
        WalletManager walletManager = new WalletManager();
        walletManager.mine(request, createMineCallback(walletManager));
    }

    // MALL 서버요청 : position 정보 포함 (위치 업데이트 이후 작업)
    private void sendMallPaymentWithLocation(ItemData item, double latitude, double longitude) {
        UserManager manager = new UserManager();
        MineRequest request = new MineRequest();
        request.setUserId(manager.getKey(this));
        request.setKey(item.getKey());
        request.setLabel(item.getLabel());

        // Coordinates are sent as decimal strings from String.valueOf, so 37.5 becomes "37.5".
        request.setLatitude(String.valueOf(latitude));
        request.setLongitude(String.valueOf(longitude));

        // 처리중임을 표시 : Loading 메시지 시작
        Message msg = handler.obtainMessage();
        msg.what = 1000;
        handler.sendMessage(msg);

        // 업데이트 요청 : 상태 변경 요청
        WalletManager walletManager = new WalletManager();
        walletManager.mine(request, createMineCallback(walletManager));
    }

    /**
     * Each request uses its own WalletManager, because the callback reads the request back from
     * that same instance to interpret the response.
     */
    private ResponseListener createMineCallback(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(isFinishing()) return;

                // The loading dialog is closed first. The handler processes messages in order, so
                // it is gone before the result dialog opens.
                if(handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1002;
                    handler.sendMessage(msg);
                }
                try {
                    CmdParam param = walletManager.getRequest();
                    if (param.handleResponse(BarcodeCaptureActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        // The result is read under the "mine" key. If it is missing, no dialog is
                        // shown.
                        IndexedLabel indexedLabel = (IndexedLabel) param.getResult().getValue("mine");
                        if (indexedLabel != null) {
                            Message msgResult = handler.obtainMessage();
                            msgResult.what = 1003;
                            msgResult.obj = indexedLabel;
                            handler.sendMessage(msgResult);
                        }
                    } else {
                        // INFO MSG 가 있는지 확인한다.
                        String info = "";
                        if(response.has("msg") && !response.isNull("msg")) {
                            info = response.getString("msg");
                        }
                        Message msgResult = handler.obtainMessage();
                        msgResult.what = 1001;
                        msgResult.obj = info;
                        handler.sendMessage(msgResult);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(BarcodeCaptureActivity.this, "Barcode-reader", e, "mineHandler");
                }
            }
        };
    }

    private boolean onTapAt(float rawX, float rawY) {
        // Find tap point in preview frame coordinates.
        int[] location = new int[2];
        if(graphicOverlay == null) return false;

        graphicOverlay.getLocationOnScreen(location);
        // Converts screen pixels to preview-frame coordinates. For example, a tap at rawX 540,
        // with the overlay at screen x 0 and a width scale factor of 2, gives x 270.
        float x = (rawX - location[0]) / graphicOverlay.getWidthScaleFactor();
        float y = (rawY - location[1]) / graphicOverlay.getHeightScaleFactor();

        // Find the barcode whose center is closest to the tapped point.
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (BarcodeGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // A barcode whose box contains the tap wins at once. Otherwise the nearest box centre
            // is chosen.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            // Squared distance is enough for comparing, because squaring keeps the order and
            // avoids a square root.
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            if (distance < bestDistance) {
                bestDistance = distance;
                best = barcode;
            }
        }

        if (best != null) {
            Intent data = new Intent();
            data.putExtra("Barcode", best);
            // The chosen barcode is returned to the caller under the extra "Barcode" with result
            // code 0.
            setResult(0, data);
            finish();
            return true;
        }
        return false;
    }

    // Order : rpc & dlg
    private void sendOrderRequest(ContactRecord item) {

        // 처리중임을 표시 : Loading 메시지 시작
        Message msg = handler.obtainMessage();
        msg.what = 1000;
        handler.sendMessage(msg);

        // 업데이트 요청 : 상태 변경 요청
        WalletManager walletManager = new WalletManager();
        walletManager.order(item, createOrderCallback(walletManager));
    }

    private ResponseListener createOrderCallback(WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if(isFinishing()) return;

                if(handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1002;
                    handler.sendMessage(msg);
                }

                try {
                    CmdParam param = walletManager.getRequest();
                    if (param.handleResponse(BarcodeCaptureActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        // 성공이면 완료 메시지를 표시한다.
                        param.getResult();

                        // Confirming the success dialog closes the scanner.
                        resultDialog = new InfoDialog(BarcodeCaptureActivity.this, getString(R.string.qr_code_mall_payment_success), 1, new InfoDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                        resultDialog.show();
                    } else {
                        resultDialog = new InfoDialog(BarcodeCaptureActivity.this, getString(R.string.qr_code_mall_payment_fail), 1, null);
                        resultDialog.show();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(BarcodeCaptureActivity.this, "Barcode-reader", e, "orderHandler");
                }
            }
        };
    }

    /**
     * Mapping: mall_type goes to key, mall_code to label, item_name to value, order_number to
     * hint, and amount to level. Missing or null fields stay unset. On a parse error, for example
     * a non-numeric amount, the item is returned with whatever fields were already filled.
     */
    private ItemData parseMallItem(String qrData) {
        ItemData item = new ItemData();
        try {
            JSONObject jsonObj = new JSONObject(qrData);

            if (jsonObj.has("mall_type") && !jsonObj.isNull("mall_type")) {
                item.setKey(jsonObj.getString("mall_type"));
            }

            if (jsonObj.has("mall_code") && !jsonObj.isNull("mall_code")) {
                item.setLabel(jsonObj.getString("mall_code"));
            }

            if (jsonObj.has("item_name") && !jsonObj.isNull("item_name")) {
                item.setValue(jsonObj.getString("item_name"));
            }

            if (jsonObj.has("order_number") && !jsonObj.isNull("order_number")) {
                item.setHint(jsonObj.getString("order_number"));
            }

            if (jsonObj.has("amount") && !jsonObj.isNull("amount")) {
                // getInt accepts numbers and numeric strings and truncates fractions, so an amount
                // of 12.9 becomes 12.
                item.setLevel(jsonObj.getInt("amount"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return item;
        }
        return item;
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Lets the custom view below replace the default title.
        getSupportActionBar().setDisplayOptions(16); // DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // Stretches the custom toolbar view to fill the whole action bar.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(p);

        // Customizing the title
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);
        title.setText(R.string.qr_code_scan_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BarcodeCaptureActivity.this.finish();
            }
        });
    }

    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    /**
     * Initializes the UI and initiates the creation of a mobile vision detector.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_barcode_capture);

        setupToolbar();

        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);

        // read parameters from the intent used to launch the activity.

        Intent intent = getIntent();
        boolean autoFocus = intent.getBooleanExtra("AutoFocus", true);
        boolean useFlash = intent.getBooleanExtra("UseFlash", false);

        // loading dialog
        loadingDialog = new LoadingDialog(this);

        // On newer API levels the camera permission is requested first and the camera
        // is started from the permission result.
        if (AppUtils.isApiAbove22()) {
            requestCameraPermission();
        } else {
            startCamera(autoFocus, useFlash);

            gestureDetector = new GestureDetector(this, new TapListener());
            scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        }
    }

    @SuppressLint("InlinedApi")
    private void startCamera(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        Detector<Barcode> barcodeDetector = new ZxingBarcodeDetector();
        if(graphicOverlay != null) {
            BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, this, this);
            barcodeDetector.setProcessor(new MultiProcessor.Builder<Barcode>(barcodeFactory).build());

            if (!barcodeDetector.isOperational()) {
                IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                registerReceiver(null, lowStorageFilter);
            }
        }

        // Creates the camera source using the screen size as the requested preview size.

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), barcodeDetector);
        builder.setFacing(0);
        builder.setRequestedPreviewSize(metrics.heightPixels, metrics.widthPixels);
        // Requests about one preview frame per second.
        builder.setRequestedFps(1.0F);

        // focus and flash modes from the intent extras
        builder.setFocusMode(
            autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
        builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);

        cameraSource = builder.build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    /**
     * Stops the camera and releases the resources of the camera and underlying detector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cameraPreview != null) {
            cameraPreview.release();
            cameraPreview = null;
        }

        toolbar = null;
        loadingDialog = null;
    }

    /**
     * Called for the result of a previously called activity
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(),
     *                    allowing you to identify who this
     *                     result came from.
     * @param resultCode  The integer result code returned
     *                    by the child activity
     *                    through its setResult().
     * @param data        An Intent,
     *                    which could be null, that can be used to return data to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 20001 is used for returning from a settings screen. Location updates are restarted in
        // case location was just switched on.
        if (requestCode == 20001) {
            // 사용자가 설정 화면에서 돌아왔을 때... 위치 서비스가 켜졌는지 다시 확인하고 LocationHelper에 시작을 알립니다.
            // onLocation updates 콜백은 위치를 받으면 호출됩니다.
            if (locationHelper != null) {
                locationHelper.startLocationUpdates(this);
            }
        }
    }

    /**
     * Requests the camera permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestCameraPermission() {
        requestPermissions(
                new String[]{Manifest.permission.CAMERA},
                2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 카메라 권한 요청(2)과 위치 권한 요청(10001)의 결과를 받습니다.
        // 각각의 요청 코드를 구분하여 처리합니다.
        if (requestCode == 2 || requestCode == 10001) {
            // 권한이 허용되었는지 확인합니다.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (requestCode == 10001) {
                    // 위치 권한이 부여되면 위치 업데이트 시작을 시도합니다.
                    if(locationHelper != null && locationHelper.hasLocationPermissions()) {
                        locationHelper.startLocationUpdates(this);
                    }
                } else {
                    // 카메라 권한 부여 시 카메라 시작
                    startCamera(getIntent().getBooleanExtra("AutoFocus", true),
                            getIntent().getBooleanExtra("UseFlash", false));

                    gestureDetector = new GestureDetector(this, new TapListener());
                    scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
                }

                return;
            }

            // 요청한 권한이 거부되었을 경우 (상태 리셋 또는 종료)
            if (requestCode == 10001) {
                // A denied location permission only unblocks scanning. The pending item stays but
                // is never sent.
                processing = false;
            } else {
                // 카메라 거부 시 메시지 표시 및 종료
                AppUtils.showToast(this, this.getResources().getString(R.string.gallery_not_permission));
                // The scanner cannot work without the camera, so the screen closes after the
                // toast.
                finish();
            }

        } else {
            // 다른 권한 요청 코드인 경우 부모 클래스로 전달해야 합니다.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Touch event to work with ScaleGestureDetector and GestureDetector
     * dealing with pinch-to-zoom and single-tap.
     *
     * @param e MotionEvent from Android
     * @return base class on Touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors are evaluated before combining, so the short-circuiting || never keeps an
        // event from the gesture detector.
        boolean b = scaleDetector.onTouchEvent(e);
        boolean c = gestureDetector.onTouchEvent(e);
        return b || c || super.onTouchEvent(e);
    }


    /**
     * Common gesture listener
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Single tap event
         *
         * @param e tap motion evevnt
         * @return tap detected
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return onTapAt(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }

    }

    /**
     * pinch gesture listener
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * If begins scaling
         *
         * @param detector scale gesture detector instance
         * @return true when scales
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Scaling to
         * @param detector scale gesture detector instance
         * @return always false
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false lets the detector keep accumulating movement, so the factor read in
            // onScaleEnd covers the whole pinch.
            return false;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is applied once, when the pinch ends, rather than continuously during the
            // gesture.
            if (cameraSource != null) {
                cameraSource.setZoom(detector.getScaleFactor());
            }
        }
    }

    /**
     * Barcode listener callbacks
     */
    @Override
    public void onBarcodeSelected(Barcode barcodeResult) {

        // Do nothing if the activity is on stopping
        if(isFinishing()) return;

        // if it processing
        if(barcodeResult == null || processing) return;

        // If any dlg exists, do nothing
        if (resultDialog != null && (resultDialog != null && resultDialog.isShowing())
            || mineDialog != null && (mineDialog != null && mineDialog.isShowing())
            || mallPaymentDialog != null && (mallPaymentDialog != null && mallPaymentDialog.isShowing())) return;

        // Do nothing if the preview is gone
        if(cameraPreview == null) return;

        // A new scan drops any item still waiting for a location, so a late location fix cannot
        // send a stale item.
        pendingMallItem = null; // 대기 상태 초기화
        handleBarcode(barcodeResult);
    }

    @Override
    public void onBarcodeUpdated(Barcode barcodeResult) {

    }

    /**
     * Resets the processing flag shortly after a dialog is dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        if(isFinishing()) return;
        if(handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = 1005;
        // The two second delay keeps the code that is still in front of the camera from being
        // picked up again the moment the dialog closes. Messages posted while the activity is
        // finishing are dropped by the handler.
        handler.sendMessageDelayed(msg, 2000);

    }

    /**
     * In OnPaymentReady Event
     */
    @Override
    public void onPaymentReady(ContactRecord item) {
        sendOrderRequest(item);
    }

    /**
     * onLocation / LocationHepler2.LocationListener2 callbacks
     * @param latitude
     * @param longitude
     */
    @Override
    public void onLocation(double latitude, double longitude) {
        // 위치 등록 성공
        if (pendingMallItem != null) {
            ItemData item = pendingMallItem;
            pendingMallItem = null;
            locationHelper.stopLocationUpdates();
            sendMallPaymentWithLocation(item, latitude, longitude);
        }
        else {
            // A location fix with no waiting item just unblocks scanning.
            processing = false;
        }
    }

}
