/*
 * Draws outlined text by painting the same layout twice. onDraw first draws the layout with the
 * shared TextPaint in stroke mode, at the set width and color. It then switches the paint back to
 * fill and lets TextView draw the text on top. The stroke pass is skipped while the width is zero
 * or before a layout exists.
 */
package com.velnoto.ftvargame.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 有外框的文字：先以外框顏色描邊，再畫原本的文字
 */
public class StrokeTextView extends TextView {
    private int strokeWidth;
    private int strokeColor;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    /**
     * @param colorRes 顏色資源 id（R.color.*）
     */
    public void setStrokeColor(int colorRes) {
        this.strokeColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (strokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);

            // 與 TextView 相同的垂直對齊位移
            int space = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int offset = 0;
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // Only center and bottom gravity shift the text, and only when the text is shorter
            // than the padded space; for example, a 100 px space holding 40 px of text gives an
            // offset of 30 when centered and 60 at the bottom.
            if (gravity != Gravity.TOP && layout.getHeight() < space) {
                offset = gravity == Gravity.BOTTOM ? space - layout.getHeight() : (space - layout.getHeight()) / 2;
            }

            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + offset);
            layout.draw(canvas);
            canvas.restore();
            // The paint is shared with super.onDraw, so without switching back to fill the text
            // itself would also be drawn as an outline.
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
