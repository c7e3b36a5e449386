/*
 * Reports whether Google Play services can be used on the device. It returns true only for
 * ConnectionResult.SUCCESS, so any other result code gives false.
 */
package com.renvirix

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object NotificationServiceUtils {

	@JvmStatic
	fun isAvailableNotificationService(activity: Activity): Boolean {
		val googleAPI = GoogleApiAvailability.getInstance()
		val resultCode = googleAPI.isGooglePlayServicesAvailable(activity)
		return resultCode == ConnectionResult.SUCCESS
	}


	@JvmStatic
	fun isAvailableNotificationService(context: Context): Boolean {
		val googleAPI = GoogleApiAvailability.getInstance()
		val resultCode = googleAPI.isGooglePlayServicesAvailable(context)
		return resultCode == ConnectionResult.SUCCESS
	}

}
