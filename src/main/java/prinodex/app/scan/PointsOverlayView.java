/*
 * Holds the last points array it was given and repaints on each change. onDraw paints a filled
 * yellow circle of radius 10 at every point, in the view's own coordinates.
 */
package prinodex.app.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a mark at each point of a read code, laid over the reader.
 */
public class PointsOverlayView extends View {
    private final Paint paint = new Paint();
    private PointF[] points;

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        // Without invalidate the new points would not show until something else redraws the view.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null) {
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }
}
