package com.evvara.attendance.util

import android.content.Context
import android.content.pm.PackageManager

object MockLocationDetector {
    /** The package name of another installed app that asks for ACCESS_MOCK_LOCATION, or null. */
    fun findMockLocationApp(context: Context): String? =
        context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS).firstOrNull {
            it.packageName != context.packageName &&
                it.requestedPermissions?.contains("android.permission.ACCESS_MOCK_LOCATION") == true
        }?.packageName
}
