// Stand-in for the iMin scan library: the camera resolution setting of a scan.
package com.imin.scan.config

import android.content.Context

class ResolutionCameraConfig(context: Context)
