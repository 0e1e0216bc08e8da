/*
 * Shows a live hh : mm : ss countdown to a deadline supplied by the server, and hides itself when
 * there is no deadline or it has passed. Construction inflates the layout and sends the deadline
 * request at once, so each new instance asks the server once. The response handler either starts
 * the countdown through setDeadLine or hides the view through finishCountdown, and any parse or
 * cast failure also hides it. The single CountDownTimer and the absolute deadline it was built
 * from are shared with the attach and detach callbacks, which cancel ticking while detached and
 * rebuild the timer from the stored deadline on reattach.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomInvite;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BestFeedDeadlineView extends LinearLayout {

    /**
     * Found in the inflated layout; setDeadLine and setRemainTimer return early if it is null, so
     * a layout without tv_deadline shows nothing.
     */
    private TextView deadlineText;

    //카운트다운타이머 불러옴
    CountDownTimer countDownTimer;

    // Absolute deadline (epoch ms) of the last countdown, used to resume it on reattach.
    private long deadlineMillis;

    public BestFeedDeadlineView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with a null parent drops any root layout params from XML, which is why
        // explicit MATCH_PARENT params are set on the next line.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_betting_deadline, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(itemView);

        deadlineText = itemView.findViewById(R.id.tv_deadline);
        setListener(itemView);
        // The request is sent from the constructor, so callers never need to start it themselves.
        getBestFeedDeadLine();
    }

    /**
     * The parsed result is read back from the manager's last request, so this must be given the
     * same FeedManager instance that sent the request.
     */
    private ResponseListener createDeadlineHandler(final FeedManager feedMgr) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jResult) {
                try {
                    CmdParam param = feedMgr.getLastRequest();
                    // Only a response that handleResponse accepts changes the view; otherwise the
                    // view keeps whatever state it had.
                    if (param.handleResponse(getContext(), jResult, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap result = param.getResult();
                        // If "deadline" is missing, distanceYn is null and unboxing it in the test
                        // below throws, which lands in the catch and hides the view.
                        Boolean distanceYn = (Boolean) result.get("deadline"); // get yn status
                        String timeStamp = (String) result.get("end_timestamp");   // get end time stamp
                        if (distanceYn == true) {
                            if (timeStamp == null || timeStamp.isEmpty()) {
                                // hide deadline
                                finishCountdown();
                                return;
                            }
                            // end_timestamp is taken as seconds, possibly with a fraction: "12.6"
                            // rounds to 13 and becomes 13000 ms below; a non-numeric string throws
                            // and is handled by the catch.
                            timeStamp = String.valueOf(Math.round(Double.parseDouble(timeStamp)));
                            // calculate countdown (ms)
                            long countdownTime = Long.parseLong(timeStamp) * 1000;

                            // set deadline
                            setDeadLine(countdownTime);
//최신피드 베토의 남은시간
                        } else {    // hide deadline
                            finishCountdown();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in parsing or casting is logged and ends with the deadline
                    // hidden.
                    LogUtils.logConnectError(getContext(), "CustomFeedBettingDeadline", e, "bestFeedDeadlineHandler");
                    // hide deadline
                    finishCountdown();
                }
            }
        };
    }

    /**
     * With a timer, its onFinish sets the view GONE; before any timer exists the view is set GONE
     * directly, so both paths end hidden.
     */
    private void finishCountdown() {
        if (countDownTimer != null)
            countDownTimer.onFinish();
        else
            setVisibility(View.GONE);
    }

    /**
     * countdownTime is an absolute epoch time in milliseconds, not a duration.
     */
    private void setDeadLine(long countdownTime) {
        if (deadlineText == null)
            return;

        // show deadline
        setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(countdownTime);
        // The Calendar round trip returns the same millis, so this is deadline minus now: a
        // deadline 90,000 ms ahead gives a 90-second timer.
        long diffTime = calendar.getTimeInMillis() - System.currentTimeMillis();

        // set countdown timer
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Kept before the timer starts so onAttachedToWindow can rebuild the countdown from the
        // absolute deadline.
        deadlineMillis = countdownTime;
        // Ticks every 1000 ms; if diffTime is zero or negative, CountDownTimer calls onFinish as
        // soon as it starts, so a past deadline hides the view at once.
        countDownTimer = new CountDownTimer(diffTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setRemainTimer(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // hide deadline
                setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarting from the stored absolute deadline, not from the old remaining time, counts
        // the time spent detached; a view that is already hidden is left alone.
        super.onAttachedToWindow();
        // A deadline that passed while detached finishes at once and hides the view.
        if (countDownTimer != null && getVisibility() == View.VISIBLE)
            setDeadLine(deadlineMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops ticks from updating a detached view; the timer reference stays
        // non-null, which is what onAttachedToWindow checks to resume.
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    private void setListener(View view) {
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A tap on the deadline only writes a debug log.
                LogUtils.logDebug("CustomFeedBettingDeadline", "## CustomFeedBettingDeadline Click()");
            }
        });
    }

    //    베토피드의 시간 세팅 함수  남은시간 몇시간 몇분 몇초
    private void setRemainTimer(long finishTimer) {
        if (deadlineText == null)
            return;

        StringBuilder str = new StringBuilder();
        str.setLength(0);

        // Hours are not wrapped at 24 and each part is zero-padded to two digits: 3,725,000 ms
        // gives hour 1, minute 62 % 60 = 2, second 3725 % 60 = 5, shown as "01 : 02 : 05", and 26
        // hours shows "26".
        long hour = (finishTimer / (1000 * 60 * 60));
        long minute = (finishTimer / (1000 * 60)) % 60;
        long second = (finishTimer / 1000) % 60;

        if (hour < 10)
            str.append("0");

        str.append((int) hour);
        str.append(" : ");

        if (minute < 10)
            str.append("0");

        str.append((int) minute);
        str.append(" : ");

        if (second < 10)
            str.append("0");

        str.append((int) second);
        deadlineText.setText(str.toString());
    }

    /**
     * Feed Manager 를 호출하여 BestFeed 생성 여부 체크, 마감시간 및 상태 호출
     */
    public void getBestFeedDeadLine() {
        // Without a context nothing is sent and the view keeps its current state.
        if (getContext() == null)
            return;

        UserManager pm = new UserManager();
        ChatRoomInvite param = new ChatRoomInvite();
        // The request sends the session key.
        param.setMessage(pm.getKey(getContext()));

        // make data, send request
        FeedManager feedMgr = new FeedManager();
        // The handler is built around this same feedMgr so it can read back the request that was
        // sent.
        feedMgr.bestFeedDeadline(param, createDeadlineHandler(feedMgr));
    }
}
