// Stand-in for the iMin device SDK (vendor library, not served by any registry): system
// properties and the cash drawer of an iMin terminal. This machine is no iMin terminal, so the
// model is the plain Android model.
package com.imin.library

import android.os.Build

object IminSDKManager {
    @JvmStatic
    fun opencashBox() {}
}

object SystemPropManager {
    @JvmStatic
    fun getModel(): String = Build.MODEL
}
