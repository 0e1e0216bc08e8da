/*
 * Fills a RecyclerView with one exchange-rate header row followed by one row per wallet coin. Rows
 * are typed by position: position 0 inflates and binds the header from the two rate strings given
 * at construction, and every later position binds the WalletInfo at index position minus one. Coin
 * rows pick one of three branches by matching the coin's unit against two string resources, and
 * the branch decides the fallback icon and whether a locked balance can appear. Icons load through
 * Glide, and row taps reach the caller through OnCoinClickListener. The adapter owns the item
 * list, which setItems replaces and addItems extends.
 */
package norraren.app.futurepia.messenger.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyWalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Loads a coin icon from url into imageView. type selects the bundled icon used on failure: 1
     * for PIA, 2 for SNAC and any other value for the generic coin icon, matching the codes chosen
     * in bindCoinItem.
     */
    private void loadCoinIcon(String url, ImageView imageView, int type) {
        Context context = this.context;
        if (context == null) return;
        // Cancels any pending request on this recycled view first, so an icon meant for the row's
        // previous coin cannot land after the new one.
        Glide.with(context).clear(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
        builder.setCrossFadeEnabled(true);
        DrawableCrossFadeFactory request = builder.build();
        // Caches both source and decoded images on disk and shows the loading placeholder
        // meanwhile. It also asks for a thumbnail at 30 percent of full size first, then
        // cross-fades to the full image.
        Glide.with(MyWalletAdapter.this.context).load(url).apply(new RequestOptions().centerInside())
                .placeholder(R.drawable.img_loading_pic)
                .transition(DrawableTransitionOptions.withCrossFade(request))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.img_loading_pic)
                .thumbnail(0.3f)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.logInfo("MyWalletAdapter", "## glide onLoadFailed");
                        imageView.setImageResource(type == 1 ? R.drawable.ico_mywllet_pia : type == 2 ? R.drawable.ico_mywllet_snac : R.drawable.ico_mywllet_coin);
                        // Returning true stops Glide from placing its error drawable over the
                        // fallback icon set here.
                        return true;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtils.logInfo("MyWalletAdapter", "## glide onResourceReady");
                        // Clears any resource set earlier on this view, such as a fallback icon
                        // from a failed load, before Glide applies the new drawable.
                        imageView.setImageResource(0);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Animated icons stop after three loops instead of repeating.
                        if (resource instanceof GifDrawable) {
                            ((GifDrawable) resource).setLoopCount(3);
                        }
                        // Returning false lets Glide place the drawable itself, with the
                        // cross-fade configured above.
                        return false;
                    }
                })
                .into(imageView);
    }
    private Context context = null;
    /**
     * Raw rate strings for the header. bindExchangeRates shows both as zero when either is null or
     * empty.
     */
    private String piaRate = null;
    private String snacRate = null;
    /**
     * Number of rows ahead of the coin list, added to the list size in getItemCount.
     * getItemViewType and onBindViewHolder treat only position 0 as a header.
     */
    public int headerCount = 1;
    /**
     * Backing list for coin rows; row position p maps to index p minus one.
     */
    private ArrayList<WalletInfo> items = new ArrayList<WalletInfo>();
    /**
     * Receives coin row taps; when null, taps do nothing.
     */
    private OnCoinClickListener listener = null;

    /**
     * The stored context serves strings, toasts and Glide. When it is null, both bind methods and
     * loadCoinIcon return without touching the views.
     */
    public MyWalletAdapter(Context context, String piaRate, String snacRate, OnCoinClickListener listener) {
        this.context = context;
        this.piaRate = piaRate;
        this.snacRate = snacRate;
        this.listener = listener;
    }

    /**
     * Holds the two rate TextViews of the header layout, each looked up once when the header view
     * is created.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        View itemView = null;

        TextView piaRate = null;
        TextView snacRate = null;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.piaRate = (TextView) itemView.findViewById(R.id.pia_exchange_rate);
            this.snacRate = (TextView) this.itemView.findViewById(R.id.snac_exchange_rate);
        }
    }

    /**
     * Caches the views of one coin row so that binding only sets text, visibility and the icon.
     * The click handler is attached once here and reads the row's position at click time, so it
     * stays correct after the row is recycled.
     */
    public class CoinViewHolder extends RecyclerView.ViewHolder {
        View itemView = null;
        LinearLayout itemLayout = null;
        ImageView coinLogo = null;
        TextView coinName = null;
        TextView coinUnit = null;
        TextView coinBalance = null;
        TextView coinBalanceUnit = null;
        TextView lockBalance = null;
        LinearLayout topPadding = null;

        CoinViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            itemLayout = itemView.findViewById(R.id.li_my_wallet);
            coinLogo = this.itemView.findViewById(R.id.iv_my_wallet_coin_logo);
            coinName = this.itemView.findViewById(R.id.tv_my_wallet_coin_name);
            coinUnit = this.itemView.findViewById(R.id.tv_my_wallet_coin_unit);
            coinBalance = this.itemView.findViewById(R.id.tv_my_wallet_coin_balance);
            coinBalanceUnit = this.itemView.findViewById(R.id.tv_my_wallet_coin_balance_unit);
            lockBalance = this.itemView.findViewById(R.id.tv_my_wallet_lock_balance);
            topPadding = this.itemView.findViewById(R.id.li_my_wallet_top_padding);

            itemLayout.setOnClickListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            if (listener != null) {
                                // This is the adapter position with the header counted, so the
                                // first coin arrives as 1 and callers index the list with position
                                // minus one. RecyclerView returns NO_POSITION (-1) while the row
                                // has no position, such as during removal.
                                int pos = getAdapterPosition();
                                listener.onCoinClick(pos);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Callback for taps on a coin row; see the position note in CoinViewHolder.
     */
    public interface OnCoinClickListener {
        public void onCoinClick(int position);
    }

    /**
     * Writes both rates into the header as whole numbers. If either string is null or empty, both
     * fall back to the zero string resource, so the header never shows one real rate beside a
     * placeholder.
     */
    public void bindExchangeRates(HeaderViewHolder holder, String piaRate, String snacRate) {

        if (this.context == null)
            return;

        if(snacRate == null || piaRate == null || snacRate.isEmpty() || piaRate.isEmpty() == true){
            snacRate =  this.context.getString(R.string.common_num_zero);
            piaRate =  this.context.getString(R.string.common_num_zero);
        }

        double snacRateValue = Double.valueOf(snacRate);
        double piaRateValue = Double.valueOf(piaRate);

        if(holder.piaRate != null && holder.snacRate != null){
            // The int cast truncates toward zero: a rate of "1234.9" is shown as 1234, not 1235.
            holder.piaRate.setText(String.valueOf((int)piaRateValue));
            holder.snacRate.setText(String.valueOf((int)snacRateValue));
        }else{
            // Reached only when the header layout lacks one of the rate views, so the user sees an
            // error toast instead of blank rates.
            AppUtils.showToast(context, context.getString(R.string.get_today_exchange_rates_err_msg));
        }
    }

    /**
     * Binds one coin row. The unit decides the branch: PIA shows the balance and, when above zero,
     * a locked balance. SNAC shows only the balance and always hides the lock line. Any other unit
     * behaves like PIA but falls back to the generic icon. Returns without binding when context or
     * the items argument is null.
     */
    public void bindCoinItem(CoinViewHolder holder, WalletInfo item, ArrayList<WalletInfo> items, int position) {
        if (this.context == null)
            return;

        if (items == null)
            return;

//coinIcon
        ImageItem coinImageItem = item.getImage();
        String coinName = item.getName();
        String coinUnit = item.getUnit();
        String coinBalance = item.getBalance();
        String coinLockBalance = item.getLockBalance();

        int isPIA = 0;
        // Both sides are trimmed before comparing, so stray spaces in the unit or the resource do
        // not change the branch. A null unit falls through to the generic branch.
        if (coinUnit != null && coinUnit.trim().equals(this.context.getResources().getString(R.string.my_wallet_exchange_pia).trim())) {
            isPIA = 1;
        } else if (coinUnit != null && coinUnit.trim().equals(this.context.getResources().getString(R.string.my_wallet_exchange_snac).trim())) {
            isPIA = 2;
        }

        if (isPIA == 1) {

            if (coinImageItem != null) {
                String imageUrl;
                // Prefers the thumbnail path and uses the original path when the thumbnail is null
                // or empty; either one is appended to the domain to form the URL.
                if (coinImageItem.getThumbnail() != null && !coinImageItem.getThumbnail().isEmpty()) {
                    imageUrl = coinImageItem.getDomain() + coinImageItem.getThumbnail();
                } else {
                    imageUrl = coinImageItem.getDomain() + coinImageItem.getOrigin();
                }

                loadCoinIcon(imageUrl, holder.coinLogo, 1);

            } else {
                holder.coinLogo.setImageResource(R.drawable.ico_mywllet_pia);
            }

            holder.coinName.setText(coinName);
            holder.coinUnit.setText(coinUnit);
            try {
                BigDecimal balance = new BigDecimal(coinBalance);
                // Groups thousands, keeps at most eight fraction digits and drops trailing zeros.
                // For example "1234567.123456789" shows as "1,234,567.12345679" under
                // DecimalFormat's default half-even rounding, and "10.50" shows as "10.5". A
                // balance that does not parse is shown as empty text.
                DecimalFormat df = new DecimalFormat("#,###.########");
                String result = df.format(balance);

                holder.coinBalance.setText(result);
            } catch (NumberFormatException e) {
                holder.coinBalance.setText("");
            }
            holder.coinBalanceUnit.setText(coinUnit);
            try {
                // A null locked balance counts as zero, so the lock line stays hidden instead of
                // failing to parse.
                BigDecimal balance = new BigDecimal(coinLockBalance != null ? coinLockBalance : "0");
                BigDecimal balanceZero = new BigDecimal(0);
                // Only a strictly positive amount is shown. For example, 2500 becomes the lock
                // label, then "2,500", then the unit.
                if (balance.compareTo(balanceZero) > 0) {
                    DecimalFormat df = new DecimalFormat("#,###.########");
                    String result = df.format(balance);

                    holder.lockBalance.setText(this.context.getString(R.string.my_wallet_lock) + " " + result + " " + coinUnit);
                    holder.lockBalance.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the line's space, so rows have the same
                    // height whether or not a lock is shown.
                    holder.lockBalance.setVisibility(View.INVISIBLE);
                }
            } catch (NumberFormatException e) {
                holder.lockBalance.setVisibility(View.INVISIBLE);
            }

        } else if (isPIA == 2) {
            if (coinImageItem != null) {
                String imageUrl;
                if (coinImageItem.getThumbnail() != null && !coinImageItem.getThumbnail().isEmpty()) {
                    imageUrl = coinImageItem.getDomain() + coinImageItem.getThumbnail();
                } else {
                    imageUrl = coinImageItem.getDomain() + coinImageItem.getOrigin();
                }

                loadCoinIcon(imageUrl, holder.coinLogo, 2);
            } else {
                holder.coinLogo.setImageResource(R.drawable.ico_mywllet_snac);
            }

            holder.coinName.setText(coinName);
            holder.coinUnit.setText(coinUnit);
            try {
                BigDecimal balance = new BigDecimal(coinBalance);
                DecimalFormat df = new DecimalFormat("#,###.########");
                String result = df.format(balance);

                holder.coinBalance.setText(result);
            } catch (NumberFormatException e) {
                holder.coinBalance.setText("");
            }

            holder.coinBalanceUnit.setText(coinUnit);
            // Hidden on every SNAC bind so that a recycled row from another coin cannot keep its
            // lock text.
            holder.lockBalance.setVisibility(View.INVISIBLE);

        } else {

            if (coinImageItem != null) {
                String imageUrl;
                if (coinImageItem.getThumbnail() != null && !coinImageItem.getThumbnail().isEmpty()) {
                    imageUrl = coinImageItem.getDomain() + coinImageItem.getThumbnail();
                } else {
                    imageUrl = coinImageItem.getDomain() + coinImageItem.getOrigin();
                }

                loadCoinIcon(imageUrl, holder.coinLogo, 0);

            } else {
                holder.coinLogo.setImageResource(R.drawable.ico_mywllet_coin);
            }

            holder.coinName.setText(coinName);
            holder.coinUnit.setText(coinUnit);
            try {
                BigDecimal balance = new BigDecimal(coinBalance);
                DecimalFormat df = new DecimalFormat("#,###.########");
                String result = df.format(balance);

                holder.coinBalance.setText(result);
            } catch (NumberFormatException e) {
                holder.coinBalance.setText("");
            }
            holder.coinBalanceUnit.setText(coinUnit);
            try {
                BigDecimal balance = new BigDecimal(coinLockBalance != null ? coinLockBalance : "0");
                BigDecimal balanceZero = new BigDecimal(0);
                if (balance.compareTo(balanceZero) > 0) {
                    DecimalFormat df = new DecimalFormat("#,###.########");
                    String result = df.format(balance);

                    holder.lockBalance.setText(this.context.getString(R.string.my_wallet_lock) + " " + result + " " + coinUnit);
                    holder.lockBalance.setVisibility(View.VISIBLE);
                } else {
                    holder.lockBalance.setVisibility(View.INVISIBLE);
                }
            } catch (NumberFormatException e) {
                holder.lockBalance.setVisibility(View.INVISIBLE);
            }
        }

        // The spacer shows only for position 0 and is removed from layout otherwise. Setting it
        // both ways matters because rows are reused.
        if (position == 0) {
            holder.topPadding.setVisibility(View.VISIBLE);
        } else {
            holder.topPadding.setVisibility(View.GONE);
        }
    }

    /**
     * Appends aryItems to the list and notifies an insert of that many items instead of redrawing
     * every row.
     */
    public void addItems(ArrayList<WalletInfo> aryItems) {
        int posLast = this.items.size();
        int countAdd = aryItems.size();

        this.items.addAll(aryItems);
        notifyItemRangeInserted(posLast, countAdd);
    }

    /**
     * Replaces the contents in place when the list exists and creates a new list otherwise. It
     * then redraws every row, the header included.
     */
    public void setItems(ArrayList<WalletInfo> aryItems) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(aryItems);
        } else {
            this.items = new ArrayList<>();
            if (aryItems != null)
                this.items.addAll(aryItems);
        }

        notifyDataSetChanged();
    }

    // 상단 커스텀 헤더뷰 개수를 추가로 고려
    @Override
    public int getItemCount() {
        // Example: three wallets give four rows, the header plus three coins, and an empty list
        // still shows the header.
        if (this.items != null) {
            return (this.items.size() + headerCount);
        } else {
            return headerCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header type and all others are coin rows; onCreateViewHolder uses the
        // same codes, 0 and 1.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindExchangeRates((HeaderViewHolder) holder, this.piaRate, this.snacRate);
        } else if (holder instanceof CoinViewHolder) {
            // Steps past the header row, so position 1 binds items index 0.
            WalletInfo item = this.items.get(position - 1);
            bindCoinItem((CoinViewHolder) holder, item, this.items, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder vh = null;

        if (viewType == 0) {
            // Inflated without a parent, the row gets no layout params from its XML root, so the
            // next line sets width to fill the parent and height to wrap the content.
            View itemView = inflater.inflate(R.layout.row_header_my_wallet, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new HeaderViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.row_my_wallet, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vh = new CoinViewHolder(itemView);
        }
        return vh;
    }
}
