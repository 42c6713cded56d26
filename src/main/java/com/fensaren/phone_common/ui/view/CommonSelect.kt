/*
 * Builds Compose form rows for choosing a value, plus a drop-down list to go with them. One
 * CommonSelect is a plain clickable row showing a title, the current value or a placeholder, and a
 * chevron. The other shows a title above a 100 dp selection box; its expanded flag sets the border
 * colour and arrow icon, its enabled flag gates clicks, and it draws the caller's popupView in the
 * same Box as the selection box. PopupDropDownList fits that slot, because its 104 dp offset
 * places the list just under the box. Nothing here writes showPopup or expanded, so the caller
 * must set both, for example in onClick and onItemClick.
 */
package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import app.theme.AppShapes
import app.theme.ThemeColors
import com.blankj.utilcode.util.ScreenUtils
import com.fensaren.phone_common.R
import app.theme.AppTypography
import ui.clickeffect.clickableNoIndication

/**
 * 功能说明：选择项的通用组件，显示标题和当前选择内容
 *
 * 实现流程：
 * 1.设置点击回调
 */
@Composable
fun CommonSelect(
    title: String,
    subtitle: String?,
    padding: PaddingValues = PaddingValues(horizontal = 32.dp, vertical = 48.dp),
    select: () -> Unit
) {
    // The padding modifier comes after the click modifier, so the padded margin is also part of
    // the clickable white area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .clickableNoIndication {
                select()
            }
            .padding(padding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, style = AppTypography.title.copy(color = ThemeColors.colorC))
        // The weighted spacer takes all the free width, which pushes the value text and the
        // chevron to the right edge while the title stays on the left.
        Spacer(modifier = Modifier.weight(1f))
        // A null or blank subtitle, such as "  ", shows the common_select placeholder in colorG;
        // any other subtitle is shown as given in colorC.
        Text(
            text = subtitle?.takeIf { it.isNotBlank() } ?: stringResource(R.string.common_select),
            style = AppTypography.body.copy(
                color = if (!subtitle.isNullOrBlank()) ThemeColors.colorC else ThemeColors.colorG
            )
        )
        Image(
            painter = painterResource(id = R.drawable.ic_more_grey),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }
}

/**
 * 功能说明：选择下拉列表框
 * 实现流程：
 * 1.显示标题和选择框，enabled 时点击选择框回调 onClick
 * 2.popupView 叠放在选择框所在的 Box 中
 */
@Composable
fun CommonSelect(
    title: String,
    subtitle: String?,
    expanded: Boolean = false,
    popupView: @Composable () -> Unit,
    enabled: Boolean = true,
    padding: PaddingValues = PaddingValues(horizontal = 32.dp, vertical = 48.dp),
    onClick: () -> Unit
) {
    // Here the padding is applied before the background, so it lies outside the white area, unlike
    // the plain row variant.
    Column(
        modifier = Modifier
            .padding(padding)
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = title, style = AppTypography.title.copy(color = ThemeColors.colorC))
        Spacer(modifier = Modifier.height(20.dp))
        // Box stacks its children, so popupView is drawn at the box's top-start corner, over the
        // selection row, unless the popup content offsets itself.
        Box(contentAlignment = Alignment.TopStart) {
            // The 100 dp height is the reference for PopupDropDownList's 104 dp offset: the list
            // starts 4 dp below this box.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp)
                    .clip(shape = AppShapes.medium)
                    .background(ThemeColors.colorZ)
                    .border(
                        2.dp,
                        if (expanded) ThemeColors.defaultColor else ThemeColors.colorM,
                        AppShapes.medium
                    )
                    .clickableNoIndication {
                        // When disabled, the row still takes the click but ignores it, and the
                        // arrow below is hidden, so nothing suggests the field can open.
                        if (enabled) {
                            onClick()
                        }
                    }.padding(horizontal = 40.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = subtitle?.takeIf { it.isNotBlank() }
                        ?: stringResource(R.string.common_select),
                    style = AppTypography.body.copy(
                        color = if (!subtitle.isNullOrBlank()) ThemeColors.colorC else ThemeColors.colorG
                    )
                )
                Spacer(modifier = Modifier.weight(1f))
                if (enabled) {
                    // The icon points up while expanded and down while collapsed, matching the
                    // border colour switch above.
                    Image(
                        painter = painterResource(id = if (expanded) R.drawable.ic_common_up else R.drawable.ic_common_drop_down),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp)
                    )
                }
            }
            // Drawn after the Row, so in the stacking order of the Box it sits above the selection
            // row.
            popupView()
        }
    }
}

/**
 * 功能说明：下拉列表框
 * 实现流程：
 * 1.获取传入参数，判断是否显示列表框
 * 2.使用是否内嵌的方式使用列表框，使用相对布局Popup
 * 3.显示数据列表，设置列表点击回调
 * 注意事项：
 * isInline 是否内嵌在页面布局当中
 */
@Composable
fun <T> PopupDropDownList(
    showPopup: MutableState<Boolean>,
    isInline: Boolean = false,
    dataList: List<T>,
    getName: (T) -> String,
    onItemClick: (T) -> Unit
) {
    // While showPopup is false nothing is composed, so the list and its Popup leave the
    // composition entirely instead of only being hidden.
    if (showPopup.value) {
        val density = LocalDensity.current
        // The list is built once as a lambda, so the inline branch and the Popup branch draw the
        // same content.
        val listBox: @Composable () -> Unit = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 20.dp,
                        shape = AppShapes.medium,
                        clip = false,
                        ambientColor = ThemeColors.colorT,
                        spotColor = Color.Transparent
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // The height cap of 460 dp means 4 rows fit without scrolling (4×92 + 3×2 = 374
                // dp), while 5 rows need 468 dp and start to scroll.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppShapes.medium)
                        .fillMaxWidth()
                        .heightIn(max = 460.dp),
                ) {
                    // An empty dataList gives an empty column, but the shadowed box is still
                    // composed while showPopup is true.
                    itemsIndexed(
                        items = dataList) { index, item ->
                        if (index != 0) {
                            // A divider goes before every item except the first, so n items get n
                            // − 1 dividers.
                            Divider(color = ThemeColors.colorR, thickness = 2.dp)
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(92.dp)
                                .background(Color.White)
                                .clickableNoIndication {
                                    // Choosing an item only reports it; the list stays open until
                                    // the caller sets showPopup.value to false.
                                    onItemClick(item)
                                }.padding(horizontal = 24.dp, vertical = 0.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = getName(item),
                                style = AppTypography.body.copy(color = ThemeColors.colorC),
                            )
                        }
                    }
                }
            }
        }
        // Inline mode draws in the normal layout of the parent. Otherwise the list goes in a
        // Popup, which is shown above other content in its own window.
        if (isInline) {
            // offset moves only where the list is drawn, not the space the layout measures for it,
            // so the list appears 104 dp down without moving its siblings.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(x = 0.dp, 104.dp),
                contentAlignment = Alignment.TopStart
            ) {
                listBox()
            }
        } else {
            // The Popup offset is given in pixels, so 104 dp is converted with the current
            // density; at density 3 it is 312 px.
            Popup(
                alignment = Alignment.TopStart,
                offset = (with(density) { 104.dp.toPx() }).toInt().let { IntOffset(0, it) },
                onDismissRequest = { }
            ) {
                Box(
                    modifier = Modifier
                        .width(width = with(density) { ScreenUtils.getAppScreenWidth().toDp() } - 80.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    listBox()
                }
            }
        }
    }
}

/** [CommonSelect] with a popup, under the names the payment terminal page calls it by. */
@Composable
fun CommonSelectPopup(
    tips: String,
    contentText: String?,
    isExpanded: Boolean = false,
    popupContent: @Composable () -> Unit,
    padding: PaddingValues = PaddingValues(horizontal = 32.dp, vertical = 48.dp),
    action: () -> Unit
) = CommonSelect(tips, contentText, isExpanded, popupContent, true, padding, action)

/** [PopupDropDownList] under the names the payment terminal page calls it by. */
@Composable
fun <T> PopupDropDownListBox(
    processing: MutableState<Boolean>,
    isInline: Boolean = false,
    popupList: List<T>,
    toDeviceNameFun: (T) -> String,
    action: (T) -> Unit
) = PopupDropDownList(processing, isInline, popupList, toDeviceNameFun, action)
