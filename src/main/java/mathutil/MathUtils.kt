package mathutil

/**
 * Small number helpers for amounts.
 */
object MathUtils {
    /** The value, raised to the floor when it is below it: atLeast(-5, 0) is 0, atLeast(7, 0) is 7. */
    fun atLeast(value: Long, floor: Long): Long = if (value < floor) floor else value
}
