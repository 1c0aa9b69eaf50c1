/*
 * A single-method callback that receives the ClickData of the span that was tapped.
 */
package com.selvivex.library.widget.texturlspan

fun interface TextUrlClickListenner {
    fun click(clickData:ClickData)

}
