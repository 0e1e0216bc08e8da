/*
 * Shows the user's coupons in a paged RecyclerView and lets a tapped coupon be redeemed through a
 * wallet request. onCreate sets up the toolbar, the loading dialog and the list, then asks
 * InfoManager for page 1, and the scroll listener asks for later pages. Each list reply goes to
 * showCoupons, which replaces the rows on page 1 and appends them otherwise; updateEmptyView then
 * switches between the list and the no-data layout. A tap runs onCouponClick and then
 * purchaseCoupon, whose WalletManager reply opens a MineDialog and rewrites the tapped row in
 * place. Both reply handlers drop responses that arrive while the activity is finishing.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.CouponAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.dialog.MineDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.MessageDetailRecord;
import norraren.app.futurepia.messenger.network.password.body.UserRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.ProgressRecord;
import norraren.app.futurepia.messenger.dto.StringPair;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class CouponsActivity extends AppCompatActivity implements CouponAdapter.OnCouponClickListener {

    private LoadingDialog loadingDialog = null;

    /**
     * Created when the fields are initialised so the scroll listener below can be built with it.
     * initRecyclerView attaches this same instance to the list, and showCoupons reaches it again
     * through getLayoutManager.
     */
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager) {
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

            LogUtils.logDebug("CouponsActivity", "onLoadMore page : " + page + ", totalItemsCount : " + totalItemsCount);
            // Page 1 is skipped because onCreate has already requested it. For example, page 2
            // with 10 items shown calls loadPage(2), which sends page 2 with level 10 and score 0.
            if (page != 1) {
                CouponsActivity.this.loadPage(page);
            }

            // Moves the list to position totalItemsCount, the count the listener passed in, right
            // after loadPage returns; the new rows are added later by the reply handler.
            if (layoutManager != null) {
                layoutManager.scrollToPosition(totalItemsCount);
            }

        }

        @Override
        public void onNotLoading(int firstVisibleItemPosition, int totalItemCount, RecyclerView view) {

        }
    };

    /**
     * Builds the redemption request from the session key and the given level and shows the loading
     * dialog. It passes adapterPos to the reply handler so that the same row can be updated when
     * the answer arrives, and that handler dismisses the dialog.
     */
    private void purchaseCoupon(int adapterPos, int couponLevel) {

        UserManager userManager = new UserManager();
        ProgressRecord progressRecord = new ProgressRecord();
        progressRecord.setLabel(userManager.getKey(this));
        progressRecord.setProgress(couponLevel);

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        final WalletManager walletManager = new WalletManager();
        walletManager.mineCoupon(progressRecord, createMineCouponHandler(walletManager, adapterPos));
    }

    /**
     * Later pages always ask for level 10 and score 0, the same values onCreate uses for page 1.
     */
    private void loadPage(int page )
    {
        requestCoupons( page, 10, 0 );
    }

    /**
     * The arguments travel in a UserRecord: page goes into level, level into score, score into
     * rank, and the session key into name.
     */
    private void requestCoupons( int page, int level, int score )
    {
        UserManager userManager = new UserManager();
        UserRecord userRecord = new UserRecord();
        userRecord.setName(userManager.getKey(this));
        userRecord.setLevel(page);
        userRecord.setScore(level);
        userRecord.setRank(score);

        final InfoManager infoManager = new InfoManager();
        infoManager.getRandomCoupon(userRecord, createCouponListHandler(infoManager, page));
    }

    /**
     * Handles the coupon-list reply for one page. The page number is captured so the result either
     * replaces the rows (page 1) or is appended (later pages).
     */
    private HttpRequest.ResponseListener createCouponListHandler(final InfoManager infoManager, final int page) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                // Replies that arrive once the activity is finishing are ignored, so no views are
                // touched.
                if( isFinishing() )
                    return;

                try {

                    CmdParam param = infoManager.getRequest();
                    if (param.handleResponse(CouponsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageDetailRecord> couponList = AppUtils.castList(param.getResult().get("coupon_list"), MessageDetailRecord.class);

                        // The list may be null or empty. On page 1 such a result leaves the
                        // adapter untouched, while on later pages it is still passed to
                        // showCoupons and from there to appendCoupons.
                        if (couponList != null && couponList.size() > 0 && page == 1) {

                            showCoupons(couponList, page);
                        } else if(page > 1) {
                            showCoupons(couponList, page);
                        }

                        // Runs after every successful reply, including an empty first page, so the
                        // no-data layout appears when there is no adapter or no rows.
                        updateEmptyView();
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a failed cast, is logged here
                    // and the list stays as it was.
                    LogUtils.logConnectError(CouponsActivity.this, "CouponsActivity", e, "getRandomCouponHandler");
                }
            }
        };
    }

    private void initRecyclerView() {
        RecyclerView rvCoupons = (RecyclerView) findViewById(R.id.rv_coupons_list);
        rvCoupons.setHasFixedSize(true);
        rvCoupons.setLayoutManager(layoutManager);

        if (scrollListener != null)
            rvCoupons.addOnScrollListener(scrollListener);
    }

    /**
     * Handles the redemption reply for the row at adapterPos. The loading dialog is dismissed
     * before parsing, so it closes whether the reply succeeds or fails, unless the activity is
     * finishing.
     */
    private HttpRequest.ResponseListener createMineCouponHandler(final WalletManager walletManager, final int adapterPos) {

        return new HttpRequest.ResponseListener() {

            @Override
            public void onResponse(JSONObject response) {

                if( isFinishing() )
                    return;

                if (loadingDialog != null)
                    loadingDialog.dismiss();

                try {

                    CmdParam param = walletManager.getRequest();
                    if (param.handleResponse(CouponsActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The pair is used in both orders. The dialog receives getSecond and then
                        // getFirst, while the row below stores getFirst as its thumbnail and
                        // getSecond, parsed as an integer, as its reply count.
                        StringPair imagePrice = (StringPair) param.getResult().get("mine_coupon");
                        if (imagePrice != null) {

                            int dialogStyle = 1000;
                            new MineDialog(CouponsActivity.this,
                                    dialogStyle,
                                    R.layout.layout_dialog_content_mine,
                                    imagePrice.getSecond(),
                                    imagePrice.getFirst()
                            ).show();

                            RecyclerView rvCoupons = (RecyclerView) findViewById(R.id.rv_coupons_list);
                            CouponAdapter couponAdapter = (CouponAdapter) rvCoupons.getAdapter();
                            MessageDetailRecord coupon = couponAdapter.getCoupon(adapterPos);
                            if (coupon != null) {
                                coupon.setThumbnailUrl(imagePrice.getFirst());
                                // Integer.valueOf throws NumberFormatException when getSecond is
                                // not a whole number. The catch below logs it after the dialog has
                                // already been shown, and the row is then not redrawn.
                                coupon.setReplyCount(Integer.valueOf(imagePrice.getSecond()));
                                coupon.setMediaUrl("Y");
                                couponAdapter.notifyItemChanged(adapterPos);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(CouponsActivity.this, "CouponsActivity", e, "mineCouponHandler");
                }
            }
        };
    }

    /**
     * Creates the CouponAdapter on the first result, with this activity as its click listener, and
     * reuses it afterwards.
     */
    private void showCoupons( ArrayList<MessageDetailRecord> couponList, int page )
    {
        RecyclerView rvCoupons = (RecyclerView) findViewById(R.id.rv_coupons_list);

        CouponAdapter couponAdapter;
        if (rvCoupons.getAdapter() == null) {
            couponAdapter = new CouponAdapter(CouponsActivity.this, this);
            rvCoupons.setAdapter(couponAdapter);
        } else {
            couponAdapter = (CouponAdapter) rvCoupons.getAdapter();
        }

        // A first page replaces all rows, resets the scroll listener's paging state and scrolls
        // back to the top; any later page is appended to the rows already shown.
        if( page == 1 )
        {
            couponAdapter.setCoupons(couponList);
            if (scrollListener != null)
                scrollListener.reset();

            if (rvCoupons.getLayoutManager() != null) {
                rvCoupons.getLayoutManager().scrollToPosition(0);
            }
        }
        else {
            couponAdapter.appendCoupons(couponList);
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);

            actionBar.setDisplayShowCustomEnabled(true);

            View view = actionBar.getCustomView();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);

            TextView tvTitle = view.findViewById(R.id.title);
            tvTitle.setText(getString(R.string.my_account_info_random_coupons));

            view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Only one of the no-data layout and the list is visible at a time: with no adapter yet or
     * zero items, only the no-data layout shows.
     */
    private void updateEmptyView() {

        LinearLayout linearNoData = (LinearLayout) findViewById(R.id.linear_no_data);
        RecyclerView rvCoupons = (RecyclerView) findViewById(R.id.rv_coupons_list);

        CouponAdapter couponAdapter = (CouponAdapter) rvCoupons.getAdapter();
        if (couponAdapter == null || couponAdapter.getItemCount() <= 0) {
            linearNoData.setVisibility(View.VISIBLE);
            rvCoupons.setVisibility(View.GONE);
        } else {
            linearNoData.setVisibility(View.GONE);
            rvCoupons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list must be set up before the page-1 request, because its reply is drawn into
     * rv_coupons_list using this layout manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);

        initToolbar();

        loadingDialog = new LoadingDialog(this);

        initRecyclerView();

        requestCoupons(1, 10, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a purchase reply arriving afterwards skips the dialog through its null
        // checks.
        loadingDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The coupon's getWidth value is passed on as the coupon level; a tap on a null coupon does
     * nothing.
     */
    @Override
    public void onCouponClick(int position, MessageDetailRecord coupon) {

        if (coupon != null)
            purchaseCoupon(position, coupon.getWidth());
    }
}
