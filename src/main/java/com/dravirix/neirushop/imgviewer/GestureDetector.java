/*
 * Takes touch events, reports gestures to a listener, and says whether scaling is in progress.
 */
package com.dravirix.neirushop.imgviewer;

import android.view.MotionEvent;

public interface GestureDetector {
    void setOnGestureListener(OnGestureListener listener);

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);
}
