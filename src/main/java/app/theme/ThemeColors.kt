/*
 * Holds the app's palette as Compose Color values. One theme color is kept in Compose state, read
 * through colorState and replaced with setColorState, so anything reading it during composition
 * recomposes when it changes. All other entries are fixed constants.
 */
package app.theme

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

object ThemeColors {

    private val themeColorState = mutableStateOf(Color(0xFF1849C7)) // Default color
    /**
     * Each access reads the state value, so a reader inside composition subscribes to later
     * changes.
     */
    val colorState: Color get() = themeColorState.value
    val colorA = Color(0xff000000)
    val colorB = Color(0xFF1849C7)
    val colorX = Color(0xFF1849C7)
    /**
     * This is a plain var with no link to themeColorState, so reassigning it neither changes
     * colorState nor triggers recomposition.
     */
    var defaultColor = Color(0xFF1849C7)
    val colorC = Color(0xff2D2D2D)
    val colorD = Color(0xff979796)
    val colorE = Color(0xff6A6A6A)
    val colorF = Color(0xff5A5E68)
    val colorG = Color(0xffBEC1CC)
    val colorH = Color(0xff28282C)
    val colorI = Color(0xffFF4545)
    val colorJ = Color(0xffFF4545)
    val colorK = Color(0xffE84D4D)
    val colorL = Color(0xffD4D9E1)
    val colorM = Color(0xffE7EEFD)
    val colorN = Color(0xffFF4545)
    val colorO = Color(0xffFF7A00)
    val colorP = Color(0xffD3D5DB)
    val colorQ = Color(0xff129865)
    val colorR = Color(0xffF2F2F2)
    val colorS = Color(0x99000000)
    val colorT = Color(0x96000000)
    val colorU = Color(0x1A000000)
    val colorV = Color(0xffE5F0FF)
    val colorW = Color(0xffFF4242)
    val colorY = Color(0xffC6D4FF)
    val colorZ = Color(0xFFFDFDFF)
    val colorShadeA = Color(0xFFC5C5C5)
    val colorShadeB = Color(0xFFB0B0B0)
    val colorShadeC = Color(0xFF858585)
    val colorShadeD = Color(0xFFF0F0F0)
    val colorShadeE = Color(0xFFC0C0C0)

    fun setColorState(color: Color) {
        themeColorState.value = color
    }
}
