/*
 * Shows one list row per wallet coin with its logo, formatted balance, an optional locked amount
 * and an expandable panel of action buttons. Callers fill the list through setItems or
 * appendItems. onBindViewHolder sorts each coin into PIA, SNAC or other by comparing its type with
 * string resources, loads the logo through loadCoinLogo and hands off to bindDetailButtons, which
 * builds the buttons only for an expanded row. Expansion lives in expandedStates, which both the
 * header click handler and binding read. The remittance button goes through requestOtpCheck, whose
 * response handler either opens the remittance screen or asks the user to register OTP first.
 */
package norraren.app.futurepia.messenger.swaphistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.BarcodeCaptureActivity;
import norraren.app.futurepia.messenger.activity.setting.ExchangeActivity;
import norraren.app.futurepia.messenger.activity.setting.HistoryActivity;
import norraren.app.futurepia.messenger.activity.setting.PasswordInputActivity;
import norraren.app.futurepia.messenger.activity.setting.RemittanceActivity;
import norraren.app.futurepia.messenger.activity.setting.StakingHistoryActivity;
import norraren.app.futurepia.messenger.activity.setting.SwapActivity;
import norraren.app.futurepia.messenger.network.wallet.dto.ApiRequest;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.wallet.WalletManager;

/**
 * Uses a single view type, and every position binds to the same ViewHolder layout.
 */
public class MyWalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setItems replaces this reference with the caller's own list, so later appendItems calls add
     * to that same list object.
     */
    private ArrayList<WalletInfo> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    /**
     * Holds the expanded flag per row, keyed by the WalletInfo object, so lookups depend on
     * WalletInfo's equals and hashCode. A missing entry means collapsed. setItems empties the map,
     * and each header click rewrites an entry for every row.
     */
    private HashMap<WalletInfo, Boolean> expandedStates = new HashMap<>();

    /**
     * The context is used for resource strings, Glide requests and starting activities. The
     * listener receives taps on an expanded row's detail area.
     */
    public MyWalletAdapter(Context context, OnItemClickListener listener)
    {
        this.context = context;
        this.listener = listener;
    }



    /**
     * Sends the OTP registration check for the user stored in preferences. The handler is built
     * from the same WalletManager that sends the request, because the handler reads the request
     * back from it to parse the response. Does nothing without a context.
     */
    private void requestOtpCheck(final WalletInfo walletInfo)
    {
        if(context == null)
        {
            return;
        }
        final UserDetail userDetail = (new UserManager()).loadUserInfo(context);


        UserManager userManager = new UserManager();
        ApiRequest request = new ApiRequest();
        request.setUserId(userDetail.getUserId());
        request.setPwCrypto(userManager.getPwCrypto(context));

        final WalletManager walletManager = new WalletManager();
        walletManager.checkOtpRegister(request, createOtpCheckHandler(walletManager, walletInfo));
    }
    /**
     * Builds the callback for checkOtpRegister. It branches on the "count" result: a positive
     * count opens RemittanceActivity for this coin, and otherwise a dialog offers OTP
     * registration.
     */
    private HttpRequest.ResponseListener createOtpCheckHandler(final WalletManager walletManager, final WalletInfo walletInfo)
    {
        return new HttpRequest.ResponseListener() {
            @Override
            public void onResponse(JSONObject response)
            {

                // The adapter may outlive its screen or be handed a null row, so the response is
                // dropped rather than used to start activities.
                if (context == null || walletInfo == null)
                {
                    return;
                }

                try
                {
                    CmdParam cmdParam = walletManager.getRequest();

                    // handleResponse decides whether the call succeeded, using WHEN_SUCESS timing
                    // and true as its last argument, and navigation continues only when it returns
                    // true.
                    boolean result = cmdParam.handleResponse(context, response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    if (result == true)
                    {
                        // Casts straight to int. If "count" is missing or holds another type, the
                        // exception lands in the catch below and nothing opens.
                        int iCount = (int) cmdParam.getResult().getValue("count");

                        Intent intent = null;
                        if(iCount > 0)
                        {
                            intent = new Intent(context, RemittanceActivity.class);

                            intent.putExtra("coin_type", walletInfo.getCoinType());
                            // CLEAR_TOP with SINGLE_TOP reuses an existing RemittanceActivity on
                            // the stack instead of stacking a second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            context.startActivity(intent);
                        }
                        else
                        {
                            // The left button has no action of its own. The right button opens
                            // PasswordInputActivity with action_type "OTP" to start registration.
                            ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.mypage_account_otp_register_info), ConfirmDialog.Visibility.VISIBLE, new ConfirmDialog.LeftClickListener() {
                                @Override
                                public void onLeftClick() {

                                }
                            }, new ConfirmDialog.RightClickListener() {
                                @Override
                                public void onRightClick() {
                                    Intent intent = new Intent(context, PasswordInputActivity.class);
                                    intent.putExtra("action_type", "OTP");
                                    context.startActivity(intent);
                                }
                            });
                            confirmDialog.show();
                        }

                    }
                }
                catch (Exception e)
                {
                    // Any failure while parsing or navigating is only logged, under the adapter
                    // tag and handler name, so the tap has no visible effect.
                    LogUtils.logConnectError(context, "TopSheetMyWalletAdapter", e, "checkOTPRegisterHandler");
                }
            }
        };
    }
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout topBackground = null;
        ImageView coinLogo = null;
        TextView coinUnitText = null;
        TextView amountText = null;
        TextView amountUnitText = null;
        TextView lockAmountText = null;
        ImageView dropDownIcon = null;
        LinearLayout detailLayout = null;
        LinearLayout bottomLine = null;
        View rootView;

        /**
         * Looks up every child view once per inflated row so binding does not search the tree
         * again.
         */
        ViewHolder(View v)
        {
            super(v);
            this.rootView = v;
            this.topBackground = v.findViewById(R.id.li_top_sheet_my_wallet_top_bg);
            this.coinLogo = v.findViewById(R.id.iv_top_sheet_my_wallet_coin_logo);
            this.coinUnitText = v.findViewById(R.id.tv_top_sheet_my_wallet_coin_unit);
            this.amountText = v.findViewById(R.id.tv_top_sheet_my_wallet_amount);
            this.amountUnitText = v.findViewById(R.id.tv_top_sheet_my_wallet_amount_unit);
            this.lockAmountText = v.findViewById(R.id.tv_top_sheet_my_wallet_lock_amount);
            this.dropDownIcon = v.findViewById(R.id.iv_top_sheet_my_wallet_drop_down);
            this.detailLayout = v.findViewById(R.id.li_top_sheet_my_wallet_detail);
            this.bottomLine = v.findViewById(R.id.li_top_sheet_my_wallet_bottom_line);
        }
    }

    /**
     * Always 0: only one row layout exists, and onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        LayoutInflater inf = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent drops the layout_* attributes of the XML root, which is why
        // explicit parameters are set just below.
        View v = inf.inflate(R.layout.row_top_sheet_my_wallet, null);

        // set the view's size, margins, paddings and layout parameters
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Each row fills the list width, and its height follows its content so the detail panel
        // can grow and shrink.
        v.setLayoutParams(params);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public int getItemCount() {
        // Reports 0 for a null list instead of failing.
        if(items != null)   {
            return items.size();
        }
        return 0;
    }

    /**
     * When the new list is a different object, the old list is emptied before the new reference is
     * adopted. Passing the same list again keeps its contents. Every call refreshes all rows and
     * collapses them all by clearing expandedStates.
     */
    public void setItems(ArrayList<WalletInfo> items) {
        if(this.items != items)
        {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
        if(expandedStates != null && expandedStates.size() > 0)
        {
            expandedStates.clear();
        }
    }

    /**
     * Adds to the end and reports only the new range. With 3 existing rows and 2 new ones, pos is
     * 3 and cnt is 2, so positions 3 and 4 are announced as inserted. Both lists must be non-null.
     */
    public void appendItems(ArrayList<WalletInfo> items) {
        int pos=this.items.size(),cnt = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(pos, cnt);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(items==null)
            return;

        final ViewHolder myHolder = ((ViewHolder)holder);

        final WalletInfo walletInfo = items.get(position);
        if(walletInfo==null)
            return;

        ImageItem imageItem = walletInfo.getImageItem();
        String szCollType = walletInfo.getCoinType();

        String balance = walletInfo.getBalance();
        String szLockAmount = walletInfo.getLockAmount();

        String amountText = "";
        // Both sides are trimmed before the comparison, so stray spaces in the coin type still
        // match the resource name exactly. Case still matters.
        int coinKindNum = 0; // 1=PIA, 2=SNAC, 0=other
        if(szCollType != null && szCollType.trim().equals(context.getResources().getString(R.string.my_wallet_exchange_pia).trim()) )
        {
            coinKindNum = 1;
        }
        else if(szCollType != null && szCollType.trim().equals(context.getResources().getString(R.string.my_wallet_exchange_snac).trim()) )
        {
            coinKindNum = 2;
        }

        if(coinKindNum == 1)
        {
            // Prefers the thumbnail path and falls back to the original. Either way the URL is
            // domain plus path, and a missing imageItem shows the bundled PIA icon.
            if (imageItem != null) {
                String imgUrl = null;
                if(imageItem.getThumbnail() != null && !imageItem.getThumbnail().isEmpty()) {
                    imgUrl = imageItem.getDomain() + imageItem.getThumbnail();
                }
                else {
                    imgUrl = imageItem.getDomain() + imageItem.getOrigin();
                }
                // The coin kind is passed along so that a failed download falls back to the
                // matching bundled icon.
                loadCoinLogo(imgUrl, myHolder.coinLogo,1);
            }
            else
            {
                myHolder.coinLogo.setImageResource(R.drawable.ico_mywllet_pia);
            }

            myHolder.coinUnitText.setText(szCollType);
            // If the balance does not parse, amountText stays empty and the amount view is
            // cleared.
            try {
                BigDecimal bal = new BigDecimal(balance);

                // Up to eight decimals, with trailing zeros dropped and groups of thousands.
                // "1234567.123456789" becomes "1,234,567.12345679", and "1000.50" becomes
                // "1,000.5".
                DecimalFormat formatter = new DecimalFormat("#,###.########");
                amountText = formatter.format(bal);
            } catch (NumberFormatException e) {
            }

            myHolder.amountText.setText(amountText);
            myHolder.amountUnitText.setText(szCollType);

            try {


                // The locked line appears only for a positive amount. "250" shows the lock label,
                // then 250, then the coin type, while "0" or an unparsable value hides it. Hiding
                // it here matters because a recycled row may still show another coin's lock line.
                BigDecimal lockAmount = new BigDecimal(szLockAmount);

                BigDecimal bigDecimalZero = new BigDecimal(0);
                if(lockAmount.compareTo(bigDecimalZero) > 0)
                {
                    DecimalFormat formatter = new DecimalFormat("#,###.########");
                    amountText = formatter.format(lockAmount);
                    myHolder.lockAmountText.setText(context.getString(R.string.my_wallet_lock) + " " + amountText + " " + szCollType);
                    myHolder.lockAmountText.setVisibility(View.VISIBLE);
                }
                else
                {
                    myHolder.lockAmountText.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                myHolder.lockAmountText.setVisibility(View.GONE);
            }

        }
        else if(coinKindNum == 2)
        {
            if (imageItem != null) {
                String imgUrl = null;
                if(imageItem.getThumbnail() != null && !imageItem.getThumbnail().isEmpty()) {
                    imgUrl = imageItem.getDomain() + imageItem.getThumbnail();
                }
                else {
                    imgUrl = imageItem.getDomain() + imageItem.getOrigin();
                }

                loadCoinLogo(imgUrl, myHolder.coinLogo,2);
            }
            else
            {
                myHolder.coinLogo.setImageResource(R.drawable.ico_mywllet_snac);
            }

            myHolder.coinUnitText.setText(szCollType);
            try {
                BigDecimal bal = new BigDecimal(balance);

                DecimalFormat formatter = new DecimalFormat("#,###.########");
                amountText = formatter.format(bal);
            } catch (NumberFormatException e) {
            }

            myHolder.amountText.setText(amountText);
            myHolder.amountUnitText.setText(szCollType);
            myHolder.lockAmountText.setVisibility(View.GONE);
        }
        else
        {
            // Other coins follow the PIA rules, including the locked line, but fall back to the
            // generic coin icon.
            if (imageItem != null) {
                String imgUrl = null;

                if(imageItem.getThumbnail() != null && !imageItem.getThumbnail().isEmpty()) {
                    imgUrl = imageItem.getDomain() + imageItem.getThumbnail();
                }
                else {
                    imgUrl = imageItem.getDomain() + imageItem.getOrigin();
                }

                loadCoinLogo(imgUrl, myHolder.coinLogo,0);
            }
            else
            {
                myHolder.coinLogo.setImageResource(R.drawable.ico_mywllet_coin);
            }

            myHolder.coinUnitText.setText(szCollType);
            try {
                BigDecimal bal = new BigDecimal(balance);

                DecimalFormat formatter = new DecimalFormat("#,###.########");
                amountText = formatter.format(bal);
            } catch (NumberFormatException e) {
            }

            myHolder.amountText.setText(amountText);
            myHolder.amountUnitText.setText(szCollType);

            try
            {

                BigDecimal lockAmount = new BigDecimal(szLockAmount);

                BigDecimal bigDecimalZero = new BigDecimal(0);
                if(lockAmount.compareTo(bigDecimalZero) > 0)
                {
                    DecimalFormat formatter = new DecimalFormat("#,###.########");
                    amountText = formatter.format(lockAmount);
                    myHolder.lockAmountText.setText(context.getString(R.string.my_wallet_lock) + " " + amountText + " " + szCollType);
                    myHolder.lockAmountText.setVisibility(View.VISIBLE);
                }
                else
                {
                    myHolder.lockAmountText.setVisibility(View.GONE);
                }
            }
            catch (NumberFormatException e)
            {
                myHolder.lockAmountText.setVisibility(View.GONE);
            }
        }

        boolean bExpanded = false;
        // Only an explicit true entry counts as expanded. Null means the row has never been
        // toggled.
        Boolean bTmp = expandedStates.get(walletInfo);
        if(bTmp != null && bTmp == true)
        {
            bExpanded = true;
        }
        bindDetailButtons(myHolder, walletInfo, bExpanded);

        myHolder.dropDownIcon.setVisibility(View.VISIBLE);
        // The expanded state is read again at click time instead of reusing the bound value,
        // because other clicks may have changed the map since this row was bound.
        myHolder.topBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                {
                    boolean bExpanded = false;
                    Boolean bTmp = expandedStates.get(walletInfo);
                    if(bTmp != null && bTmp == true)
                    {
                        bExpanded = true;
                    }

                    // expand only the clicked row (collapse it if it was open), collapse all others
                    int clickPos = (int)v.getTag();
                    // Writes an entry for every row, so that only the clicked row can end up open.
                    // With row 1 open, clicking row 1 sets all rows to false, and clicking row 2
                    // sets row 2 to true and the rest to false.
                    for(int _i = 0; _i < items.size(); _i++)
                    {
                        WalletInfo item = items.get(_i);
                        if(_i == clickPos && (bExpanded == false) )
                        {
                            expandedStates.put(item, true);
                        }
                        else
                        {
                            expandedStates.put(item, false);
                        }
                    }

                    // A full refresh is needed because the row that collapses and the row that
                    // expands both change.
                    notifyDataSetChanged();
                }
            }
        });
        myHolder.topBackground.setTag(position);

        // Reports the position and item captured at bind time. The panel is only visible, and so
        // only clickable, while the row is expanded.
        myHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if(listener != null)
                {
                    listener.onItemClick(position, walletInfo);
                }
            }
        });

        // The separator is hidden on the last row only. With 5 items, position 4 hides it and
        // positions 0 to 3 show it.
        if(position >= (items.size()-1))
        {
            myHolder.bottomLine.setVisibility(View.GONE);
        }
        else
        {
            myHolder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears any earlier request on this recycled ImageView first, so an older, slower load cannot
     * land on the new row. The loading picture is used as both placeholder and error image, a
     * 0.3-size thumbnail is loaded first, and the result cross-fades in with full disk caching.
     */
    private void loadCoinLogo(String imageUrl,  final ImageView profileIcon, final int coinKind) {
        if(context == null) return;

        Glide.with(context).clear(profileIcon);
        profileIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        DrawableCrossFadeFactory.Builder returnThumbAnimation = new DrawableCrossFadeFactory.Builder();
        returnThumbAnimation.setCrossFadeEnabled(true);
        DrawableCrossFadeFactory returnThumbTransition = returnThumbAnimation.build();

        RequestBuilder<Drawable> full =  Glide.with(context).load(imageUrl).apply(new RequestOptions().centerInside());
        RequestBuilder<Drawable> tr = full.placeholder(R.drawable.img_loading_pic);
        tr.transition(DrawableTransitionOptions.withCrossFade(returnThumbTransition)).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.img_loading_pic).thumbnail(0.3f)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.logInfo("TopSheetMyWalletAdapter", "## glide onLoadFailed");
                        // Falls back to the bundled icon for the kind passed in: 1 uses the PIA
                        // icon, 2 the SNAC icon and anything else the generic one. Returning false
                        // lets Glide go on with its own failure handling.
                        if(coinKind == 1)
                        {
                            profileIcon.setImageResource(R.drawable.ico_mywllet_pia);
                        }
                        else if(coinKind == 2)
                        {
                            profileIcon.setImageResource(R.drawable.ico_mywllet_snac);
                        }
                        else
                        {
                            profileIcon.setImageResource(R.drawable.ico_mywllet_coin);
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtils.logInfo("TopSheetMyWalletAdapter", "## glide onResourceReady");
                        // Drops the placeholder and keeps the scale type. Returning false lets
                        // Glide itself put the loaded drawable into the view. Animated GIF logos
                        // loop three times.
                        profileIcon.setImageResource(0);
                        profileIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).setLoopCount(3);
                        }
                        return false;
                    }
                })
                .into(profileIcon);
    }

    /**
     * A collapsed row gets the down arrow and a hidden panel and returns before any button is
     * built. An expanded row gets the up arrow, and its panel is rebuilt from scratch.
     */
    private void bindDetailButtons(ViewHolder holder, final WalletInfo walletInfo1, boolean bExpanded)
    {
        if (holder == null)
            return;


        if(bExpanded)
        {
            holder.dropDownIcon.setImageResource(R.drawable.main_wallet_arr_top);
            holder.detailLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dropDownIcon.setImageResource(R.drawable.main_wallet_arr_down);
            holder.detailLayout.setVisibility(View.GONE);
            return;
        }

        // SNAC is matched on the trimmed, upper-cased coin type, and a null type counts as not
        // SNAC. So SNAC rows never get remittance or staking and are the only rows with payment,
        // while exchange and swap depend only on their "Y" flags.
        final boolean remittance_active = (walletInfo1 != null && (walletInfo1.getCoinType() == null || !walletInfo1.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name())));
        final boolean exchange_active = (walletInfo1 != null && walletInfo1.getExchangeYn() != null && walletInfo1.getExchangeYn().trim().toUpperCase().equals("Y"));
        final boolean swap_active = (walletInfo1 != null && walletInfo1.getSwapYn() != null && walletInfo1.getSwapYn().trim().toUpperCase().equals("Y"));
        final boolean staking_active = (walletInfo1 != null && walletInfo1.getStakingYn() != null && walletInfo1.getStakingYn().trim().toUpperCase().equals("Y") && (walletInfo1.getCoinType() == null || !walletInfo1.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name())));
        final boolean payment_active = (walletInfo1 != null && walletInfo1.getCoinType() != null && walletInfo1.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name()));

        // Rebuilding happens on every bind, and every header click refreshes all rows, so old
        // buttons must go or they would pile up.
        holder.detailLayout.removeAllViews();

        // Sizes are multiples of the common_dp dimension. If it resolves to 3px, a button is 246px
        // wide with 36px of vertical padding and 18px between icon and label.
        int defaultWidth = holder.rootView.getResources().getDimensionPixelSize(R.dimen.common_dp);
        TextView txtBtn = null;

        Context szContext = holder.rootView.getContext();

        if (remittance_active)
        {
            txtBtn = new TextView(szContext);
            txtBtn.setLayoutParams(new LinearLayout.LayoutParams(82 * defaultWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtBtn.setPadding(0,12 * defaultWidth,0,12 * defaultWidth);
            txtBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, szContext.getResources().getDrawable(R.drawable.icon_walletmore_rimit), null,null);
            txtBtn.setCompoundDrawablePadding(6 * defaultWidth);
            txtBtn.setText(R.string.common_remittance);
            txtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(context == null) return;

                    // Remittance does not open straight away: it first waits for the OTP
                    // registration check.
                    requestOtpCheck(walletInfo1);

                }
            });
            holder.detailLayout.addView(txtBtn);
        }

        if (exchange_active)
        {
            txtBtn = new TextView(szContext);
            txtBtn.setLayoutParams(new LinearLayout.LayoutParams(82 * defaultWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtBtn.setPadding(0,12 * defaultWidth,0,12 * defaultWidth);
            txtBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, szContext.getResources().getDrawable(R.drawable.icon_walletmore_exchange), null,null);
            txtBtn.setCompoundDrawablePadding(6 * defaultWidth);
            txtBtn.setText(R.string.my_coin_exchange);
            txtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context == null) return;
                    
                    Intent intent = new Intent(context, ExchangeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Sends true for every coin except SNAC. A SNAC row with its exchange flag set
                    // therefore opens the exchange screen with false.
                    intent.putExtra("fragment_exchange_request_type", walletInfo1.getCoinType() != null && walletInfo1.getCoinType().trim().toUpperCase().equals(FeedTypes.CoinType.SNAC.name()) ? false : true);
                    context.startActivity(intent);
                }
            });
            holder.detailLayout.addView(txtBtn);
        }

        if (swap_active)
        {
            txtBtn = new TextView(szContext);
            txtBtn.setLayoutParams(new LinearLayout.LayoutParams(82 * defaultWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtBtn.setPadding(0,12 * defaultWidth,0,12 * defaultWidth);
            txtBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, szContext.getResources().getDrawable(R.drawable.icon_walletmore_swap), null,null);
            txtBtn.setCompoundDrawablePadding(6 * defaultWidth);
            txtBtn.setText(R.string.my_coin_swap);
            txtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context == null) return;

                    Intent intent = new Intent(context, SwapActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The whole WalletInfo goes to the swap screen under MY_WALLET_INFO, not just
                    // the coin type.
                    intent.putExtra("MY_WALLET_INFO", walletInfo1);
                    context.startActivity(intent);
                }
            });
            holder.detailLayout.addView(txtBtn);
        }

        if (staking_active)
        {
            txtBtn = new TextView(szContext);
            txtBtn.setLayoutParams(new LinearLayout.LayoutParams(82 * defaultWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtBtn.setPadding(0,12 * defaultWidth,0,12 * defaultWidth);
            txtBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, szContext.getResources().getDrawable(R.drawable.icon_walletmore_stake), null,null);
            txtBtn.setCompoundDrawablePadding(6 * defaultWidth);
            txtBtn.setText(R.string.my_wallet_history_staking);
            txtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context == null) return;

                    Intent intent = new Intent(context, StakingHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });
            holder.detailLayout.addView(txtBtn);
        }

        if (payment_active)
        {
            txtBtn = new TextView(szContext);
            txtBtn.setLayoutParams(new LinearLayout.LayoutParams(82 * defaultWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            txtBtn.setPadding(0,12 * defaultWidth,0,12 * defaultWidth);
            txtBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, szContext.getResources().getDrawable(R.drawable.icon_walletmore_qr), null,null);
            txtBtn.setCompoundDrawablePadding(6 * defaultWidth);
            txtBtn.setText(R.string.main_my_wallet_payment);
            txtBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (context == null) return;


                    Intent intent = new Intent(context, BarcodeCaptureActivity.class);
                    // REORDER_TO_FRONT brings a running scanner forward instead of starting a new
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);

                }
            });
            holder.detailLayout.addView(txtBtn);
        }

        // The history button is always added, and always last, whatever the flags say.
        txtBtn = new TextView(szContext);
        txtBtn.setLayoutParams(new LinearLayout.LayoutParams(82 * defaultWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtBtn.setPadding(0,12 * defaultWidth,0,12 * defaultWidth);
        txtBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        txtBtn.setCompoundDrawablesWithIntrinsicBounds(null, szContext.getResources().getDrawable(R.drawable.icon_walletmore_my), null,null);
        txtBtn.setCompoundDrawablePadding(6 * defaultWidth);
        txtBtn.setText(R.string.mypage_myinfo_tab_my_wallet);
        txtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context == null) return;

                Intent intent = new Intent();
                intent.setClass(context,HistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Unlike the remittance screen, which receives the coin type string under
                // "coin_type", the history screen receives the whole WalletInfo under that same
                // key.
                intent.putExtra("coin_type", walletInfo1);
                context.startActivity(intent);
            }
        });
        holder.detailLayout.addView(txtBtn);
    }

    // callback
    public interface OnItemClickListener {
        /**
         * Called with the bound position and item when an expanded row's detail area is tapped.
         */
        void onItemClick(int position, WalletInfo Data);
    }
}
