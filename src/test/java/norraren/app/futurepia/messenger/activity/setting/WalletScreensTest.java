/*
 * Drives the wallet's screens under Robolectric against a BackendServer started once on port 443,
 * reaching them as the app does: tapping a coin row in My wallet, picking an action from the
 * history screen's spinner and passing each started Intent to the next screen through
 * nextStartedActivity. Each test signs up a fresh user named from the static counter users, so the
 * balances it asserts (1,000 PIA and 1,000 SNAC at the start) are its own. Helpers lay lists out
 * so their view holders exist, run the exchange and OTP steps, and read transfer logs and stake
 * directly through WalletManager. otpKey must be set with Accounts.registerOtp before confirmOtp
 * is used.
 */
package norraren.app.futurepia.messenger.activity.setting;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.MineDialog;
import norraren.app.futurepia.messenger.dialog.PhoneCertDialog;
import norraren.app.futurepia.messenger.dto.ConnectionParams;
import norraren.app.futurepia.messenger.dto.TransferRecord;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.service.FCMMessagingService;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.view.FPEditTextFoPhoneCert;
import norraren.app.futurepia.messenger.view.FPEditTextForExchange;
import norraren.app.futurepia.messenger.view.FPEditTextForRemittance;

/** The wallet's screens against the backend stand-in, opened as My wallet and the history open them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletScreensTest {
	private static BackendServer server;
	/**
	 * Appended to each user name; static because JUnit makes a new instance for each test, so
	 * names stay unique on the shared server across the whole class.
	 */
	private static int users;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Measures and lays the list out at a fixed 1080 by 4000 px so holders for its rows are made
	 * and findViewHolderForAdapterPosition can return them; the tall size leaves room for every
	 * row a test reads.
	 */
	private static void layOut(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
	}

	/** Taps the coin's row in My wallet and opens the history screen it starts. */
	private HistoryActivity openHistoryOf(String coin) throws Exception {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent(context, MyWalletActivity.class)).setup().get();
		RecyclerView list = wallet.findViewById(R.id.rv_my_wallet_history_list);
		// More than two rows must be listed before scanning; the scan starts at position 1 and
		// skips row 0.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
		layOut(list);
		for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			// Each row whose coin unit text equals coin is clicked, and the Intent it starts is
			// taken below.
			if (coin.equals(((TextView) row.findViewById(R.id.tv_my_wallet_coin_unit)).getText().toString())) {
				row.findViewById(R.id.li_my_wallet).performClick();
			}
		}
		// 5000 is the wait limit; a null Intent means no row matched the coin.
		Intent history = nextStartedActivity(5000);
		assertNotNull(history);
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
		Spinner actions = screen.findViewById(R.id.type_selector);
		// The screen counts as ready once the balance text is non-empty.
		await(() -> ((TextView) screen.findViewById(R.id.tv_history_amount)).getText().length() > 0);
		return screen;
	}

	private static List<String> actions(HistoryActivity screen) {
		Spinner spinner = screen.findViewById(R.id.type_selector);
		List<String> items = new ArrayList<>();
		// Entry 0 of the spinner is skipped, so an action's index here plus one is its spinner
		// position, which is why the tests add 1 before onItemSelected.
		for (int i = 1; i < spinner.getAdapter().getCount(); i++) items.add((String) spinner.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void aCoinTappedInMyWalletOpensItsHistoryWithTheActionsTheBalanceAnswerOffers() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));

		HistoryActivity pia = openHistoryOf("PIA");
		// The balance is shown with a grouping comma.
		assertEquals("1,000", ((TextView) pia.findViewById(R.id.tv_history_amount)).getText().toString());
		// All five actions appear for PIA, in this order.
		assertEquals(List.of(pia.getString(R.string.my_coin_transfer), pia.getString(R.string.my_coin_exchange), pia.getString(R.string.my_coin_swap),
				pia.getString(R.string.my_wallet_staking_history), pia.getString(R.string.my_staking_signup)), actions(pia));

		// SNAC is exchanged but neither sent, swapped nor staked
		HistoryActivity snac = openHistoryOf("SNAC");
		assertEquals(List.of(snac.getString(R.string.my_coin_exchange)), actions(snac));
	}

	@Test
	public void aWalletPushOpensTheHistoryOfItsCoin() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		// The service is created directly and handed a wallet push whose data names the launch
		// target and the coin.
		FCMMessagingService push = Robolectric.buildService(FCMMessagingService.class).create().get();
		push.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("launch", "wallet").addData("idx", "0")
				.addData("data3", "You received 5 SNAC").addData("user_idx", "77").addData("balance_type", "SNAC").build());
		// The first notification posted is taken as the one this push raised.
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);

		// The saved Intent inside the notification's PendingIntent is what a tap would start, so
		// the history screen is built from it.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		await(() -> text(history, R.id.tv_history_amount).length() > 0);
		assertEquals("1,000", text(history, R.id.tv_history_amount));
		// The toolbar title names the coin from balance_type.
		assertEquals("SNAC/SNAC", ((TextView) history.findViewById(R.id.toolbar).findViewById(R.id.title)).getText().toString());
	}

	/** The exchange screen as HistoryActivity opens it for the coin, once its rate and balance have come. */
	private ExchangeActivity openExchange(boolean pia) throws Exception {
		// The boolean extra sets the direction: true exchanges PIA to SNAC, false SNAC to PIA.
		Intent intent = new Intent(context, ExchangeActivity.class).putExtra("fragment_exchange_request_type", pia);
		ExchangeActivity screen = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
		// Waits for the rate line and for the source coin's balance line to stop containing " 0 ",
		// so the real balance is on screen before an amount is typed.
		await(() -> text(screen, R.id.tv_currency_exchange_rate).length() > 0 && !text(screen, pia ? R.id.tv_possesion_pia : R.id.tv_possesion_snac).contains(" 0 "));
		return screen;
	}

	/** Types the amount and the password, ticks the agreement and applies; returns the result screen's Intent. */
	private static Intent exchange(ExchangeActivity screen, String amount) throws Exception {
		((FPEditTextForExchange) screen.findViewById(R.id.etxt_amount_of_exchange)).getEditText().setText(amount);
		((FPEditTextForExchange) screen.findViewById(R.id.etxt_password_confirm)).getEditText().setText("secret1");
		// The agreement box must be ticked before applying.
		screen.findViewById(R.id.chk_agreement).performClick();
		screen.findViewById(R.id.btn_apply_exchange).performClick();
		// 10000 is the wait limit; null means the apply started no result screen.
		Intent result = nextStartedActivity(10000);
		assertNotNull(result);
		return result;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void anExchangeShowsAndSendsAmountsAtItsRateLineBothWays() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));

		ExchangeActivity piaToSnac = openExchange(true);
		// The rate line as the server's rates are shown.
		assertEquals("1 PIA = 10 / 1 SNAC = 1", text(piaToSnac, R.id.tv_currency_exchange_rate));
		Intent result = exchange(piaToSnac, "1000");
		// 1,000 PIA at 10 SNAC less the 1,000 SNAC fee
		assertEquals("9,000", text(piaToSnac, R.id.tv_exchange_quantity_total));
		assertEquals("9,000", result.getStringExtra("expected_amount_after_exchange_money"));

		ExchangeActivity snacToPia = openExchange(false);
		// 1,000 SNAC at the start plus the 9,000 received in the first exchange.
		assertEquals(snacToPia.getString(R.string.my_wallet_exchange_possesion_snac, "10,000"), text(snacToPia, R.id.tv_possesion_snac));
		result = exchange(snacToPia, "10000");
		assertEquals("900", text(snacToPia, R.id.tv_exchange_quantity_total));
		// The 10,000 SNAC is exchanged back; the form and the result Intent must both read 900.
		assertEquals("900", result.getStringExtra("expected_amount_after_exchange_money"));

		ExchangeActivity after = openExchange(true);
		// 1,000 PIA less the 1,000 exchanged plus the 900 received back leaves 900.
		assertEquals(piaToSnac.getString(R.string.my_wallet_exchange_possesion_pia, "900"), text(after, R.id.tv_possesion_pia));
		// 10 PIA comes to 100 SNAC, under the 10,000 SNAC minimum: the form says so
		((FPEditTextForExchange) after.findViewById(R.id.etxt_amount_of_exchange)).getEditText().setText("10");
		after.findViewById(R.id.chk_agreement).performClick();
		after.findViewById(R.id.btn_apply_exchange).performClick();
		// The warning appears on apply, and no result screen is awaited for this amount.
		assertEquals(View.VISIBLE, after.findViewById(R.id.tv_fee_warning_msg).getVisibility());
		assertEquals(after.getString(R.string.fragment_exchange_request_fee_warning), text(after, R.id.tv_fee_warning_msg));
		((TabLayout) after.findViewById(R.id.tab_layout)).getTabAt(1).select();
		RecyclerView history = after.findViewById(R.id.rv_exchange_history);
		// Tab 1 lists the history; two rows for the two exchanges made above.
		await(() -> history.getAdapter().getItemCount() == 2);
		layOut(history);
		// Row 0's exchange_pia_amount must read 10,000.
		assertEquals("10,000", ((TextView) history.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.exchange_pia_amount)).getText().toString());
	}

	@Test
	public void aSwapRunsWithoutLoggingOutAndShowsInTheSwapHistory() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		HistoryActivity pia = openHistoryOf("PIA");
		Spinner spinner = pia.findViewById(R.id.type_selector);
		// onItemSelected is called directly with the action's index plus one, the spinner position
		// a user's pick would give.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, actions(pia).indexOf(pia.getString(R.string.my_coin_swap)) + 1, 0);
		Intent swapIntent = nextStartedActivity(5000);
		SwapActivity swap = Robolectric.buildActivity(SwapActivity.class, swapIntent).setup().get();
		await(() -> text(swap, R.id.tv_possesion_original).contains("1,000"));

		// 0x followed by "ab12" ten times, 42 characters in all.
		String address = "0x" + "ab12".repeat(10);
		((EditText) swap.findViewById(R.id.edt_amount_of_swap)).setText("100");
		((EditText) swap.findViewById(R.id.edt_swap_address)).setText(address);
		((EditText) swap.findViewById(R.id.edt_swap_name)).setText("Kim");
		((EditText) swap.findViewById(R.id.edt_swap_email)).setText("kim@mail.example");
		((EditText) swap.findViewById(R.id.edt_password_confirm)).setText("secret1");
		swap.findViewById(R.id.tv_agreement).performClick();
		swap.findViewById(R.id.tv_swap_request).performClick();
		Intent application = nextStartedActivity(10000);
		assertEquals(SwapApplicationActivity.class.getName(), application.getComponent().getClassName());
		SwapApplicationActivity confirm = Robolectric.buildActivity(SwapApplicationActivity.class, application).setup().get();
		confirm.findViewById(R.id.btn_confirm).performClick();
		// Confirming must end in an InfoDialog with the key still stored and no other screen
		// started within 500, so the swap leaves the session as it was.
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		assertNotNull(new UserManager().getKey(context));
		assertNull(nextStartedActivity(500));

		// swapIntent is reused so the swap screen opens again for the same coin.
		SwapActivity again = Robolectric.buildActivity(SwapActivity.class, swapIntent).setup().get();
		((TabLayout) again.findViewById(R.id.tl_wallet_swap_tab_layout)).getTabAt(1).select();
		RecyclerView list = again.findViewById(R.id.rv_swap_history);
		await(() -> list.getAdapter().getItemCount() == 1);
		layOut(list);
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("100", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
		assertEquals("PIA", ((TextView) row.findViewById(R.id.tv_balance_from_unit)).getText().toString());
		// The row names PIA as the source and TNC as the target of the 100 swapped.
		assertEquals("TNC", ((TextView) row.findViewById(R.id.tv_balance_to_unit)).getText().toString());
	}

	@Test
	public void leavingTheSwapFormBeforeItsRateArrivesKeepsTheAppRunning() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		HistoryActivity pia = openHistoryOf("PIA");
		Spinner spinner = pia.findViewById(R.id.type_selector);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, actions(pia).indexOf(pia.getString(R.string.my_coin_swap)) + 1, 0);
		// back out of the form before the looper runs again: the rate answer comes after it is gone
		Robolectric.buildActivity(SwapActivity.class, nextStartedActivity(5000)).create().start().resume().pause().stop().destroy();
		// settle lets the rate answer arrive after the form is destroyed; the test passes if
		// nothing throws.
		settle();
	}

	/** The OTP key registered as OTPCertificationActivity registers it. */
	private String otpKey;

	/** Types the OTP into the screen the transfer opened; returns the screen it opens next. */
	private Intent confirmOtp(Intent otpIntent) throws Exception {
		OTPInputActivity otp = Robolectric.buildActivity(OTPInputActivity.class, otpIntent).setup().get();
		((EditText) otp.findViewById(R.id.ed_input)).setText(Accounts.otp(otpKey));
		otp.findViewById(R.id.tv_confirm).performClick();
		// 10000 is the wait limit; null means the OTP screen started nothing.
		return nextStartedActivity(10000);
	}

	/** The user's last transfer of the coin, as HistoryActivity asks for the log. */
	private ChatMessageDetail lastTransfer(String coin) throws Exception {
		JSONObject[] answer = new JSONObject[1];
		WalletManager wallet = new WalletManager();
		// Asked for the coin under the stored key, as the history screen does.
		wallet.getMyTransferLog(new ConnectionParams(new UserManager().getKey(context), coin, "", 1, 10), response -> answer[0] = response);
		await(() -> answer[0] != null);
		// The raw answer is parsed into the request's result before it is read.
		wallet.getRequest().handleResponse(context, answer[0], CmdParam.ResultTiming.WHEN_SUCESS, false);
		// The log is cast to ChatMessageDetail entries and the first is taken as the last
		// transfer.
		return AppUtils.castList(wallet.getRequest().getResult().getValue("my_transger_log"), ChatMessageDetail.class).get(0);
	}

	@Test
	public void anOtpKeyRegistersWithTheCodeAnAuthenticatorShowsForItAndAWrongCodeIsRefused() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		// as PasswordInputActivity opens it for "OTP"
		OTPCertificationActivity screen = Robolectric.buildActivity(OTPCertificationActivity.class,
				new Intent(context, OTPCertificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
		await(() -> !text(screen, R.id.ed_otp_certification_key).isEmpty());
		// The right code is derived from the key the screen shows.
		String code = Accounts.otp(text(screen, R.id.ed_otp_certification_key));
		// the picture beside the key is its QR code, as an authenticator app scans it (whole, so read as a pure code)
		ImageView barcode = screen.findViewById(R.id.iv_otp_certification_barcode);
		await(() -> barcode.getDrawable() != null);
		Bitmap picture = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
		int[] pixels = new int[picture.getWidth() * picture.getHeight()];
		// getPixels fills ARGB ints row by row with the width as stride, the layout
		// RGBLuminanceSource reads.
		picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		// The payload must join the stored user id and the key shown in the field.
		assertEquals("otpauth://totp/" + new UserManager().getUserId(context) + "?secret=" + text(screen, R.id.ed_otp_certification_key),
				new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels))),
						Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
		EditText input = screen.findViewById(R.id.ed_otp_certification_input);

		// One more than the right code, wrapped and zero-padded to six digits, so it is never the
		// right code: 123456 becomes 123457 and 999999 becomes 000000.
		input.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		screen.findViewById(R.id.tv_otp_certification_confirm).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("The OTP code is wrong.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
		// The dialog is closed, so the next wait only ends when a new InfoDialog is showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();

		input.setText(code);
		screen.findViewById(R.id.tv_otp_certification_confirm).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(context.getString(R.string.otp_certification_guide_register_success_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
	}

	@Test
	public void aCoinSentToAFriendCarriesItsMemoAndKeepsTheSession() throws Exception {
		String friend = "wallet" + (users++);
		Accounts.signUp(server, friend, "secret1");
		String me = "wallet" + (users++);
		// The friend is only signed up; me signs up and logs in, so the coin goes from me to the
		// friend.
		Accounts.signUpAndLogIn(server, me);
		otpKey = Accounts.registerOtp();

		// as PasswordInputActivity hands a friend's remittance on
		Intent intent = new Intent(context, OTPInputActivity.class).putExtra("action_type", "remittance")
				.putExtra("remittance_send_money", "25").putExtra("remittance_balance_type", "PIA").putExtra("remittance_password", "secret1")
				.putExtra("remittance_receive_id", friend).putExtra("remittance_memo", "for lunch");
		// Confirming the OTP must open the result screen, which names the sender.
		RemittanceResultActivity result = Robolectric.buildActivity(RemittanceResultActivity.class, confirmOtp(intent)).setup().get();
		assertEquals(context.getString(R.string.remittance_result_guide1, me), text(result, R.id.tv_send_id));

		ChatMessageDetail sent = lastTransfer("PIA");
		// The log entry's source holds the receiver's id and its staking info the memo.
		assertEquals(friend, sent.getSource());
		assertEquals("for lunch", sent.getStakingInfo());
	}

	@Test
	public void aCoinSentFromMyWalletPassesThePhoneCheckAndTheOtpAndReachesTheReceiver() throws Exception {
		String friend = "wallet" + (users++);
		Accounts.signUp(server, friend, "secret1");
		// The sender signs up and logs in after the friend, so the stored key is the sender's.
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		otpKey = Accounts.registerOtp();
		HistoryActivity pia = openHistoryOf("PIA");
		Spinner spinner = pia.findViewById(R.id.type_selector);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, actions(pia).indexOf(pia.getString(R.string.my_coin_transfer)) + 1, 0);
		RemittanceActivity send = Robolectric.buildActivity(RemittanceActivity.class, nextStartedActivity(10000)).setup().get();
		// Waits for the 1,000 PIA balance before typing.
		await(() -> text(send, R.id.tv_holding_pia).startsWith("1,000"));
		((FPEditTextForRemittance) send.findViewById(R.id.etxt_amount_of_send_coin)).getEditText().setText("30");
		// a mistyped receiver is wiped with the field's clear button, then typed
		FPEditTextForRemittance receiver = send.findViewById(R.id.etxt_remittance_receive_id);
		receiver.getEditText().setText(friend + "x");
		receiver.findViewById(R.id.fp_clear).performClick();
		// The clear button must empty the field before the right id is typed.
		assertEquals("", receiver.getText());
		receiver.getEditText().setText(friend);
		((FPEditTextForRemittance) send.findViewById(R.id.etxt_remittance_memo)).getEditText().setText("rent");
		((FPEditTextForRemittance) send.findViewById(R.id.etxt_remittance_password)).getEditText().setText("secret1");
		// a second's pause before the debounced tap, as a user takes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		send.findViewById(R.id.btn_send_pia).performClick();

		// the phone check: a code asked for, "sent" by SMS and typed in
		await(() -> ShadowDialog.getLatestDialog() instanceof PhoneCertDialog);
		PhoneCertDialog phone = (PhoneCertDialog) ShadowDialog.getLatestDialog();
		// Asking for a code opens a second dialog, accepted with frameRight, while phone keeps the
		// first.
		phone.findViewById(R.id.tv_request_cert_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.frameRight).performClick();
		// The confirm button is enabled only after the code request has gone out.
		await(() -> phone.findViewById(R.id.confirm).isEnabled());
		FPEditTextFoPhoneCert code = phone.findViewById(R.id.etxt_input_certification_num);
		code.setText("000");
		code.findViewById(R.id.fp_clear).performClick();
		// The clear button must empty the code field before the real code is typed.
		assertEquals("", code.getText());
		// The code is read from the server's record of the SMS sent to the user's phone number.
		code.setText(server.api().smsTo(new UserManager().getUserTel(context)));
		phone.findViewById(R.id.confirm).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		assertEquals(context.getString(R.string.auth_match_auth_number), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
		// Closing the match dialog lets the OTP screen start.
		ShadowDialog.getLatestDialog().findViewById(R.id.frameConfirm).performClick();

		// The Intent started after the phone check goes to confirmOtp, which must lead to the
		// remittance result.
		assertEquals(RemittanceResultActivity.class.getName(), confirmOtp(nextStartedActivity(5000)).getComponent().getClassName());
		ChatMessageDetail sent = lastTransfer("PIA");
		assertEquals(friend, sent.getSource());
		assertEquals("rent", sent.getStakingInfo());
	}

	@Test
	public void stakingSignUpOpensFromTheWalletWithItsPeriodsAndStakesForTheChosenOne() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		// the coin's history offers the staking sign-up, which opens the staking status first
		HistoryActivity pia = openHistoryOf("PIA");
		Spinner spinner = pia.findViewById(R.id.type_selector);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, actions(pia).indexOf(pia.getString(R.string.my_staking_signup)) + 1, 0);
		Intent status = nextStartedActivity(5000);
		assertEquals(StakingCurrentStateActivity.class.getName(), status.getComponent().getClassName());
		StakingCurrentStateActivity state = Robolectric.buildActivity(StakingCurrentStateActivity.class, status).setup().get();
		state.findViewById(R.id.tv_btn_staking_current_state_signup).performClick();
		StakingSignupActivity signup = Robolectric.buildActivity(StakingSignupActivity.class, nextStartedActivity(10000)).setup().get();
		Spinner periods = signup.findViewById(R.id.spn_staking_signup_period);
		// Only the first two periods are checked: 6 and 12 months.
		assertEquals(List.of(signup.getString(R.string.staking_join_period, "6", "2"), signup.getString(R.string.staking_join_period, "12", "4")),
				List.of(periods.getItemAtPosition(0), periods.getItemAtPosition(1)));

		// Index 1 selects the 12-month period.
		periods.setSelection(1);
		await(() -> text(signup, R.id.tv_staking_signup_pia).equals("1,000"));
		// more than the balance shown is refused before the password is asked
		((EditText) signup.findViewById(R.id.edit_staking_signup_pia)).setText("1500");
		signup.findViewById(R.id.tv_btn_staking_signup).performClick();
		// 1,500 is over the 1,000 balance shown, so a toast refuses it and no password screen
		// starts.
		assertEquals(signup.getString(R.string.staking_signup_able_to_send_pia), ShadowToast.getTextOfLatestToast());
		((EditText) signup.findViewById(R.id.edit_staking_signup_pia)).setText("100");
		signup.findViewById(R.id.tv_btn_staking_signup).performClick();
		// The password screen is started for result, so its result is handed back by hand with
		// receiveResult.
		Intent passwordIntent = shadowOf(signup).getNextStartedActivityForResult().intent;
		PasswordInputActivity password = Robolectric.buildActivity(PasswordInputActivity.class, passwordIntent).setup().get();
		((EditText) password.findViewById(R.id.ed_input)).setText("secret1");
		password.findViewById(R.id.tv_confirm).performClick();
		await(password::isFinishing);
		shadowOf(signup).receiveResult(passwordIntent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
		// The sign-up screen finishes once the staking went through.
		await(signup::isFinishing);

		StakingCurrentStateActivity after = Robolectric.buildActivity(StakingCurrentStateActivity.class, new Intent(context, StakingCurrentStateActivity.class)).setup().get();
		RecyclerView stakes = after.findViewById(R.id.rv_rankList);
		await(() -> stakes.getAdapter() != null && stakes.getAdapter().getItemCount() == 1);
		layOut(stakes);
		View row = stakes.findViewHolderForAdapterPosition(0).itemView;
		// The one stake is listed with the 12-month period chosen.
		assertEquals(after.getString(R.string.unit_month, "12"), ((TextView) row.findViewById(R.id.tv_row_staking_rank_period)).getText().toString());
	}

	@Test
	public void theStakingStatusCountsEachStakerOnceWithHisFundsSummedTheLargestFirst() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		StakingCurrentStateActivity before = Robolectric.buildActivity(StakingCurrentStateActivity.class, new Intent(context, StakingCurrentStateActivity.class)).setup().get();
		settle();
		RecyclerView.Adapter<?> earlier = ((RecyclerView) before.findViewById(R.id.rv_rankList)).getAdapter();
		// Stakers already on the shared server are counted first; a null adapter means none.
		int stakers = earlier == null ? 0 : earlier.getItemCount();
		// Everything but digits and dots is dropped, so a total shown as "1,250 PIA" becomes 1250.
		BigDecimal total = new BigDecimal(text(before, R.id.tv_staking_current_state_total_amount).replaceAll("[^0-9.]", ""));
		// one staker with two plans, and another with one
		stake(6, "300");
		stake(12, "200");
		// Logging in a second user stores his key, so the 450 stake is his.
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		stake(12, "450");

		StakingCurrentStateActivity state = Robolectric.buildActivity(StakingCurrentStateActivity.class, new Intent(context, StakingCurrentStateActivity.class)).setup().get();
		RecyclerView stakes = state.findViewById(R.id.rv_rankList);
		// Two more rows: the first user's two plans count as one staker.
		await(() -> stakes.getAdapter() != null && stakes.getAdapter().getItemCount() == stakers + 2);
		assertEquals(state.getString(R.string.unit_people, stakers + 2), text(state, R.id.tv_staking_current_state_total_join_people));
		// 300 + 200 + 450 = 950 added to the earlier total, grouped with up to eight decimals.
		assertEquals(state.getString(R.string.unit_pia, new DecimalFormat("#,###.########").format(total.add(new BigDecimal("950")))), text(state, R.id.tv_staking_current_state_total_amount));
		layOut(stakes);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			View row = stakes.findViewHolderForAdapterPosition(i).itemView;
			rows.add(((TextView) row.findViewById(R.id.tv_row_staking_rank_pia)).getText() + " " + ((TextView) row.findViewById(R.id.tv_row_staking_rank_period)).getText());
		}
		// Row 0 is the first user's 300 + 200 = 500 and row 1 the second's 450, the largest first.
		assertEquals(List.of("500 PIA 6 months", "450 PIA 12 months"), rows);
	}

	/** A plan staked as StakingSignupActivity sends it once the password is typed. */
	private static void stake(int months, String amount) throws Exception {
		WalletManager wallet = new WalletManager();
		JSONObject[] answer = new JSONObject[1];
		// Key, password, months and amount go in a TransferRecord whose last field is empty.
		wallet.stakingFund(new TransferRecord(new UserManager().getKey(RuntimeEnvironment.getApplication()), "secret1", months, amount, ""), response -> answer[0] = response);
		await(() -> answer[0] != null);
		// Each stake must succeed before the next is sent.
		assertEquals("success", answer[0].getString("status"));
	}

	@Test
	public void aRandomCouponIsShownAndClaimedOnceAndCredited() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));
		CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, new Intent(context, CouponsActivity.class)).setup().get();
		RecyclerView list = coupons.findViewById(R.id.rv_coupons_list);
		// Two coupons are listed; row 0 must be the welcome coupon.
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
		layOut(list);
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Welcome coupon", ((TextView) row.findViewById(R.id.tv_coupon_title)).getText().toString());

		row.findViewById(R.id.li_coupon).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof MineDialog);
		String amount = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_mine_amount)).getText().toString();
		int won = Integer.parseInt(amount);
		// The claim shows a MineDialog with a random whole amount from 10 to 100.
		assertTrue(amount, won >= 10 && won <= 100);
		// Laid out again so row 0's holder shows the coupon's used state.
		layOut(list);
		row = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals(coupons.getString(R.string.my_account_info_random_coupons_completed_use), ((TextView) row.findViewById(R.id.tv_coupon_state)).getText().toString());

		// used up: a second claim is refused and credits nothing
		row.findViewById(R.id.li_coupon).performClick();
		// Any dialog other than a MineDialog ends the wait.
		await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof MineDialog));
		// The SNAC balance must be 1,000 plus one credit only, grouped: a win of 37 reads "1,037".
		assertEquals(String.format("%,d", 1000 + won), text(openHistoryOf("SNAC"), R.id.tv_history_amount));
	}
}
