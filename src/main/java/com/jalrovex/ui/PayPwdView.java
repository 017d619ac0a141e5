/*
 * Draws a fixed number of equal cells across an EditText and shows each typed character, or a dot
 * drawable in its place, centred in its own cell. init reads the styled attributes, then calls
 * setPwdLength, which installs a length filter so input can never exceed the cell count. onDraw
 * does not call the EditText's own drawing. It splits the width into mPwdLen cells, draws a
 * divider on each cell's right edge except the last, and paints the content of every cell that
 * holds a typed character.
 */
package com.jalrovex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalrovex.financemaster.R;

/**
 * 输入控件
 *
 */
public class PayPwdView extends EditText {

	/**
	 * Cell count and maximum input length; stays -1 until setPwdLength accepts a positive value.
	 */
	private int mPwdLen = -1;

	private Rect mRect = new Rect();
	private float mDividerWidth = 1;
	private int mDividerColor;

	private Drawable mPwdDrawable;
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * TYPE_PWD draws the real characters; TYPE_DRAWABLE draws mPwdDrawable for each one. init
	 * defaults the attribute to TYPE_DRAWABLE.
	 */
	private static final int TYPE_PWD = 0;
	private static final int TYPE_DRAWABLE = 1;
	private int mShowType = TYPE_PWD;

	public PayPwdView(Context context) {
		super(context);
		init(context, null);
	}

	public PayPwdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PayPwdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PayPwdView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PayPwdView);

		int pwdLen = a.getInt(R.styleable.PayPwdView_pwdLength, 6);
		mDividerColor = a.getColor(R.styleable.PayPwdView_dividerColor, getResources().getColor(R.color.divider_color));
		mDividerWidth = a.getDimension(R.styleable.PayPwdView_dividerWidth, 1);
		mShowType = a.getInt(R.styleable.PayPwdView_showType, TYPE_DRAWABLE);
		mPwdDrawable = a.getDrawable(R.styleable.PayPwdView_pwdDrawable);
		// Without a pwdDrawable attribute, the built-in pwd_dot drawable is used.
		if(mPwdDrawable == null)
			mPwdDrawable = getResources().getDrawable(R.drawable.pwd_dot);
		a.recycle();
		
		setPwdLength(pwdLen);
	}

	/**
	 * 设置密码长度
	 * @param pwdLen
	 */
	public void setPwdLength(int pwdLen) {
		// Non-positive or unchanged lengths are ignored, so the filter is replaced and the view
		// redrawn only on a real change.
		if (pwdLen > 0 && pwdLen != mPwdLen) {
			mPwdLen = pwdLen;
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(mPwdLen) });
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Editable data = getText();
		// Integer cell width: 600 px over 6 cells gives 100 px, with dividers at x = 100, 200,
		// 300, 400 and 500; any remainder pixels stay unused at the right.
		int width = getWidth() / mPwdLen;

		mPaint.setTextAlign(Align.CENTER);
		for (int i = 0; i < mPwdLen; i++) {
			mRect.set(width * i, getPaddingTop(), width * (i + 1), getHeight() - getPaddingBottom());
			if (i < mPwdLen - 1) {
				mPaint.setStyle(Style.FILL);
				mPaint.setColor(mDividerColor);
				mPaint.setStrokeWidth(mDividerWidth);
				canvas.drawLine(mRect.right, mRect.top, mRect.right, mRect.bottom, mPaint);
			}

			// Only cells below the current text length get content. With 3 characters typed, cells
			// 0 to 2 are filled and cells 3 to 5 show only dividers.
			if (i < data.length()) {
				if(mShowType == TYPE_PWD) {
					char cPassword = data.charAt(i);
					mPaint.setTextSize(getTextSize());
					mPaint.setColor(getCurrentTextColor());
					drawText2Rect(String.valueOf(cPassword), canvas, mRect, mPaint);
				} else {
					drawDrawable2Rect(mPwdDrawable, canvas, mRect);
				}
			}
		}
	}
	
	private void drawText2Rect(String text, Canvas canvas, Rect rectNote, Paint paint) {
		if(TextUtils.isEmpty(text))
			return ;
		
		FontMetrics fontMetrics = paint.getFontMetrics();
		this.mPaint.setTextAlign(Align.CENTER);
		float halfX = rectNote.centerX();
		// Baseline that centres the font's top-to-bottom box in the cell. For a cell from 0 to 60
		// with fontMetrics.top -30 and bottom 8, the box is 38 high, (60 - 38) / 2 = 11, and the
		// baseline is 0 + 11 + 30 = 41.
		float halfY = rectNote.top + ((rectNote.bottom - rectNote.top) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

		// The clip is saved and restored so glyphs cannot spill into neighbouring cells and later
		// drawing is not clipped.
		canvas.save();
		canvas.clipRect(rectNote);
		canvas.drawText(text, halfX, halfY, paint);
		canvas.restore();
	}
	
	private void drawDrawable2Rect(Drawable drawable, Canvas canvas, Rect rectNote) {
		// The dot is a square as wide as the text size, rounded to the nearest pixel (40.6 becomes
		// 41), and centred on the cell.
		int size = (int)(getTextSize() + 0.5f);
		int left = rectNote.centerX() - size / 2;
		int top = rectNote.centerY() - size / 2;
		drawable.setBounds(left, top, left + size, top + size);
		drawable.draw(canvas);
	}

}
