/*
 * Rotation predicates. Any positive angle counts as rotated, but only 90 and 270 swap width and
 * height, so 180 is rotated but not swapped.
 */
package app.decode;

public abstract class ImageOrientationUtils {
    public static final boolean isRotated(ImageOrientation size) {
        return size.getRotationDegrees() > 0;
    }

    public static final boolean isSwapped(ImageOrientation size) {
        return size.getRotationDegrees() == 90 || size.getRotationDegrees() == 270;
    }
}
