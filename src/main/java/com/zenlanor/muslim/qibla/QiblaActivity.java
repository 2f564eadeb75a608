/*
 * Shows a compass and a qibla arrow that turn with the device. The heading comes from
 * accelerometer and magnetometer readings, and the qibla bearing comes from stored or freshly
 * located coordinates. Each sensor update recomputes the azimuth and calls updateBearing, which
 * redraws the bearing text and, once the opening animations are over, rotates both views. The
 * opening animations are chained: when the compass's first animation ends the arrow is turned, and
 * when the arrow's ends the compass is turned again. Sensors and the location callback are
 * registered in onResume and removed in onPause. A location fix or a picked place replaces the
 * coordinates and relabels the place after geocoding off the main thread.
 */
package com.zenlanor.muslim.qibla;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.util.QiblaCalculator;
import com.zenlanor.muslim.util.ThemeColor;
import com.zenlanor.muslim.util.WindowUtils;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.FinishListener;
import com.zenlanor.muslim.view.Qibla2DView;

public class QiblaActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, LocationPickListener, LocationCallback
{
	private Qibla2DView compassView;
	private Qibla2DView qiblaView;
	
	/**
	 * Heading in degrees from getOrientation, between -180 and 180.
	 */
	private float azimuth;
	/**
	 * The last reading of each sensor; no heading is computed until both have arrived.
	 */
	private float[] accelerometerValues;
	private float[] magnetometerValues;
	
	/**
	 * Whole degrees; a negative result from the calculator is shifted up by 360, so -45 becomes
	 * 315.
	 */
	private int qiblaBearing;
	/**
	 * Left at 0.0 until a location is known; updateBearing treats a zero in either coordinate as
	 * unknown.
	 */
	private double latitude;
	private double longitude;
	
	private TextView bearingText;
	
	boolean compassInitialAnim = true; // initial animation
	boolean qiblaInitialAnim = true; // initial animation
	
	private SensorManager sensorManager;
	
	private LocationBean location;
	
	private LocationPickerDialog locationPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qibla);
		WindowUtils.enableHardwareAcceleration(this);

		/* 1. 获得传感器管理器 */
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		this.compassView = (Qibla2DView) findViewById(R.id.qibla_view1);
		this.qiblaView = (Qibla2DView) findViewById(R.id.qibla_view2);

		// The bitmap is decoded only to size both views, then recycled straight away.
		Bitmap compassForCalibration = BitmapFactory.decodeResource(getResources(), R.drawable.qibla_compass1);
		this.compassView.init(compassForCalibration.getWidth(), compassForCalibration.getHeight());
		this.qiblaView.init(compassForCalibration.getWidth(), compassForCalibration.getHeight());
		if(compassForCalibration != null && !compassForCalibration.isRecycled()){
			compassForCalibration.recycle();
		}
		/* 初始转动动画结束的监听 */
		this.compassView.setAnimListener(new FinishListener()
		{

			public void onFinished()
			{
				// The flag makes this chain run once: the compass's first animation ending starts
				// the arrow's, and later animations do nothing here.
				if (compassInitialAnim)
				{
					compassInitialAnim = false;
					// 再让箭头转动
					rotateQiblaView();
				}
			}
		});
		this.qiblaView.setAnimListener(new FinishListener()
		{
			
			public void onFinished()
			{
				// When the arrow's first animation ends, the compass is turned to the current
				// heading and both flags are now false, so updateBearing rotates both views from
				// then on.
				if (qiblaInitialAnim)
				{
					qiblaInitialAnim = false;
					rotateCompassView();
				}
			}
		});
		PrayerTimes.getInstance(this.getApplicationContext());
		// The saved location seeds the coordinates, so a bearing can be shown before any fresh fix
		// arrives.
		this.location = PrayerTimes.getLocation();
		if (this.location != null)
		{
			this.latitude = this.location.getLatitude();
			this.longitude = this.location.getLongitude();
		}
		showLocation(this.location);

		this.bearingText = (TextView) findViewById(R.id.activity_qibla_bearing_tv);
		findViewById(R.id.location_set_ll).setOnClickListener(this);
		
		initBackButton();
		hideRightIcon1();
		setTitle(R.string.main_qibla_label);
		LocationFinder.getInstance().addCallbackAndLocate(this, false);
	}

	/* 播放指南针转动的方法 */
	final void rotateCompassView()
	{
		if (this.compassView != null)
		{
			// Turning by the negative heading keeps the dial's north fixed as the device turns; at
			// azimuth 30 the dial is turned -30.
			this.compassView.setRotation(-azimuth);
		}
	}

	/* 播放箭头转动画的方法 */
	final void rotateQiblaView()
	{
		if (this.qiblaView != null)
		{
			// The arrow is offset from the dial by the bearing. Example: bearing 290 and azimuth
			// 30 give a rotation of 260.
			this.qiblaView.setRotation(qiblaBearing - azimuth);
		}
	}

	/** 当Activity显示出来后，每当用户切换到此Activity时，系统就会调用onResume()方法 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-adds the callback that onPause and the place picker remove.
		LocationFinder.getInstance().addCallback(this);
		// 为系统的加速度传感器注册监听器
		if (null != sensorManager && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
		{
			// Both sensors are needed for a heading; if either is absent, a dialog that cannot be
			// cancelled is shown and its button closes the activity.
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			// 为系统的磁场传感器注册监听器
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		} 
		else if(!isFinishing())
		{
			AlertBuilder builder = new AlertBuilder(this);
			builder.setTitle(R.string.no_sensor_tip_title);
			builder.setMessage(R.string.no_sensor_tip_content);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.no_sensor_tip_btn_text), new DialogInterface.OnClickListener()
			{

				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "qibla_no_sensor", null, 1);
		}
	}

	/** 当Activity不再是前端界面时，系统就会调用onPause()方法 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// 当取消给加速度传感器注册监听器的时候，看起来好像也镇顶了磁场设备。实际上这样的操作会停止所有的传感器。
		if (sensorManager != null)
		{
			// Removing this listener stops both sensor feeds at once.
			sensorManager.unregisterListener(this);
		}
		LocationFinder.getInstance().removeCallback(this);
	}

	/** 此回调方法用于检索sensor数据 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch (event.sensor.getType())
		{
		case Sensor.TYPE_ACCELEROMETER:
			// Copied so the stored reading keeps its values if the framework reuses the event's
			// array.
			accelerometerValues = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magnetometerValues = event.values.clone();
			break;
		default:
			break;
		}
		if ((null != accelerometerValues) && (null != magnetometerValues))
		{
			// 根据重力和地磁场数据获取欧拉角
			float[] R = new float[16];
			float[] outR = new float[16];
			float[] values = new float[3];

			SensorManager.getRotationMatrix(R, null, accelerometerValues, magnetometerValues);
			// Mapping X to X and Y to Y leaves the matrix unchanged, so the heading assumes the
			// device is held flat.
			SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
			SensorManager.getOrientation(outR, values);

			// 方位角
			this.azimuth = (float) Math.toDegrees(values[0]);

			// During the opening phase the dial follows the sensors only between its own
			// animations.
			if (compassInitialAnim && !this.compassView.isInAnim())
			{
				rotateCompassView();
			}
			updateBearing();
		}
	}

	/** 传感器状态改变时，系统就会调用onAccuracyChanged()方法 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * 根据指南针指向北的角度和天房指向北的角度，来得到箭头图案选择的角度
	 */
	private void updateBearing()
	{
		// Example: latitude 0.0 with any longitude gives a bearing of 0.
		if (latitude != 0.0 && longitude != 0.0)
		{
			qiblaBearing = Math.round((float) QiblaCalculator.qiblaDirection(latitude, longitude));
		} 
		else
		{
			qiblaBearing = Math.round(0.0f);
		}
		if (qiblaBearing < 0)
		{
			qiblaBearing += 360;
		}
		if (!compassInitialAnim && !qiblaInitialAnim)
		{
			rotateCompassView();
			rotateQiblaView();
		}
		// The bearing is wrapped in a font tag with the theme's yellow and parsed as HTML into the
		// label text.
		this.bearingText.setText(Html.fromHtml(getString(R.string.qibla_bearing_angle, String.format("<font color=\"%s\">%s</font>", ThemeColor.Yellow.colorValue, qiblaBearing + "°"))));

	}

	final void showLocation(LocationBean location)
	{
		String locStr = "";
		TextView locationLabel = (TextView) findViewById(R.id.qibla_location_label_tv);
		if (location != null)
		{
			// Country and province are joined by a comma with no space; if only one is present,
			// that one is shown alone; if neither is, a placeholder string is used.
			if (!TextUtils.isEmpty(location.getCountry()) && !TextUtils.isEmpty(location.getProvince()))
			{
				locStr = location.getCountry() + "," + location.getProvince();
			} 
			else if (!TextUtils.isEmpty(location.getCountry()))
			{
				locStr = location.getCountry();
			}
			else if (!TextUtils.isEmpty(location.getProvince()))
			{
				locStr = location.getProvince();
			}
		}
		if(!TextUtils.isEmpty(locStr)){
			locationLabel.setText(locStr);
		}
		else{
			locationLabel.setText(getString(R.string.prayer_place_none));
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.location_set_ll:
			if (!isFinishing())
			{
				// The picker is created once and reused. The location callback is removed while it
				// is open, so a fix arriving then does not reach onLocated.
				if (locationPicker == null)
				{
					locationPicker = new LocationPickerDialog(this);
					locationPicker.setListener(this);
				}
				LocationFinder.getInstance().removeCallback(this);
				locationPicker.show();
			}
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "qibla_location", null, 1);
			break;
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Location updates are stopped here; onPause only detaches this activity's callback.
		LocationFinder.getInstance().stopUpdates();
		if (null != sensorManager && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
		{
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public final void onUnavailable()
	{
		AlertBuilder builder = new AlertBuilder(this);
		builder.setTitle(R.string.location_dialog_title);
		builder.setMessage(R.string.location_providers_disabled);
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{

			@Override
			public final void onClick(DialogInterface dialog, int which)
			{
				// If the location settings screen cannot be started, the general settings screen
				// is opened instead.
				try
				{
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
				catch (Exception eg)
				{
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	public final void onSearching()
	{
	}

	@Override
	public final void onFailed()
	{
	}

	@Override
	public final void onLocated(final Location location)
	{
		// The bearing is updated at once from the raw coordinates. Geocoding runs on a new thread,
		// and the label is set back on the UI thread.
		if(location != null)
		{
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			updateBearing();
			new Thread()
			{
				public final void run()
				{
					LocationFinder.getInstance();
					final LocationBean bean = LocationFinder.geocodeLocation(location, getApplicationContext());
					runOnUiThread(new Runnable()
					{
						public final void run()
						{
							showLocation(bean);
						}
					});
				}
			}.start();
		}
	}

	@Override
	public final void onLocationPicked(LocationBean location)
	{
		// A null pick leaves the coordinates as they were and only redraws the label of the stored
		// location, if there is one.
		if (location == null)
		{
			if (this.location != null){
				showLocation(this.location);
			}
		} 
		else
		{
			this.location = location;
			showLocation(location);
			// The picked place is passed on as a Location, so the coordinates and bearing update,
			// and the label is then replaced by the geocoded result.
			onLocated(location);
		}
	}

}
