/*
 * Callback that receives each rotation step in degrees and the focus point it turns about.
 */
package com.tw.soldeno.customview.view.PicturesClickImage;

interface RotateListener {
    void onRotate (float degrees, float focusX,float focusY);
}
