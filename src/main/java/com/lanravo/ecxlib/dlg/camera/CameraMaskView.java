/*
 * Draws a camera guide overlay in half-transparent white 2 px strokes: a rounded focus box centred
 * in the view and a rule-of-thirds grid. All sizes are recomputed from the canvas clip bounds on
 * each draw.
 */
package com.lanravo.ecxlib.dlg.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.ecxlib.core.MainData;

public class CameraMaskView extends View {
    Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect bounds = canvas.getClipBounds();

        Paint paint = new Paint();
        // Alpha is set after the color because setColor replaces the alpha as well; 128 makes the
        // strokes about half transparent.
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(128);
        paint.setStrokeWidth(2);

        // 中心对焦框：取视图尺寸的六分之一，最多50dp
        float width = bounds.width() / 6;
        float height = bounds.height() / 6;
        width = Math.min(width, MainData.dip2px(50, getContext()));
        height = Math.min(height, MainData.dip2px(50, getContext()));

        RectF rect = new RectF();
        // Centres the box; an uncapped width of 180 in a 1080-wide view gives left 450 and right
        // 630.
        rect.left = (bounds.width() - width) / 2;
        rect.right = rect.left + width;
        rect.top = (bounds.height() - height) / 2;
        rect.bottom = rect.top + height;

        // The corner radius is a sixth of the box's shorter side, e.g. 30 for a 180-pixel side.
        float radius = Math.min(width, height) / 6;
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 九宫格辅助线
        canvas.drawLine(0, bounds.height() / 3, bounds.width(), bounds.height() / 3, paint);
        // Integer math places the lines at 640 and 1280 for a height of 1920.
        canvas.drawLine(0, bounds.height() * 2 / 3, bounds.width(), bounds.height() * 2 / 3, paint);
        canvas.drawLine(bounds.width() / 3, 0, bounds.width() / 3, bounds.height(), paint);
        canvas.drawLine(bounds.width() * 2 / 3, 0, bounds.width() * 2 / 3, bounds.height(), paint);
    }
}
