/*
 * Shows one coin's wallet screen: the available and locked balance, an action menu for the coin,
 * and a paged list of its transfers, filtered by the All/Deposit/Withdrawal tab. Each load is a
 * two-step chain: requestMyBalanceList fetches balances and updates walletInfo, then its handler
 * calls requestTransferLog for page 1, whose handler fills the adapter and switches between the
 * list and the empty view. Later pages come from the endless-scroll listener, and pull-to-refresh
 * is driven by hand from a touch listener that reads overscroll values kept by the layout manager.
 * The loading flag, the loading dialog and the refresh indicator are shared across these
 * callbacks, and the selected tab is the only record of the current direction.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.wallet.adapter.WalletHistoryAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest;
import norraren.app.futurepia.messenger.dto.Catalog;
import norraren.app.futurepia.messenger.dto.ConnectionParams;
import norraren.app.futurepia.messenger.dto.KeyHolder;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog2;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class HistoryActivity extends AppCompatActivity{

    private SwipeRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog = null;
    private WalletInfo walletInfo = null;
    private String[] spinnerItems = null;
    boolean openedFromFcm = false;
    boolean loading = false;
    int scrollDelta = 0;
    int previousScrollDelta = 0;


    /**
     * Keeps the part of each vertical scroll the list could not consume. At the top, a drag with
     * dy = -30 scrolls 0, so scrollDelta becomes -30; a negative value means the user is pulling
     * down past the first row. The value from the step before is kept in previousScrollDelta so
     * the touch listener can compare the two.
     */
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

            int scrolled = super.scrollVerticallyBy(dy, recycler, state);

            // Shift the old delta before overwriting it, or the touch listener would compare the
            // new value with itself.
            previousScrollDelta = scrollDelta;
            scrollDelta = dy - scrolled;

            return scrolled;
        }
    };

    /**
     * Loads the next transfer-log page when the user nears the end of the list; page 1 is loaded
     * by the balance chain, not here.
     */
    EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {

        @Override
        public void onLoadMore(final int page, final int totalItemsCount, RecyclerView view) {

            LogUtils.logDebug("HistoryActivity", "onLoadMore page : " + page + ", totalItemsCount : " + totalItemsCount);

            // Page 1 is skipped because requestMyBalanceList already requests it with
            // requestTransferLog(1, ...), so loading it here would fetch it a second time.
            if(page != 1 && walletInfo != null){
                FeedTypes.TransferDirection direction = FeedTypes.TransferDirection.all;

                TextView txtAll = (TextView) findViewById(R.id.tv_history_list_all);
                TextView txtDeposit = (TextView) findViewById(R.id.tv_history_list_deposit);
                TextView txtWithdraw = (TextView) findViewById(R.id.tv_history_list_withdrawal);

                // The direction is read back from the tab views' selected state, since no field
                // stores the current tab; with neither Deposit nor Withdrawal selected it stays
                // all.
                if(txtDeposit.isSelected())
                    direction = FeedTypes.TransferDirection.in;
                else if(txtWithdraw.isSelected())
                    direction = FeedTypes.TransferDirection.out;

                loadPage(page, walletInfo.getCoinType(), direction);
            }

            // Runs even when no page was requested, scrolling to the position given by the item
            // count.
            layoutManager.scrollToPosition(totalItemsCount);
        }

        @Override
        public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {

        }
    };

    /**
     * Asks the server whether the user has OTP registered before a transfer is allowed, sending
     * the stored user id and the value from getPwCrypto. The answer is handled by
     * createOtpRegisterHandler with the same WalletManager, because that handler reads the
     * finished request back from it.
     */
    private void checkOtpRegister(WalletInfo info){
        UserDetail user = new UserManager().loadUserInfo(this);
        UserManager userManager = new UserManager();

        final ApiRequest dataParam = new ApiRequest();
        dataParam.setUserId(user.getUserId());
        dataParam.setPwCrypto(userManager.getPwCrypto(this));

        final WalletManager manager = new WalletManager();

        manager.checkOtpRegister(dataParam, createOtpRegisterHandler(manager, info));
    }


    /**
     * Opens the remittance screen for the coin when the server reports at least one OTP
     * registration; otherwise asks the user to register OTP first.
     */
    private ResponseListener createOtpRegisterHandler(final WalletManager manager, final WalletInfo info){
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

            // The wallet info is checked only when the response arrives, so with no coin the
            // request is still sent but its answer is ignored.
            if(info == null)
                return;

                try {
                    CmdParam request = manager.getRequest();

                    if(request.handleResponse(HistoryActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        // If getValue returns null or a value that is not an Integer, the cast or
                        // unboxing throws, and the catch below only logs it, so no screen or
                        // dialog opens.
                        int count = (Integer) request.getResult().getValue("count");

                        if(count > 0){
                            // The coin type string goes to the remittance screen, and SINGLE_TOP
                            // with CLEAR_TOP reuses an instance already on the back stack instead
                            // of stacking a new one.
                            Intent intent = new Intent(HistoryActivity.this, RemittanceActivity.class);
                            intent.putExtra("coin_type", info.getCoinType());
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        else{
                            // The left button only closes the dialog; the right one opens the
                            // password input screen with action_type "OTP" to start registration.
                            new ConfirmDialog(HistoryActivity.this,
                                    HistoryActivity.this.getString(R.string.mypage_account_otp_register_info),
                                    ConfirmDialog.Visibility.VISIBLE,
                                    new ConfirmDialog.LeftClickListener() {
                                        @Override
                                        public void onLeftClick() {

                                        }
                                    },
                                    new ConfirmDialog.RightClickListener() {
                                        @Override
                                        public void onRightClick() {
                                            Intent intent = new Intent(HistoryActivity.this, PasswordInputActivity.class);
                                            intent.putExtra("action_type", "OTP");
                                            HistoryActivity.this.startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }
                catch (Exception e) {
                    LogUtils.logConnectError(HistoryActivity.this, "HistoryActivity", e, "checkOTPRegisterHandler");
                }
            }
        };
    }


    /**
     * Requests the wallet balances, then loads the first page of the transfer log.
     *
     */
    private void requestMyBalanceList(final FeedTypes.TransferDirection direction, final boolean refreshing) {

        // Set before the request so the touch listener does not start a second refresh while this
        // chain runs; it is cleared by the transfer-log handler, or by the balance handler on
        // failure.
        loading = true;

        UserManager userManager = new UserManager();

        KeyHolder holder = new KeyHolder(userManager.getKey(this));

        WalletManager manager = new WalletManager();

        // A pull-to-refresh already shows the swipe indicator, so the blocking loading dialog is
        // shown only for loads started another way.
        if(!refreshing){
            if(loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
        }

        // The handler gets the same manager because it reads the finished request from
        // manager.getRequest().
        manager.getMyBalanceList(holder, createBalanceListHandler(manager, direction, refreshing));
    }


    /**
     * Copies the matching balance entry into walletInfo. Catalog fields map as follows: language
     * to amount, author to lock amount, publisher to coin name, isbn to coin type, genre
     * (use_staking) to the staking flag, pages (use_exchange_coin) to the swap flag and format
     * (use_exchange) to the exchange flag. Cover and summary are copied only when the swap flag is
     * "Y".
     */
    private ResponseListener createBalanceListHandler(final WalletManager manager, final FeedTypes.TransferDirection direction, final boolean refreshing){
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    CmdParam request = manager.getRequest();

                    if(request.handleResponse(HistoryActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        // Only the entry whose trimmed isbn equals the current coin type is
                        // copied. For example, an isbn of "ABC " matches a coin type of "ABC", and
                        // the coin type then becomes the untrimmed "ABC ".
                        ArrayList<Catalog> listData = AppUtils.castList(request.getResult().getValue("balance_list"), Catalog.class);

                        if(listData != null){
                            for (int i = 0; i < listData.size(); i++) {
                                Catalog data = listData.get(i);

                                if(walletInfo != null && data.getIsbn() != null &&  data.getIsbn().trim().equals(walletInfo.getCoinType())){
                                    if(data != null){
                                        // The first element of the item list, if any, becomes the
                                        // wallet image.
                                        if(data.getItems() != null && data.getItems().size() > 0) walletInfo.setImage(data.getItems().get(0));
                                        walletInfo.setAmount(data.getLanguage());
                                        walletInfo.setLockAmount(data.getAuthor());
                                        walletInfo.setCoinName(data.getPublisher());
                                        walletInfo.setCoinType(data.getIsbn());
                                        walletInfo.setGenre(data.getGenre());
                                        walletInfo.setSwapYn(data.getFormat());
                                        walletInfo.setStakingYn(data.getPages());
                                        walletInfo.setExchangeYn(data.getEdition());

                                        // The cover and summary are copied only when the pages
                                        // value is "Y" in any letter case, which is the same value
                                        // stored as the staking flag just above.
                                        if(data.getPages() != null && data.getPages().toUpperCase().equals("Y")){
                                            walletInfo.setCover(data.getCover());
                                            walletInfo.setSummary(data.getSummary());
                                        }
                                    }
                                }
                            }
                        }

                        TextView amount = (TextView) findViewById(R.id.tv_history_amount);
                        TextView amountUnit = (TextView) findViewById(R.id.tv_history_amount_unit);
                        TextView tvLockAmount = (TextView) findViewById(R.id.tv_history_lock_amount);

                        if(walletInfo != null){
                            if(walletInfo.getCoinType() != null){

                                if(walletInfo.getAmount() != null){
                                    try {
                                        // The amount is parsed as a BigDecimal, so a value that is
                                        // not a number lands in the catch and clears the text
                                        // instead of stopping the whole handler.
                                        BigDecimal availableAmount = new BigDecimal(walletInfo.getAmount());
                                        DecimalFormat decimalFormatter = null;
                                        // SNAC is shown as a whole number and other coins with up
                                        // to eight decimals. With DecimalFormat's default
                                        // half-even rounding, "1234.56" becomes "1,235" for SNAC
                                        // and "1,234.56" for other coins.
                                        if(walletInfo.getCoinType().equals(FeedTypes.CoinType.SNAC.name()))
                                            decimalFormatter = new DecimalFormat("#,###");
                                        else
                                            decimalFormatter = new DecimalFormat("#,###.########");

                                        String balance = decimalFormatter.format(availableAmount);
                                        amount.setText(balance);
                                    }
                                    catch (NumberFormatException nfe){
                                        amount.setText("");
                                    }
                                }

                                // The unit label is set from the coin type even when the amount is
                                // null.
                                amountUnit.setText(walletInfo.getCoinType());

                                // For SNAC the lock line is INVISIBLE, so it keeps its space in
                                // the layout, while the other branches below use GONE and collapse
                                // it.
                                if(walletInfo.getCoinType().equals(FeedTypes.CoinType.SNAC.name())){
                                    tvLockAmount.setVisibility(View.INVISIBLE);
                                }
                                else {
                                    if(walletInfo.getLockAmount() != null) {
                                        try {
                                            BigDecimal lockAmount = new BigDecimal(walletInfo.getLockAmount());

                                            int compare = lockAmount.compareTo(new BigDecimal(0));

                                            /** 락 금액이 마이너스일 때 View를 숨김 */
                                            if(compare == -1) {
                                                tvLockAmount.setVisibility(View.GONE);

                                            } else {
                                                tvLockAmount.setVisibility(View.VISIBLE);
                                                DecimalFormat decimalFormatter = new DecimalFormat("#,###.########");
                                                String strLockBalance = decimalFormatter.format(lockAmount);

                                                // The line reads as the lock label, the formatted
                                                // amount and the coin type, separated by spaces, for
                                                // example "<lock label> 12.5 ABC".
                                                String strLockAmount = HistoryActivity.this.getString(R.string.my_wallet_lock) + " " +
                                                        strLockBalance + " " + walletInfo.getCoinType();

                                                tvLockAmount.setText(strLockAmount);
                                            }

                                        } catch (NumberFormatException nfe) {
                                            tvLockAmount.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            // When the screen is opened from a notification, the toolbar title is
                            // set again here from the freshly copied coin name and type.
                            if(openedFromFcm){
                                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                                TextView title = (TextView) toolbar.findViewById(R.id.title);

                                if(walletInfo.getCoinName() != null && walletInfo.getCoinType() != null)
                                    title.setText(walletInfo.getCoinName() + "/" + walletInfo.getCoinType());
                            }

                            if(walletInfo != null){
                                TextView unitView = (TextView) findViewById(R.id.tv_history_amount_unit);
                                if(walletInfo.getCoinName() != null && walletInfo.getCoinType() != null)
                                    unitView.setText(walletInfo.getCoinType());
                            }

                            // These are the same four rules as in setupTabs, now applied to the
                            // flags just copied from the server. Transfer is offered for any coin
                            // but SNAC, exchange and swap need their flag to be "Y", and staking
                            // needs its flag to be "Y" on a coin that is not SNAC.
                            boolean showTransfer = walletInfo != null && !walletInfo.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name());
                            boolean showExchangeAction = walletInfo != null && walletInfo.getExchangeYn() != null && walletInfo.getExchangeYn().trim().toUpperCase().equals("Y");
                            boolean showSwapAction = walletInfo != null && walletInfo.getSwapYn() != null && walletInfo.getSwapYn().trim().toUpperCase().equals("Y");
                            boolean showStaking = walletInfo != null
                                                    && walletInfo.getStakingYn() != null
                                                    && walletInfo.getStakingYn().trim().toUpperCase().equals("Y")
                                                    && (walletInfo.getCoinType() == null || !walletInfo.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name()));

                            // The action menu is rebuilt, then page 1 of the log is requested. The
                            // loading state stays active until the transfer-log handler ends it.
                            setupTypeSelector(showTransfer, showExchangeAction, showSwapAction, showStaking);
                            requestTransferLog(1, walletInfo.getCoinType(), direction, refreshing);
                        }
                    }
                    else{
                        // When the balance request fails, the chain stops here, so this branch has
                        // to close whichever indicator was started and clear the loading flag.
                        loading = false;
                        if(!refreshing){
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                        }
                        else {
                            if(refreshLayout != null)
                                refreshLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    // An exception anywhere in the handler ends the chain the same way as a failed
                    // response, so the dialog or the swipe indicator is closed here too.
                    loading = false;
                    if(!refreshing){
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                    else {
                        if(refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                    }

                    LogUtils.logConnectError(HistoryActivity.this, "HistoryActivity", e, "getMyBalanceListHandler");
                }
            }
        };
    }


    /**
     * Requests one page of the transfer log.
     *
     * @param page      The requested page number.
     */
    private void requestTransferLog(final int page, final String coinType, final FeedTypes.TransferDirection direction, final boolean refreshing) {
        LogUtils.logDebug("HistoryActivity", "getMyTransferLog page : " + page + "/" + coinType + "/" + direction);
        // Set again for requests started by onLoadMore, which do not go through
        // requestMyBalanceList.
        loading = true;

        UserManager userManager = new UserManager();

        String privateKey = userManager.getKey(this);
        // The all direction is sent as an empty string; in and out are sent by their enum names.
        String directionStr = direction == FeedTypes.TransferDirection.all ? "" : direction.name();
        ConnectionParams params = new ConnectionParams(privateKey, coinType, directionStr, page, 10);
        WalletManager manager = new WalletManager();

        // The handler keeps the page, coin, direction and refresh mode of this request, because
        // updateAdapter uses them to choose between replacing and appending rows.
        manager.getMyTransferLog(params, createTransferLogHandler(manager, page, coinType, direction, refreshing));
    }


     private ResponseListener createTransferLogHandler(final WalletManager manager, final int page, final String coinType, final FeedTypes.TransferDirection direction, final boolean refreshing){
         return new ResponseListener() {
             @Override
             public void onResponse(JSONObject response) {
                 // Starts true only for page 1, so that a failed or thrown page-1 request shows the
                 // empty view. For later pages it starts false, so rows already loaded stay visible.
                 boolean showNoData = page <= 1;

                 try {
                     CmdParam request = manager.getRequest();

                     // An empty list on a later page only means the end was reached, so the rows
                     // already shown stay visible; an empty page 1 shows the no-data view.
                     if(request.handleResponse(HistoryActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                         ArrayList<ChatMessageDetail> listData = AppUtils.castList(request.getResult().getValue("my_transger_log"), ChatMessageDetail.class);

                         if(listData != null && listData.size() > 0){
                             updateAdapter(listData, page, coinType, direction, refreshing);

                             showNoData = false;
                         }
                         else if(page > 1) showNoData = false;
                     }
                 }
                 catch (Exception e) {
                     LogUtils.logConnectError(HistoryActivity.this, "HistoryActivity", e, "getMyTransferLogHandler");
                     LogUtils.logException("HistoryActivity", e);
                 }

                 // Reached after success, failure or an exception, so the view state, the loading
                 // flag and the indicator are always settled at the end of a transfer-log
                 // response.
                 updateNoDataView(showNoData);

                 loading = false;
                 if(!refreshing){
                     if (loadingDialog != null)
                         loadingDialog.dismiss();
                 }
                 else {
                     if(refreshLayout != null)
                         refreshLayout.setRefreshing(false);
                 }
             }
         };
     }


    /**
     * Loads a page of the transfer log without refreshing.
     *
     * @param pageNo Current request page number.
     */
    private void loadPage(int pageNo, String coin, FeedTypes.TransferDirection direction) {
        // With refreshing false, the handler closes the loading dialog rather than the swipe
        // indicator, and updateAdapter does not clear the rows already loaded.
        requestTransferLog(pageNo, coin, direction, false);
    }


    /**
     * The touch listener only watches events and never consumes them, which is why lint's
     * accessibility warning is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupRecyclerView() {
        RecyclerView logList = (RecyclerView) findViewById(R.id.rv_my_wallet_history_list);
        logList.setHasFixedSize(true);
        // It has to be this layout manager, since its scroll override feeds scrollDelta and
        // previousScrollDelta to the touch listener below.
        logList.setLayoutManager(layoutManager);
        logList.addOnScrollListener(scrollListener);

        // Drives the refresh indicator by hand, because the SwipeRefreshLayout's own gesture is
        // turned off in onCreate. Every path returns false, so the RecyclerView still scrolls
        // normally.
        logList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release while pulled past the top with the indicator showing, a full reload
                // starts for the selected tab, unless a load is already running.
                if( event.getAction() == MotionEvent.ACTION_UP){
                    if(scrollDelta < 0){
                        if(refreshLayout != null && refreshLayout.isRefreshing()){
                            if(!loading){
                                TextView txtAll = (TextView) findViewById(R.id.tv_history_list_all);
                                TextView txtDeposit = (TextView) findViewById(R.id.tv_history_list_deposit);
                                TextView txtWithdraw = (TextView) findViewById(R.id.tv_history_list_withdrawal);

                                FeedTypes.TransferDirection direction;
                                if(txtDeposit.isSelected())
                                    direction = FeedTypes.TransferDirection.in;
                                else if(txtWithdraw.isSelected())
                                    direction = FeedTypes.TransferDirection.out;
                                else
                                    direction = FeedTypes.TransferDirection.all;

                                requestMyBalanceList(direction, true);
                            }

                            return false;
                        }

                        // A release with no overscroll while the indicator shows and nothing is
                        // loading falls through to the end and hides the indicator again, so the
                        // pull is cancelled.
                        if(loading || refreshLayout == null)
                            return false;
                    }
                    else if(loading || refreshLayout == null || !refreshLayout.isRefreshing())
                        return false;
                }
                else if( event.getAction() == MotionEvent.ACTION_MOVE){
                    // The indicator turns on while dragging past the top, and only when the
                    // overscroll is shrinking. For example, previousScrollDelta = -40 and
                    // scrollDelta = -30 passes the check, while -30 followed by -40 does not.
                    if(scrollDelta < 0){
                        if(refreshLayout != null && !refreshLayout.isRefreshing()){
                            if(!loading && previousScrollDelta < scrollDelta){
                                refreshLayout.setRefreshing(true);

                                return false;
                            }
                        }

                        return false;
                    }

                    // If the indicator is already showing, a move without overscroll leaves it
                    // showing, so the user can release and trigger the refresh.
                    if(refreshLayout == null || refreshLayout.isRefreshing())
                        return false;
                }
                else
                    return false;

                // Reached only when refreshLayout is not null and nothing is loading; it hides the
                // indicator.
                refreshLayout.setRefreshing(false);
                return false;
            }
        });
    }


    /**
     * Goes back to the main screen with from_activity "FCMM", so that screen knows the user came
     * through the notification path. CLEAR_TOP removes the screens above it, and this activity is
     * finished as well.
     */
    private void goToMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_activity", "FCMM");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Fills the history list. The adapter is created on the first call with the request's coin and
     * direction, and later calls reuse it.
     */
    private void updateAdapter(ArrayList<ChatMessageDetail> listData, int page, String coinType, FeedTypes.TransferDirection direction, boolean refreshing) {

        WalletHistoryAdapter adapter;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_wallet_history_list);
        if (recyclerView == null) {
            LogUtils.logDebug("HistoryActivity", "In setAdapter, recycler view is null");
            return;
        }

        // Rows open the recipient's feed only when a recipient exists and its feed index is zero
        // or more; other rows only log.
        if (recyclerView.getAdapter() == null) {
            adapter = new WalletHistoryAdapter(HistoryActivity.this, coinType, direction,
                                new WalletHistoryAdapter.DetailClickListener() {
                                    @Override
                                    public void onDetailClick(int position, ChatMessageDetail detail) {
                                        if (detail.getRecipient() != null && detail
                                                .getRecipient()
                                                .getFeedIdx() >= 0) {
                                            LinkNavigator navigator = new LinkNavigator();
                                            navigator.openFeed(HistoryActivity.this, detail.getRecipient().getUserIdx(), detail.getRecipient().getFeedIdx(), FeedTypes.RewardType.DAILY);
                                        } else {
                                            LogUtils.logDebug("HistoryActivity", "onSelectItem fail");
                                        }
                                    }
                                });

            recyclerView.setAdapter(adapter);
        }
        else {
            adapter = (WalletHistoryAdapter) recyclerView.getAdapter();
            // A pull-to-refresh empties the existing rows first, so the fresh page-1 data is not
            // added after the old rows.
            if(refreshing)
                adapter.clearItems();
        }

        // On page 1, if the adapter's coin symbol or direction differs by != from this request,
        // the rows are replaced, the endless-scroll paging is reset and the list scrolls to the
        // top. In every other case the rows are appended.
        if(page == 1 && (adapter.getCoinSymbol() != coinType || adapter.getDirection() != direction)){
            adapter.setItems(listData, coinType, direction);
            if(scrollListener != null)
                scrollListener.reset();

            if(recyclerView.getLayoutManager() != null)
                recyclerView.getLayoutManager().scrollToPosition(0);
        }
        else
            adapter.addItems(listData);
    }


    /**
     * Shows the action selector with the actions available for the coin.
     */
    private void setupTypeSelector(boolean showTransfer, boolean showExchangeAction, boolean showSwapActoin, boolean showStaking) {
        // Can run twice for one load: once from setupTabs with the flags passed in the intent, and
        // again after the balance response, which replaces the spinner items, the adapter and the
        // listener.
        LinearLayout llActions = (LinearLayout) findViewById(R.id.li_history_mywallet_actions);
        Spinner spinner = (Spinner) findViewById(R.id.type_selector);

        // With no action allowed, both the action row and the spinner are hidden, and spinnerItems
        // keeps whatever it held before.
        if(!showTransfer && !showExchangeAction && !showSwapActoin && !showStaking){
            llActions.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        }
        else{
            llActions.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.VISIBLE);

            ArrayList<String> actions = new ArrayList<>();
            actions.clear();

            // Entry 0 is a title made by joining the allowed labels with "/". With transfer and
            // swap allowed it reads "<transfer>/<swap>", followed by one selectable entry for each
            // action.
            String actionSet = "";
            actions.add(actionSet);

            if(showTransfer){
                actionSet += getString(R.string.my_coin_transfer) + "/";
                actions.add(getString(R.string.my_coin_transfer));
            }

            if(showExchangeAction){
                actionSet += getString(R.string.my_coin_exchange) + "/";
                actions.add(getString(R.string.my_coin_exchange));
            }

            if(showSwapActoin){
                actionSet += getString(R.string.my_coin_swap) + "/";
                actions.add(getString(R.string.my_coin_swap));
            }

            if(showStaking){
                // Staking adds two menu entries: the staking history and the staking signup
                // screen.
                actionSet += getString(R.string.my_wallet_staking_history) + "/";
                actions.add(getString(R.string.my_wallet_staking_history));
                actionSet += getString(R.string.my_staking_signup) + "/";
                actions.add(getString(R.string.my_staking_signup));
            }

            // Removes the one trailing "/" left by the loop. The length check matters because at
            // least one flag is set here, yet the string would be empty if nothing had been added.
            actionSet = actionSet.length() > 0 ? (actionSet.substring(actionSet.length() - 1).trim().equals("/")? actionSet.substring(0, actionSet.length() - 1) : actionSet) : actionSet;
            actions.set(0, actionSet);
            // Kept in a field so the selection listener can map a position back to its label.
            spinnerItems = actions.toArray(new String[0]);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.view_spinner_dropdown_my_wallet_history, R.id.txt_turn_info, spinnerItems);
            adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_my_wallet_history_item);
            spinner.setAdapter(adapter);

            // Starts on the title entry, which is not an action.
            spinner.setSelection(0, false);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //spinnerItems[0] 은 타이틀메뉴

                    LogUtils.logDebug("HistoryActivity", "spinner select : pos = " + position);

                    // Position 0 is the title, so only positions above it trigger an action.
                    // Actions are matched by comparing the label strings, so each label must
                    // differ from the others.
                    if(spinnerItems == null || spinnerItems.length <= 0)
                        return;

                    if(position > 0){
                        String select = spinnerItems[position];

                        if(walletInfo != null){
                            if(select != null && select.equals(getString(R.string.my_coin_transfer))){
                                checkOtpRegister(walletInfo);
                            }
                            else if(select != null && select.equals(getString(R.string.my_coin_exchange))){
                                Intent intent = new Intent(HistoryActivity.this, ExchangeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // The exchange screen gets a boolean extra that is false for SNAC
                                // and true for every other coin.
                                if(walletInfo.getCoinType() != null && walletInfo.getCoinType().equals(FeedTypes.CoinType.SNAC.name()))
                                    intent.putExtra("fragment_exchange_request_type", false);
                                else
                                    intent.putExtra("fragment_exchange_request_type", true);

                                startActivity(intent);
                            }
                            else if(select != null && select.equals(getString(R.string.my_coin_swap))){
                                Intent intent = new Intent(HistoryActivity.this, SwapActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Only the swap screen gets the whole WalletInfo, passed as the
                                // MY_WALLET_INFO extra.
                                intent.putExtra("MY_WALLET_INFO", walletInfo);
                                startActivity(intent);
                            }
                            else if(select != null && select.equals(getString(R.string.my_wallet_staking_history))){
                                Intent intent = new Intent(HistoryActivity.this,StakingHistoryActivity.class);
                                startActivity(intent);
                            }
                            else if(select != null && select.equals(getString(R.string.my_staking_signup))){
                                Intent intent = new Intent(HistoryActivity.this,StakingCurrentStateActivity.class);
                                startActivity(intent);
                            }
                        }

                        // Returns to the title right after handling a choice, so the same action
                        // can be picked again and the spinner keeps showing the title.
                        spinner.setSelection(0, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }


    /**
     * Sets up the header from the wallet info passed in the intent, before any server data
     * arrives. It also wires the three direction tabs, whose selected state is later read by
     * onLoadMore and pull-to-refresh.
     */
    private void setupTabs() {
        if(walletInfo != null){
            TextView amountUnit = (TextView) findViewById(R.id.tv_history_amount_unit);
            if(walletInfo.getCoinName() != null && walletInfo.getCoinType() != null)
                amountUnit.setText(walletInfo.getCoinType());
        }

        ImageView guide = (ImageView) findViewById(R.id.iv_history_mywallet_guide);
        guide.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                InfoDialog2 dlg = new InfoDialog2(HistoryActivity.this, InfoDialog2.InfoDialogType.DEPOSIT_INFO);
                dlg.show();
            }
        });


        // The same rules as in the balance handler, applied here to the intent's flags, so the
        // menu appears before the balance request finishes.
        boolean showTransfer = walletInfo != null && !walletInfo.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name());
        boolean showExchangeAction = walletInfo != null && walletInfo.getExchangeYn() != null && walletInfo.getExchangeYn().trim().toUpperCase().equals("Y");
        boolean showSwapAction = walletInfo != null && walletInfo.getSwapYn() != null && walletInfo.getSwapYn().trim().toUpperCase().equals("Y");
        boolean showStaking = walletInfo != null
                                && walletInfo.getStakingYn() != null
                                && walletInfo.getStakingYn().trim().toUpperCase().equals("Y")
                                && (walletInfo.getCoinType() == null || !walletInfo.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name()));

        setupTypeSelector(showTransfer, showExchangeAction, showSwapAction, showStaking);

        final TextView allTab = (TextView) findViewById(R.id.tv_history_list_all);
        final TextView depositTab = (TextView) findViewById(R.id.tv_history_list_deposit);
        final TextView withdrawalTab = (TextView) findViewById(R.id.tv_history_list_withdrawal);

        // All is selected by default, which matches the first load that onCreate starts with
        // TransferDirection.all.
        allTab.setSelected(true);
        depositTab.setSelected(false);
        withdrawalTab.setSelected(false);

        allTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                allTab.setSelected(true);
                depositTab.setSelected(false);
                withdrawalTab.setSelected(false);
                // Each tab reloads the balance and page 1 as a normal load with the dialog. The
                // direction change then makes updateAdapter replace the rows instead of appending
                // them.
                requestMyBalanceList(FeedTypes.TransferDirection.all, false);
            }
        });

        depositTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                allTab.setSelected(false);
                depositTab.setSelected(true);
                withdrawalTab.setSelected(false);
                requestMyBalanceList(FeedTypes.TransferDirection.in, false);
            }
        });

        withdrawalTab.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                allTab.setSelected(false);
                depositTab.setSelected(false);
                withdrawalTab.setSelected(true);
                requestMyBalanceList(FeedTypes.TransferDirection.out, false);
            }
        });
    }


    /**
     * Puts the default custom view into the action bar and stretches it to fill the bar, then sets
     * the title and the back button.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View close = toolbar.findViewById(R.id.back);

        // The title reads "name/type", and is set only when both the coin name and the coin type
        // are present.
        if(walletInfo != null){
            if(walletInfo.getCoinName() != null && walletInfo.getCoinType() != null)
                title.setText(walletInfo.getCoinName() + "/" + walletInfo.getCoinType());
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the screen was opened from a notification, the back button goes to the main
                // screen instead of only closing this one.
                if (openedFromFcm) goToMainActivity();
                else finish();
            }
        });
    }


    /**
     * Shows nodata page when the list is empty.
     * */
    private void updateNoDataView(boolean showNoData) {
        LogUtils.logDebug("HistoryActivity", "showNoData : " + showNoData);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_wallet_history_list);
        LinearLayout nodatalayout = (LinearLayout) findViewById(R.id.li_my_wallet_history_no_data);

        // The empty view and the list are shown one at a time, never both.
        if(showNoData) {
            nodatalayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else {
            nodatalayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the notification case also opens the main screen.
        if (openedFromFcm) {
            goToMainActivity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);

        if(getIntent() != null){
            // "FCMM" is the same marker that goToMainActivity sends, and it is used here to tell
            // that the screen came from a notification.
            if("FCMM".equals(getIntent().getStringExtra("from_activity")))
                openedFromFcm = true;

            // walletInfo is read under the "coin_type" key before the toolbar and tabs are set up,
            // because both read from it; it stays null when the extra is absent.
            walletInfo = getIntent().getParcelableExtra("coin_type");
        }

        //Creates toolbar.
        setupToolbar();

        setupTabs();

        //Creates recyclerview list.
        setupRecyclerView();

        // Created before the first request, which shows this dialog.
        loadingDialog = new LoadingDialog(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_history);
        // The layout's own pull gesture is turned off; the RecyclerView's touch listener shows and
        // hides the indicator instead.
        refreshLayout.setEnabled(false);

        // Starts the balance-then-page-1 chain for the default All tab.
        requestMyBalanceList(FeedTypes.TransferDirection.all, false);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clearing these makes the null checks in any late network callback skip the dialog and
        // the refresh indicator.
        loadingDialog = null;
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
            refreshLayout = null;
        }
        openedFromFcm = false;
    }
}
