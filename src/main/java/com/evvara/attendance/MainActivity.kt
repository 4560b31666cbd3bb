package com.evvara.attendance

import android.app.Activity

/** The app's screen, opened from the tracking notification. */
class MainActivity : Activity()
