/*
 * Lists wallet transaction records as rows showing a direction or staking label, a signed and
 * coloured amount, a memo and a date. Each record's view type depends on which of three optional
 * payloads it carries, and the holder inflates the matching detail layout once, at creation, into
 * a collapsible section. SNAC records with a sender name get a drop-down that expands that
 * section. Expansion is remembered per record in expandedStates so it survives rebinding, and taps
 * on the section go to the DetailClickListener with the row's position. Items are supplied through
 * setItems, addItems and clearItems, each followed by a matching notify.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.Amount;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model.message2.ChatMessageDetail;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class WalletHistoryAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>
{
    /**
     * Receives taps on a detail section, with the position captured when the row was bound.
     */
    public interface DetailClickListener
    {
        public void onDetailClick(int position, ChatMessageDetail item);
    }

    private DetailClickListener listener;

    /**
     * Holds the common row views plus those of whichever detail layout its view type inflated.
     * Fields that belong to other view types stay null, which is why every binder checks them
     * before use.
     */
    public static class WalletHistoryViewHolder extends RecyclerView.ViewHolder
    {
        View rootView;

        TextView typeLabel;
        TextView memoText;
        TextView dateText;
        TextView priceText;
        ImageView dropDownButton;
        LinearLayout topBackground;

        LinearLayout detailLayout;

        TextView detailMessage;
        View divider;

        // ViewType 인덱스=1
        TextView feedWriterName;
        TextView feedRegDate;
        TextView feedViewCount;
        TextView feedContent;
        ImageView profileImage;

        // ViewType 인덱스=2
        TextView forkSubject;
        TextView forkContent;

        // ViewType 인덱스=3
        TextView forkText;
        TextView forkNickname;
        TextView forkComment;

        /**
         * viewType comes from getItemViewType: 1 for a recipient payload, 2 for a delivery-status
         * payload, 3 for a content-type payload, and anything else selects the default detail
         * layout.
         */
        WalletHistoryViewHolder(View itemView, int viewType)
        {
            super(itemView);
            rootView = itemView;

            typeLabel = (TextView)itemView.findViewById(R.id.tv_in_out);
            memoText = (TextView)itemView.findViewById(R.id.tv_memo);
            dateText = (TextView)itemView.findViewById(R.id.tv_date);
            priceText = (TextView)itemView.findViewById(R.id.tv_price);
            dropDownButton = (ImageView)itemView.findViewById(R.id.btn_drop_down);
            topBackground = (LinearLayout)itemView.findViewById(R.id.li_top_bg);

            detailLayout = (LinearLayout)itemView.findViewById(R.id.li_history_detail);

            // Each detail layout is inflated straight into detailLayout, so the findViewById calls
            // below search the whole row and find views inside it.
            LayoutInflater vi = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (viewType == 1) {
                vi.inflate(R.layout.view_history_detail_feed, detailLayout);

                feedWriterName = (TextView) itemView.findViewById(R.id.tv_feed_writer_name);
                feedRegDate = (TextView) itemView.findViewById(R.id.tv_feed_reg_date);
                feedViewCount = (TextView) itemView.findViewById(R.id.tv_feed_view_count);
                feedContent = (TextView) itemView.findViewById(R.id.tv_feed_content);
                profileImage = (ImageView) itemView.findViewById(R.id.iv_profile);
                divider = itemView.findViewById(R.id.v_divider);
            } else if(viewType == 2) {
                vi.inflate(R.layout.view_history_detail_fork, detailLayout);

                detailMessage = (TextView) itemView.findViewById(R.id.tv_details_message);
                forkSubject = (TextView) itemView.findViewById(R.id.tv_details_fork_subject);
                forkContent = (TextView) itemView.findViewById(R.id.tv_details_fork_content);
                divider = itemView.findViewById(R.id.v_divider);
            } else if (viewType == 3) {
                vi.inflate(R.layout.view_history_detail_fork_comment, detailLayout);

                detailMessage = (TextView) itemView.findViewById(R.id.tv_details_message);
                forkText = (TextView) itemView.findViewById(R.id.tv_details_fork);
                LinearLayout forkLayout = (LinearLayout) itemView.findViewById(R.id.li_details_fork);
                profileImage = (ImageView) itemView.findViewById(R.id.iv_details_fork_profile);
                forkNickname = (TextView) itemView.findViewById(R.id.tv_details_fork_nickname);
                forkComment = (TextView) itemView.findViewById(R.id.tv_details_fork_comment);
                divider = itemView.findViewById(R.id.v_divider);
            } else {
                // Only this default branch skips the divider, so divider stays null for view type
                // 0, while detailMessage stays null for view type 1.
                vi.inflate(R.layout.view_history_detail_default, detailLayout);

                detailMessage = (TextView) itemView.findViewById(R.id.tv_details_message);
            }

            // Every row starts collapsed; setDetailExpanded shows the section when needed.
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the memo by product type, then lets certain transfer types override it. A product type
     * that matches none of the branches leaves the memo empty unless an override applies.
     */
    private String resolveMemo(ChatMessageDetail item)
    {
        String memo = "";

        // For PIA, and likewise ETC below, anything not incoming shows the source and an incoming
        // record shows the counterpart.
        if (item.getProductType() == FeedTypes.ProductType.PIA)
        {
            if (item.getDirection() != FeedTypes.TransferDirection.in)
            {
                memo = item.getSource();
            }
            else
            {
                memo = item.getCounterpart();
            }
        }
        else if (item.getProductType() == FeedTypes.ProductType.SNAC)
        {
            // SNAC prefers a non-empty room name and falls back to the source or counterpart
            // choice only when there is none.
            if ((item.getRoomName() != null) && (!item.getRoomName().isEmpty()))
                memo = item.getRoomName();
            else if (item.getDirection() != FeedTypes.TransferDirection.in)
                memo = item.getSource();
            else
                memo = item.getCounterpart();
        }
        else if (item.getProductType() == FeedTypes.ProductType.SAVING)
        {
            // The counterpart is formatted into the lock memo string resource.
            memo = context.getString(R.string.my_coin_memo_lock, item.getCounterpart());
        }
        else if (item.getProductType() == FeedTypes.ProductType.STAKING)
        {
            memo = item.getStakingInfo();
        }
        else if (item.getProductType() == FeedTypes.ProductType.ETC)
        {
            if (item.getDirection() != FeedTypes.TransferDirection.in)
            {
                memo = item.getSource();
            }
            else
            {
                memo = item.getCounterpart();
            }
        }

        // Some transfer types replace the memo with a fixed label
        String transferType = item.getTransferType();
        // With no context held, the overrides are skipped and the product-type memo stands. The
        // transfer type is trimmed before matching, so " fill_exchange " still maps to the
        // exchange label.
        if (context != null)
        {
            if (transferType != null)
            {
                if(transferType.trim().equals("fill_transfer_savings"))
                    memo = context.getResources().getString(R.string.my_wallet_history_unlock);
                else if(transferType.trim().equals("fill_staking_fund"))
                    memo = context.getResources().getString(R.string.my_wallet_history_staking);
                else if(transferType.trim().equals("fill_exchange"))
                    memo = context.getResources().getString(R.string.my_wallet_history_exchange);
            }
        }

        return memo;
    }

    /**
     * Fills the feed-style section from the recipient payload with avatar, writer, date, view
     * count and content.
     */
    private void bindFeedDetail(WalletHistoryViewHolder holder, MessageDetail feed) {
        if (holder.profileImage != null) {
            AppUtils.loadCircleImage(holder.rootView.getContext(), holder.profileImage,
                    feed.getTitle2(), feed.getProfileUrl(), R.drawable.ico_myaccount_rect);
        }

        if (holder.feedWriterName != null)
            holder.feedWriterName.setText(feed.getNickname());
        if (holder.feedRegDate != null)
        holder.feedRegDate.setText(feed.getRegDate());

        // priority2 becomes a BigDecimal grouped in thousands, so 12345 shows as 12,345. The
        // BigDecimal is built even when the view-count view is absent, so priority2 has to be a
        // value BigDecimal accepts.
        BigDecimal tempBigDecimal = new BigDecimal(feed.getPriority2());
        if (holder.feedViewCount != null)
            holder.feedViewCount.setText(new DecimalFormat("#,###").format(tempBigDecimal));
        if (holder.feedContent != null)
            holder.feedContent.setText(feed.getContent());

        holder.detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The fork payload's icon fills the subject and its headline fills the content.
     */
    private void bindForkDetail(WalletHistoryViewHolder holder, norraren.app.futurepia.messenger.model.message.MessageDetail fork) {
        if (holder.forkSubject != null)
            holder.forkSubject.setText(fork.getIcon());
        if (holder.forkContent != null)
            holder.forkContent.setText(fork.getHeadline());

        holder.detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The description goes into the fork text. The title (the image domain) and hash are passed to
     * loadCircleImage, the author (nickname) goes into the nickname view, and the url becomes the
     * comment text.
     */
    private void bindForkCommentDetail(WalletHistoryViewHolder holder, norraren.app.futurepia.messenger.model.message.MessageRecord forkComment) {

        if (holder.forkText != null) {
            holder.forkText.setText(forkComment.getDescription());
        }

        if (holder.profileImage != null) {
            AppUtils.loadCircleImage(holder.rootView.getContext(), holder.profileImage,
                    forkComment.getTitle(), forkComment.getHash(), R.drawable.ico_myaccount_rect);
        }

        if (holder.forkNickname != null)
            holder.forkNickname.setText(forkComment.getAuthor());
        if (holder.forkComment != null)
            holder.forkComment.setText(forkComment.getUrl());

        holder.detailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Expanding binds every non-null payload. The null checks inside each binder mean a payload
     * without matching views in this holder only sets the section visible. Collapsing only hides
     * views and leaves the last bound text in place.
     */
    private void setDetailExpanded(WalletHistoryViewHolder holder, ChatMessageDetail item, boolean adjExpanded) {
        if (adjExpanded) {
            holder.dropDownButton.setImageResource(R.drawable.ico_list_dropdown_s);
            holder.detailLayout.setVisibility(View.VISIBLE);

            if (item.getRecipient() != null)
                bindFeedDetail(holder, item.getRecipient());

            if (item.getDeliveryStatus() != null)
                bindForkDetail(holder, item.getDeliveryStatus());

            if (item.getContentType() != null)
                bindForkCommentDetail(holder, item.getContentType());

            if (holder.detailMessage != null)
                holder.detailMessage.setVisibility(View.VISIBLE);
            if (holder.divider != null)
                holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.dropDownButton.setImageResource(R.drawable.ico_list_dropdown_d);
            holder.detailLayout.setVisibility(View.GONE);

            if (holder.detailMessage != null)
                holder.detailMessage.setVisibility(View.GONE);
            if (holder.divider != null)
                holder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * direction and coinSymbol are only held for the getters; binding reads each record's own
     * direction instead.
     */
    private FeedTypes.TransferDirection direction;
    private String coinSymbol;
    private Context context;
    /**
     * setItems replaces this reference, after which the adapter works on the caller's list.
     */
    private ArrayList <ChatMessageDetail> items = new ArrayList <ChatMessageDetail>();
    /**
     * Keyed by the record object, so lookups depend on ChatMessageDetail's equals and hashCode. A
     * missing entry means collapsed.
     */
    private HashMap <ChatMessageDetail, Boolean> expandedStates = new HashMap <ChatMessageDetail, Boolean>();

    public WalletHistoryAdapter(Context context, String coinSymbol, FeedTypes.TransferDirection direction, DetailClickListener listener)
    {
        this.context = context;
        this.coinSymbol = coinSymbol;
        this.direction = direction;
        this.listener = listener;
    }

    public void addItems(ArrayList <ChatMessageDetail> items)
    {
        // New rows are reported from the old size, so 10 held plus 5 added gives
        // notifyItemRangeInserted(10, 5).
        int old = this.items.size();
        int add = items.size();

        this.items.addAll(items);

        notifyItemRangeInserted(old, add);
    }

    public void clearItems()
    {
        // Expansion states are kept here; only setItems clears them.
        this.items.clear();
        this.notifyDataSetChanged();
    }

    public void setItems(ArrayList <ChatMessageDetail> items, String coinSymbol, FeedTypes.TransferDirection direction)
    {
        // The old list is emptied before the reference moves to the caller's list. A full notify
        // follows, and the expansion states are dropped because they refer to the previous
        // records.
        this.items.clear();
        this.items = items;

        notifyDataSetChanged();

        if (this.expandedStates != null && this.expandedStates.size() > 0)
            this.expandedStates.clear();

        this.coinSymbol = coinSymbol;
        this.direction = direction;
    }

    public FeedTypes.TransferDirection getDirection()
    {
        return this.direction;
    }

    public String getCoinSymbol()
    {
        return this.coinSymbol;
    }

    @Override
    public WalletHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so the root's XML layout params are lost and explicit
        // full-width, wrap-height params are set instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_wallet_history, null);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new WalletHistoryViewHolder(view, viewType);
    }



    @Override
    public int getItemViewType(int position) {
        // A record with several payloads takes the type of the first non-null one, in the order
        // recipient, delivery status, content type.
        if(items.get(position).getRecipient() != null)
            return 1;
        else if(items.get(position).getDeliveryStatus() != null)
            return 2;
        else if(items.get(position).getContentType() != null)
            return 3;
        return 0;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder cardItemHolder, final int position)
    {

        final WalletHistoryViewHolder holder = (WalletHistoryViewHolder)cardItemHolder;

        final ChatMessageDetail detail = this.items.get(position);

        // The label array is indexed by the direction's ordinal, so its order has to follow
        // TransferDirection's declaration order.
        String [] inOutLabels = holder.rootView.getContext().getResources().getStringArray(R.array.my_coin_in_out);
        FeedTypes.TransferDirection transfer = detail.getDirection();

        Amount amount = detail.getAmount();

        // Staking rows ignore direction and use a fixed staking label, no icon, no sign and a
        // neutral amount colour.
        if (detail.getProductType() == FeedTypes.ProductType.STAKING)
        {
            holder.typeLabel.setText(R.string.my_coin_type_staking);
            holder.typeLabel.setTextColor(ContextCompat.getColor(context, R.color.c_5a33d3));

            // Compound drawables are cleared because holders are recycled, and an earlier savings
            // row may have left the lock icon.
            holder.priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.priceText.setText(amount.formatFraction());

            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.c_3c4147));
        }
        else
        {
            if (transfer == FeedTypes.TransferDirection.in)
            {
                holder.typeLabel.setText(inOutLabels[transfer.ordinal()]);
                holder.typeLabel.setTextColor(ContextCompat.getColor(context, R.color.c_337de0));

                // savings transfers are shown with a lock icon and without a sign
                if ((detail.getTransferType() != null && detail.getTransferType().trim().equals("transfer_token_savings")) ||
                        (detail.getTransferType() != null && detail.getTransferType().trim().equals("transfer_savings")))
                {
                    Drawable dr = context.getResources().getDrawable(R.drawable.icon_mywallet_lock);
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                    holder.priceText.setText(amount.formatFraction());

                    holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.c_999999));
                }
                else
                {
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // Ordinary incoming amounts get a plus sign and the incoming colour, so a
                    // formatted 1.5 shows as +1.5.
                    holder.priceText.setText("+"+amount.formatFraction());

                    holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.c_337de0));
                }
            }
            else if (transfer == FeedTypes.TransferDirection.out)
            {
                holder.typeLabel.setTextColor(ContextCompat.getColor(context, R.color.c_ff0000));
                holder.typeLabel.setText(inOutLabels[transfer.ordinal()]);

                // Same savings check as the incoming branch: savings amounts stay unsigned and
                // grey whichever way they move.
                if ((detail.getTransferType() != null && detail.getTransferType().trim().equals("transfer_token_savings")) ||
                        (detail.getTransferType() != null && detail.getTransferType().trim().equals("transfer_savings")))
                {
                    Drawable dr = context.getResources().getDrawable(R.drawable.icon_mywallet_lock);
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                    holder.priceText.setText(amount.formatFraction());

                    holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.c_999999));
                }
                else
                {
                    holder.priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // Ordinary outgoing amounts get a minus sign in red, so a formatted 2 shows as
                    // -2.
                    holder.priceText.setText("-"+amount.formatFraction());

                    holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.c_ff0000));
                }
            }
        }

        holder.memoText.setText(resolveMemo(detail));
        // The timestamp is in seconds and is scaled to milliseconds for formatting, so 90 becomes
        // 90000.
        holder.dateText.setText(AppUtils.formatDate("yyyy.MM.dd HH:mm", detail.getTimestamp()*1000L));

        if (detail.getProductType() == FeedTypes.ProductType.SNAC)
        {
            // Only SNAC records with a non-empty sender name are expandable, and the sender name
            // becomes the detail message text.
            if (detail.getSenderName() != null && !detail.getSenderName().isEmpty()) {
                if (holder.detailMessage != null) {
                    holder.detailMessage.setText(detail.getSenderName());
                }

                // Expansion is restored from the map, so a recycled holder shows this record's
                // state rather than the previous record's.
                Boolean expanded = this.expandedStates.get(detail);
                setDetailExpanded(holder, detail, expanded != null && expanded.booleanValue());

                holder.dropDownButton.setVisibility(View.VISIBLE);

                final WalletHistoryViewHolder finalHolder = holder;
                holder.topBackground.setOnClickListener(new View .OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Each tap flips the stored state for this record and redraws the section
                        // to match. A record never tapped counts as collapsed.
                        Boolean expanded = expandedStates.get(detail);
                        if (expanded != null && expanded.booleanValue())
                        {
                            setDetailExpanded(finalHolder, detail, false);
                            expandedStates.put(detail, Boolean.FALSE);
                        }
                        else
                        {
                            setDetailExpanded(finalHolder, detail, true);
                            expandedStates.put(detail, Boolean.TRUE);
                        }
                    }
                });

                holder.detailLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (listener != null)
                        {
                            // position is the value captured when this row was bound.
                            listener.onDetailClick(position, detail);
                        }
                    }
                });
            }
            else
            {
                holder.dropDownButton.setVisibility(View.GONE);
                setDetailExpanded(holder, detail, false);

                // Listeners are cleared so a recycled holder keeps no handlers tied to an earlier
                // record.
                holder.topBackground.setOnClickListener(null);
                holder.detailLayout.setOnClickListener(null);
            }
        }
        else
        {
            holder.dropDownButton.setVisibility(View.GONE);
            setDetailExpanded(holder, detail, false);

            // Non-SNAC rows are never expandable, and clearing the listeners stops a recycled
            // holder from keeping an earlier record's handlers.
            holder.topBackground.setOnClickListener(null);
            holder.detailLayout.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
