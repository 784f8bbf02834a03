package com.dravirix.neirushop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 下划线输入框: an input field without a box, drawn with a thin line under its text, in the
 * colour of its hint.
 */
public class UnderlineEditText extends AppCompatEditText {
    /**
     * One stroke paint, reused on every draw; only its colour changes between draws.
     */
    private Paint mLinePaint = new Paint();

    public UnderlineEditText(Context context) {
        this(context, null);
    }

    public UnderlineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public UnderlineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Padding is read before the background is removed, because the default background
        // supplied part of it.
        int left = getPaddingLeft(), top = getPaddingTop(), right = getPaddingRight(), bottom = getPaddingBottom();
        // The line below replaces the default background; its padding is kept.
        setBackgroundDrawable(null);
        setPadding(left, top, right, bottom);
        // One density-independent pixel wide: at density 2.0 the line is 2 px.
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour is read on every draw, so the line follows the hint colour's state.
        mLinePaint.setColor(getCurrentHintTextColor());
        // Drawn in scrolled coordinates, so the line stays at the bottom while the text scrolls.
        float y = getScrollY() + getHeight() - mLinePaint.getStrokeWidth();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
    }
}
