package app.net

/** Copies the entries whose value is neither null nor empty. */
fun removeEmptyValues(map: Map<String, String?>): MutableMap<String, String> {
    val result = mutableMapOf<String, String>()
    // Insertion order is kept, and whitespace-only values pass the filter.
    map.forEach { (key, value) -> if (value != null && value.isNotEmpty()) result[key] = value }
    return result
}
