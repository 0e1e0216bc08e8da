/*
 * Shows a horizontal strip of feed items fetched for a location and opens a detail screen when one
 * is tapped. loadMineFeed packs the coordinates into a request, shows the loading indicator and
 * hands a response handler to a new FeedListManager. The handler stops the indicator, reads the
 * feed_list result into the shared adapter, and makes the whole view visible only when at least
 * one item arrived. It hides the view when the list is empty or an error occurs. Taps come back
 * through onItemClick, because this view registers itself as the adapter's listener.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.FeedDetailActivity;
import norraren.app.futurepia.messenger.adapter.MarginItemDecoration;
import norraren.app.futurepia.messenger.feed.MiningContentAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.game.data.RankInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.AppUtils;

public class FeedMiningView extends LinearLayout implements MiningContentAdapter.OnMiningItemClickListener {

    /**
     * Created in setRecyclerView and read later by the response handler; it remains null if there
     * was no context during init.
     */
    private MiningContentAdapter adapter;

    private CustomInternalDialog loadingView;

    public FeedMiningView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated without a parent and added as a full-width, wrap-height child, so
        // the recycler and the loading view are looked up inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_feed_content_mining, null);
        view.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        ));
        addView(view);

        setRecyclerView(view);
        loadingView = view.findViewById(R.id.loading_layout);
    }

    /**
     * The handler keeps the manager so it can fetch the request that produced this response and
     * let that request parse it.
     */
    private ResponseListener createMineFeedHandler(FeedListManager feedListManager){
        return new ResponseListener(){
            @Override
            public void onResponse(JSONObject response) {
                if (loadingView != null) {
                    loadingView.stopLoading();
                }

                try {
                    CmdParam cmdParam = feedListManager.getCurrentRequest();

                    // When handleResponse returns false, the view keeps whatever visibility it
                    // had.
                    if (cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ArrayList<MessageDetail> items = AppUtils.castList(
                                cmdParam.getResult().getValue("feed_list"), MessageDetail.class);

                        // A null or empty list hides the view, so a location without items takes
                        // up no space.
                        if (adapter != null && items != null && items.size() > 0) {
                            adapter.setItems(items);
                            setVisibility(VISIBLE);
                        } else {
                            setVisibility(GONE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or casting the result is logged under this
                    // view's tags, and the strip is hidden.
                    LogUtils.logConnectError(getContext(), "CustomFeedMining", e, "getMineFeedHandler");

                    if (loadingView != null) {
                        loadingView.stopLoading();
                    }

                    setVisibility(GONE);
                }
            }
        };
    }

    private void setRecyclerView(View view) {
        if(getContext() == null){
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new MiningContentAdapter(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_mining);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Keeps up to six recycled holders for view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 6);
        recyclerView.addItemDecoration(new MarginItemDecoration(0, getResources().getDimensionPixelSize(R.dimen.custom_feed_mining_margin), 0, 0) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets the side margin on its left and the regular margin on its
                // right, and the last item gets the side margin on its right. All other items use
                // the base decoration. With a single item, position 0 matches the first branch, so
                // its right edge gets the regular margin rather than the side margin.
                int pos = parent.getChildAdapterPosition(view);
                if (parent.getAdapter() == null) {
                    outRect.left = 0;
                } else if (pos == 0) {
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.custom_feed_mining_side_margin);
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.custom_feed_mining_margin);
                } else if (pos == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.custom_feed_mining_side_margin);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
    }

    @Override
    public void onItemClick(MessageDetail item) {
        // Taps that arrive with no context or no item are ignored.
        if(getContext() == null || item == null){
            return;
        }

        Intent intent = new Intent(getContext(), FeedDetailActivity.class);
        // The tapped item is passed whole to the detail screen under the feed_info key.
        intent.putExtra("feed_info", item);
        getContext().startActivity(intent);
    }

    /**
     * @param latitude 위도
     * @param longitude 경도
     */
    public void loadMineFeed(double latitude, double longitude) {
        LogUtils.logDebug("CustomFeedMining", "## getMineFeed latitude = " + latitude + ", longitude = " + longitude);

        if(getContext() == null && (latitude < 0 && longitude < 0)){
            return;
        }

        // The request reuses RankInfo fields. The session key goes in game code, latitude in total
        // snac and longitude in total score, with fixed turn 1, rank 10, domain "100" and "N"
        // placeholders.
        RankInfo rankInfo = new RankInfo();
        rankInfo.setGameCode(new UserManager().getKey(getContext()));
        rankInfo.setTurn(1);
        rankInfo.setRank(10);
        rankInfo.setPlayCount(0);
        rankInfo.setTotalSnac(latitude);
        rankInfo.setTotalScore(longitude);
        rankInfo.setDomain(String.valueOf(100));
        rankInfo.setEndDate("N");
        rankInfo.setStartDate("N");
        rankInfo.setMessage("N");

        // Started here and stopped by the handler once the response arrives.
        if (loadingView != null) {
            loadingView.startLoading();
        }

        // Each call builds its own manager and handler pair, and the handler reads its request
        // back from that manager.
        FeedListManager feedListManager = new FeedListManager();
        feedListManager.getMineFeed(rankInfo, createMineFeedHandler(feedListManager));
    }
}
