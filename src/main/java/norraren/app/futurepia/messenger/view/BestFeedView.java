/*
 * Shows one best-feed button and forwards its debounced taps to an OnMoveBestFeedListener supplied
 * by the host; the view does no navigation itself.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;

public class BestFeedView extends LinearLayout {

    /**
     * Null until setOnMoveBestFeedListener runs; the click handler calls it without a check, so it
     * must be set before the button can be tapped.
     */
    private OnMoveBestFeedListener listener;

    public BestFeedView(Context context) {
        super(context);
        initView(context, null);
    }

    public interface OnMoveBestFeedListener {
        void onMoveBestFeed();
    }

    private void initView(Context context, AttributeSet attrs) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_feed_content_best, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(itemView);

        // best feed move
        itemView.findViewById(R.id.btn_best_feed).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Each debounced tap is handed straight to the host listener.
                listener.onMoveBestFeed();
            }
        });
    }

    public void setOnMoveBestFeedListener(OnMoveBestFeedListener listener) {
        this.listener = listener;
    }
}
