/*
 * Lays out tags in left-to-right lines and keeps at most one of them checked. appendTag wraps each
 * text in a TagView whose click listener walks all children, so every child must be a TagView for
 * the cast in getTagAt to hold. onMeasure and onLayout apply the same wrap rule to the measured
 * widths, so the lines that are measured are the lines that are laid out. setHorizontalSpacing
 * changes both through requestLayout.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.sydelix.lcm.customerserviceprovider.utils.Res;

/**
 * A row of tags that wraps onto further lines; the horizontal spacing also separates the lines.
 * A click checks the clicked tag, unchecks the others and reports its text.
 */
public class TagGroup extends ViewGroup {
    private int horizontalSpacing;
    /**
     * Null until set; without it, clicks still check tags but report nothing.
     */
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void appendTag(CharSequence tag) {
        TagView tagView = new TagView(getContext(), tag);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getChildCount(); i++) {
                    // Checked and selected are both set, true only for the clicked view, so one
                    // click clears the tag that was checked before.
                    getTagAt(i).setChecked(getChildAt(i) == v);
                    getChildAt(i).setSelected(getChildAt(i) == v);
                }
                if (onTagClickListener != null)
                    onTagClickListener.onTagClick(((TagView) v).getText().toString());
            }
        });
        addView(tagView);
    }

    public TagView getTagAt(int index) {
        return (TagView) getChildAt(index);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The right edge a tag may reach; for example, a spec size of 300 and a right padding of
        // 10 give 290.
        int maxRight = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag at the start of a line never wraps, so a tag wider than the room gets a line
            // to itself instead of leaving an empty line. For example, with a left padding of 10,
            // spacing of 8 and 120-wide tags, the second tag ends at 258 and fits under 290, while
            // the third would end at 386 and so moves down by the line height plus 8.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + horizontalSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            // Taken before the spacing is added, so the widest line counts no trailing gap.
            width = Math.max(width, x);
            x += horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Must match the test in onMeasure, or tags would land outside the measured height.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + horizontalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + horizontalSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    /**
     * One tag: its text shows checked (selected) and unchecked in the colours of custom_tabs_color.
     */
    public static class TagView extends CheckedTextView {
        public TagView(Context context, CharSequence text) {
            super(context);
            setText(text);
            setGravity(Gravity.CENTER);
            // 8 dp on every side, for example 16 px at density 2.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setTextColor(getResources().getColorStateList(Res.getDrawable(context, "custom_tabs_color")));
        }
    }

    public static interface OnTagClickListener {
        void onTagClick(String tag);
    }
}
