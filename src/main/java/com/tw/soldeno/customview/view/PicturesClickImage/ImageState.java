/*
 * Holds a snapshot of an image view's geometry: its initial, current and support rectangles, the
 * view bounds, a center point, two scale factors and the scale type.
 */
package com.tw.soldeno.customview.view.PicturesClickImage;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageState {

    RectF initialRect = new RectF();
    RectF currentRect = new RectF();
    RectF supportRect = new RectF();

    RectF viewRect = new RectF();

    PointF center = new PointF();

    float scale;

    float baseScale;

    ImageView.ScaleType scaleType;

    /**
     * Each RectF and PointF argument is copied into this object's own instance through set, so
     * later changes to the caller's objects leave the snapshot unchanged.
     */
    public ImageState( RectF initialRect, RectF current, RectF support, RectF viewRect, PointF center,
                      float scale, float baseScale, ImageView.ScaleType scaleType ) {
        this.initialRect.set( initialRect );
        this.currentRect.set( current );
        this.supportRect.set( support );
        this.scale = scale;
        this.scaleType = scaleType;
        this.baseScale = baseScale;
        this.viewRect.set( viewRect );
        this.center.set(center);
    }
}
