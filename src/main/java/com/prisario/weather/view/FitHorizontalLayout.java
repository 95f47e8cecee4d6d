/*
 * Places exactly two children side by side, each centred vertically, and shrinks the left child
 * when both do not fit the available width. The two-child check is made once in onFinishInflate.
 * With any other child count at that moment, measuring falls back to the default and layout places
 * nothing.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FitHorizontalLayout extends ViewGroup {
    private boolean hasTwoChildren;

    public FitHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children added or removed after inflation do not change this flag.
        hasTwoChildren = getChildCount() == 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!hasTwoChildren) {
            return;
        }
        View leftChild = getChildAt(0);
        View rightChild = getChildAt(1);

        int height = b - t;
        int targetLeftH = leftChild.getMeasuredHeight();
        int targetRightH = rightChild.getMeasuredHeight();

        // Each child's top is (height - childHeight) / 2: a height of 100 and a child of 60 give
        // 20 to 80. The right child starts at the left child's measured width.
        leftChild.layout(0, (height - targetLeftH) / 2, leftChild.getMeasuredWidth(), (height + targetLeftH) / 2);
        rightChild.layout(leftChild.getMeasuredWidth(), (height - targetRightH) / 2, leftChild.getMeasuredWidth() + rightChild.getMeasuredWidth(), (height + targetRightH) / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!hasTwoChildren) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h;
        View leftChild = getChildAt(0);
        View rightChild = getChildAt(1);
        // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size.
        leftChild.measure(0, 0);
        rightChild.measure(0, 0);
        int leftW = leftChild.getMeasuredWidth();
        int rightW = rightChild.getMeasuredWidth();

        // An exact height is taken as given; otherwise the taller child's height is used.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            h = Math.max(leftChild.getMeasuredHeight(), rightChild.getMeasuredHeight());
        }
        // Only the left child shrinks: width 300, left 220 and right 120 remeasure the left to
        // exactly 180, while the right keeps 120. The measured width is always the spec size.
        if (leftW + rightW > w) {
            leftChild.measure(MeasureSpec.makeMeasureSpec(w - rightW, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }
}
