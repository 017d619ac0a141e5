package com.jalrovex.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Loads a home row's image as the row's background instead of into an ImageView.
 */
final class BackgroundImageTarget extends ViewAware {
	final MainAdapter adapter;

	BackgroundImageTarget(MainAdapter adapter, View row) {
		super(row);
		this.adapter = adapter;
	}

	@Override
	protected final void setImageDrawableInto(Drawable drawable, View view) {
		// The drawable becomes the row's background, so it fills the row's bounds instead of being
		// placed like an ImageView image.
		view.setBackgroundDrawable(drawable);
	}

	@Override
	protected final void setImageBitmapInto(Bitmap bitmap, View view) {
		// Passing the view's resources gives the drawable the screen density, so the bitmap is
		// drawn at its proper size.
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
	}
}
