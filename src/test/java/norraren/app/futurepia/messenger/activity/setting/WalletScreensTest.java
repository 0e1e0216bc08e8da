package norraren.app.futurepia.messenger.activity.setting;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.view.FPEditTextForExchange;

/** The wallet's screens against the backend stand-in, opened as My wallet and the history open them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletScreensTest {
	private static BackendServer server;
	private static int users;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private static void layOut(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
	}

	/** Taps the coin's row in My wallet and opens the history screen it starts. */
	private HistoryActivity openHistoryOf(String coin) throws Exception {
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, new Intent(context, MyWalletActivity.class)).setup().get();
		RecyclerView list = wallet.findViewById(R.id.rv_my_wallet_history_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
		layOut(list);
		for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			if (coin.equals(((TextView) row.findViewById(R.id.tv_my_wallet_coin_unit)).getText().toString())) {
				row.findViewById(R.id.li_my_wallet).performClick();
			}
		}
		Intent history = nextStartedActivity(5000);
		assertNotNull(history);
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
		Spinner actions = screen.findViewById(R.id.type_selector);
		await(() -> ((TextView) screen.findViewById(R.id.tv_history_amount)).getText().length() > 0);
		return screen;
	}

	private static List<String> actions(HistoryActivity screen) {
		Spinner spinner = screen.findViewById(R.id.type_selector);
		List<String> items = new ArrayList<>();
		for (int i = 1; i < spinner.getAdapter().getCount(); i++) items.add((String) spinner.getAdapter().getItem(i));
		return items;
	}

	@Test
	public void aCoinTappedInMyWalletOpensItsHistoryWithTheActionsTheBalanceAnswerOffers() throws Exception {
		Accounts.signUpAndLogIn(server, "wallet" + (users++));

		HistoryActivity pia = openHistoryOf("PIA");
		assertEquals("1,000", ((TextView) pia.findViewById(R.id.tv_history_amount)).getText().toString());
		assertEquals(List.of(pia.getString(R.string.my_coin_transfer), pia.getString(R.string.my_coin_exchange), pia.getString(R.string.my_coin_swap),
				pia.getString(R.string.my_wallet_staking_history)), actions(pia));

		// SNAC is exchanged but neither sent, swapped nor staked
		HistoryActivity snac = openHistoryOf("SNAC");
		assertEquals(List.of(snac.getString(R.string.my_coin_exchange)), actions(snac));
	}

	/** The exchange screen as HistoryActivity opens it for the coin, once its rate and balance have come. */
	private ExchangeActivity openExchange(boolean pia) throws Exception {
		Intent intent = new Intent(context, ExchangeActivity.class).putExtra("fragment_exchange_request_type", pia);
		ExchangeActivity screen = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
		await(() -> text(screen, R.id.tv_currency_exchange_rate).length() > 0 && !text(screen, pia ? R.id.tv_possesion_pia : R.id.tv_possesion_snac).contains(" 0 "));
		return screen;
	}

	/** Types the amount and the password, ticks the agreement and applies; returns the result screen's Intent. */
	private static Intent exchange(ExchangeActivity screen, String amount) throws Exception {
		((FPEditTextForExchange) screen.findViewById(R.id.etxt_amount_of_exchange)).getEditText().setText(amount);
		((FPEditTextForExchange) screen.findViewById(R.id.etxt_password_confirm)).getEditText().setText("secret1");
		screen.findViewById(R.id.chk_agreement).performClick();
		screen.findViewById(R.id.btn_apply_exchange).performClick();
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
		assertEquals("1 PIA = 10 / 1 SNAC = 1", text(piaToSnac, R.id.tv_currency_exchange_rate));
		Intent result = exchange(piaToSnac, "1000");
		// 1,000 PIA at 10 SNAC less the 1,000 SNAC fee
		assertEquals("9,000", text(piaToSnac, R.id.tv_exchange_quantity_total));
		assertEquals("9,000", result.getStringExtra("expected_amount_after_exchange_money"));

		ExchangeActivity snacToPia = openExchange(false);
		assertEquals(snacToPia.getString(R.string.my_wallet_exchange_possesion_snac, "10,000"), text(snacToPia, R.id.tv_possesion_snac));
		result = exchange(snacToPia, "10000");
		assertEquals("900", text(snacToPia, R.id.tv_exchange_quantity_total));
		assertEquals("900", result.getStringExtra("expected_amount_after_exchange_money"));

		assertEquals(piaToSnac.getString(R.string.my_wallet_exchange_possesion_pia, "900"), text(openExchange(true), R.id.tv_possesion_pia));
	}
}
