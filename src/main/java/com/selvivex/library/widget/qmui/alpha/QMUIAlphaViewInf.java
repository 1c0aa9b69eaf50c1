/*
 * Switches for whether a view's alpha changes when pressed or disabled.
 */
package com.selvivex.library.widget.qmui.alpha;

/**
 * Description:按压效果的接口
 */
public interface QMUIAlphaViewInf {

    void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable);

    void setChangeAlphaWhenPress(boolean changeAlphaWhenPress);

}
