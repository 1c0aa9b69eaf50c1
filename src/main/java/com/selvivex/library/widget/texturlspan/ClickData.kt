/*
 * Holds the per-link settings that a TextUrlSpan reads when drawing, and hands them back to its
 * listener on click.
 */
package com.selvivex.library.widget.texturlspan

import android.graphics.Color

class ClickData {
    /**
     * 点击响应事件
     */
    var clickListenner:TextUrlClickListenner? = null

    /**
     * 文本识别类型
     */
    var type = ""

    /**
     * 文本显示格式
     */
    var style: TextUrlSpan.TYPE = TextUrlSpan.TYPE.NORMAL

    /**
     * 文本字体颜色
     */
    var color = Color.BLACK

    /**
     * 文本背景色
     */
    var bgColor = 0
}
