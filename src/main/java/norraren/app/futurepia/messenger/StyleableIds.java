package norraren.app.futurepia.messenger;

/**
 * Attribute arrays the custom views pass to obtainStyledAttributes. Each array lists its ids in
 * ascending order, as obtainStyledAttributes requires, and the index of an id is the index the
 * view reads it at.
 */
public final class StyleableIds {

    /**
     * FPEditText and its variants: 0 hint, 1 keypad code, 2 max length, 3 max lines, 4 initial
     * text.
     */
    public static final int[] sevenAttrs = {
            R.attr.fpHint,
            R.attr.fpInputType,
            R.attr.fpMaxLength,
            R.attr.fpMaxLines,
            R.attr.fpText
    };

    /** CustomFlowLayout: 0 gravity of the lines, 1 ellipsized second line. */
    public static final int[] pairAttrs = {
            android.R.attr.gravity,
            R.attr.flowEllipsized
    };

    /** CustomFlowLayout.FlowLayoutParams: 0 gravity of the child. */
    public static final int[] singleAttr = {
            android.R.attr.layout_gravity
    };

    private StyleableIds() {
    }
}
