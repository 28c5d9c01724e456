/*
 * Tracks device orientation from the accelerometer and magnetic field sensors, keeping the latest
 * reading of each. After every event it recomputes a rotation matrix and orientation angles from
 * the pair through SensorManager. A consumer set with setEventConsumer is told after each
 * recomputation and reads the results through getRotationMatrix and getOrientation. These return
 * the shared arrays, which the next event overwrites. startSensors must follow construction before
 * any data arrives, and isSensorInitialized tells whether both sensors have reported since then.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationProvider implements SensorEventListener {

	private Sensor _magneticSensor;
	private Sensor _acceleratorSensor;
	private float _minPitchLevel;
	private float _maxPitchLevel;
	private float _minPitchResetLevel;
	private float _maxPitchResetLevel;
	private float[] _magneticData;
	public static interface IOrientationSignalConsumer {
		void onAngleChanged();
	}

	private boolean _pitchSignaled;
	private Context _context;
	private float[] _rotMatrix;
	private float[] _orientation;
	
	private IOrientationSignalConsumer _orientationSignalConsumer;
	private float[] _accelData;
	private boolean _sensorsStarted;
	SensorManager _manager;
	private boolean _magneticDataReceived;
	private boolean _accelerometrDataReceived;

	/**
	 * Throws when the device lists no accelerometer; the magnetic sensor is not checked here.
	 */
	public OrientationProvider(Context ctx) throws Exception {
		_context = ctx;
		_magneticData = new float[3];
		_accelData = new float[3];
		// A 4 by 4 matrix with diagonal 1, -1, 1 and a zero last entry, which is what callers see
		// until a matrix is first computed.
		_rotMatrix = new float[16];
		_rotMatrix[0] = 1;
		_rotMatrix[5] = -1;
		_rotMatrix[10] = 1;
		_orientation = new float[3];
		_sensorsStarted = false;
		_manager = null;
		_magneticDataReceived = false;
		_accelerometrDataReceived = false;
		
		
		_manager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
		if (_manager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() <= 0) {
			throw new Exception("Sensor not present!");
		}
	}
	
	public void startSensors() {
		_acceleratorSensor = _manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		_manager.registerListener(this, _acceleratorSensor, SensorManager.SENSOR_DELAY_GAME);
		_magneticSensor = _manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		_manager.registerListener(this, _magneticSensor, SensorManager.SENSOR_DELAY_GAME);	
		_pitchSignaled = false;
		_sensorsStarted = true;
	}


	public void stopSensors() {
		if(_manager == null) {
			return;
		}
		// Removes this listener from every sensor it was registered for. Clearing the received
		// flags keeps isSensorInitialized false until both sensors report again after a restart.
		_manager.unregisterListener(this);
		_sensorsStarted = false;
		_magneticDataReceived = false;
		_accelerometrDataReceived = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			_magneticData[0] = event.values[0];
			_magneticData[1] = event.values[1];
			_magneticData[2] = event.values[2];
			_magneticDataReceived = true;
			break;

		case Sensor.TYPE_ACCELEROMETER:
			_accelData[0] = event.values[0];
			_accelData[1] = event.values[1];
			_accelData[2] = event.values[2];
			_accelerometrDataReceived = true;
			break;
		}

		// getRotationMatrix returns false and leaves the matrix as it was when it cannot compute
		// one, such as while the accelerometer array still holds its initial zeros. getOrientation
		// then works on the matrix already held.
		SensorManager.getRotationMatrix(_rotMatrix, null, _accelData, _magneticData);
			
		// The angles come out in radians, as azimuth, pitch and roll.
		SensorManager.getOrientation(_rotMatrix, _orientation);
		// Called on every event from either sensor, even before both have reported, so consumers
		// may check isSensorInitialized.
		if(_orientationSignalConsumer != null) {
			_orientationSignalConsumer.onAngleChanged();
		}
	}

	public void setEventConsumer(IOrientationSignalConsumer c) {
		_orientationSignalConsumer = c;
	}

	public boolean isSensorStarted() {
		return _sensorsStarted;
	}

	public void setPitchSignalLevel(float minPitchLevel,
			float maxPitchLevel) {
		this._minPitchLevel = minPitchLevel;
		this._maxPitchLevel = maxPitchLevel;
	}

	public void setPitchResetLevel(float minPitchResetLevel,
			float maxPitchResetLevel) {
		this._minPitchResetLevel = minPitchResetLevel;
		this._maxPitchResetLevel = maxPitchResetLevel;
	}

	public float getMinPitchSignalLevel() {
		return _minPitchLevel;
	}

	public float getMaxPitchSignalLevel() {
		return _maxPitchLevel;
	}

	public float getMinPitchResetLevel() {
		return _minPitchResetLevel;
	}

	public float getMaxPitchResetLevel() {
		return _maxPitchResetLevel;
	}

	public float[] getRotationMatrix() {
		return _rotMatrix;
	}

	public float[] getOrientation() {
		return _orientation;
	}

	public boolean isSensorInitialized() {
		return _accelerometrDataReceived && _magneticDataReceived;
	}
}
