/*
 * GLSurfaceView that consumes every touch and reports the end of each gesture, a lift or a cancel,
 * to a SwitchListener set through setSwitchFilter.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchGLSurfaceView extends GLSurfaceView {
    public SwitchListener listener;

    public SwitchGLSurfaceView(Context context) {
        super(context);
    }

    public SwitchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Compares the raw getAction value, so multi-touch pointer-up events, which carry a
        // pointer index, do not match; only the final ACTION_UP or a cancel fires the switch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The listener has to be set before the first gesture ends, because a null
                // listener throws here.
                listener.onSwitch();
                break;
        }
        // Returning true claims every gesture, so down and move events are consumed without doing
        // anything.
        return true;
    }

    public void setSwitchFilter(SwitchListener listener) {
        this.listener = listener;
    }

    public interface SwitchListener {
        void onSwitch();
    }
}
