// Stand-in for the iMin scan library: the frame analyzer of a scan (no camera frames here).
package com.imin.scan.analyze

import com.imin.scan.DecodeConfig

class MultiFormatAnalyzer(val config: DecodeConfig)
