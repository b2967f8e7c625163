/*
 * A Firebase instance id service whose overridden callback only logs a value from the
 * FirebaseInstanceId instance, labelled registrationId.
 */
package com.mm.android.direct.gdmsspad.c2dm;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ReceivePhoneIDService extends FirebaseInstanceIdService {

	@Override
	@SuppressLint("WrongThread")
	public void a() {
		Log.i("info", "registrationId=" + FirebaseInstanceId.a().c());

	}
}
