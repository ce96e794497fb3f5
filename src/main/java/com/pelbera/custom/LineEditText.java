/*
 * Text field that draws a 2-pixel line in the dlzc colour along its bottom edge, on top of normal
 * drawing.
 */
package com.pelbera.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelbera.kshyapp.R;

public class LineEditText extends EditText {

    private Paint mPaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2.0F);
        mPaint.setColor(getResources().getColor(R.color.dlzc));

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getHeight() - 1 is the last pixel row inside the view, e.g. row 40 for a 41-pixel-tall
        // field.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
