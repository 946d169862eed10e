/*
 * Turns two-finger touch events into rotation steps for a RotateListener. The slope of the line
 * through the first two pointers is remembered between events. Each move with more than one
 * pointer reports the change of that line's angle in degrees, along with the pointers' midpoint.
 * The remembered slope is reset whenever a pointer lands or lifts while exactly two pointers are
 * down.
 */
package com.tw.soldeno.customview.view.PicturesClickImage;

import android.view.MotionEvent;

public class RotateGestureDetector {



    private float detector_slope,detector_previousSlope;

    private float firstX,firstY,secondX,secondY;

    private RotateListener listener;

    public RotateGestureDetector (RotateListener l){
        listener = l;
    }

    /**
     * Returns dy/dx from pointer 0 to pointer 1 and stores both positions, which onTouchEvent
     * reuses for the midpoint; equal x values give an infinite slope, which atan turns into ±90
     * degrees.
     */
    private float computeSlope (MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        return (secondY - firstY)/(secondX - firstX);
    }

    public void onTouchEvent (MotionEvent event){

        switch(event.getActionMasked()){
            case MotionEvent.ACTION_POINTER_DOWN:
                if( event.getPointerCount() == 2){
                    detector_previousSlope = computeSlope(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if( event.getPointerCount() == 2){
                    detector_previousSlope = computeSlope(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if( event.getPointerCount() > 1) {
                    detector_slope = computeSlope(event);

                    // atan maps each slope into -90..90 degrees, e.g. going from slope 1 (45°) to
                    // slope -1 (-45°) gives -90; crossing vertical, say from 89° to -89°, gives
                    // -178, which the check below drops.
                    double detector_rotation = Math.toDegrees(Math.atan(detector_slope)) - Math.toDegrees(Math.atan(detector_previousSlope));

                    // Ignore implausibly large jumps between two move events
                    if (Math.abs(detector_rotation) <= 120) {

                        listener.onRotate((float) detector_rotation,
                                (secondX + firstX)/ 2, (secondY + firstY) / 2);
                    }
                    // Updated even when the step was dropped, so the next move is measured from
                    // the current pair.
                    detector_previousSlope = detector_slope;
                }
                break;
            default:
                break;
        }

    }

}
