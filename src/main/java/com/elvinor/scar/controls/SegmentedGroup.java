/*
 * Styles a RadioGroup as a segmented control. After inflation, and whenever the tint changes, each
 * child gets a state-list background chosen by its place in the row or column, plus an equal share
 * of the space. The first and last children get end-cap drawables, the children between them get
 * middle drawables, and a lone child gets its own default pair. GradientDrawable backgrounds are
 * tinted with mTintColor.
 */
package com.elvinor.scar.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

import com.elvinor.scar.R;

public class SegmentedGroup extends RadioGroup {
    private int mCheckedTextColor = Color.BLACK;
    private Resources resources = this.getResources();
    private int mTintColor = resources.getColor(R.color.near_white_color);
    /**
     * 0.5 dip converted to pixels and truncated to int. It is used as the stroke width and as a
     * negative margin, so adjacent buttons overlap by that width.
     */
    private int oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.getDisplayMetrics());

    public SegmentedGroup(Context context) {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children exist only once inflation finishes, so styling waits until then.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    public void setTintColor(int tintColor) {
        mTintColor = tintColor;
        updateBackground();
    }

    public void setTintColor(int tintColor, int checkedTextColor) {
        mTintColor = tintColor;
        mCheckedTextColor = checkedTextColor;
        updateBackground();
    }

    /**
     * Each child's params are cast to RadioGroup.LayoutParams, so children must carry that type.
     * With no children, nothing changes.
     */
    public void updateBackground() {
        int count = super.getChildCount();
        if (count > 1) {
            LayoutParams l_normal;
            View v_first = getChildAt(0);
            LayoutParams l_first = (LayoutParams) v_first.getLayoutParams();
            l_normal = new LayoutParams(LayoutParams.MATCH_PARENT, 36, l_first.weight);

            if (this.getOrientation() == HORIZONTAL) {
                l_normal.setMargins(0, 0, -oneDP, 0);
            }
            else {
                l_normal.setMargins(0, 0, 0, -oneDP);
            }
        }

        if (count > 1) {
            if (this.getOrientation() == HORIZONTAL)
                updateBackground(getChildAt(0), R.drawable.radio_checked_button_line, R.drawable.radio_unchecked_left);
            else
                updateBackground(getChildAt(0), R.drawable.radio_checked_top, R.drawable.radio_unchecked_top);

            // Every child but the first, which keeps its start background, gets a middle
            // background here, the last one too.
            for (int i = 0; i < count; ++i) {
                if (i > 0) {
                    if (this.getOrientation() == HORIZONTAL)
                        updateBackground(getChildAt(i), R.drawable.radio_checked_button_line, R.drawable.radio_unchecked_middle);
                    else
                        updateBackground(getChildAt(i), R.drawable.radio_checked_middle, R.drawable.radio_unchecked_middle_vertical);
                }

                View v = getChildAt(i);
                LayoutParams l_lastcenter = (LayoutParams) v.getLayoutParams();
                Float weight = (1f/count);
                // MATCH_PARENT is -1, and -1 / count is 0 in integer division for any count above
                // one, so the width stays MATCH_PARENT. The weight is 1/count, for example about
                // 0.333 each for three buttons. Each child also gets a negative end margin of
                // oneDP, or a bottom margin when the group is vertical.
                LayoutParams l_center = new LayoutParams(LayoutParams.MATCH_PARENT - LayoutParams.MATCH_PARENT / count, l_lastcenter.height, Float.parseFloat(String.format("%s", weight)));
                if (this.getOrientation() == HORIZONTAL) {
                    l_center.setMargins(0, 0, -oneDP, 0);
                } else {
                    l_center.setMargins(0, 0, 0, -oneDP);
                }
                v.setLayoutParams(l_center);
            }

            // Replaces the middle background that the loop just gave the last child.
            if (this.getOrientation() == HORIZONTAL)
                updateBackground(getChildAt(count-1), R.drawable.radio_checked_button_line, R.drawable.radio_unchecked_right);
            else
                updateBackground(getChildAt(count-1), R.drawable.radio_checked_bottom, R.drawable.radio_unchecked_bottom);

        } else if (count == 1) {
            updateBackground(getChildAt(0), R.drawable.radio_checked_button_line_middle, R.drawable.radio_unchecked_default);

            View v_first = getChildAt(0);
            LayoutParams l_first = (LayoutParams) v_first.getLayoutParams();
            LayoutParams l_normal = new LayoutParams(LayoutParams.MATCH_PARENT, 36, l_first.weight);
            Float weight = (1f/count);
            // With one child, the width works out to -1 - (-1) = 0 and the weight to 1.0, so the
            // weight alone sizes it.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT - LayoutParams.MATCH_PARENT / count, l_first.height, Float.parseFloat(String.format("%s", weight)));
            v_first.setLayoutParams(params);
        }
    }

    private void updateBackground(View v, int checked, int unchecked) {
        ColorStateList drawableColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_pressed, android.R.attr.state_checked}
                },
                new int[]{
                        0,
                        mTintColor,
                        mCheckedTextColor
                }
        );

        // mutate() gives these drawables their own state, so tinting them does not alter other
        // users of the same resource.
        Drawable checkedBackground = resources.getDrawable(checked).mutate();
        Drawable uncheckedBackground = resources.getDrawable(unchecked).mutate();

        // The checked shape is filled with the tint, and the unchecked one is outlined with it at
        // oneDP width. The unchecked drawable is cast as well, so when the checked resource is a
        // GradientDrawable, the unchecked one must be one too.
        if (checkedBackground instanceof GradientDrawable) {
            ((GradientDrawable) checkedBackground).setColor(mTintColor);
            ((GradientDrawable) uncheckedBackground).setStroke(oneDP, mTintColor);
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        // A checked button matches only the second entry and an unchecked one only the first, so
        // the order of the two states does not matter here.
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedBackground);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedBackground);

        v.setBackground(stateListDrawable);

        v.forceLayout();
    }
}
