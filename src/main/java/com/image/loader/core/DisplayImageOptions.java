/*
 * Holds a fixed set of image-display settings that ImageOptionsBuilder fills in and build()
 * freezes: placeholders for the loading, empty-URI and failure states, memory and disk caching
 * flags, EXIF handling, a scale-type code, bitmap decoding options, a load delay, pre- and
 * post-processors, a displayer, a handler and a sync flag. The constructor copies the builder's
 * fields one by one into final fields, and copyFrom copies them back the other way so an existing
 * set can serve as a template. Callers use the should/has methods to check whether a feature is
 * set before fetching its value.
 */
package com.image.loader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.image.loader.core.settings.ScaleTypes;
import com.jalrovex.financemaster.R;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 图片显示设置类
 */
public final class DisplayImageOptions {
	/**
	 * Resource id of the loading placeholder, where 0 means none; a nonzero value wins over
	 * loadingDrawable in getImageOnLoading, and the empty and fail pairs below follow the same
	 * rule.
	 */
	private final int loadingRes;
	private final int emptyRes;
	private final int failRes;
	private final Drawable loadingDrawable;
	private final Drawable emptyDrawable;
	private final Drawable failDrawable;
	private final boolean cacheInMemory;
	private final boolean cacheOnDisk;
	private final boolean considerExifParams;
	/**
	 * Scale-type code; the builder starts it at ScaleTypes.DEFAULT.
	 */
	private final int imageScaleType;
	/**
	 * Holds the same Options object as the builder that built it, so calling bitmapConfig on that
	 * builder after build() still changes these options.
	 */
	private final BitmapFactory.Options decodingOptions;
	private final int delayBeforeLoading;
	private final boolean resetViewBeforeLoading;
	private final Object extraForDownloader;
	private final BitmapProcessor preProcessor;
	private final BitmapProcessor postProcessor;
	private final BitmapDisplayer displayer;
	private final Handler handler;
	private final boolean syncLoading;

	/**
	 * Used by build(); it only forwards to the private constructor.
	 */
	DisplayImageOptions(ImageOptionsBuilder builder, byte unused) {
		this(builder);
	}

	/**
	 * Object fields such as drawables, processors and the handler are shared with the builder, not
	 * cloned.
	 */
	private DisplayImageOptions(ImageOptionsBuilder builder) {
		this.loadingRes = builder.loadingRes;
		this.emptyRes = builder.emptyRes;
		this.failRes = builder.failRes;
		this.loadingDrawable = builder.loadingDrawable;
		this.emptyDrawable = builder.emptyDrawable;
		this.failDrawable = builder.failDrawable;
		this.cacheInMemory = builder.cacheInMemory;
		this.cacheOnDisk = builder.cacheOnDisk;
		this.considerExifParams = builder.considerExifParams;
		this.imageScaleType = builder.imageScaleType;
		this.decodingOptions = builder.decodingOptions;
		this.delayBeforeLoading = builder.delayBeforeLoading;
		this.resetViewBeforeLoading = builder.resetViewBeforeLoading;
		this.extraForDownloader = builder.extraForDownloader;
		this.preProcessor = builder.preProcessor;
		this.postProcessor = builder.postProcessor;
		this.displayer = builder.displayer;
		this.handler = builder.handler;
		this.syncLoading = builder.syncLoading;
	}

	public final boolean shouldShowImageOnLoading() {
		// True when a drawable or a nonzero resource id is set; the empty-URI and failure checks
		// below work the same way.
		return (this.loadingDrawable != null) || (this.loadingRes != 0);
	}

	public final boolean shouldShowImageOnEmptyUri() {
		return (this.emptyDrawable != null) || (this.emptyRes != 0);
	}

	public final boolean shouldShowImageOnFail() {
		return (this.failDrawable != null) || (this.failRes != 0);
	}

	public final boolean hasPreProcessor() {
		return (this.preProcessor != null);
	}

	public final boolean hasPostProcessor() {
		return (this.postProcessor != null);
	}

	public final boolean hasDelayBeforeLoading() {
		// Only a positive delay counts, so 0 or a negative value reports no delay.
		return (this.delayBeforeLoading > 0);
	}

	public final boolean isResetViewBeforeLoading() {
		return this.resetViewBeforeLoading;
	}

	public final boolean isCacheInMemory() {
		return this.cacheInMemory;
	}

	public final boolean isCacheOnDisk() {
		return this.cacheOnDisk;
	}

	public final boolean isConsiderExifParams() {
		return this.considerExifParams;
	}

	public final int getImageScaleType() {
		return this.imageScaleType;
	}

	public final Drawable getImageOnLoading(Resources res) {
		// The resource id is checked first, so when both are set the drawable is ignored and the
		// resource is fetched from res on every call.
		if (this.loadingRes != 0) {
			return res.getDrawable(this.loadingRes);
		}
		return this.loadingDrawable;
	}

	public final Drawable getImageOnEmptyUri(Resources res) {
		if (this.emptyRes != 0) {
			return res.getDrawable(this.emptyRes);
		}
		return this.emptyDrawable;
	}

	public final Drawable getImageOnFail(Resources res) {
		if (this.failRes != 0) {
			return res.getDrawable(this.failRes);
		}
		return this.failDrawable;
	}

	public final BitmapFactory.Options getDecodingOptions() {
		return this.decodingOptions;
	}

	public final Object getExtraForDownloader() {
		return this.extraForDownloader;
	}

	public final int getDelayBeforeLoading() {
		return this.delayBeforeLoading;
	}

	public final BitmapProcessor getPreProcessor() {
		return this.preProcessor;
	}

	public final BitmapProcessor getPostProcessor() {
		return this.postProcessor;
	}

	public final BitmapDisplayer getDisplayer() {
		return this.displayer;
	}

	public final Handler getHandler() {
		return this.handler;
	}

	/**
	 * Package-private, so only code in this package can read the sync flag.
	 */
	final boolean isSyncLoading() {
		return this.syncLoading;
	}

	/**
	 * 返回系统默认DisplayImageOptions
	 */
	public static DisplayImageOptions createDefault() {
		// A builder with nothing changed yields no placeholders, no memory or disk caching,
		// ScaleTypes.DEFAULT, zero delay and purgeable decoding options.
		return new ImageOptionsBuilder().build();
	}

	/**
	 * 构造DisplayImageOptions的构造类
	 */
	public static final class ImageOptionsBuilder {
		private int loadingRes = 0;
		private int emptyRes = 0;
		private int failRes = 0;
		private Drawable loadingDrawable = null;
		private Drawable emptyDrawable = null;
		private Drawable failDrawable = null;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisk = false;
		private boolean considerExifParams = false;
		private int imageScaleType = ScaleTypes.DEFAULT;
		private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		private int delayBeforeLoading = 0;
		private boolean resetViewBeforeLoading = false;
		private Object extraForDownloader = null;
		private BitmapProcessor preProcessor = null;
		private BitmapProcessor postProcessor = null;
		/**
		 * Each builder gets its own displayer from UIL's DefaultConfigurationFactory.
		 */
		private BitmapDisplayer displayer = DefaultConfigurationFactory.createBitmapDisplayer();
		private Handler handler = null;
		private boolean syncLoading = false;

		public ImageOptionsBuilder() {
			// Every new builder starts with purgeable, input-shareable decoding; copyFrom replaces
			// this Options object with the source's own.
			this.decodingOptions.inPurgeable = true;
		    this.decodingOptions.inInputShareable = true;
		}

		/**
		 * 下载前使用默认头像作为背景
		 */
		public final ImageOptionsBuilder showDefaultLoadingImage() {
			// Sets a resource id, which getImageOnLoading prefers over any drawable passed to
			// imageOnLoading.
			this.loadingRes = R.drawable.photo_default;
			return this;
		}

		/**
		 * 下载前使用drawable资源作为背景
		 */
		public final ImageOptionsBuilder imageOnLoading(Drawable drawable) {
			this.loadingDrawable = drawable;
			return this;
		}
		
		/**
		 * 下载失败使用resId资源作为背景
		 */
		public final ImageOptionsBuilder imageOnFail(int resId) {
			// A nonzero id here overrides a drawable passed to imageOnFail(Drawable), whichever of
			// the two is called first.
			this.failRes = resId;
			return this;
		}

		/**
		 * 下载失败使用drawable资源作为背景
		 */
		public final ImageOptionsBuilder imageOnFail(Drawable drawable) {
			this.failDrawable = drawable;
			return this;
		}
		
		/**
		 * 磁盘缓存
		 */
		public final ImageOptionsBuilder cacheOnDisk() {
			this.cacheOnDisk = true;
			return this;
		}
		
		/**
		 * 考虑exif参数
		 */
		public final ImageOptionsBuilder considerExifParams() {
			this.considerExifParams = true;
			return this;
		}

		/**
		 * 扩展：指定尺寸策略
		 * <br><br>
		 * @param imageScaleType 尺寸策略
		 */
		public final ImageOptionsBuilder imageScaleType(int imageScaleType) {
			// Stored without a range check, so any int passes through to getImageScaleType.
			this.imageScaleType = imageScaleType;
			return this;
		}

		/**
		 * 扩展：批量设置选项
		 * <br><br>
		 * @param options
		 */
		public final ImageOptionsBuilder copyFrom(
				DisplayImageOptions options) {
			// Overwrites every builder field, including the decoding options and displayer, so
			// settings made before copyFrom are lost; call it first and adjust afterwards.
			this.loadingRes = options.loadingRes;
			this.emptyRes = options.emptyRes;
			this.failRes = options.failRes;
			this.loadingDrawable = options.loadingDrawable;
			this.emptyDrawable = options.emptyDrawable;
			this.failDrawable = options.failDrawable;
			this.cacheInMemory = options.cacheInMemory;
			this.cacheOnDisk = options.cacheOnDisk;
			this.considerExifParams = options.considerExifParams;
			this.imageScaleType = options.imageScaleType;
			// The Options object is taken by reference, so a later bitmapConfig on this builder
			// also changes the source options' decoding config.
			this.decodingOptions = options.decodingOptions;
			this.delayBeforeLoading = options.delayBeforeLoading;
			this.resetViewBeforeLoading = options.resetViewBeforeLoading;
			this.extraForDownloader = options.extraForDownloader;
			this.preProcessor = options.preProcessor;
			this.postProcessor = options.postProcessor;
			this.displayer = options.displayer;
			this.handler = options.handler;
			this.syncLoading = options.syncLoading;
			return this;
		}

		/**
		 * 扩展：decodingOption的颜色值设置{@linkplain Bitmap.Config}
		 * <br><br>
		 * @param bitmapConfig
		 */
		public final ImageOptionsBuilder bitmapConfig(Bitmap.Config bitmapConfig) {
			// Null is rejected up front instead of being stored in inPreferredConfig.
			if (bitmapConfig == null) {
				throw new IllegalArgumentException("bitmapConfig can't be null");
			}
			this.decodingOptions.inPreferredConfig = bitmapConfig;
			return this;
		}

		/**
		 * 返回已构造的DisplayImageOptions
		 * @return
		 *     DisplayImageOptions
		 */
		public final DisplayImageOptions build() {
			// Each call creates a new options object from the builder's current fields, so one
			// builder can produce several sets.
			return new DisplayImageOptions(this, (byte) 0);
		}
	}
}
