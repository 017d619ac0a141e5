package com.jalrovex.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.jalrovex.financemaster.R;

/**
 * 摇一摇的监听
 * 
 * 
 */
public final class ShakeListener implements SensorEventListener {
	private Context context;

	public ShakeListener(Context context) {
		this.context = context;
		// The thresholds come from resources into static fields, so the most recently built
		// listener sets them for all instances.
		shakeSpeed = context.getResources().getInteger(R.integer.shake_speed);
		shakeInterval = context.getResources().getInteger(R.integer.shake_interval);
	}

	// 速度阈值，当摇晃速度达到这值后产生作用
	private static int shakeSpeed;
	// 两次检测的时间间隔
	private static int shakeInterval;
	// 传感器管理器
	private SensorManager sensorManager;
	// 传感器
	private Sensor sensor;
	// 重力感应监听器
	private OnShakeListener listener;
	// 上次更新时间 毫秒
	private long lastUpdateTime;
	// 上下X Y Z坐标
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastShakeTime;

	// 开始
	public final void start() {
		// 获得传感器管理器
		if (sensorManager == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
		// 获得重力传感器
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// 注册
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		} else {
			Log.v("ShakeListener", "不支持重力感应");
		}
	}

	// 停止检测
	public final void stop() {
		// Throws if start was never called, because sensorManager is only set there.
		sensorManager.unregisterListener(this);
	}

	// 设置重力感应监听器
	public final void setListener(OnShakeListener listener) {
		this.listener = listener;
	}

	// 重力感应器感应获得变化数据
	@Override
	public final void onSensorChanged(SensorEvent event) {
		// 现在检测时间
		long currentUpdateTime = System.currentTimeMillis();
		// 两次检测的时间间隔
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// 判断是否达到了检测时间间隔
		if (timeInterval < shakeInterval)
			return;
		// 现在的时间变成last时间
		lastUpdateTime = currentUpdateTime;

		// 获得x,y,z坐标
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 获得x,y,z的变化值
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		// 将现在的坐标变成last坐标
		lastX = x;
		lastY = y;
		lastZ = z;

		// 获得变化的速率
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ timeInterval * 10000;

		// 达到速度阀值，发出提示
		if (speed >= shakeSpeed) {
			if (listener != null) {
				Log.v("ShakeListener", "lastShakeTime" + lastShakeTime);
				// A debounce of 900 ms stops one physical shake from firing onShake several times.
				if (lastShakeTime == 0
						|| System.currentTimeMillis() - lastShakeTime >= 900) {
					listener.onShake();
					lastShakeTime = System.currentTimeMillis();
				}
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 摇晃监听
	public interface OnShakeListener {
		public void onShake();
	}

	/**
	 * 注销传感器监听并清除回调
	 */
	public final void release() {
		// unregisterListener runs only when start found a sensor; the callback is cleared either
		// way.
		if (sensor != null)
			sensorManager.unregisterListener(this, sensor);

		listener = null;
	}
}
