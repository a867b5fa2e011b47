/*
 * Application class that adds nothing of its own to BaseApplication.
 */
package com.dratefen.app

import com.dratefen.klibs.base.BaseApplication

class MyApplication: BaseApplication() {

}
