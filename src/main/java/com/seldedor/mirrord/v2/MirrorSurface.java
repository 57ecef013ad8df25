/*
 * Renders a bitmap as a mirrored composite inside a square whose side is the bitmap height,
 * centred in the view, and lets drags shift which part of the bitmap is sampled. draw() centres
 * the canvas and passes the current type, fuzz, path and paint to the static drawMirror(), so the
 * same picture can be drawn on another canvas. The gesture detector feeds onScroll(), which moves
 * and clamps fuzz by type and then invalidates. setType() and setBitmap() also invalidate, while
 * setFuzz() does not.
 */
package com.seldedor.mirrord.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The view that draws the bitmap mirrored.  The current type selects the mirror layout, and
 * scrolling changes the fuzz, which shifts the part of the bitmap that gets mirrored.
 */

public class MirrorSurface
        extends SurfaceView
        implements GestureDetector.OnGestureListener
{

    Bitmap bitmap;
    boolean active = true;
    private Path path;
    /**
     * Selects the branch in drawMirror(); only 0, 1, 2, 3, 5, 6, 7, 11, 12, 13 and 14 draw
     * anything, and any other value leaves the view blank.
     */
    private int type = 0;
    /**
     * Shader offset in bitmap pixels, moved by onScroll() within a range that depends on the type.
     */
    private int fuzz = 0;
    private GestureDetector gestureDetector;

    Paint paint = new Paint();
    public MirrorSurface(Context context) {
        super(context);

        // Smooths path edges and scaled bitmap pixels; the two layout constructors below leave
        // paint at its defaults.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // SurfaceView turns view drawing off by default, so without this draw() would not be
        // called.
        setWillNotDraw(false);

        gestureDetector = new GestureDetector(context, this);
        // The path is allocated once and reset at the start of every drawMirror() branch, so no
        // Path is created per frame.
        initPath();
    }
    public MirrorSurface(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setWillNotDraw(false);

        gestureDetector = new GestureDetector(context, this);

        initPath();
    }
    public MirrorSurface(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setWillNotDraw(false);

        gestureDetector = new GestureDetector(context, this);
        initPath();
    }

    public void initPath()
    {
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (bitmap != null)
        {
            //translate to the centre of the view
            canvas.translate((getWidth() - bitmap.getHeight()) / 2, (getHeight() - bitmap.getHeight()) / 2);

            // drawMirror() leaves the canvas rotated and translated, so a caller that draws more
            // afterwards must save and restore around it.
            drawMirror(canvas, bitmap, type, fuzz, path, paint);
        }
    }

    /**
     * Draws the given type's mirror of the bitmap into the h by h square at the canvas origin, h
     * being the bitmap height. The surface and a save each pass their own path and paint.
     */
    static void drawMirror(Canvas canvas, Bitmap bitmap, int type, int fuzz, Path path, Paint paint)
    {
        // each type draws its path once, then again mirrored
        if (type == 0)
        {
            // The path is the lower half of the square. After rotate(90) and translate(0, -h), a
            // path point (x, y) lands at (h - y, x), so with h = 1000 rows 500..1000 fill screen x
            // 500..0; the later scale and translate map (x, y) to (y, x), putting the mirrored
            // copy on x 500..1000.
            path.reset();
            path.moveTo(0,bitmap.getHeight()/2);
            path.lineTo(0, bitmap.getHeight());
            path.lineTo(bitmap.getHeight(), bitmap.getHeight());
            path.lineTo(bitmap.getHeight(), bitmap.getHeight()/2);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // Moving the shader down by fuzz makes each path pixel sample bitmap row y - fuzz;
            // MIRROR tiling fills anything past the bitmap edge.
            matrix.preTranslate(0, fuzz);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-bitmap.getHeight());
            canvas.drawPath(path, paint);

            canvas.scale(1, -1);
            canvas.translate(0, -bitmap.getHeight());
            canvas.drawPath(path, paint);
        }
        else if (type == 11)
        {

            int height = bitmap.getHeight();
            path.reset();
            // The right half of the path square lands on the bottom half at (h - y, x); the copy
            // lands at (h - y, h - x), mirroring it top to bottom.
            path.moveTo(bitmap.getHeight()/2, 0);
            path.lineTo(bitmap.getHeight()/2, bitmap.getHeight());
            path.lineTo(bitmap.getHeight(), bitmap.getHeight());
            path.lineTo( bitmap.getHeight(), 0);
            path.close();

            // CLAMP with no local matrix, so types 11, 12, 13 and 14 draw the same whatever fuzz
            // is.
            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-height);
            canvas.drawPath(path, paint);
            canvas.scale(-1, 1);
            canvas.translate(-bitmap.getHeight(), 0);
            canvas.drawPath(path, paint);
        }
        else if (type == 13)
        {
            path.reset();
            // After reset the path starts at the origin and covers the top half; it maps to the
            // left half at (h/2 - y, x), and the copy maps to (h/2 + y, h - x), a half-turn about
            // the centre rather than a mirror.
            path.lineTo( bitmap.getHeight(),0);
            path.lineTo(bitmap.getHeight(), bitmap.getHeight()/2);
            path.lineTo(0, bitmap.getHeight()/2);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-bitmap.getHeight()/2);
            canvas.drawPath(path, paint);
            canvas.scale(-1, -1);
            canvas.translate(-bitmap.getHeight(), 0);
            canvas.drawPath(path, paint);
        }
        else if (type == 14)
        {
            path.reset();
            path.lineTo( bitmap.getHeight(),0);
            path.lineTo(bitmap.getHeight(), bitmap.getHeight()/2);
            path.lineTo(0, bitmap.getHeight()/2);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-bitmap.getHeight()/2);
            canvas.drawPath(path, paint);
            // Unlike type 13, only y is flipped, so the copy lands at (h/2 + y, x), a left-right
            // mirror; translate(0, 0) leaves the canvas unchanged.
            canvas.scale(1, -1);
            canvas.translate(0, 0);
            canvas.drawPath(path, paint);
        }
        else if (type == 12)
        {

            int height = bitmap.getHeight();
            path.reset();
            path.moveTo(bitmap.getHeight()/2, 0);
            path.lineTo(bitmap.getHeight()/2, bitmap.getHeight());
            path.lineTo(bitmap.getHeight(), bitmap.getHeight());
            path.lineTo( bitmap.getHeight(), 0);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-height);
            canvas.drawPath(path, paint);
            // Flipping both axes puts the copy at (y, h - x), so the top half is the bottom half
            // turned round rather than mirrored as in type 11.
            canvas.scale(-1, -1);
            canvas.translate(-bitmap.getHeight(), -height);
            canvas.drawPath(path, paint);
        }
        else if (type == 6)
        {
            int height = bitmap.getHeight();
            path.reset();
            path.lineTo( height,0);
            path.lineTo(height, height/2);
            path.lineTo(0, height/2);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // Same layout as type 14, but the shader moves with fuzz, which onScroll() keeps
            // between half and all of the bitmap width for this type.
            matrix.preTranslate(0, fuzz);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);

            canvas.rotate(90);
            canvas.translate(0,-height/2);
            canvas.drawPath(path, paint);

            canvas.scale(1, -1);
            canvas.translate(0, 0);
            canvas.drawPath(path, paint);
        }
        else if (type == 7)
        {

            int height = bitmap.getHeight();
            path.reset();
            path.moveTo(height/2, 0);
            path.lineTo(height/2, height);
            path.lineTo(height, height);
            path.lineTo(height,0);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // Moving the shader left by fuzz makes each pixel sample bitmap column x + fuzz; for
            // this type fuzz comes from vertical drags.
            matrix.preTranslate( -fuzz,0);

            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);

            canvas.rotate(90);
            // The right-half path lands on the top half at (h - y, x - h/2); after translate(-2h,
            // 0) the copy lands at (h - y, 3h/2 - x), so with h = 1000 path x 500..1000 covers
            // screen y 1000..500.
            canvas.translate(-height/2,-height);
            canvas.drawPath(path, paint);

            canvas.scale(-1, 1);
            canvas.translate(-height-height, 0);
            canvas.drawPath(path, paint);
        }
        else if (type == 1)
        {
            path.reset();
            int height = bitmap.getHeight();

            path.lineTo(0, height);
            path.lineTo(height/2, height);
            path.lineTo(height/2, 0);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            paint.setShader(shader);
            Matrix matrix = new Matrix();
            matrix.preTranslate(-fuzz, 0);

            shader.setLocalMatrix(matrix);
            paint.setStyle(Paint.Style.FILL);

            // The left-half path maps to the top half at (h - y, x), and the copy maps to (h - y,
            // h - x), filling the bottom half as its mirror.
            canvas.rotate(90);
            canvas.translate(0,-height);
            canvas.drawPath(path, paint);

            canvas.scale(-1, 1);
            canvas.translate(-height, 0);
            canvas.drawPath(path, paint);

        }
        else if (type == 2)
        {
            path.reset();
            // The triangle lands on screen at (h, 0), (0, 0), (0, h); scale(-1, 1) then rotate(90)
            // map the copy to (h - x, y), the matching triangle on the other side of the diagonal
            // from (h, 0) to (0, h).
            path.lineTo(0, bitmap.getHeight());
            path.lineTo(bitmap.getHeight(), bitmap.getHeight());
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.preTranslate(0, fuzz);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-bitmap.getHeight());
            canvas.drawPath(path, paint);

            canvas.scale(-1, 1);
            canvas.rotate(90);
            canvas.drawPath(path, paint);
        }
        else if (type == 3)
        {
            int height = bitmap.getHeight();
            path.reset();
            // The triangle lands in the upper-right half at (h, 0), (0, 0), (h, h); the copy maps
            // to (x, h - y) and fills the lower-left, so the split runs from (0, 0) to (h, h).
            path.lineTo(0, height);
            path.lineTo(height, 0);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            matrix.preTranslate(0, fuzz);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);
            canvas.rotate(90);
            canvas.translate(0,-height);
            canvas.drawPath(path, paint);
            canvas.scale(1,-1);
            canvas.rotate(90);
            canvas.translate(-height, -height);

            canvas.drawPath(path, paint);
        }
        else if (type == 5)
        {
            int height = bitmap.getHeight();
            path.reset();
            path.moveTo(height, 0);
            path.lineTo(height/2,height/2);
            path.lineTo(height,height);
            path.close();

            final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            Matrix matrix = new Matrix();
            // Shifting both axes by fuzz moves the sampled column and row together.
            matrix.preTranslate(fuzz, fuzz);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            paint.setStyle(Paint.Style.FILL);

            // the same triangle is drawn four times, each with its own transform
            canvas.rotate(90);
            // save() and restore() return each copy to the rotated canvas, so the four transforms
            // are independent; with h = 1000 they put the triangle, its apex at (500, 500),
            // against the bottom, left, top and right edges in turn.
            canvas.save();
            canvas.translate(0,-height);
            canvas.drawPath(path, paint);
            canvas.restore();

            canvas.save();
            canvas.translate(0, -height);
            canvas.rotate(90);
            canvas.translate(0,0);
            canvas.scale(1,-1);
            canvas.drawPath(path, paint);
            canvas.restore();

            canvas.save();
            canvas.translate(0, -height);
            canvas.rotate(180);
            canvas.translate(-height, -height);

            canvas.drawPath(path, paint);
            canvas.restore();

            canvas.save();
            canvas.rotate(-90);
            canvas.translate(0,height);
            canvas.scale(1,-1);
            canvas.drawPath(path, paint);
            canvas.restore();

        }

    }

    public int getFuzz()
    {
        return fuzz;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        // Returning true claims the gesture: onTouchEvent() passes this result on, and a false on
        // the down event would stop later move events reaching the detector, so onScroll() would
        // never run.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event2,
                           float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event)
    {
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2,
                            float distanceX, float distanceY)
    {
        // With no bitmap there is no width or height to clamp against; the gesture is still
        // consumed.
        if (bitmap == null)
            return true;

        if (type == 2 || type == 0
                || type == 3 || type == 13 || type == 14
                  )
        {
            // distanceX is the move since the previous callback, positive leftwards, so a drag
            // to the right raises fuzz. Fuzz is kept between 0 and half the bitmap width.
            fuzz -= (int) distanceX;

            if (fuzz > bitmap.getWidth() / 2)
                fuzz = bitmap.getWidth() / 2;
            else if (fuzz < 0)
                fuzz = 0;
        } else if (type == 6)
        {
            // Example: with width 1600 and fuzz 0, any drag lifts fuzz to 800, this type's lower
            // bound, and fuzz can rise as far as 1600.
            fuzz -= (int) distanceX;

            if (fuzz < bitmap.getWidth() / 2)
                fuzz = bitmap.getWidth() / 2;
            else if (fuzz > bitmap.getWidth())
                fuzz = bitmap.getWidth();
        } else
        {
            // The remaining types follow vertical drags: dragging down gives a negative distanceY
            // and raises fuzz, which is kept between 0 and half the bitmap height.
            fuzz -= (int) distanceY;

            if (fuzz > bitmap.getHeight() / 2)
                fuzz = bitmap.getHeight() / 2;
            else if (fuzz < 0)
                fuzz = 0;
        }

        invalidate();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }
    public void setBitmap(Bitmap newBitmap)
    {
        // The previous bitmap is recycled before it is replaced, so nothing else may keep drawing
        // or reading it after it is handed to this view.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = newBitmap;

        invalidate();
    }

    public void setFuzz(int fuzz)
    {
        // Neither clamps nor invalidates, so the new value shows only after the next redraw.
        this.fuzz = fuzz;
    }

    public void setType(int type)
    {
        // Fuzz keeps its old value; the next onScroll() clamps it into the new type's range.
        this.type = type;
        invalidate();
    }

}
