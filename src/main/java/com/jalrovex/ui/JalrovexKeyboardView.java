/*
 * Redraws the delete and done keys of a KeyboardView with a separate selector background. Through
 * reflection it reads the superclass's private buffer bitmap, buffer canvas, paint and text
 * settings, and it does this again on the first draw after each size change. After super.onDraw
 * renders the keyboard into that buffer, changeStyle paints over the two function keys inside it,
 * and the buffer is drawn again onto the view canvas. If any reflection step throws, supportChange
 * is cleared and the view keeps plain superclass drawing from then on.
 */
package com.jalrovex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.jalrovex.financemaster.R;

import java.lang.reflect.Field;
import java.util.List;

@SuppressWarnings("deprecation")
public class JalrovexKeyboardView extends KeyboardView {

    private static final String TAG = "JalrovexKeyboardView";
    private static final boolean DEBUG = true;

    /**
     * Cleared for good when reflection fails; after that, onDraw leaves drawing to the superclass
     * alone.
     */
    private boolean supportChange = true;
    /**
     * The superclass's private offscreen buffer plus the canvas and paint that draw into it,
     * fetched by reflection. A null pBitmap means they must be fetched again.
     */
    private Bitmap pBitmap;
    private Canvas pCanvas;
    private Paint pPaint;
    /**
     * Text sizes and shadow copied from the superclass so the redrawn keys match the other keys.
     */
    private int mLabelTextSize;
    private int mKeyTextSize;
    private float mShadowRadius;
    private int mShadowColor;

    /**
     * Selector drawable for the delete and done keys. Its padding, stored in padding, insets their
     * text and icons.
     */
    private Drawable mFunBackground;

    private Rect padding = new Rect();

    public JalrovexKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JalrovexKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public JalrovexKeyboardView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 获得父类的属性
     */
    void getParentValue() {
        // Fields are looked up on the class one level above the runtime class, which is
        // KeyboardView when this class is used directly. Any missing field, access failure or
        // wrong cast ends in the catch.
        if (supportChange) {
            try {
                Field bufferField = this.getClass().getSuperclass().getDeclaredField("mBuffer");
                Field canvasField = this.getClass().getSuperclass().getDeclaredField("mCanvas");
                Field paintField = this.getClass().getSuperclass().getDeclaredField("mPaint");
                Field labelTextSizeField = this.getClass().getSuperclass().getDeclaredField("mLabelTextSize");
                Field keyTextSizeField = this.getClass().getSuperclass().getDeclaredField("mKeyTextSize");
                Field shadowRadiusField = this.getClass().getSuperclass().getDeclaredField("mShadowRadius");
                Field shadowColorField = this.getClass().getSuperclass().getDeclaredField("mShadowColor");
                bufferField.setAccessible(true);
                canvasField.setAccessible(true);
                paintField.setAccessible(true);
                labelTextSizeField.setAccessible(true);
                keyTextSizeField.setAccessible(true);
                shadowRadiusField.setAccessible(true);
                shadowColorField.setAccessible(true);
                pBitmap = (Bitmap) bufferField.get(JalrovexKeyboardView.this);
                pCanvas = (Canvas) canvasField.get(JalrovexKeyboardView.this);
                pPaint = (Paint) paintField.get(JalrovexKeyboardView.this);
                mLabelTextSize = (Integer) labelTextSizeField.get(JalrovexKeyboardView.this);
                mKeyTextSize = (Integer) keyTextSizeField.get(JalrovexKeyboardView.this);
                mShadowRadius = (Float) shadowRadiusField.get(JalrovexKeyboardView.this);
                mShadowColor = (Integer) shadowColorField.get(JalrovexKeyboardView.this);

                mFunBackground = getResources().getDrawable(R.drawable.keyboard_fun_selector);
                if (mFunBackground != null) {
                    mFunBackground.getPadding(this.padding);
                }
            } catch (Exception e) {
                // On failure the custom styling is switched off and pBitmap is cleared, so later
                // draws show only the superclass output.
                Log.e(TAG, "not support!", e);
                supportChange = false;
                pBitmap = null;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The superclass drops its buffer here and draws into a new one, which is looked up again
        // on the next draw.
        pBitmap = null;
    }

    /**
     * When the keyboard is shifted, labels of one or two characters that start in lowercase are
     * uppercased: "ab" becomes "AB", while "del" stays as is because it has three characters.
     */
    private CharSequence adjustCase(CharSequence label) {
        if (getKeyboard().isShifted() && label != null && label.length() < 3
                && Character.isLowerCase(label.charAt(0))) {
            label = label.toString().toUpperCase();
        }
        return label;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The superclass first renders all keys into its buffer and onto the canvas. changeStyle
        // then repaints the two function keys inside the buffer, and the buffer is drawn again
        // over the canvas. Reversing this order would let the superclass repaint cover the styled
        // keys.
        super.onDraw(canvas);
        if (supportChange) {
            // A null buffer, at first draw or after a size change, triggers a new lookup. If the
            // superclass still has no buffer, this frame keeps the plain drawing and the next draw
            // tries again.
            if (pBitmap == null) {
                getParentValue();
                if (pBitmap == null) {
                    return;
                }
            }

            changeStyle();
            canvas.drawBitmap(pBitmap, 0, 0, null);
        }
    }

    /**
     * Repaints only keys whose first code is delete or done, drawing into the superclass buffer
     * canvas with the superclass paint.
     */
    private void changeStyle() {
        Canvas canvas = pCanvas;
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes == null) {
                continue;
            }
            if (key.codes[0] == Keyboard.KEYCODE_DELETE
                    || key.codes[0] == Keyboard.KEYCODE_DONE) {
                // The key's current state, such as pressed, selects the selector's image.
                int[] drawableState = key.getCurrentDrawableState();
                mFunBackground.setState(drawableState);
                String label = key.label == null ? null : adjustCase(key.label).toString();
                Rect bounds = mFunBackground.getBounds();
                // Bounds always start at 0,0, so comparing right and bottom with the key size is
                // enough to skip needless resets.
                if (key.width != bounds.right || key.height != bounds.bottom) {
                    mFunBackground.setBounds(0, 0, key.width, key.height);
                }
                // Moves the origin to the key's top-left corner inside the view padding. The
                // matching negative translate at the end must run for every handled key, or later
                // keys would be drawn offset.
                canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
                mFunBackground.draw(canvas);

                // Text is centered horizontally inside the selector's padding. Its baseline sits
                // at the padded area's middle plus half of text size minus descent, which roughly
                // centers the glyphs.
                if (label != null) {
                    // For characters, use large font. For labels like "Done",
                    // use small font.
                    if (label.length() > 1 && key.codes.length < 2) {
                        pPaint.setTextSize(mLabelTextSize);
                        pPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        pPaint.setTextSize(mKeyTextSize);
                        pPaint.setTypeface(Typeface.DEFAULT);
                    }
                    // Draw a drop shadow for the text
                    pPaint.setShadowLayer(mShadowRadius, 0, 0, mShadowColor);
                    // Draw the text
                    canvas.drawText(label,
                            (key.width - padding.left - padding.right) / 2 + padding.left,
                            (key.height - padding.top - padding.bottom) / 2
                                    + (pPaint.getTextSize() - pPaint.descent()) / 2 + padding.top,
                            pPaint);
                    // Turn off drop shadow
                    pPaint.setShadowLayer(0, 0, 0, 0);
                } else if (key.icon != null) {
                    // Icons keep their intrinsic size and are centered in the area inside the
                    // selector's padding; the translate is undone right after drawing.
                    final int drawableX = (key.width - padding.left - padding.right - key.icon
                            .getIntrinsicWidth()) / 2 + padding.left;
                    final int drawableY = (key.height - padding.top - padding.bottom - key.icon
                            .getIntrinsicHeight()) / 2 + padding.top;
                    canvas.translate(drawableX, drawableY);
                    key.icon.setBounds(0, 0, key.icon.getIntrinsicWidth(), key.icon
                            .getIntrinsicHeight());
                    key.icon.draw(canvas);
                    canvas.translate(-drawableX, -drawableY);
                }
                canvas.translate(-key.x - getPaddingLeft(), -key.y - getPaddingTop());
            }
        }
    }
}
