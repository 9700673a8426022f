// Stand-in for ccflying MultiLineRadioGroup: single-choice chips built in code, wrapping onto several rows; only a
// user tap reports to the listener.
package org.ccflying;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

public class MultiLineRadioGroup extends ViewGroup {
    private static final int CHECKED_COLOR = 0xfff65f6c;
    private static final int UNCHECKED_TEXT_COLOR = 0xff666666;
    private static final int UNCHECKED_STROKE_COLOR = 0xffcccccc;
    private final int spacing;
    private OnCheckedChangedListener onCheckedChangedListener;

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    /**
     * Only the View base sees attrs here, so no attributes of the group's own are read from XML,
     * unlike the library, which reads its own styled attributes for its items.
     */
    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    /** Adds a chip at the given index; the chips are the group's items. */
    public void insert(int position, String text) {
        CheckedTextView chip = new CheckedTextView(getContext());
        chip.setText(text);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setPadding(dp(12), dp(5), dp(12), dp(5));
        chip.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{0xffffffff, UNCHECKED_TEXT_COLOR}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, chipBackground(true));
        background.addState(new int[]{}, chipBackground(false));
        chip.setBackground(background);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView tapped = (CheckedTextView) v;
                int index = indexOfChild(tapped);
                boolean checked = !tapped.isChecked();
                if (checked) {
                    setItemChecked(index);
                } else {
                    tapped.setChecked(false);
                }
                if (onCheckedChangedListener != null) {
                    onCheckedChangedListener.onItemChecked(MultiLineRadioGroup.this, index, checked);
                }
            }
        });
        addView(chip, position);
    }

    public void remove(int position) {
        removeViewAt(position);
    }

    /** Checks the item and unchecks all others, without telling the listener. */
    public void setItemChecked(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CheckedTextView) getChildAt(i)).setChecked(i == position);
        }
    }

    private GradientDrawable chipBackground(boolean checked) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(14));
        if (checked) {
            drawable.setColor(CHECKED_COLOR);
        } else {
            drawable.setColor(0xffffffff);
            drawable.setStroke(dp(1), UNCHECKED_STROKE_COLOR);
        }
        return drawable;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            if (rowWidth > 0 && widthMode != MeasureSpec.UNSPECIFIED && rowWidth + spacing + childWidth > available) {
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            widest = Math.max(widest, rowWidth);
        }
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
            x += childWidth + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public interface OnCheckedChangedListener {
        void onItemChecked(MultiLineRadioGroup group, int position, boolean checked);
    }
}
