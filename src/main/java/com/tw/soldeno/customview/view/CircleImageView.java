/*
 * Draws the view's drawable as a centre-cropped disc with an optional stroked ring, both centred
 * in the padded area. The constructor reads the border attributes once; onDraw gets a bitmap
 * through a one-entry cache (getBitmap, toBitmap), maps it into the circle with a BitmapShader and
 * local matrix, then strokes the ring over the disc's rim.
 */
package com.tw.soldeno.customview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tw.melvinor.ResourceIds;

/**
 * ImageView that draws its image as a circle, centre-cropped, inside a ring of border_width in
 * border_color. Both attributes are read through the hand-kept styleable ids.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderWidth;
    private int borderColor;

    /** The drawable last turned into a bitmap, so a redraw reuses the bitmap. */
    private Drawable bitmapSource;
    private Bitmap bitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircleImageView);
        // Defaults are no ring (width 0) and black when border_color is absent.
        borderWidth = a.getDimensionPixelSize(ResourceIds.Styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(ResourceIds.Styleable.CircleImageView_border_color, Color.BLACK);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout or when padding takes up the whole view.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap image = getBitmap(getDrawable());
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Example: a 100×60 content area gives radius 30; with borderWidth 4 the image disc has
        // radius 26 and the ring covers the outer 4 px.
        float radius = Math.min(width, height) / 2f;
        float imageRadius = radius - borderWidth;

        // A border as wide as the radius leaves imageRadius at or below zero, so only the ring is
        // drawn.
        if (image != null && imageRadius > 0) {
            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Centre-crop: the shorter side of the image fills the circle's diameter.
            float scale = Math.max(2 * imageRadius / image.getWidth(), 2 * imageRadius / image.getHeight());
            // Example: a 200×100 image in a 26 px disc gives scale = max(52/200, 52/100) = 0.52,
            // so its height fills 52 px and its width spills to 104 px; the translate then centres
            // that 104×52 image on (cx, cy) and the circle clips it.
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - image.getWidth() * scale / 2, cy - image.getHeight() * scale / 2);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so radius − width/2 keeps the ring's outer edge
            // exactly on radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        // Compared by identity: a different drawable object forces a new bitmap, while the same
        // object reuses the cached one.
        if (drawable != bitmapSource) {
            bitmapSource = drawable;
            bitmap = toBitmap(drawable);
        }
        return bitmap;
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size of their own (colours) are drawn at the view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Before layout a drawable with no size of its own yields null here, and that frame draws
        // only the ring.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return result;
    }
}
