/*
 * Lays out its children left to right and wraps them onto a new row when the next one would
 * overflow the usable width. Row alignment comes from the layout gravity, and vertical alignment
 * inside a row comes from each child's FlowLayoutParams. onMeasure adds up row widths and heights
 * to size the layout. onLayout then rebuilds the shared lines, lineHeights and lineOffsets lists
 * from the children's measured sizes and places each child from them, so measurement must have run
 * first. When the ellipsized attribute is set, the second row keeps a fixed gap at its end and
 * placement stops once that row overflows; addHashtags fills the layout with tappable tag chips
 * that open the search screen.
 */
package norraren.app.futurepia.messenger.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.StyleableIds;
import norraren.app.futurepia.messenger.activity.search.SearchActivity;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.util.AppUtils;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CustomFlowLayout extends ViewGroup {

    /**
     * Read from the second styled attribute. When true, onLayout places at most two rows and keeps
     * ellipsisWidth free on the second.
     */
    private boolean ellipsized = false;
    /**
     * Width of the gap kept free at the end of the second row: 100.7dp, converted to pixels once
     * in the constructor.
     */
    private final int ellipsisWidth;

    /**
     * Combined horizontal and vertical gravity for the whole block of rows. It defaults to
     * start/top, and setGravity fills in whichever half a new value lacks.
     */
    private int gravity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
            ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
    // 위 코드는 버젼이 14(ice cream sandwich) 이상일때 왼쪽 정렬하라는 소리
    private final List<List<View>> lines = new ArrayList<>();
    /**
     * Works with lines above and lineOffsets below as parallel lists: entry i holds the children,
     * the tallest margin-inclusive height and the left x position of row i. All three are cleared
     * and rebuilt at the start of every onLayout.
     */
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineOffsets = new ArrayList<>();

    /**
     * Called at the end of every onLayout pass, after all children are placed, if one is set.
     */
    private OnLayoutFinishedListener layoutListener;

    /**********************
     * DATA BINDING SECTION
     **********************/

    public void addHashtags(ArrayList<String> hashtags) {
        // A null list adds nothing. Otherwise one chip per string is appended after any existing
        // children, so call clearChildren first to replace the tags.
        if (hashtags == null) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String hashTagName : hashtags) {
            // Inflated without a parent, so the XML root's layout attributes are not applied. The
            // FlowLayoutParams set below supply the wrap-content size and the 6dp right and bottom
            // spacing between chips.
            ConstraintLayout hashtagLayout = (ConstraintLayout) layoutInflater.inflate(R.layout.view_feed_hashtag, null);
            final TextView hashTagView = hashtagLayout.findViewById(R.id.tv_hashTag);
            FlowLayoutParams layoutParams = new CustomFlowLayout.FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = AppUtils.dpToPx(getContext(), 6.0f);
            layoutParams.bottomMargin = AppUtils.dpToPx(getContext(), 6.0f);
            hashTagView.setText(hashTagName);
            hashtagLayout.setLayoutParams(layoutParams);
            hashtagLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The tag is read back from the TextView at click time, and the search screen
                    // is always opened with its finish flag set.
                    String hashTagName = hashTagView.getText().toString();
                    openSearch(hashTagName,true);
                }
            });
            try {
                addView(hashtagLayout);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Starts SearchActivity from this view's context. One leading '#' is stripped, so "#travel" is
     * sent as "travel". A null keyword sends no keyword extra, while the finish flag is always
     * sent.
     */
    private void openSearch(String keyword, boolean finishFlag) {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        if (keyword != null) {
            if (keyword.startsWith("#")) {
                keyword = keyword.substring(1);
            }
            intent.putExtra("keyword", keyword);
        }
        intent.putExtra("finish_flag", finishFlag);
        getContext().startActivity(intent);
    }

    public void clearChildren() {
        removeAllViews();
    }
    /**********************
     * DATA BINDING SECTION END
     **********************/


    public CustomFlowLayout(Context context, AttributeSet attrs) {
        // Delegates with a zero default style.
        this(context, attrs, 0);
    }

    public CustomFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // To initialise layout
        final List<View> lineViews = new LinkedList<>();// 선형 리스트 만드는 것
        final List<Integer> sizes = new LinkedList<>();


        // Process attribute set
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                StyleableIds.pairAttrs, defStyle, 0);
        // Index 0 of pairAttrs is the gravity and index 1 the ellipsized flag. Only a positive
        // gravity is applied, so an absent attribute keeps the default start/top. The array is
        // recycled even if reading throws.
        try {
            final int gravityValue = attributes.getInt(0, -1);
            ellipsized = attributes.getBoolean(1,false);
            if (gravityValue > 0) {
                setGravity(gravityValue);
            }
        } finally {
            attributes.recycle();
        }


        ellipsisWidth = AppUtils.dpToPx(getContext(), 100.7f);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params types makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams) when a child is added. This is what lets onMeasure
        // and onLayout cast every child's params to FlowLayoutParams.
        return super.checkLayoutParams(p) && p instanceof FlowLayoutParams;

    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        // Used for children added without params: they fill both dimensions.
        return new FlowLayoutParams(FlowLayoutParams.MATCH_PARENT,
                FlowLayoutParams.MATCH_PARENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);

    }

    @Override
    protected FlowLayoutParams generateLayoutParams(LayoutParams p) {
        // Only the source's width and height carry over; margins start at zero and the per-child
        // gravity stays -1.
        return new FlowLayoutParams(p);

    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Clear out the instance state
        this.lines.clear();
        this.lineHeights.clear();
        this.lineOffsets.clear();
        // Width available to rows, excluding horizontal padding. The full view height is used only
        // for bottom or centre placement.
        final int usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();//이 레이아웃의 폭을 고려한다
        final int usableHeight = getHeight();
        int height = getPaddingTop();

        List<View> lineViews = new ArrayList<View>();

        float lineFactor;//라인의 남는 폭 중 앞쪽에 둘 비율
        // Only the low horizontal bits are compared, so START counts as left and END as right
        // whatever the layout direction. Example: with 300px usable and a row 200px wide, centring
        // gives an offset of (300 - 200) * 0.5 = 50px plus the left padding.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                lineFactor = 1.0f;
                break;
            case Gravity.CENTER_HORIZONTAL:
                lineFactor = 0.5f;
                break;
            default:
                // Left aligned
                lineFactor = 0.0f;
                break;
        }

        // marginLeft is the running width of the current row and maxHeight its tallest child, both
        // including margins.
        int marginLeft = 0;
        int maxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);//i번 차일드를 뷰 뽑아오고,
            if (child.getVisibility() == GONE) {
                continue;//해당 차일드가 보이지 않는 상태면 바로 아래 실행할 다음 차일드 순번으로 넘어간다.
            }//위 단계로  의미없는 데이터를 제거한다.

            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // Despite the names, these are margin-inclusive pixel sizes, not MeasureSpecs, taken
            // from the last measure pass.
            int childWidthSpec = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeightSpec = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;


            // 두 번째 줄에서는 말줄임 폭을 남겨둔다
            int maxLineWidth = this.ellipsized && this.lines.size() == 1 ? (usableWidth - ellipsisWidth) : usableWidth ;

            // A child that does not fit closes the current row first. If the first child is
            // already wider than the row, an empty row of height 0 is recorded before it.
            if (marginLeft + childWidthSpec > maxLineWidth) {
                // 두 번째 줄이 넘치면 더 이상 배치하지 않는다
                if (this.ellipsized && this.lines.size() == 1
                        && marginLeft + childWidthSpec > usableWidth - ellipsisWidth) {
                    setEllipsed(true);
                    break;
                }
                // 현재 라인을 마감하고 새 라인을 시작한다.
                lineHeights.add(maxHeight);
                lines.add(lineViews);
                // The offset is computed from the closing row's width before marginLeft is reset
                // below.
                lineOffsets.add((int) ((usableWidth - marginLeft) * lineFactor) + getPaddingLeft());
                height += maxHeight;

                lineViews = new ArrayList<View>();
                marginLeft = 0;
                maxHeight = 0;
            }
            marginLeft += childWidthSpec;
            //marginLeft : 처음 0이다가 child1개의 이미 측정된 width를 구하여 더해준다.
            maxHeight = Math.max(maxHeight, childHeightSpec);//길이에서 먼저 hight maxhight구하고
            lineViews.add(child);
        }

        // The last row is always recorded, even when no child was placed, so lines has at least
        // one entry.
        this.lineHeights.add(maxHeight);
        lines.add(lineViews);

        lineOffsets.add((int) ((usableWidth - marginLeft) * lineFactor) + getPaddingLeft());


        height += maxHeight;

        // height now holds the top padding plus all row heights; this switch turns it into a
        // vertical shift added to every child. Example: a 200px-tall view with 150px of content
        // gets a shift of 50 for BOTTOM, 25 for CENTER_VERTICAL and 0 otherwise.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                height = usableHeight - height;
                break;
            case Gravity.CENTER_VERTICAL:
                height = (usableHeight - height) / 2;
                break;
            default:
                // Top aligned
                height = 0;
                break;

        }

        final int linesize = lines.size();
        int l, t, r, b;
        // Rows are stacked from the top padding, and each row advances t by its recorded height.
        t = getPaddingTop();
        for (int i = 0; i < linesize; i++) {
            final int lineHeight = lineHeights.get(i);
            final List<View> children = lines.get(i);
            l = lineOffsets.get(i);
            final int childCount2 = children.size();
            for (int j = 0; j < childCount2; j++) {
                View child = children.get(j);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Children that fill the row height are measured again here, with an exact height
                // equal to the row height minus their vertical margins. Their width comes from
                // marginLeft, which at this point still holds the width of the last row built
                // above.
                if (lp.height == FlowLayoutParams.MATCH_PARENT) {

                    // Height of the child to the height of the line,
                    // taking into account the margins
                    int childWidth = lp.width;
                    int childWidthMode = MeasureSpec.EXACTLY;

                    if (lp.width == FlowLayoutParams.MATCH_PARENT) {
                        childWidth = marginLeft;
                    } else if (lp.width < 0) {
                        childWidth = marginLeft;
                        childWidthMode = MeasureSpec.AT_MOST;
                    }

                    final int childWidthSpec = MeasureSpec
                            .makeMeasureSpec(childWidth, childWidthMode);
                    final int childHeightSpec = MeasureSpec
                            .makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin,
                                    MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                }
                r = l + child.getMeasuredWidth();
                b = t + child.getMeasuredHeight();
                int spacing = 0;

                //child의 gravity에 따라 라인 안에서의 세로 위치를 정한다.
                if (Gravity.isVertical(lp.gravity)) {

                    // This applies only when lp.gravity has vertical bits; the default -1 fails
                    // Gravity.isVertical and keeps spacing at 0. The switch matches exact values,
                    // so a combined value such as CENTER_VERTICAL|LEFT also leaves spacing at 0.
                    // Example: a 40px row with a 30px child and no margins gets 5 for centre and
                    // 10 for bottom.
                    switch (lp.gravity) {
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            spacing = (lineHeight - child.getMeasuredHeight() - lp.topMargin
                                    - lp.bottomMargin) / 2;
                            break;
                        case Gravity.TOP:
                            spacing = 0;
                            break;
                        case Gravity.BOTTOM:
                            spacing = lineHeight - child.getMeasuredHeight() - lp.topMargin
                                    - lp.bottomMargin;
                            break;
                    }

                }


                // The left margin is added to both edges, so the width stays the measured width.
                // The top gets the margin, the in-row spacing and the block's vertical shift.
                child.layout(lp.leftMargin + l, t + lp.topMargin + spacing + height, r
                        + lp.leftMargin, b + lp.topMargin + spacing + height);
                // Advances x by the child's full margin-inclusive width, matching the width
                // counted when the row was built.
                l += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            }
            t += lineHeight;
        }

        if (layoutListener != null) {
            layoutListener.onLayoutFinished();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a provisional size, which setMeasuredDimension replaces at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // totalWidth is the row width limit without padding, while the height limit keeps the full
        // spec size.
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int requiredHeight = getPaddingTop() + getPaddingBottom();
        final int childCount = getChildCount();
        // Measurement information for the current row of views
        int rowMaxHeight = 0;
        int rowWidth = 0;
        int requiredWidth = 0;

        for (int i = 0; i < childCount; i++) {
            // Measure each child
            final View child = getChildAt(i);
            final boolean isLastView = i == childCount - 1;
            if (child.getVisibility() == GONE) {
                // A GONE last child must still close the row in progress, because the close at the
                // end of the loop body is skipped for it.
                if (isLastView) {       // Just add the current row to the total size
                    requiredWidth = Math.max(requiredWidth, rowWidth);
                    requiredHeight += rowMaxHeight;
                }
                continue;
            }

            final int previousRowWidth = rowWidth;
            // This measurement is overwritten by the explicit child.measure call below, which
            // sizes from lp alone. MATCH_PARENT takes the full row width minus margins,
            // WRAP_CONTENT gets the row width as an upper bound, and a fixed size is exact.
            measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, requiredHeight);

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            int childWidth = lp.width;
            int childHeightMode = MeasureSpec.AT_MOST;
            int childWidthMode;
            if (childWidth == FlowLayoutParams.MATCH_PARENT) {
                childWidth = totalWidth - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (childWidth < 0) {
                childWidthMode = MeasureSpec.AT_MOST;
                childWidth = totalWidth;
            } else {
                childWidthMode = MeasureSpec.EXACTLY;
            }

            // A fixed height is exact. Wrap or match under an unspecified parent height measures
            // unbounded; otherwise the spec height is the upper bound.
            int childHeight = lp.height;
            if (childHeight >= 0) {
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightMode = MeasureSpec.UNSPECIFIED;
                childHeight = 0;
            } else {
                childHeight = totalHeight;
            }

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));

            final int childMeasuredWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Example: with a 300px limit and children 120, 120 and 100px wide with margins, the
            // third gives 340 > 300. The 240px row is closed and a new row starts at 100. A child
            // wider than the limit on an empty row closes an empty row of height 0.
            rowWidth = previousRowWidth + childMeasuredWidth;
            if (rowWidth > totalWidth) {
                // Wrapping line: close the previous row and start a new one
                requiredWidth = Math.max(requiredWidth, previousRowWidth);
                requiredHeight += rowMaxHeight;
                rowMaxHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                rowWidth = childMeasuredWidth;
            } else {
                // Continue the current row
                rowMaxHeight = Math.max(rowMaxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // The final row is added only when the last child is reached.
            if (isLastView) {
                requiredWidth = Math.max(requiredWidth, rowWidth);
                requiredHeight += rowMaxHeight;
            }
        }

        // 너비에 대한 추가 패딩 적용
        requiredWidth += getPaddingLeft() + getPaddingRight();

        // Determine our own width
        if (widthMode != MeasureSpec.EXACTLY) {
            // Width depends on child width
            totalWidth = requiredWidth;
        }

        // 자신의 높이를 확인
        if (heightMode != MeasureSpec.EXACTLY) {
            // Height depends on the child heights
            totalHeight = requiredHeight;
        }

        // An exact width spec keeps its size; otherwise the widest row plus padding is used.
        // Height takes the spec size only when exact; otherwise it is the summed row heights plus
        // vertical padding.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : totalWidth, totalHeight);
    }

    public void setEllipsed(boolean ellipsed) {
    }

    /**
     * A value equal to the current gravity does nothing. Otherwise a missing horizontal part
     * becomes START, a missing vertical part becomes TOP, and a new layout pass is requested.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravityValue) {
        // Only pass valid gravity values
        if (gravity != gravityValue) {
            if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & gravityValue) == 0) {
                gravityValue |= supportsStartGravity() ? Gravity.START : Gravity.LEFT;
            }

            if ((gravityValue & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravityValue |= Gravity.TOP;
            }

            gravity = gravityValue;

            requestLayout();
        }
    }

    /**
     * True on API 14 and above, where Gravity.START exists.
     */
    private static boolean supportsStartGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Margin params plus a per-child gravity, used only for vertical placement within a row; -1
     * means none.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {
        public int gravity = -1;

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Reads index 0 of singleAttr as the child's gravity, defaulting to -1, and recycles
            // the array even if reading fails.
            final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.singleAttr);
            try {
                gravity = attributes.getInt(0, -1);
            } finally {
                attributes.recycle();
            }
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Callback run at the end of each onLayout.
     */
    public interface OnLayoutFinishedListener {
        void onLayoutFinished();
    }
}
