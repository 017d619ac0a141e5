package com.jalrovex.data;

/**
 * One of the nine points of the gesture lock, with its place on the view and its state.
 */
public class LockPoint {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_SELECTED = 1;
	public static final int STATE_ERROR = 2;

	public float x;
	public float y;
	public int index;
	/**
	 * Starts at STATE_NORMAL. The index stays 0 until the caller assigns it.
	 */
	public int state = STATE_NORMAL;

	public LockPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
