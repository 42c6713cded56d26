/*
 * Turns receipt templates into printable text and lays that text out in fixed-width rows.
 * parsePrintValue first replaces #[tag] labels through expandPrintTags, then fills #{key}
 * placeholders from a data map through fillPlaceholders. When the template mixes Arabic or Thai
 * text with placeholders, it moves those characters into a separate string. Width is counted in
 * cells: a character whose UTF-8 form is longer than one byte takes two cells, and bold doubles
 * the count. wrapText and padToWidth use this count to break and pad lines.
 */
package app.printer.model

/**
 * Pads a row of pieces up to max cells, measuring origin with textWidth, and adds nothing when
 * origin already fills max. For "right", padding single-space entries are inserted at the front of
 * the list. For any other align, one string of padding spaces is appended. Example: max 10 with
 * origin "abc" not bold gives padding 7.
 */
fun MutableList<String>.padToWidth(max: Int, origin: String, align: String, bold: Boolean){
    val padding = max - origin.textWidth(bold)
    if (padding > 0){
        val paddingString = when(align){
            "left" -> " ".repeat(padding)
            "right" -> " ".repeat(padding)
            else -> " ".repeat(padding / 2) + " ".repeat(padding - (padding / 2))
        }
        if (align == "right"){
            addAll(0, List(padding) { " " })
        }else{
            add(if (align == "left") paddingString else " ".repeat(padding))
        }
    }
}

fun charWidth(char: Char, bold: Boolean): Int {
    // toByteArray encodes as UTF-8, so ASCII counts 1 cell and every other character, including
    // Arabic and Thai, counts 2. Bold doubles this, so "é" in bold is 4.
    val w = if (char.toString().toByteArray().size > 1) 2 else 1
    return if (bold) w * 2 else w
}

/**
 * Applies the same per-character rule as charWidth and sums it: "aé" is 3 cells, or 6 when bold.
 */
fun String.textWidth(bold: Boolean): Int {
    val w = sumOf { char ->
        if (char.toString().toByteArray().size > 1) 2 else 1
    }
    return if (bold) w * 2 else w
}


/**
 * 填充占位符 #{item} for print
 */
fun String.fillPlaceholders(data: Map<String, Any?>): String {
    val regex = Regex("#\\{(.*?)\\}")
    if (contains("#")){
        try {
            return replace(regex){ matchResult ->
                val item = matchResult.groupValues[1]
                // Only String values count; a number or any other type is treated as missing and
                // goes to the fallback below.
                var value = data[item] as? String
                if (value != null){
                    // A guest count such as "(2 Guests)" gets its word localized. The match yields
                    // "2" and "Guests", which are rebuilt as "(2 #[Guests]". expandPrintTags then
                    // turns the tag into the new_print_Guests label, and ")" is added back.
                    if (item == "table_number"){
                        val guestPattern = Regex("\\((\\d+)\\s+(Guests?)\\)")
                        val guestMatch = guestPattern.find(value)
                        if (guestMatch != null){
                            val translation = guestMatch.groupValues[1] + " #[" + guestMatch.groupValues[2].trim() + "]"
                            val expanded = "(${translation}".expandPrintTags()
                            val replacement = "$expanded)"
                            value = value.replace(guestMatch.value, replacement)
                        }
                    }
                }
                if (value == null){
                    // When data has no String for the key, and dishes_items holds exactly one
                    // entry, the key is looked up in that entry's replace_outer map. With zero or
                    // several dishes, the placeholder becomes empty.
                    val items = data["dishes_items"] as? List<Any?>
                    if (items != null && items.size == 1) {
                        val firstItem = items.first() as? Map<String, Any?>
                        val replace = firstItem?.get("replace_outer") as? Map<String, Any?>
                        value = replace?.get(item) as? String
                    }
                }
                value ?: ""
            }
        }catch (e: Exception){
            return this
        }
    }
    return this
}

/**
 * 返回是否存在已填充的占位符（没有占位符时返回 true）
 */
fun String.hasFilledPlaceholders(data: Map<String, Any?>): Boolean {
    // Returns false only when placeholders exist and none of them has a non-empty String in data.
    // For example, "#{a} #{b}" with a = "" and b = "x" gives true.
    val regex = Regex("#\\{(.*?)\\}")
    val matches = regex.findAll(this)
    if (matches.count() > 0) {
        val filledCount = matches.count { match ->
            val key = match.groupValues[1]
            ((data[key] as? String) ?: "").isNotEmpty()
        }
        return filledCount > 0
    }
    return true
}

/**
 *
 * 这里是标签，并非数据，所以不用 data 进行填充
 *
 */
fun String.expandPrintTags(): String {
    // A tag is "#[" followed by one or more characters other than "]" and then "]". #{...}
    // placeholders don't match this pattern and are left for fillPlaceholders.
    val regex = Regex("#\\[([^\\]]+)]")
    if (contains("#")) {
        return try {
            replace(regex) { matchResult ->
                val item = matchResult.groupValues[1]
                val value = if (item.isNotEmpty()) {
                    "new_print_$item".resolvePrintLabel()
                } else ""
                value
            }
        } catch (_: Exception) {
            this
        }
    }
    return this
}


/**
 * 把 #[tag] #{item} 扩展为多语言和数据结果
 */
fun String.parsePrintValue(data: Map<String, Any?>): ParsePrintValueModel {
    var templateString = expandPrintTags()
    val regex = Regex("#\\{(.*?)\\}")
    // The split happens only when the expanded template has Arabic or Thai text and at least one
    // placeholder. Every Arabic or Thai character moves, in order, into the second string, and
    // everything else stays in the first. The marker "`a_t``a_i``a_t`" is written once, at the
    // position of the first such character. Example: "XY: #{total}", with X and Y as Arabic
    // letters, gives "`a_t``a_i``a_t`: #{total}" and "XY".
    val needTicket: Pair<String, String>? = if (
        templateString.isArabicOrThai()
        && regex.containsMatchIn(templateString)
    ) {
        val resultSb = StringBuilder()
        val arabicSb = StringBuilder()
        var hasTicket = false
        for (c in templateString) {
            if (c.toString().isArabicOrThai()) {
                if (!hasTicket) {
                    resultSb.append("`a_t`")
                    resultSb.append("`a_i`")
                    resultSb.append("`a_t`")
                    hasTicket = true
                }
                arabicSb.append(c.toString())
            } else {
                resultSb.append(c.toString())
            }
        }
        resultSb.toString() to arabicSb.toString()
    } else null
    return if (needTicket != null){
        templateString = needTicket.first
        // Placeholders are filled after the split, so Arabic or Thai text that comes from data
        // stays in resultString.
        templateString = templateString.fillPlaceholders(data)
        ParsePrintValueModel(resultString = templateString, arStr = needTicket.second)
    }else{
        templateString = templateString.fillPlaceholders(data)
        ParsePrintValueModel(resultString = templateString)
    }
}

fun String.wrapText(
    bold: Boolean,
    maxWidth: Int,
    indent: Int
): List<String> {
    val result = mutableListOf<String>()
    // Word mode. With more than one newline-separated segment, the last token of each non-empty
    // segment carries a "\n", which forces a line break after it. Empty segments are dropped.
    if (contains("\n") || contains("\\s+".toRegex())) {
        val words = mutableListOf<String>()
        val segments = split("\n")
        for (segment in segments) {
            if (segment.isNotEmpty()) {
                val parts = segment.trim()
                val tokens = parts.split("\\s+".toRegex())
                for ((index, token) in tokens.withIndex()) {
                    if (segments.size > 1 && tokens.size - 1 == index){
                        words.add("$token\n") // for line-break-end
                    } else words.add(token)
                }
            }
        }
        var line = StringBuilder()
        for (word in words) {
            if (line.isEmpty()) {
                line = StringBuilder(" ".repeat(indent))
            } else if (line.toString().textWidth(bold) + word.textWidth(bold) < maxWidth + 2) {
                line.append(" ")
            } else {
                result.add(line.toString())
                line = StringBuilder(" ".repeat(indent))
            }
            line.append(word)
            if (word.contains("\n")){
                result.add(line.toString().trimTrailingWhitespace())
                line = StringBuilder(" ".repeat(indent))
            }
        }
        if (line.isNotEmpty()) result.add(line.toString())
    } else {
        var line = ""
        // Character mode adds no indent and trims each line. With maxWidth 4 and not bold,
        // "abcdef" gives "abc" and "def".
        for (char in toList()) {
            val charBytes = char.toString().toByteArray().size > 1
            val extraOffset = if (charBytes) 2 else 0
            val charTextWidth = charWidth(char, bold)
            if (line.textWidth(bold) + charTextWidth < maxWidth + extraOffset) {
                line += char
            }else {
                result.add(line.trim())
                line = char.toString()
            }
        }
        if (line.isNotBlank()) result.add(line.trim())
    }
    return result
}

fun String.trimTrailingWhitespace(): String {
    var end = length
    while (end > 0 && this[end - 1].isWhitespace()) {
        end--
    }
    return substring(0, end)
}
