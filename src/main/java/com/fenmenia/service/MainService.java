/*
 * Keeps one ScreenOnReceiver registered for screen, time-tick, battery and storage broadcasts for
 * as long as the service lives, and hands it a reference to the service.
 */
package com.fenmenia.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Background service started by the main menu and at boot. It keeps a ScreenOnReceiver
 * registered for the broadcasts that only a registered receiver gets.
 */
public class MainService extends Service {

	private ScreenOnReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(Intent.ACTION_BATTERY_OKAY);
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		receiver = new ScreenOnReceiver();
		// The receiver gets this service through mainSrv before it is registered, so the reference
		// is set before any broadcast arrives.
		receiver.mainSrv = this;
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after killing it, and onCreate then
		// registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
