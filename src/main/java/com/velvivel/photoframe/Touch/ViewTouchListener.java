package com.velvivel.photoframe.Touch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the touched view over the frame with one finger. With scaling on (the photo), two fingers
 * also scale it by the change of the distance between them.
 */
public class ViewTouchListener implements View.OnTouchListener {
    ImageView frame;
    boolean scaleEnabled;
    /**
     * A start scale of 1 matches an unscaled view.
     */
    float lastX, lastY, startDistance, startScale = 1f;

    public ViewTouchListener(ImageView frame, boolean scaleEnabled) {
        this.frame = frame;
        this.scaleEnabled = scaleEnabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Later moves scale relative to the distance and scale taken here. Example: 1.5 ×
                // 300 / 200 = 2.25.
                if (scaleEnabled && event.getPointerCount() == 2) {
                    startDistance = distance(event, view);
                    startScale = view.getScaleX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaleEnabled && event.getPointerCount() >= 2) {
                    // startDistance is 0 until two fingers land and again after one lifts, so
                    // there is no division by zero.
                    if (startDistance > 0) {
                        float scale = startScale * distance(event, view) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen moves the view on from its next position.
                lastX = Float.NaN;
                startDistance = 0;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /** The distance between the two fingers on the screen (the event's points are in the scaled view's units). */
    private float distance(MotionEvent event, View view) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // getX is in the view's own units, which grow with its scale. Fingers 100 units apart on a
        // view scaled 2 are 200 pixels apart.
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
