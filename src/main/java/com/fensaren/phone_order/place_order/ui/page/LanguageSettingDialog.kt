/*
 * Shows a full-screen language picker while the caller-owned flag is true, listing every code from
 * LanguageSwitcher and highlighting the one currently chosen. Tapping a row only changes a local
 * selection; the language is applied only when the confirm button hands that selection to
 * LanguageSwitcher.setLanguage. The caller shows the dialog by setting the flag, and here only the
 * close icon clears it.
 */
package com.fensaren.phone_order.place_order.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.language.LanguageSwitcher
import app.theme.AppShapes
import app.theme.AppTypography
import app.theme.ThemeColors
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.CommonButton
import com.fensaren.phone_order.R
import ui.clickeffect.clickableNoIndication

@Composable
fun LanguageSettingDialog(showLanguageSettingDialog: MutableState<Boolean>) {
    val deviceLanguage = LanguageUtils.getAppliedLanguage()
    val selectedLangCode = deviceLanguage?.language
    // The starting selection is the language code of the applied language, or else the first code
    // from LanguageSwitcher, so that list must not be empty when no language is applied. The state
    // is remembered outside the visibility check and without keys, so it is set once and then
    // kept: reopening the dialog shows the last row tapped, even if it was never confirmed.
    val selectedLangCodeState = remember { mutableStateOf(selectedLangCode ?: LanguageSwitcher.getLanguageCodes().first()) }
    val context = LocalContext.current

    // Nothing below is composed while the flag is false, but the selection state above survives.
    if (showLanguageSettingDialog.value) {
        // This one size is used three times: for the close icon's width and height, the list's
        // side padding and the space below the button.
        val dialogSize = 100.dp
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeColors.colorS)
                // Swallow clicks so they don't fall through to the content behind the dialog
                .clickableNoIndication {  }
                .padding(horizontal = 130.dp),
            contentAlignment = Alignment.Center
        ) {
            // Content is aligned to the top-end corner so the close image, placed after the
            // column, is drawn on top of the card's corner.
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 1000.dp),
                contentAlignment = Alignment.TopEnd
            ) {
                Column(
                    Modifier
                        .clip(AppShapes.medium)
                        .background(Color.White),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.manage_select_language),
                        style = AppTypography.title.copy(color = ThemeColors.colorC),
                        modifier = Modifier.padding(top = 124.dp, bottom = 16.dp)
                    )
                    // The weight gives the list only the height left after the title, spacers and
                    // button, within the 1000 dp cap, so a long list scrolls and the button stays
                    // visible.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = dialogSize)
                    ) {
                        val categoryList = LanguageSwitcher.getLanguageCodes()
                        // Dividers are drawn only before rows after the first, so with three codes
                        // there are two dividers and none at the top or bottom.
                        itemsIndexed(categoryList) { index, langCode ->
                            if (index != 0) Divider(color = ThemeColors.colorR,
                                thickness = 2.dp)
                            // Tapping a row only updates the remembered selection, which
                            // recomposes the texts so the highlight moves.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .height(84.dp)
                                    .background(Color.White)
                                    .clickableNoIndication(onClick = { selectedLangCodeState.value = langCode }),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Text(
                                    text = LanguageSwitcher.getLanguageName(langCode),
                                    style = if (selectedLangCodeState.value == langCode) AppTypography.body.copy(color = ThemeColors.colorState)
                                    else AppTypography.body.copy(color = ThemeColors.colorD)
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(36.dp))
                    // Confirm passes the selected code as the locale argument but does not clear
                    // the flag, so the dialog stays open unless the call itself changes that.
                    CommonButton(
                        text = stringResource(id = R.string.common_confirm),
                        size = ButtonSize.Medium,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 60.dp),
                        onClick = {
                            LanguageSwitcher.setLanguage(context = context, locale = selectedLangCodeState.value)
                        }
                    )
                    Spacer(modifier = Modifier.height(dialogSize))
                }

                Image(
                    painter = painterResource(id = R.drawable.icon_common_dialog_close),
                    contentDescription = null,
                    modifier = Modifier
                        .size(dialogSize)
                        .align(Alignment.TopEnd)
                        .clickableNoIndication {
                            // This is the only place in this function that clears the flag and
                            // hides the dialog.
                            showLanguageSettingDialog.value = false
                        }
                )

            }

        }

    }

}
