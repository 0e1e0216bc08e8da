/*
 * Shows up to five fork rows in a fixed layout, each with a title and a coarse remaining-time
 * label, and opens a detail screen for the tapped row. Construction binds the row widgets, hides
 * everything, and requests the main fork list while a loading indicator runs. The response handler
 * reverses the list, keeps its first five items in forks, fills the matching rows, and then shows
 * exactly that many rows with their separators; an empty list or an exception hides the whole
 * view. The forks list is the shared state: index i backs row i+1 for both display and click
 * handling.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.fork.ForkDetailActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.park.fork.ForkManager;
import norraren.app.futurepia.messenger.fork.model.ForkPageQuery;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model.message.MessageDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ForkListView extends ConstraintLayout {

    /**
     * Looked up inside the inflated layout and may be null; started before the request and stopped
     * when the response arrives or parsing fails.
     */
    private CustomInternalDialog loadingDialog;

    /**
     * Holds at most five items, in display order; the click listeners index it by row, so it must
     * be rebuilt whenever the rows are rebound.
     */
    private List<MessageDetail> forks = new ArrayList<>();
    /**
     * Row containers 1 to 5; setItemVisibility shows the first n of them and hides the rest.
     */
    private ConstraintLayout forkContent1 = null;
    private ConstraintLayout forkContent2 = null;
    private ConstraintLayout forkContent3 = null;
    private ConstraintLayout forkContent4 = null;
    private ConstraintLayout forkContent5 = null;
    /**
     * Title labels filled by bindForkItem; a row past the current count keeps its old text but is
     * hidden.
     */
    private TextView forkTitle1 = null;
    private TextView forkTitle2 = null;
    private TextView forkTitle3 = null;
    private TextView forkTitle4 = null;
    private TextView forkTitle5 = null;
    /**
     * Remaining-time labels; the text is computed once when bound and is not refreshed afterwards.
     */
    private TextView remainTime1 = null;
    private TextView remainTime2 = null;
    private TextView remainTime3 = null;
    private TextView remainTime4 = null;
    private TextView remainTime5 = null;
    private View bottomLine1 = null;
    private View bottomLine2 = null;
    private View bottomLine3 = null;
    private View bottomLine4 = null;
    /**
     * Five bottom spacers; only the one under the last visible row is shown.
     */
    private View bottomSpace1 = null;
    private View bottomSpace2 = null;
    private View bottomSpace3 = null;
    private View bottomSpace4 = null;
    private View bottomSpace5 = null;

    public ForkListView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated without a parent, so the root's XML layout params are dropped and set
        // explicitly below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_feed_fork, null);
        loadingDialog = itemView.findViewById(R.id.loading_layout);
        itemView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

        // Must run before setRowClickListeners and setItemVisibility, which use these fields
        // without null checks.
        bindViews(itemView);
        addView(itemView);

        setRowClickListeners();
        // Starts fully hidden; rows appear only once a non-empty list has arrived.
        setItemVisibility(0);
        getMainForkList();

    }

    private void bindViews(View itemView) {
        forkContent1 = itemView.findViewById(R.id.constraint_fork_content1);
        forkContent2 = itemView.findViewById(R.id.constraint_fork_content2);
        forkContent3 = itemView.findViewById(R.id.constraint_fork_content3);
        forkContent4 = itemView.findViewById(R.id.constraint_fork_content4);
        forkContent5 = itemView.findViewById(R.id.constraint_fork_content5);

        forkTitle1 = itemView.findViewById(R.id.tv_fork_title1);
        forkTitle2 = itemView.findViewById(R.id.tv_fork_title2);
        forkTitle3 = itemView.findViewById(R.id.tv_fork_title3);
        forkTitle4 = itemView.findViewById(R.id.tv_fork_title4);
        forkTitle5 = itemView.findViewById(R.id.tv_fork_title5);

        ImageView watchIcon1 = itemView.findViewById(R.id.iv_watch1);
        ImageView watchIcon2 = itemView.findViewById(R.id.iv_watch2);
        ImageView watchIcon3 = itemView.findViewById(R.id.iv_watch3);
        ImageView watchIcon4 = itemView.findViewById(R.id.iv_watch4);
        ImageView watchIcon5 = itemView.findViewById(R.id.iv_watch5);

        remainTime1 = itemView.findViewById(R.id.tv_remain_time1);
        remainTime2 = itemView.findViewById(R.id.tv_remain_time2);
        remainTime3 = itemView.findViewById(R.id.tv_remain_time3);
        remainTime4 = itemView.findViewById(R.id.tv_remain_time4);
        remainTime5 = itemView.findViewById(R.id.tv_remain_time5);

        ImageView forkDetail1 = itemView.findViewById(R.id.btn_fork_detail1);
        ImageView forkDetail2 = itemView.findViewById(R.id.btn_fork_detail2);
        ImageView forkDetail3 = itemView.findViewById(R.id.btn_fork_detail3);
        ImageView forkDetail4 = itemView.findViewById(R.id.btn_fork_detail4);
        ImageView forkDetail5 = itemView.findViewById(R.id.btn_fork_detail5);

        bottomLine1 = itemView.findViewById(R.id.v_bottom_line1);
        bottomLine2 = itemView.findViewById(R.id.v_bottom_line2);
        bottomLine3 = itemView.findViewById(R.id.v_bottom_line3);
        bottomLine4 = itemView.findViewById(R.id.v_bottom_line4);

        bottomSpace1 = itemView.findViewById(R.id.v_bottom_space1);
        bottomSpace2 = itemView.findViewById(R.id.v_bottom_space2);
        bottomSpace3 = itemView.findViewById(R.id.v_bottom_space3);
        bottomSpace4 = itemView.findViewById(R.id.v_bottom_space4);
        bottomSpace5 = itemView.findViewById(R.id.v_bottom_space5);
    }

    /**
     * Each row opens the fork at its own index, and the size check makes a tap on a row without
     * data do nothing, for example row 4 while only three forks are held.
     */
    private void setRowClickListeners() {
        forkContent1.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null) return;
                if (forks != null && forks.size() > 0) {
                    openForkDetail(forks.get(0));
                }
            }
        });
        forkContent2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null) return;
                if (forks != null && forks.size() > 1) {
                    openForkDetail(forks.get(1));
                }
            }
        });
        forkContent3.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null) return;
                if (forks != null && forks.size() > 2) {
                    openForkDetail(forks.get(2));
                }
            }
        });
        forkContent4.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null) return;
                if (forks != null && forks.size() > 3) {
                    openForkDetail(forks.get(3));
                }
            }
        });
        forkContent5.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (getContext() == null) return;
                if (forks != null && forks.size() > 4) {
                    openForkDetail(forks.get(4));
                }
            }
        });
    }

    /**
     * A null list returns early and leaves forks and the rows unchanged; an empty list clears
     * forks and binds nothing.
     */
    private void setForkData(List<MessageDetail> forkList) {
        if (getContext() == null) return;

        if (forkList == null) return;

        if (forks != null) {
            forks.clear();
        } else {
            forks = new ArrayList<>();
        }

        for (int i = 0; i < forkList.size(); i++) {
            // Copies indices 0 to 4 only: an 8-item list leaves 5 items in forks.
            if (i > 4) break;

            forks.add(forkList.get(i));
        }

        // Binds rows 1 to forks.size(); size 0 falls to default and binds nothing.
        switch (forks.size()) {
            case 1:
                bindForkItem(forks.get(0), forkTitle1, remainTime1);
                break;
            case 2:
                bindForkItem(forks.get(0), forkTitle1, remainTime1);
                bindForkItem(forks.get(1), forkTitle2, remainTime2);
                break;
            case 3:
                bindForkItem(forks.get(0), forkTitle1, remainTime1);
                bindForkItem(forks.get(1), forkTitle2, remainTime2);
                bindForkItem(forks.get(2), forkTitle3, remainTime3);
                break;
            case 4:
                bindForkItem(forks.get(0), forkTitle1, remainTime1);
                bindForkItem(forks.get(1), forkTitle2, remainTime2);
                bindForkItem(forks.get(2), forkTitle3, remainTime3);
                bindForkItem(forks.get(3), forkTitle4, remainTime4);
                break;
            case 5:
                bindForkItem(forks.get(0), forkTitle1, remainTime1);
                bindForkItem(forks.get(1), forkTitle2, remainTime2);
                bindForkItem(forks.get(2), forkTitle3, remainTime3);
                bindForkItem(forks.get(3), forkTitle4, remainTime4);
                bindForkItem(forks.get(4), forkTitle5, remainTime5);
                break;
            default:
                break;
        }
    }

    private void bindForkItem(MessageDetail fork, TextView title, TextView remainTime) {
        String title_val = null;
        String remainTime_val = null;

        // The expiry is treated as seconds; the long literal makes the product long before it is
        // handed on as epoch milliseconds.
        long endTime = (fork.getExpires()) * 1000L;

        // The row title comes from getIcon(); a null value or a missing label leaves the existing
        // text as it is.
        title_val = fork.getIcon();
        remainTime_val = formatRemainTime(getContext(), endTime);

        if (title_val != null && title != null) {
            title.setText(title_val);
        }

        if (remainTime_val != null && remainTime != null) {
            remainTime.setText(remainTime_val);
        }
    }

    /**
     * Uses truncating integer division through seconds, minutes, hours, 24-hour days and 30-day
     * months, returning at the first unit below its limit: 2 days 3 hours is 183600 s, 3060 min,
     * 51 h, and 51 / 24 gives "2" days.
     */
    private String formatRemainTime(Context context, long finishTime) {

        String remainTime = null;
        long sys_time = System.currentTimeMillis();

        long time = (finishTime - sys_time) / 1000;
        // An expired deadline still takes this branch with a negative count: 5.5 s past gives -5
        // seconds.
        if (time < 60) {
            remainTime = context.getString(R.string.fork_in_feed_list_remain_time_second, String.valueOf(time));
            return remainTime;
        }

        time /= 60;
        if (time < 60) {
            remainTime = context.getString(R.string.fork_in_feed_list_remain_time_minute, String.valueOf(time));
            return remainTime;
        }

        time /= 60;
        if (time < 24) {
            remainTime = context.getString(R.string.fork_in_feed_list_remain_time_hour, String.valueOf(time));
            return remainTime;
        }

        time /= 24;
        if (time < 30) {
            remainTime = context.getString(R.string.fork_in_feed_list_remain_time_day, String.valueOf(time));
            return remainTime;
        }

        // Days of 30 or more become whole 30-day months, so 75 days shows 2 months.
        time /= 30;
        if (time < 12) {
            remainTime = context.getString(R.string.fork_in_feed_list_remain_time_month, String.valueOf(time));
        } else {
            remainTime = context.getString(R.string.fork_in_feed_list_remain_time_month, String.valueOf(time));
        }

        return remainTime;
    }

    private void setItemVisibility(int rowCount) {
        if (getContext() == null) return;

        switch (rowCount) {
            case 1:
                this.setVisibility(View.VISIBLE);

                forkContent1.setVisibility(View.VISIBLE);
                forkContent2.setVisibility(View.GONE);
                forkContent3.setVisibility(View.GONE);
                forkContent4.setVisibility(View.GONE);
                forkContent5.setVisibility(View.GONE);

                bottomLine1.setVisibility(View.GONE);
                bottomLine2.setVisibility(View.GONE);
                bottomLine3.setVisibility(View.GONE);
                bottomLine4.setVisibility(View.GONE);

                bottomSpace1.setVisibility(View.VISIBLE);
                bottomSpace2.setVisibility(View.GONE);
                bottomSpace3.setVisibility(View.GONE);
                bottomSpace4.setVisibility(View.GONE);
                break;
            case 2:
                this.setVisibility(View.VISIBLE);

                forkContent1.setVisibility(View.VISIBLE);
                forkContent2.setVisibility(View.VISIBLE);
                forkContent3.setVisibility(View.GONE);
                forkContent4.setVisibility(View.GONE);
                forkContent5.setVisibility(View.GONE);

                bottomLine1.setVisibility(View.VISIBLE);
                bottomLine2.setVisibility(View.GONE);
                bottomLine3.setVisibility(View.GONE);
                bottomLine4.setVisibility(View.GONE);

                bottomSpace1.setVisibility(View.GONE);
                bottomSpace2.setVisibility(View.VISIBLE);
                bottomSpace3.setVisibility(View.GONE);
                bottomSpace4.setVisibility(View.GONE);
                break;
            case 3:
                this.setVisibility(View.VISIBLE);

                forkContent1.setVisibility(View.VISIBLE);
                forkContent2.setVisibility(View.VISIBLE);
                forkContent3.setVisibility(View.VISIBLE);
                forkContent4.setVisibility(View.GONE);
                forkContent5.setVisibility(View.GONE);

                bottomLine1.setVisibility(View.VISIBLE);
                bottomLine2.setVisibility(View.VISIBLE);
                bottomLine3.setVisibility(View.GONE);
                bottomLine4.setVisibility(View.GONE);

                bottomSpace1.setVisibility(View.GONE);
                bottomSpace2.setVisibility(View.GONE);
                bottomSpace3.setVisibility(View.VISIBLE);
                bottomSpace4.setVisibility(View.GONE);
                break;
            case 4:
                this.setVisibility(View.VISIBLE);

                forkContent1.setVisibility(View.VISIBLE);
                forkContent2.setVisibility(View.VISIBLE);
                forkContent3.setVisibility(View.VISIBLE);
                forkContent4.setVisibility(View.VISIBLE);
                forkContent5.setVisibility(View.GONE);

                bottomLine1.setVisibility(View.VISIBLE);
                bottomLine2.setVisibility(View.VISIBLE);
                bottomLine3.setVisibility(View.VISIBLE);
                bottomLine4.setVisibility(View.GONE);

                bottomSpace1.setVisibility(View.GONE);
                bottomSpace2.setVisibility(View.GONE);
                bottomSpace3.setVisibility(View.GONE);
                bottomSpace4.setVisibility(View.VISIBLE);
                break;
            case 5:
                this.setVisibility(View.VISIBLE);

                forkContent1.setVisibility(View.VISIBLE);
                forkContent2.setVisibility(View.VISIBLE);
                forkContent3.setVisibility(View.VISIBLE);
                forkContent4.setVisibility(View.VISIBLE);
                forkContent5.setVisibility(View.VISIBLE);

                bottomLine1.setVisibility(View.VISIBLE);
                bottomLine2.setVisibility(View.VISIBLE);
                bottomLine3.setVisibility(View.VISIBLE);
                bottomLine4.setVisibility(View.VISIBLE);

                bottomSpace1.setVisibility(View.GONE);
                bottomSpace2.setVisibility(View.GONE);
                bottomSpace3.setVisibility(View.GONE);
                bottomSpace4.setVisibility(View.GONE);
                bottomSpace5.setVisibility(View.VISIBLE);
                // Returns so the final statement cannot hide the spacer this case has just shown.
                return;
            default:
                // Lines and spacers are left untouched here because the whole view is gone.
                this.setVisibility(View.GONE);

                forkContent1.setVisibility(View.GONE);
                forkContent2.setVisibility(View.GONE);
                forkContent3.setVisibility(View.GONE);
                forkContent4.setVisibility(View.GONE);
                forkContent5.setVisibility(View.GONE);
                return;
        }

        // Reached only from cases 1 to 4, none of which shows the fifth spacer.
        bottomSpace5.setVisibility(View.GONE);
    }

    /**
     * A null fork is ignored; otherwise the detail screen is started with the fork's getKind()
     * value under the "fork_idx" extra.
     */
    private void openForkDetail(MessageDetail fork) {
        if (fork == null) return;
        LogUtils.logInfo("CustomFeedFork", "## goForkDetail forkIdx : " + fork.getKind());
        // open detail page
        if (fork != null) {
            Intent intent = new Intent(getContext(), ForkDetailActivity.class);
            intent.putExtra("fork_idx", fork.getKind());
            getContext().startActivity(intent);
        }
    }

    private ResponseListener createForkListHandler(final ForkManager forkMgr) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jResult) {
                // Returns before the loading indicator is stopped when no context is available.
                if (getContext() == null) return;
                if (loadingDialog != null)
                    loadingDialog.stopLoading();

                try {
                    CmdParam param = forkMgr.getRequest();
                    // If handleResponse rejects the response, the rows stay as they were, hidden
                    // after construction.
                    if (param.handleResponse(getContext(), jResult, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = param.getResult();

                        ArrayList<MessageDetail> forkList = AppUtils.castList(result.get("get_fork_list"), MessageDetail.class);
                        // The list is reversed before the cap: a server list A to G shows rows G,
                        // F, E, D and C.
                        if (forkList != null && forkList.size() > 0) {

                            // reverse fork list
                            Collections.reverse(forkList);

                            // set fork data
                            setForkData(forkList);

                            // Both branches give the smaller of the list size and 5 because
                            // setForkData caps forks at five, so 7 items give 5 rows and 3 give 3.
                            int rowCount = 0;
                            if (forkList.size() > 5)
                                rowCount = 5;
                            else
                                rowCount = forks.size();

                            setItemVisibility(rowCount);
                        } else {
                            setItemVisibility(0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "CustomFeedFork", e, "getForkListHandler");

                    if (loadingDialog != null)
                        loadingDialog.stopLoading();

                    // A failure while parsing leaves the whole list hidden.
                    setItemVisibility(0);
                }
            }
        };
    }

    /**
     * Fork Manager 를 호출하여 Fork 메인 데이터 리스트 펫치
     */
    public void getMainForkList() {
        // make param, send request
        UserManager pm = new UserManager();
        // Can be called again to refresh; each call starts the loading indicator, builds a fresh
        // query with the stored key and sends a new request.
        ForkPageQuery param = new ForkPageQuery();
        param.setKey(pm.getKey(getContext()));

        // start loading
        if (loadingDialog != null)
            loadingDialog.startLoading();

        // make data, send request
        ForkManager forkMgr = new ForkManager();
        // The same forkMgr is passed to the handler so it can read back this request's result.
        forkMgr.getMainForkList(param, createForkListHandler(forkMgr));
    }
}
