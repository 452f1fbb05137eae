package com.beltavia.leap2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service started by ApplicationClass. Only the smallest form for now: it does no work
 * and cannot be bound.
 */
public class LeapService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
