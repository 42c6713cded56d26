/*
 * Turns an Android bitmap into printer raster command bytes. scaleBitmap resizes the image first.
 * toBinary then reads the pixels row by row and thresholds them into one 0/1 byte per pixel, where
 * 1 marks a dark dot. buildCommands packs each row into a GS v 0 command, using the weight tables
 * that the static block fills, and concat joins the commands into one array.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public abstract class ImageBinarizer {
    public static final byte[] codeTable;
    public static int[] weight1;
    public static int[] weight2;
    public static int[] weight3;
    public static int[] weight4;
    public static int[] weight5;
    public static int[] weight6;
    public static int[] weight7;

    public ImageBinarizer() {
    }

    public static byte[] concat(byte[][]bits) {
        int len = 0;
        for(byte[] eleB: bits) {
            len += eleB.length;
        }
        byte[] c = new byte[len];
        int concatIdx = 0;

        for(byte[] eleB: bits) {
            for(int i = 0; i< eleB.length; ++i) {
                c[concatIdx++] = eleB[i];
            }
        }

        return c;
    }

    // One GS v 0 raster command per pixel row; every 8 pixels are packed into one byte.
    public static byte[] buildCommands(byte[] bigBuffer, int bit_width, int dither) {
        int bitLen ;
        int bytesPerRow;
        int bytewidth;
        int j;
        int x;

        // Number of pixel rows. This assumes bigBuffer holds exactly bit_width entries per row.
        bitLen = bigBuffer.length / bit_width;

        byte[][] cmdSeg;
        // Integer division. countBits moves 8 entries per packed byte, so rows stay lined up with
        // the buffer only when bit_width is a multiple of 8. For example, 384 gives 48 bytes per
        // row and a 56-byte command with its header.
        bytesPerRow = bit_width / 8;
        bytewidth = bytesPerRow + 8;

        int countBits = 0;
        cmdSeg = new byte[bitLen][bytewidth];
        for(j = 0; j < bitLen; ++j) {
            byte[] cmdString = new byte[bytewidth];
            cmdString[0] = (byte) 0x1D;
            cmdString[1] = (byte) 0x76;
            cmdString[2] = (byte) 0x30;

            // The mode byte is the low bit of dither, so any odd value selects mode 1.
            cmdString[3] = (byte) (dither & 1);
            cmdString[4] = (byte)(bytesPerRow % 256);
            cmdString[5] = (byte)(bytesPerRow / 256);
            // yL = 1 and yH = 0, so each command prints a band one pixel high.
            cmdString[6] = 0x01;
            cmdString[7] = 0x00;
            int bytecount = 8;
            for(x = 0; x < bytesPerRow; ++x) {
                // Packs 8 pixels most-significant bit first. Each weightN table maps 0 to 0 and 1
                // to 2^N, and the last pixel is added as it is. Pixels 1,0,1,0,0,0,0,1 give
                // 128+32+1 = 161. Any entry other than 0 or 1 indexes past these 2-entry tables.
                int len = (weight7[bigBuffer[countBits]] + weight6[bigBuffer[countBits+1]] + weight5[bigBuffer[countBits+2]]
                        + weight4[bigBuffer[countBits+3]] + weight3[bigBuffer[countBits+4]] +  weight2[bigBuffer[countBits+5]] +
                         weight1[bigBuffer[countBits+6]] + bigBuffer[countBits+7]);
                cmdString[bytecount++] = (byte) len;
                countBits += 8;

            }

           cmdSeg[j] = cmdString;
        }
        byte[][] file_data = cmdSeg;

        return concat(file_data);
    }

    public static void threshold(int[] RGB, int w, int h, byte[] binArray)
    {

        int sum = 0;
        int k = 0;

        for (int i = 0; i < h; i++)
            for (int j = 0; j < w; j++) {
                // Uses only the low 8 bits of each ARGB int, which is the blue channel.
                int gray = RGB[k] & 0xff;
                sum += gray;
                k++;
            }

        // Integer mean over all pixels. A zero width or height throws ArithmeticException here.
        int mean = sum / w / h;

        k = 0;

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int gray = RGB[k] & 0xff;
                // Pixels above the mean become 0 (no dot) and the rest become 1. For values 10 and
                // 200 the mean is 105, so 10 gives 1 and 200 gives 0.
                if (gray > mean) {
                    binArray[k] = 0;

                } else {
                    binArray[k] = 1;
                }
                k++;
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmapOrg, int w, int h) {
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        // The two axes scale independently, so the aspect ratio is kept only if w and h keep it.
        // 200x100 to 384x192 scales both by 1.92.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
// 设置想要的大小

        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newbmp = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

        return newbmp;
    }

    public static byte[] toBinary(Bitmap bitImg)
    {
        int[] RGBArray;
        byte[] binArray;

        RGBArray = new int[bitImg.getWidth() * bitImg.getHeight()];
        binArray = new byte[bitImg.getWidth() * bitImg.getHeight()];

        // Stride equals the width, so pixels are stored row-major with no padding, which is the
        // layout threshold and buildCommands index by.
        bitImg.getPixels(RGBArray,0,bitImg.getWidth(), 0, 0, bitImg.getWidth(), bitImg.getHeight());

        threshold(RGBArray, bitImg.getWidth(), bitImg.getHeight(), binArray);

        return binArray;
    }

    static {
        // Builds the weightN tables: entry 0 is 0 and entry 1 is the bit value for that position
        // in the packed byte.
        int[] weights = new int[2];
        weights[1] = 128;
        weight7 = weights;
        weights = new int[2];
        weights[1] = 64;
        weight6 = weights;
        weights = new int[2];
        weights[1] = 32;
        weight5 = weights;
        weights = new int[2];
        weights[1] = 16;
        weight4 = weights;
        weights = new int[2];
        weights[1] = 8;
        weight3 = weights;
        weights = new int[2];
        weights[1] = 4;
        weight2 = weights;
        weights = new int[2];
        weights[1] = 2;
        weight1 = weights;
        byte[] table = new byte[23];
        table[1] = 1;
        table[2] = 2;
        table[3] = 3;
        table[4] = 4;
        table[5] = 5;
        table[6] = 6;
        table[7] = 7;
        table[8] = 8;
        table[9] = 9;
        table[17] = 10;
        table[18] = 11;
        table[19] = 12;
        table[20] = 13;
        table[21] = 14;
        table[22] = 15;
        codeTable = table;
    }
}
