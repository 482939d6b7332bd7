package fr.beldelin.wear.watch.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Test helper: a Canvas shadow of Robolectric's legacy graphics mode that records the draw calls
 * of every canvas (the face's surface and its cached backgrounds), each with a copy of its paint
 * and the canvas rotation, so that tests read what was drawn on Arm and x86 alike.
 */
@Implements(Canvas.class)
public class RecordingCanvas extends ShadowLegacyCanvas {
    /** One draw call: text or bitmap description, place, paint as it was, canvas rotation. */
    public record Call(String op, String what, float x, float y, int color, boolean antiAlias, Typeface typeface, float rotation) {
    }

    public static final List<Call> CALLS = new ArrayList<>();

    private final Deque<Float> mSaved = new ArrayDeque<>();
    private float mRotation;

    private void add(String op, String what, float x, float y, Paint paint) {
        CALLS.add(paint == null ? new Call(op, what, x, y, 0, false, null, mRotation)
                : new Call(op, what, x, y, paint.getColor(), paint.isAntiAlias(), paint.getTypeface(), mRotation));
    }

    private static String describe(Bitmap bitmap) {
        return ((ShadowBitmap) Shadow.extract(bitmap)).getDescription();
    }

    @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
        add("text", text, x, y, paint);
    }

    @Implementation
    protected void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
        add("textOnPath", text, hOffset, vOffset, paint);
    }

    @Implementation
    protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        add("bitmap", describe(bitmap), left, top, paint);
    }

    @Implementation
    protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        add("bitmap", describe(bitmap), dst.centerX(), dst.centerY(), paint);
    }

    @Implementation
    protected void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        add("line", null, stopX, stopY, paint);
    }

    @Implementation
    protected void drawCircle(float cx, float cy, float radius, Paint paint) {
        add("circle", null, cx, cy, paint);
    }

    @Implementation
    protected void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        add("roundRect", null, rect.centerX(), rect.top, paint);
    }

    @Implementation
    protected void rotate(float degrees) {
        mRotation += degrees;
    }

    @Implementation
    protected int save() {
        mSaved.push(mRotation);
        return super.save();
    }

    @Implementation
    protected void restore() {
        mRotation = mSaved.pop();
        super.restore();
    }
}
