/*
 * Orders and reshapes pizza portions: it ranks a portion for sorting, folds a set of quarter
 * portions into one combined portion, and splits a combined portion back into quarters.
 * getPortionOrder picks the half or quarter ranking by a numeric portion type. mergePortions and
 * toBasePortions round-trip for split shapes, e.g. TOP_HALF becomes [TOP_LEFT, TOP_RIGHT] and
 * merges back to TOP_HALF.
 */
package com.fensaren.data.order.model

/**
 * 获取半份的顺序权
 */
fun getHalfPortionOrder(portion: PizzaPortion): Int =
    when (portion) {
        PizzaPortion.WHOLE      -> 0   // 完整（最优先）
        PizzaPortion.LEFT -> 1   // 左半
        PizzaPortion.RIGHT -> 2   // 右半
        else -> 99
    }

/**
 * portionType 1 uses the half ranking, 2 the quarter ranking, and any other value returns 0 so all
 * portions tie; e.g. RIGHT gives 2 under type 1 and 6 under type 2, while TOP_LEFT under type 1
 * falls to 99.
 */
fun getPortionOrder(portion: PizzaPortion, portionType: Int): Int {
    return when (portionType) {
        1 -> getHalfPortionOrder(portion)
        2 -> getQuarterPortionOrder(portion)
        else -> 0
    }
}
/**
 * 获取 1/4 份的顺序权
 */
fun getQuarterPortionOrder(portion: PizzaPortion): Int =
    when (portion) {
        // Smaller numbers mark larger coverage: whole, then three quarters, halves, diagonals and
        // single quarters.
        PizzaPortion.WHOLE             -> 0   // 完整（最优先）
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT -> 1   // 3/4：上左+上右+下左
        PizzaPortion.TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT -> 2   // 3/4：上左+下左+下右
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT -> 3   // 3/4：上左+上右+下右
        PizzaPortion.TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT -> 4   // 3/4：上右+下左+下右
        PizzaPortion.LEFT -> 5   // 半份：上左+下左
        PizzaPortion.RIGHT -> 6   // 半份：上右+下右
        PizzaPortion.TOP_HALF -> 7   // 半份：上左+上右
        PizzaPortion.BOTTOM_HALF -> 8   // 半份：下左+下右
        PizzaPortion.TOP_LEFT_BOTTOM_RIGHT -> 9   // 对角：上左+下右
        PizzaPortion.TOP_RIGHT_BOTTOM_LEFT -> 10  // 对角：上右+下左
        PizzaPortion.TOP_LEFT -> 11  // 1/4：上左
        PizzaPortion.BOTTOM_LEFT -> 12  // 1/4：下左
        PizzaPortion.TOP_RIGHT -> 13  // 1/4：上右
        PizzaPortion.BOTTOM_RIGHT -> 14  // 1/4：下右
        else -> 99
    }

/**
 * 将多个基础 Portion 合并为组合 Portion
 */
fun mergePortions(portions: Set<PizzaPortion>): PizzaPortion? {
    // An empty or one-entry set is never merged, even a lone quarter.
    if (portions.size <= 1) return null

    // These flags see only the four quarter entries, so {TOP_LEFT, BOTTOM_LEFT, WHOLE} still
    // merges to LEFT.
    val tl = portions.contains(PizzaPortion.TOP_LEFT)
    val tr = portions.contains(PizzaPortion.TOP_RIGHT)
    val bl = portions.contains(PizzaPortion.BOTTOM_LEFT)
    val br = portions.contains(PizzaPortion.BOTTOM_RIGHT)

    // 4个1/4份 → 完整
    if (tl && tr && bl && br) return PizzaPortion.WHOLE

    // 3个1/4份 → 3/4
    if (tl && tr && bl && !br)  return PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT
    // Each three-quarter test requires the missing quarter to be absent, though the all-four case
    // has already returned.
    if (tl && tr && !bl && br)  return PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT
    if (tl && !tr && bl && br)  return PizzaPortion.TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT
    if (!tl && tr && bl && br)  return PizzaPortion.TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT

    // 半份合并 → 直接设为半份类型
    if (tl && bl) return PizzaPortion.LEFT
    // Here at most two quarters are set, so the six pair checks below match at most one pair;
    // {TOP_RIGHT, BOTTOM_LEFT} reaches the last check.
    if (tr && br) return PizzaPortion.RIGHT
    if (tl && tr) return PizzaPortion.TOP_HALF
    if (bl && br) return PizzaPortion.BOTTOM_HALF
    if (tl && br) return PizzaPortion.TOP_LEFT_BOTTOM_RIGHT
    if (tr && bl) return PizzaPortion.TOP_RIGHT_BOTTOM_LEFT

    // 特殊：左半 + 右半 → 完整
    if (portions.contains(PizzaPortion.LEFT) && portions.contains(PizzaPortion.RIGHT))return PizzaPortion.WHOLE

    // 其他情况不合并
    return null
}

/**
 * 将组合 PizzaPortion 拆解为基础 1/4 份（TOP_LEFT / TOP_RIGHT / BOTTOM_LEFT / BOTTOM_RIGHT）；
 * 完整、左半、右半及 1/4 份保持自身
 */
fun PizzaPortion.toBasePortions(): List<PizzaPortion> {
    // The when has no else, so a new PizzaPortion entry must be added here before this compiles.
    return when (this) {
        // WHOLE, LEFT and RIGHT stay single entries, and mergePortions returns null for any
        // one-entry set.
        PizzaPortion.WHOLE -> listOf(PizzaPortion.WHOLE)
        PizzaPortion.LEFT -> listOf(PizzaPortion.LEFT)
        PizzaPortion.RIGHT -> listOf(PizzaPortion.RIGHT)
        // TOP_HALF and BOTTOM_HALF split into quarters, unlike LEFT and RIGHT.
        PizzaPortion.TOP_HALF -> listOf(PizzaPortion.TOP_LEFT, PizzaPortion.TOP_RIGHT)
        PizzaPortion.BOTTOM_HALF -> listOf(PizzaPortion.BOTTOM_LEFT, PizzaPortion.BOTTOM_RIGHT)
        PizzaPortion.TOP_LEFT_BOTTOM_RIGHT -> listOf(PizzaPortion.TOP_LEFT, PizzaPortion.BOTTOM_RIGHT)
        PizzaPortion.TOP_RIGHT_BOTTOM_LEFT -> listOf(PizzaPortion.TOP_RIGHT, PizzaPortion.BOTTOM_LEFT)
        PizzaPortion.TOP_LEFT -> listOf(PizzaPortion.TOP_LEFT)
        PizzaPortion.TOP_RIGHT -> listOf(PizzaPortion.TOP_RIGHT)
        PizzaPortion.BOTTOM_LEFT -> listOf(PizzaPortion.BOTTOM_LEFT)
        PizzaPortion.BOTTOM_RIGHT -> listOf(PizzaPortion.BOTTOM_RIGHT)
        // Each three-quarter value splits into the three quarters in its name.
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT -> listOf(
            PizzaPortion.TOP_LEFT,
            PizzaPortion.TOP_RIGHT,
            PizzaPortion.BOTTOM_LEFT
        )
        PizzaPortion.TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT -> listOf(
            PizzaPortion.TOP_LEFT,
            PizzaPortion.BOTTOM_LEFT,
            PizzaPortion.BOTTOM_RIGHT
        )
        PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT -> listOf(
            PizzaPortion.TOP_LEFT,
            PizzaPortion.TOP_RIGHT,
            PizzaPortion.BOTTOM_RIGHT
        )
        PizzaPortion.TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT -> listOf(
            PizzaPortion.TOP_RIGHT,
            PizzaPortion.BOTTOM_LEFT,
            PizzaPortion.BOTTOM_RIGHT
        )
    }
}
