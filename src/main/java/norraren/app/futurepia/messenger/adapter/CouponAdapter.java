/*
 * Lists coupon records as cards in a RecyclerView, each record a MessageDetailRecord whose generic
 * fields carry the coupon data. When mediaUrl trims to "N", the card is enabled and shows up to
 * two coloured amount lines built from four numeric string fields, with a gift-box icon. Any other
 * mediaUrl gives a disabled card with a single received amount and a check icon. setCoupons
 * replaces the list and appendCoupons extends it. Taps on a card are debounced and passed to
 * OnCouponClickListener with the position and the record.
 */
package norraren.app.futurepia.messenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.password.body.MessageDetailRecord;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;

public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private ArrayList<MessageDetailRecord> coupons = new ArrayList<>();;
    private OnCouponClickListener listener;

    public CouponAdapter(Context context, OnCouponClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Inserts after the current last item and notifies only that range: 10 cards plus 5 new ones
     * notifies positions 10..14.
     */
    public void appendCoupons(ArrayList<MessageDetailRecord> newCoupons) {
        int start = coupons.size();
        int length = newCoupons.size();
        this.coupons.addAll(newCoupons);
        notifyItemRangeInserted(start, length);
    }

    /**
     * Returns null for an empty list. For a non-empty list, a position out of range throws
     * IndexOutOfBoundsException from ArrayList.
     */
    public MessageDetailRecord getCoupon(int position) {
        if (coupons == null || coupons.isEmpty()) return null;
        else                return coupons.get(position);
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the root layout params from the XML are not
        // applied. They are set here to full width and content height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_coupon, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams
                .MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));

        return new CouponViewHolder(view);
    }

    /**
     * Empties the old list when a different list arrives, then keeps the caller's list by
     * reference. Changes the caller later makes to that list appear on the next bind. A null
     * argument makes getItemCount return 0.
     */
    public void setCoupons(ArrayList<MessageDetailRecord> coupons) {
        if (this.coupons != null && this.coupons != coupons) {
            this.coupons.clear();
        }
        else {
            this.coupons = new ArrayList<>();
        }
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.coupons != null) {
            return this.coupons.size();
        }
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound without a context, because every colour, string and drawable comes from
        // it.
        if (context == null) return;
        CouponViewHolder dataHolder = ((CouponViewHolder)holder);
        if (this.coupons != null) {
            MessageDetailRecord coupon = this.coupons.get(position);
            // kindText shows the sender name and titleText shows the sender id.
            dataHolder.kindText.setText(coupon.getSenderName());
            dataHolder.titleText.setText(coupon.getSenderId());
            // Branch key: a mediaUrl that trims to "N" selects the enabled layout. A null mediaUrl
            // or any other value selects the disabled one.
            if (coupon.getMediaUrl() != null && coupon.getMediaUrl().trim().equals("N")) {
                dataHolder.leftLayout.setEnabled(true);
                dataHolder.rightLayout.setEnabled(true);
                dataHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.c_5933d4));
                String mining_SnacMsg = null, mining_PiaMsg = null;
                // Each of the four amounts is parsed from a string field. Text that is not a
                // number becomes 0, which the checks below treat as absent.
                BigDecimal snacMax;
                try {
                    snacMax = new BigDecimal(coupon.getQuality());     // 스낵 최대 코인
                } catch (NumberFormatException e) {
                    snacMax = new BigDecimal(0);
                }

                BigDecimal snacMin;
                try {
                    snacMin = new BigDecimal(coupon.getRotation());    // 스낵 최소 코인
                } catch (NumberFormatException e) {
                    snacMin = new BigDecimal(0);
                }

                BigDecimal piaMax;
                try {
                    piaMax = new BigDecimal(coupon.getHeight());       // 피아 최대 코인
                } catch (NumberFormatException e) {
                    piaMax = new BigDecimal(0);
                }

                BigDecimal piaMin;
                try {
                    piaMin = new BigDecimal(coupon.getDuration());     // 피아 최소 코인
                } catch (NumberFormatException e) {
                    piaMin = new BigDecimal(0);
                }

                // miningCoin
                if (piaMax.compareTo(BigDecimal.ZERO) > 0 && snacMax.compareTo(BigDecimal.ZERO) > 0) {
                    // 두 개 모두 있을 때
                    DecimalFormat snac = new DecimalFormat("#,###.########");
                    // Both maxima positive: the min line shows the snac maximum and the max line
                    // shows the pia maximum, each after the max label, and the minima are not
                    // used. The pattern adds grouping commas and up to eight decimals without
                    // trailing zeros, so 1234567.5 becomes "1,234,567.5".
                    String minAmount = snac.format(snacMax);
                    // The unit string is a format pattern that takes the formatted amount as its
                    // argument.
                    mining_SnacMsg = String.format(this.context.getString(R.string.unit_snac), minAmount);

                    String minConinText = this.context.getString(R.string.my_account_info_random_coupons_max) + " " + mining_SnacMsg;
                    SpannableString minCoinStr = new SpannableString(minConinText);
                    // The colour runs from the end of the label to the end of the text, covering
                    // the space and the amount but not the label.
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            this.context.getString(R.string.my_account_info_random_coupons_max).length(),
                            minConinText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataHolder.minAmountText.setText(minCoinStr);

                    DecimalFormat pia = new DecimalFormat("#,###.########");
                    String maxAmount = pia.format(piaMax);
                    mining_PiaMsg = String.format(this.context.getString(R.string.unit_pia), maxAmount);

                    minConinText = this.context.getString(R.string.my_account_info_random_coupons_max) + " " + mining_PiaMsg;
                    minCoinStr = new SpannableString(minConinText);
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            this.context.getString(R.string.my_account_info_random_coupons_max).length(),
                            minConinText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataHolder.maxAmountText.setText(minCoinStr);

                } else if (piaMax.compareTo(BigDecimal.ZERO) <= 0 && snacMax.compareTo(BigDecimal.ZERO) > 0) {
                    // snacMax 값만 있을 때
                    DecimalFormat snac = new DecimalFormat("#,###.########");
                    // Only snac positive: the min line shows snacMin after the min label, and the
                    // max line shows snacMax after the max label.
                    String minAmount = snac.format(snacMin);
                    mining_SnacMsg = String.format(this.context.getString(R.string.unit_snac), minAmount);

                    String minConinText = this.context.getString(R.string.my_account_info_random_coupons_min) + " " + mining_SnacMsg;
                    SpannableString minCoinStr = new SpannableString(minConinText);
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            this.context.getString(R.string.my_account_info_random_coupons_min).length(),
                            minConinText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataHolder.minAmountText.setText(minCoinStr);



                    String maxAmount = snac.format(snacMax);
                    mining_SnacMsg = String.format(this.context.getString(R.string.unit_snac), maxAmount);

                    minConinText = this.context.getString(R.string.my_account_info_random_coupons_max) + " " + mining_SnacMsg;
                    minCoinStr = new SpannableString(minConinText);
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            this.context.getString(R.string.my_account_info_random_coupons_max).length(),
                            minConinText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataHolder.maxAmountText.setText(minCoinStr);

                } else if (piaMax.compareTo(BigDecimal.ZERO) > 0 && snacMax.compareTo(BigDecimal.ZERO) <= 0) {
                    // piaMax 값만 있을 때
                    DecimalFormat pia = new DecimalFormat("#,###.########");
                    // Only pia positive: same layout as the snac-only case, using piaMin and
                    // piaMax instead.
                    String minAmount = pia.format(piaMin);
                    mining_PiaMsg = String.format(this.context.getString(R.string.unit_pia), minAmount);

                    String minConinText = this.context.getString(R.string.my_account_info_random_coupons_min) + " " + mining_PiaMsg;
                    SpannableString minCoinStr = new SpannableString(minConinText);
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            this.context.getString(R.string.my_account_info_random_coupons_min).length(),
                            minConinText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataHolder.minAmountText.setText(minCoinStr);


                    minAmount = pia.format(piaMax);
                    mining_PiaMsg = String.format(this.context.getString(R.string.unit_pia), minAmount);

                    minConinText = this.context.getString(R.string.my_account_info_random_coupons_max) + " " + mining_PiaMsg;
                    minCoinStr = new SpannableString(minConinText);
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            this.context.getString(R.string.my_account_info_random_coupons_max).length(),
                            minConinText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dataHolder.maxAmountText.setText(minCoinStr);
                } else {
                    // Neither maximum positive, whether zero, negative or unparsable: both amount
                    // lines are blanked so a recycled row keeps no old text.
                    dataHolder.minAmountText.setText("");
                    dataHolder.maxAmountText.setText("");
                }

                // Each branch sets its own icon and state text, so a recycled row never keeps the
                // other branch's look.
                dataHolder.iconView.setBackground(this.context.getResources().getDrawable(R.drawable.ico_coupon_gift_box));
                dataHolder.stateText.setText(this.context.getString(R.string.my_account_info_random_coupons_check_winning));
            } else {
                dataHolder.leftLayout.setEnabled(false);
                dataHolder.rightLayout.setEnabled(false);
                dataHolder.titleText.setTextColor(this.context.getResources().getColor(R.color.c_000000));
                dataHolder.minAmountText.setText(this.context.getString(R.string.qr_code_mine_success));

                // The received amount comes from replyCount and is 0 when that field is not
                // numeric.
                BigDecimal randomCoupon = null;
                try {
                    randomCoupon = new BigDecimal(coupon.getReplyCount());     // 랜덤쿠폰 교환 획득
                } catch (NumberFormatException e) {
                    randomCoupon = new BigDecimal(0);
                }

                DecimalFormat pia = new DecimalFormat("#,###.########");
                String randomCouponAmount = pia.format(randomCoupon);
                String randomCouponGet = this.context.getString(R.string.my_account_info_random_coupons_get);
                SpannableString minCoinStr;
                String mining_PiaMsg = "";
                // Unit choice: thumbnailUrl is compared with the my_wallet_exchange_pia string,
                // ignoring case and surrounding spaces. A match uses the pia unit, and anything
                // else, including null, uses the snac unit.
                if (coupon.getThumbnailUrl() != null
                        && coupon.getThumbnailUrl().toUpperCase().trim().equals(this.context.getString(R.string.my_wallet_exchange_pia).toUpperCase().trim())) {
                    mining_PiaMsg = String.format(this.context.getString(R.string.unit_pia), randomCouponAmount);
                    minCoinStr = new SpannableString(mining_PiaMsg + randomCouponGet);
                    // The colour covers the formatted amount at the start and stops where the
                    // appended suffix begins. A 7-character amount text plus a 3-character suffix
                    // colours characters 0..7.
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            0,
                            minCoinStr.length() - randomCouponGet.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    mining_PiaMsg = String.format(this.context.getString(R.string.unit_snac), randomCouponAmount);
                    minCoinStr = new SpannableString(mining_PiaMsg + randomCouponGet);
                    minCoinStr.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.c_5933d4)),
                            0,
                            minCoinStr.length() - randomCouponGet.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The single received amount goes on the max line, while the min line holds a
                // fixed message.
                dataHolder.maxAmountText.setText(minCoinStr);
                dataHolder.iconView.setBackground(this.context.getResources().getDrawable(R.drawable.ico_coupon_check));
                dataHolder.stateText.setText(this.context.getString(R.string.my_account_info_random_coupons_completed_use));
            }
        }
    }

    public interface OnCouponClickListener {
        public void onCouponClick(int position, MessageDetailRecord coupon);
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder {
        View rootView = null;
        LinearLayout couponLayout = null;

        LinearLayout leftLayout = null;
        TextView kindText = null;
        TextView titleText = null;
        TextView minAmountText = null;
        TextView maxAmountText = null;

        LinearLayout rightLayout = null;
        ImageView iconView = null;
        TextView stateText = null;
        CouponViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            couponLayout = itemView.findViewById(R.id.li_coupon);

            leftLayout = rootView.findViewById(R.id.li_coupon_left);
            kindText = rootView.findViewById(R.id.tv_coupon_kind);
            titleText = rootView.findViewById(R.id.tv_coupon_title);
            minAmountText = rootView.findViewById(R.id.tv_coupon_min_amount);
            maxAmountText = rootView.findViewById(R.id.tv_coupon_max_amount);

            rightLayout = rootView.findViewById(R.id.li_coupon_right);
            iconView = rootView.findViewById(R.id.iv_coupon_icon);
            stateText = rootView.findViewById(R.id.tv_coupon_state);

            // Debounced listener. A position that is no longer valid (NO_POSITION during layout
            // changes) is dropped before getCoupon is called.
            couponLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        listener.onCouponClick(position, getCoupon(position));
                    }
                }
            });
        }
    }
}
