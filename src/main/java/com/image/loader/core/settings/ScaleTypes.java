package com.image.loader.core.settings;

/**
 * 图片尺寸策略，取值与 UIL 的 ImageScaleType 顺序一致
 */
public final class ScaleTypes {
	/**
	 * The values are positions in that order. Reordering or inserting one shifts every later
	 * value.
	 */
	public static final int NONE = 0;
	public static final int NONE_SAFE = 1;
	public static final int IN_SAMPLE_POWER_OF_2 = 2;
	public static final int IN_SAMPLE_INT = 3;
	public static final int EXACTLY = 4;
	public static final int EXACTLY_STRETCHED = 5;

	/** UIL 的默认策略 */
	public static final int DEFAULT = IN_SAMPLE_POWER_OF_2;

	private ScaleTypes() {
	}
}
