/*
 * Signature pad. Touches build one Path that onDraw shows live and that is drawn into an
 * off-screen white bitmap each time the finger lifts. The path keeps every stroke until clear, so
 * getPath tells whether anything was written, and getPaintBitmap returns the bitmap with all
 * strokes.
 */
package cn.com.jalletec.anxinbao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 手写面板：手指在上面画出笔迹，开始书写后隐藏提示文字
 */
public class PaintView extends View {
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private final Bitmap mBitmap;
    private final Canvas mCanvas;
    private final TextView tips;
    private float mLastX, mLastY;

    public PaintView(Context context, int screenWidth, int screenHeight, TextView tips) {
        super(context);
        this.tips = tips;
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(8);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.BLACK);
        // Sized by the caller's width and height, not by the view's measured size.
        mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tips.setVisibility(View.GONE);
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the previous point as the control point and the midpoint as the end point.
                // From (10,10) to (20,30), the curve ends at (15,20), which smooths the line.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Draws the whole path into the bitmap, including every stroke so far.
                mCanvas.drawPath(mPath, mPaint);
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the following move and up
        // events.
        return true;
    }

    /**
     * 笔迹，为空表示还没有书写
     */
    public Path getPath() {
        return mPath;
    }

    /**
     * 书写结果图片
     */
    public Bitmap getPaintBitmap() {
        // Draws the current path first so a stroke in progress is included. It returns the
        // internal bitmap, which clear later wipes.
        mCanvas.drawPath(mPath, mPaint);
        return mBitmap;
    }

    /**
     * 清空面板，重新显示提示文字
     */
    public void clear() {
        mPath.reset();
        mCanvas.drawColor(Color.WHITE);
        tips.setVisibility(View.VISIBLE);
        invalidate();
    }
}
