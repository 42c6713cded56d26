/*
 * Works out how much to shrink an image toward a target size. One method gives a power-of-two
 * subsampling step and the other two give exact scale factors. FIT keeps the whole image inside
 * the target and FILL covers it.
 */
package app.decode;

import coil.size.Scale;

import kotlin.NoWhenBranchMatchedException;

import kotlin.ranges.RangesKt;

public final class SampleSizeCalculator {
   public static final SampleSizeCalculator INSTANCE = new SampleSizeCalculator();

   public static final int computeSampleSize (int srcWidth, int srcHeight ,int dstWidth, int dstHeight, Scale scale ){
      // Integer division, then rounding down to a power of two. 1000/300 = 3 becomes 2. A source
      // smaller than the target gives 0, and a zero target size throws ArithmeticException.
      int widthInSampleSize = Integer.highestOneBit(srcWidth / dstWidth);
      int heightInSampleSize =Integer.highestOneBit(srcHeight / dstHeight);
      int inSampleSize = 1;

      switch (scale){

         case FIT :
            // For 4000x1000 into 500x500 the steps are 8 and 2. FIT takes 8 and FILL takes 2.
            inSampleSize  = Math.max(widthInSampleSize, heightInSampleSize);
            break;
         case FILL:
            inSampleSize  = Math.min(widthInSampleSize, heightInSampleSize);
            break;
         default :
            throw new NoWhenBranchMatchedException();
      }

      // Raises the 0 from undersized sources to 1, meaning no subsampling.
      return RangesKt.coerceAtLeast(inSampleSize, 1);


   }


   /**
    * For 1000x500 into 200x200 the ratios are 0.2 and 0.4. FIT gives 0.2, or 200x100, and FILL
    * gives 0.4, or 400x200. A zero source dimension yields Infinity, not an exception.
    */
   public static final double computeScaleFactor(double srcWidth, double srcHeight, double dstWidth, double dstHeight,Scale scale ) {

      double widthScale = dstWidth / srcWidth;
      double heightScale = dstHeight / srcHeight;
      double scaleFactor = widthScale;

      switch (scale){

         case FIT :
            scaleFactor = Math.min(widthScale , heightScale);
            break;
         case FILL:
            scaleFactor = Math.max(widthScale , heightScale);
            break;
         default :
            throw new NoWhenBranchMatchedException();
      }

      return scaleFactor;

   }

   public static final double computeScaleFactorFromSizes(int srcWidth, int srcHeight, int dstWidth, int dstHeight,Scale scale ){

      // Casting before dividing keeps the fraction. Without the cast, 200/1000 would truncate to
      // 0.
      double widthScale = (double)dstWidth / srcWidth;
      double heightScale = (double)dstHeight / srcHeight;
      double scaleFactor = widthScale;

      switch (scale){
         case FIT :
            scaleFactor = Math.min(widthScale, heightScale);
            break;
         case FILL:
            scaleFactor = Math.max(widthScale, heightScale);
            break;
         default:
            throw new NoWhenBranchMatchedException();

      }
      return scaleFactor;
   }
}
