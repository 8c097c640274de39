/*
 * Stand-in for the BoxedVertical seek bar (not served): a vertical box filled from the bottom up to
 * its value. Dragging sets the value, in steps from 0 to max, and tells the listener.
 */
package abak.tr.com.boxedverticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical seekBar, int points);

        void onStartTrackingTouch(BoxedVertical seekBar);

        void onStopTrackingTouch(BoxedVertical seekBar);
    }

    private final Paint boxPaint = new Paint();
    private final Paint valuePaint = new Paint();
    private int max = 100;
    private int step = 1;
    private int value;
    private OnValuesChangeListener listener;

    /**
     * The stub reads no custom XML attributes from attrs, so max, step and value start at 100, 1
     * and 0 whatever the layout sets, and it draws two plain rectangles in fixed colours; the
     * library view reads its size and colour settings from its own styleable attributes.
     */
    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.DKGRAY);
        valuePaint.setColor(Color.WHITE);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        setValue(value);
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        int stepped = Math.round(value / (float) step) * step;
        this.value = Math.max(0, Math.min(max, stepped));
        invalidate();
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
        float top = getHeight() - getHeight() * (max == 0 ? 0 : value / (float) max);
        canvas.drawRect(0, top, getWidth(), getHeight(), valuePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                follow(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                follow(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                follow(event.getY());
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            default:
                return false;
        }
        return true;
    }

    private void follow(float y) {
        int old = value;
        setValue(Math.round((getHeight() - y) / getHeight() * max));
        if (value != old && listener != null) listener.onPointsChanged(this, value);
    }
}
