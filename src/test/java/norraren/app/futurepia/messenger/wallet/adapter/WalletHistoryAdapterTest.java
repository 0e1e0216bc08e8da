/*
 * Parses a wallet transfer-log answer with WalletJsonParser and AppUtils.castList into
 * ChatMessageDetail rows, then binds each row through WalletHistoryAdapter and reads the row's
 * views to check what it shows. The four entries cover a plain receipt, an exchange fill, a
 * savings transfer and a bet whose row opens to the feed it was placed on. bind() creates and
 * binds one holder outside any RecyclerView, so each row can be checked without layout or
 * scrolling.
 */
package norraren.app.futurepia.messenger.wallet.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.wallet.api.ApiMethod;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.wallet.WalletJsonParser;

@RunWith(RobolectricTestRunner.class)
public class WalletHistoryAdapterTest {
	/**
	 * Builds one transfer_list entry as JSON text; only the direction, amount, counterparts and
	 * operation vary, so rows differ just in the fields the assertions read.
	 */
	private static String entry(String inOut, String amount, String from, String to, String operation) {
		return "{\"block_num\":\"7\",\"amount\":\"" + amount + "\",\"reg_date_timestamp\":1700000000,\"in_out\":\"" + inOut
				+ "\",\"tr_idx\":\"1\",\"memo\":\"\",\"balance_type\":\"PIA\",\"from\":\"" + from + "\",\"to\":\"" + to
				+ "\",\"message\":\"\",\"detail_message\":\"\",\"operation\":\"" + operation + "\"}";
	}

	@Test
	public void theTransferLogShowsDirectionSignedAmountCounterpartOperationLabelsAndTheFeedBetOn() throws Exception {
		// The fourth entry is written out in full because, besides the transfer fields, it carries
		// a nested feedData object for the feed the bet was placed on.
		String log = "{\"status\":\"success\",\"transfer_list\":["
				+ entry("in", "1234.5", "alice", "me", "transfer") + ","
				+ entry("out", "3", "me", "system", "fill_exchange") + ","
				+ entry("in", "2", "me", "me", "transfer_savings") + ","
				// a bet on a feed: the row opens to show the feed
				+ "{\"block_num\":\"8\",\"amount\":\"500\",\"reg_date_timestamp\":1700000000,\"in_out\":\"out\",\"tr_idx\":\"2\",\"memo\":\"\",\"balance_type\":\"SNAC\","
				+ "\"from\":\"me\",\"to\":\"system\",\"message\":\"\",\"detail_message\":\"feed bet\",\"operation\":\"transfer\",\"feedData\":{\"feed_idx\":41,\"turn\":0,"
				+ "\"scrap_count\":0,\"content\":\"boats at dawn\",\"my_bet_count\":500,\"user_nickname\":\"mira\",\"up\":3,\"bet_enable\":\"Y\",\"hit_count\":12,"
				+ "\"my_best_count\":0,\"amount\":500,\"user_profile_img\":\"\",\"user_idx\":7,\"my_vote_count\":0,\"reply_count\":1,\"reg_date\":\"2023.11.14\","
				+ "\"user_id\":\"mira\",\"feed_link\":\"\",\"chat_room_idx\":0,\"feed_reg_timestamp\":1700000000,\"my_scrap_count\":0,\"my_up_count\":0}}]}";
		// as HistoryActivity reads the answer of wallet/get_my_transfer_log
		ApiInfo apiInfo = new ApiInfo(ApiInfo.ApiType.WALLET_API);
		// The parser is told which wallet method produced the answer, and the rows are then read
		// from its result under the key my_transger_log.
		apiInfo.setWalletApi(ApiMethod.API_GET_MY_TRANSFER_LOG);
		ArrayList<ChatMessageDetail> rows = (ArrayList<ChatMessageDetail>) AppUtils.castList(new WalletJsonParser(apiInfo)
				.parse(new JSONObject(log), CmdParam.ResultTiming.WHEN_SUCESS).getValue("my_transger_log"), ChatMessageDetail.class);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WalletHistoryAdapter adapter = new WalletHistoryAdapter(activity, "PIA", FeedTypes.TransferDirection.all, null);
		adapter.setItems(rows, "PIA", FeedTypes.TransferDirection.all);
		// Three entries are PIA and the bet is SNAC, yet all four rows are counted, so setItems
		// with "PIA" keeps the SNAC entry here.
		assertEquals(4, adapter.getItemCount());

		// An incoming entry shows "Received", a plus sign with a thousands separator (1234.5
		// becomes +1,234.5), and the sender's ID on the memo line.
		View received = bind(adapter, activity, 0);
		assertEquals("Received", text(received, R.id.tv_in_out));
		assertEquals("+1,234.5", text(received, R.id.tv_price));
		assertEquals("alice", text(received, R.id.tv_memo));

		// An outgoing fill_exchange shows "Sent" and -3, puts the exchange label in place of the
		// counterpart, and has no left drawable on the amount.
		View exchanged = bind(adapter, activity, 1);
		assertEquals("Sent", text(exchanged, R.id.tv_in_out));
		assertEquals("-3", text(exchanged, R.id.tv_price));
		assertEquals(activity.getString(R.string.my_wallet_history_exchange), text(exchanged, R.id.tv_memo));
		assertNull(((TextView) exchanged.findViewById(R.id.tv_price)).getCompoundDrawables()[0]);

		// savings are shown locked and unsigned
		View saved = bind(adapter, activity, 2);
		// The entry's in_out is "in", yet the amount reads "2" rather than "+2", and unlike the
		// exchange row it carries a left drawable.
		assertEquals("2", text(saved, R.id.tv_price));
		assertNotNull(((TextView) saved.findViewById(R.id.tv_price)).getCompoundDrawables()[0]);

		View bet = bind(adapter, activity, 3);
		// The feed's writer and content are read only after the top area is clicked, which opens
		// the row with the entry's feedData.
		bet.findViewById(R.id.li_top_bg).performClick();
		assertEquals("mira", text(bet, R.id.tv_feed_writer_name));
		assertEquals("boats at dawn", text(bet, R.id.tv_feed_content));
	}

	/**
	 * Creates a holder for the row's view type with a bare FrameLayout as parent and binds it at
	 * the position, as RecyclerView would; each call gives a new view.
	 */
	private static View bind(WalletHistoryAdapter adapter, Activity activity, int position) {
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	/**
	 * A missing id makes findViewById return null and getText throw a NullPointerException; a view
	 * that is not a TextView fails the cast.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
