/*
 * Draws three dots across the view's width, one enlarged at a time, and redraws itself every frame
 * while visible.
 */
package m.xz.universal.xrecyclerview.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that pulse in turn while the view is shown.
 */
public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E6FD9);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets one third of the width, centred in its slot.
        float step = getWidth() / 3f;
        // Switches every 200 ms through 0, 1, 2: at 1000 ms of uptime, 1000/200 = 5 and 5 % 3 = 2,
        // so the third dot is the large one.
        long phase = SystemClock.uptimeMillis() / 200 % 3;
        for (int i = 0; i < 3; i++) {
            // The active dot's radius is step/2.5 and the others step/4: a 90 px wide view gives
            // step 30 and radii 12 and 7.5.
            float radius = step / (i == phase ? 2.5f : 4f);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, paint);
        }
        // Asks for the next frame only while visible, so hiding the view stops the loop and show()
        // starts it again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
