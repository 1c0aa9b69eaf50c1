/*
 * A clickable span that takes its colours and style from a shared ClickData object, and passes
 * that same object to its listener when tapped.
 */
package com.selvivex.library.widget.texturlspan

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class TextUrlSpan(var clickData: ClickData) : ClickableSpan() {
    override fun onClick(widget: View) {
        clickData.clickListenner?.click(clickData) //执行点击响应
    }
    enum class TYPE {
         NORMAL,BOLD,UNDERLINE
    }
    override fun updateDrawState(ds: TextPaint) {
        // The superclass applies the link colour and an underline; the lines below overwrite both.
        super.updateDrawState(ds)
        ds.color = clickData.color //更改文本及链接字体颜色
        // Because style holds one value, BOLD and UNDERLINE never combine, and NORMAL clears both
        // flags.
        ds.isFakeBoldText = clickData.style == TYPE.BOLD //链接是否设置为粗体
        ds.isUnderlineText = clickData.style == TYPE.UNDERLINE //链接是否带下划线
        ds.bgColor = clickData.bgColor //链接的背景色
    }
}
