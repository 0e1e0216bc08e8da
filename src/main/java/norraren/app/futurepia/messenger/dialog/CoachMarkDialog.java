/*
 * Shows a non-cancelable, undimmed, full-width dialog that pages through a fixed set of coach-mark
 * images picked by a key string. The constructor fills two parallel lists of drawable ids from the
 * key, hands them to the pager adapter, sizes the page indicator to the number of main images, and
 * then wires the listeners. Swiping moves the indicator. One text view stores a true boolean
 * preference under the key and then dismisses; the other only dismisses. loadCoachMarks must run
 * before setupPager and setupIndicator, because both read the lists it fills.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.CoachMarkPagerAdapter;
import norraren.app.futurepia.messenger.util.Prefs;
import norraren.app.futurepia.messenger.view.IndicatorView;

public class CoachMarkDialog extends Dialog {
    /**
     * These four keys pick an image set in loadCoachMarks. They are also the preference names
     * written when the user taps the never-see-again text.
     */
    public static String mainKey = "coach_mark_main";
    public static String dailyFeedWriteKey = "coach_mark_daily_feed_write";
    public static String miningFeedWriteKey = "coach_mark_mining_feed_write";
    public static String miningMapKey = "coach_mark_mining_map";

    /**
     * Main page images. They stay null only when the constructor got a null key, and setupPager
     * then sets no adapter.
     */
    ArrayList<Integer> imageResIds = null;
    /**
     * Side images, kept index-aligned with imageResIds: each branch of loadCoachMarks adds the
     * same number of ids to both lists.
     */
    ArrayList<Integer> sideImageResIds = null;
    /**
     * The key exactly as passed in. Matching uses a trimmed copy, but the preference is written
     * under this untrimmed value.
     */
    String markKey = null;

    public CoachMarkDialog(Context context, String markKey) {
        super(context);

        this.markKey = markKey;

        // Back press and outside touches do not close it, so only the two text views in
        // setupListeners can dismiss it.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The layout must be in place before the setup methods below, since each of them looks its
        // views up with findViewById.
        setContentView(R.layout.dialog_coach_mark);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);


        // The order matters: the pager and the indicator both read the lists that loadCoachMarks
        // fills.
        loadCoachMarks(markKey);

        setupPager();

        setupIndicator();

        setupListeners();
    }

    /**
     * Starts the indicator on page 0. It sets a count only when there is at least one image, so
     * for a null or unregistered key the count is never set.
     */
    private void setupIndicator() {
        final IndicatorView indicatorView = (IndicatorView) findViewById(R.id.indicator_view_coach_mark);
        indicatorView.setIndicatorResource(R.drawable.ico_coachmark_list);
        indicatorView.setPosition(0);
        if (imageResIds != null && imageResIds.size() > 0) {
            indicatorView.setIndicatorCount(imageResIds.size());
        }
    }

    /**
     * A null key returns before the lists exist, so both stay null. Any other key allocates or
     * clears both lists first, so an unregistered key leaves two empty lists rather than nulls.
     * Example: " coach_mark_main " trims to mainKey and yields two main images and two side
     * entries.
     */
    private void loadCoachMarks(String key) {

        if (key == null) {
            return;
        }

        // clear data
        if (imageResIds == null) {
            imageResIds = new ArrayList<>();
        } else {
            imageResIds.clear();
        }

        if (sideImageResIds == null) {
            sideImageResIds = new ArrayList<>();
        } else {
            sideImageResIds.clear();
        }

        String checkStr = key.trim();

        if (mainKey.equals(checkStr)) {
            imageResIds.add(R.drawable.img_coachmark_01_mainfeed);
            imageResIds.add(R.drawable.img_coachmark_01_mainfeed_2);
            sideImageResIds.add(R.drawable.hp_mo_01_001);
            sideImageResIds.add(R.drawable.hp_mo_01_001);

        } else if (dailyFeedWriteKey.equals(checkStr)) {
            imageResIds.add(R.drawable.img_coachmark_02_write_1);
            imageResIds.add(R.drawable.img_coachmark_02_write_2);
            sideImageResIds.add(R.drawable.hp_mo_09_001);
            sideImageResIds.add(R.drawable.hp_mo_09_002);

        } else if (miningFeedWriteKey.equals(checkStr)) {
            // The mining-write guide is one of the two three-page sets, with one side image per
            // page.
            imageResIds.add(R.drawable.img_coachmark_03_miningwrite_1);
            imageResIds.add(R.drawable.img_coachmark_03_miningwrite_2);
            imageResIds.add(R.drawable.img_coachmark_03_miningwrite_3);

            sideImageResIds.add(R.drawable.hp_mo_10_001);
            sideImageResIds.add(R.drawable.hp_mo_10_002);
            sideImageResIds.add(R.drawable.hp_mo_10_003);

        } else if (miningMapKey.equals(checkStr)) {
            imageResIds.add(R.drawable.img_coachmark_04_miningfeed_1);
            imageResIds.add(R.drawable.img_coachmark_04_miningfeed_2);
            imageResIds.add(R.drawable.img_coachmark_04_miningfeed_3);

            sideImageResIds.add(R.drawable.mn_mo_01_001);
            sideImageResIds.add(R.drawable.mn_mo_01_001);
            sideImageResIds.add(R.drawable.mn_mo_01_001);

        } else {
            // 등록되지 않은 코치마크키
            return;
        }
    }

    /**
     * Registers the page-change callback and the two text-view click handlers. These are the only
     * ways the dialog reacts to the user.
     */
    private void setupListeners() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_coach_mark);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int value) {}

            @Override
            public void onPageSelected(int position) {
                // The indicator is looked up again on each page change, not cached, and then moved
                // to the selected page index.
                final IndicatorView indicatorView = (IndicatorView) findViewById(R.id.indicator_view_coach_mark);
                indicatorView.setPosition(position);
            }

        });

        TextView tvNeverSeeAgain = (TextView) findViewById(R.id.tv_coach_mark_never_see_again);
        // Writes true under markKey and then dismisses. The dialog itself never reads this
        // preference, so whether the guide shows again is decided by whoever creates it.
        tvNeverSeeAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 1회 보기 셋팅
                Prefs.putBooleanPref(CoachMarkDialog.this.getContext(), markKey, true);
                dismiss();
            }
        });

        TextView tvClose = (TextView) findViewById(R.id.tv_coach_mark_close);
        tvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Skips the adapter only for null lists, which comes from a null key. An unregistered key
     * still gets an adapter with two empty lists.
     */
    private void setupPager() {
        if (imageResIds == null || sideImageResIds == null) {
            return;
        }

        CoachMarkPagerAdapter adapter = new CoachMarkPagerAdapter(getContext());
        adapter.setImages(imageResIds, sideImageResIds);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_coach_mark);
        viewPager.setAdapter(adapter);
    }

    /**
     * show and dismiss just pass through to Dialog, with no check on the hosting activity's state.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
