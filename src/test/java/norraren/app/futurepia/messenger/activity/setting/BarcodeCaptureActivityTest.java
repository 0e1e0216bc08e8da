/*
 * QR code handling of the scan screen, checked against a shared BackendServer. qrFrame draws a
 * ZXing QR code into an NV21 camera frame, and scan decodes it with ZxingBarcodeDetector. scan
 * then hands the single barcode to BarcodeTrackerFactory.onDetected on a fresh
 * BarcodeCaptureActivity and idles the main looper so that the posted reaction runs. The tests
 * cover four cases: plain text shows an InfoDialog, a web address opens an ACTION_VIEW intent and
 * finishes the screen, a blank frame yields no barcode, and a JSON mine code shows a MineDialog
 * and leaves a matching entry in the SNAC transfer log.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.barcode.BarcodeTrackerFactory;
import norraren.app.futurepia.messenger.barcode.ZxingBarcodeDetector;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.MineDialog;
import norraren.app.futurepia.messenger.dto.ConnectionParams;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.wallet.WalletManager;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BarcodeCaptureActivityTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A camera preview frame (NV21: Y plane, then neutral chroma) showing a QR code of the text. */
	private static Frame qrFrame(String text) throws Exception {
		// 240 by 240 is the requested size; the width and height are read back from the matrix
		// rather than assumed.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int w = code.getWidth(), h = code.getHeight();
		// NV21 holds one luma byte per pixel followed by half as many chroma bytes: 240 × 240 =
		// 57600 luma plus 28800 chroma gives 86400 bytes.
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is the neutral chroma value; the luma part filled here is overwritten by the loop
		// below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become luma 0 and light ones 255, giving the detector full
				// contrast.
				nv21[y * w + x] = code.get(x, y) ? (byte) 0 : (byte) 255;
			}
		}
		return new Frame.Builder().setImageData(ByteBuffer.wrap(nv21), w, h, ImageFormat.NV21).build();
	}

	/** Decodes the frame and hands the code on as the tracker factory does when it is in the scan box. */
	private static BarcodeCaptureActivity scan(String text) throws Exception {
		// The detector must find exactly one QR code before the screen is involved.
		SparseArray<Barcode> found = new ZxingBarcodeDetector().detect(qrFrame(text));
		assertEquals(1, found.size());
		assertEquals(Barcode.QR_CODE, found.valueAt(0).format);
		BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
		// The activity is passed both as context and as the detection callback; the first argument
		// is null in this test.
		new BarcodeTrackerFactory(null, activity, activity).onDetected(found.valueAt(0));
		// Runs the work that onDetected posted to the main thread, so dialogs and started intents
		// exist when the tests look.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void aScannedTextIsShownInADialog() throws Exception {
		BarcodeCaptureActivity activity = scan("coupon 2024-XYZ");

		InfoDialog shown = null;
		// Walks every dialog shown so far and keeps the last InfoDialog, ignoring other dialog
		// types.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof InfoDialog) shown = (InfoDialog) dialog;
		}
		assertNotNull(shown);
		assertEquals("coupon 2024-XYZ", ((TextView) shown.findViewById(R.id.tvBody)).getText().toString());
	}

	@Test
	public void aScannedWebAddressIsOpenedAndTheScannerCloses() throws Exception {
		BarcodeCaptureActivity activity = scan("https://www.example.com/event");

		// The started intent is read from the activity's shadow, because the scanner itself starts
		// the browser intent.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.example.com/event", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFrameWithoutACodeGivesNothing() {
		// 320 × 240 with a uniform value of 200 has no contrast at all, so no code can be decoded.
		byte[] gray = new byte[320 * 240 * 3 / 2];
		Arrays.fill(gray, (byte) 200);
		Frame blank = new Frame.Builder().setImageData(ByteBuffer.wrap(gray), 320, 240, ImageFormat.NV21).build();

		assertEquals(0, new ZxingBarcodeDetector().detect(blank).size());
	}

	@Test
	public void aMineCodeMinesWithTheMallTypeAndCodeItCarries() throws Exception {
		// Mining needs a logged-in user whose key the request sends.
		Accounts.signUpAndLogIn(server, "miner");
		scan("{\"mall_type\":\"mine\",\"mall_code\":\"STORE-77\"}");
		// The mine request is answered asynchronously, so the test polls until the MineDialog is
		// the latest dialog.
		Accounts.await(() -> ShadowDialog.getLatestDialog() instanceof MineDialog);
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.qr_code_mine_success_get_snac), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_mine)).getText().toString());
		assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_mine_amount)).getText().toString());

		// the SNAC log as HistoryActivity asks for it: the stand-in marks the mined entry with the code
		JSONObject[] answer = new JSONObject[1];
		WalletManager wallet = new WalletManager();
		// The log request takes the user's key and the coin name "SNAC"; the answer lands in
		// answer[0] through the callback.
		wallet.getMyTransferLog(new ConnectionParams(new UserManager().getKey(context), "SNAC", "", 1, 10), response -> answer[0] = response);
		Accounts.await(() -> answer[0] != null);
		// Parses the raw answer into the request's result so that getValue can read the log list;
		// "my_transger_log" is the key as the response spells it.
		wallet.getRequest().handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		ChatMessageDetail mined = AppUtils.castList(wallet.getRequest().getResult().getValue("my_transger_log"), ChatMessageDetail.class).get(0);
		// The first log entry's staking info joins the mall type and code from the scanned JSON
		// with a space.
		assertEquals("mine STORE-77", mined.getStakingInfo());
	}
}
