/*
 * Groups a footer's flags with nullable image and text settings.
 */
package com.fensaren.data.printer.model

data class Footer(
        var status: FooterFlag = FooterFlag(),
        var image_setting: ImageSetting? = ImageSetting(),
        var text_setting: TextSetting? = TextSetting())
