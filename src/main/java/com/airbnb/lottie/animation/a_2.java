/*
 * Paint that can set a Porter-Duff transfer mode at construction, clamps alpha to 0..255, and
 * discards text locales.
 */
package com.airbnb.lottie.animation;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import com.airbnb.lottie.utils.MiscUtils;

public class a_2 extends Paint {
  public a_2() {}
  public a_2(int flags) { super(flags); }
  public a_2(PorterDuff.Mode mode) { super(); setXfermode(new PorterDuffXfermode(mode)); }
  public a_2(int flags, PorterDuff.Mode mode) { super(flags); setXfermode(new PorterDuffXfermode(mode)); }

  @Override public void setAlpha(int alpha) {
    // Below API 30 the clamped alpha replaces the colour's top byte directly: alpha 300 becomes
    // 255, so colour 0x12345678 turns into 0xFF345678.
    if (Build.VERSION.SDK_INT < 30) {
      int color = getColor();
      setColor((MiscUtils.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF));
    } else {
      super.setAlpha(MiscUtils.clamp(alpha, 0, 255));
    }
  }

  // Text locales are deliberately ignored.
  @Override
  public void setTextLocales(LocaleList locales) {
  }
}
