/*
 * Renders a 330dp language picker: a white header row shows the current language name and an
 * arrow, and tapping it toggles a popup list of every code from
 * LanguageSwitcher.getLanguageCodes(). Tapping a list row passes that code to
 * LanguageSwitcher.setLanguage along with the composition's Context. The header and the popup
 * share a single piece of local state, expanded. currentLanguage is read once, when the view first
 * enters composition, and this view never writes it again.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import app.icons.LanguageDropArrowUpIcon
import app.icons.LanguageHomeIcon
import app.language.LanguageSwitcher
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.phone_order.R
import app.icons.IconScope
import ui.clickeffect.clickableNoIndication

@Composable
fun LanguageSettingView() {
    // The applied locale's language code, or null when LanguageUtils reports no applied locale.
    val selectedLanguage = LanguageUtils.getAppliedLanguage()?.language
    // remember keeps the first computed value across recompositions. With no applied locale, the
    // first configured code is used instead. If getLanguageCodes() returns an empty list, first()
    // throws NoSuchElementException.
    val currentLanguage by remember {
        mutableStateOf(selectedLanguage ?: LanguageSwitcher.getLanguageCodes().first())
    }
    // Drives both the arrow icon choice and whether the popup is shown.
    var expanded by remember { mutableStateOf(false) }
    val context = LocalContext.current

    Box(
        modifier = Modifier.width(330.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .clip(AppShapes.card)
                .fillMaxWidth()
                .height(80.dp)
                .background(Color.White)
                .clickableNoIndication {
                    // The popup's onDismissRequest is empty, so this toggle is the only code here
                    // that hides the list again.
                    expanded = !expanded
                }
                .padding(24.dp, 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                modifier = Modifier.size(48.dp),
                painter = rememberVectorPainter(IconScope.LanguageHomeIcon),
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1 gives the name all the width left over, which pushes the arrow to the right
            // edge.
            Text(
                modifier = Modifier.weight(1F),
                text = LanguageSwitcher.getLanguageName(currentLanguage),
                style = AppTypography.label.copy(
                    color = ThemeColors.colorC
                )
            )
            Spacer(modifier = Modifier.width(20.dp))
            // The up arrow is a vector icon, while the down arrow comes from a drawable resource.
            val arrowIcon = if (expanded) {
                rememberVectorPainter(IconScope.LanguageDropArrowUpIcon)
            } else {
                painterResource(R.drawable.ic_language_drop_arrow)
            }
            Image(
                modifier = Modifier.size(40.dp),
                painter = arrowIcon,
                contentDescription = null
            )
        }
        if (expanded) {
            val density = LocalDensity.current
            // IntOffset is in pixels, so 84dp is converted with the current density. For example,
            // at density 2.0 it becomes 168px, placing the list 4dp below the 80dp header.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, with(density) { 84.dp.toPx().toInt() }),
                onDismissRequest = {}
            ) {
                // clip = false lets the shadow draw outside the card shape. A transparent spot
                // colour leaves only the ambient shade in colorU.
                Box(
                    modifier = Modifier
                        .shadow(
                            elevation = 20.dp,
                            shape = AppShapes.card,
                            clip = false,
                            ambientColor = ThemeColors.colorU,
                            spotColor = Color.Transparent
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Height is capped at 300dp. Five 60dp rows plus four 1dp dividers already
                    // need 304dp, so five or more languages make the list scroll.
                    LazyColumn(
                        modifier = Modifier
                            .width(330.dp)
                            .heightIn(max = 300.dp)
                            .clip(AppShapes.card)
                    ) {
                        val languageCodes = LanguageSwitcher.getLanguageCodes()
                        // index drives the divider check below; code is both the row's label
                        // source and the value passed to setLanguage.
                        itemsIndexed(languageCodes) { index, code ->
                            if (index != 0) {
                                Divider(
                                    color = ThemeColors.colorP,
                                    thickness = 1.dp
                                )
                            }
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(60.dp)
                                    .background(Color.White)
                                    .clickableNoIndication {
                                        // This tap neither closes the popup nor updates
                                        // currentLanguage. Any visible change after it depends on
                                        // what setLanguage does with the Context.
                                        LanguageSwitcher.setLanguage(
                                            context = context,
                                            locale = code
                                        )
                                    }
                                    .padding(horizontal = 24.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Each row shows the display name for its code rather than the raw
                                // code.
                                Text(
                                    text = LanguageSwitcher.getLanguageName(code),
                                    style = AppTypography.label.copy(color = ThemeColors.colorC)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
