// Stand-in for WaveLineView (jaygoo.widget.wlv), which no registry here serves: a view that draws a
// moving sine line while its animation runs and a flat line otherwise.
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private boolean paused;

    /**
     * Unlike the library's view, this one reads no XML attributes, so the line colour and stroke
     * width are fixed.
     */
    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E6FD9);
        paint.setStrokeWidth(4);
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public void release() {
        running = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    private boolean isRunning() {
        return running && !paused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float amplitude = isRunning() ? getHeight() / 3f : 0;
        double phase = SystemClock.uptimeMillis() / 150.0;
        float lastY = middle;
        for (int x = 1; x < getWidth(); x += 4) {
            float y = (float) (middle + amplitude * Math.sin(x / 40.0 + phase));
            canvas.drawLine(x - 4, lastY, x, y, paint);
            lastY = y;
        }
        if (isRunning()) {
            postInvalidateOnAnimation();
        }
    }
}
