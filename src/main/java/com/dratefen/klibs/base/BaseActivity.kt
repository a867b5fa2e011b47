/*
 * Common ComponentActivity base for the app's activities, adding no behaviour of its own.
 */
package com.dratefen.klibs.base

import androidx.activity.ComponentActivity

abstract class BaseActivity : ComponentActivity()
