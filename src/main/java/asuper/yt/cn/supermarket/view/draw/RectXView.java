/*
 * Draws a filled rounded rectangle in the theme's primary colour over the area inside the padding,
 * then a white plus centred on it; every size follows the shorter side.
 */
package asuper.yt.cn.supermarket.view.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import asuper.yt.cn.supermarket.R;

/**
 * 底部导航中间的添加按钮：主题色圆角矩形，中间一个白色加号。
 */
public class RectXView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RectXView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // For a 60 by 48 inner area with no padding, side is 48: corner radius 9.6, stroke 4, each
        // bar 19.2 long before its round caps add 2 at each end.
        float side = Math.min(rect.width(), rect.height());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawRoundRect(rect, side / 5, side / 5, paint);
        // 加号的两笔各占短边的四成
        float half = side * 0.2f, cx = rect.centerX(), cy = rect.centerY();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(side / 12);
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        canvas.drawLine(cx, cy - half, cx, cy + half, paint);
    }
}
