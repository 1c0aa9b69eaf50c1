/*
 * A button that passes its pressed and enabled changes to a QMUIAlphaViewHelper, which fades it,
 * and forwards the interface's two switches to the same helper.
 */
package com.selvivex.library.widget.qmui.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.selvivex.library.widget.qmui.alpha.QMUIAlphaViewHelper;
import com.selvivex.library.widget.qmui.alpha.QMUIAlphaViewInf;

/**
 * A button that fades while pressed or disabled.
 */
public class QMUIButton extends AppCompatButton implements QMUIAlphaViewInf {
    private QMUIAlphaViewHelper alphaViewHelper;

    public QMUIButton(Context context) {
        super(context);
    }

    public QMUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The helper is created on first use, so whichever override below runs first still finds it.
     */
    private QMUIAlphaViewHelper getAlphaViewHelper() {
        if (alphaViewHelper == null) {
            alphaViewHelper = new QMUIAlphaViewHelper(this);
        }
        return alphaViewHelper;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The helper checks isEnabled on this button, so a press while disabled keeps the disabled
        // alpha, and a non-clickable button stays at full alpha.
        super.setPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Alpha is set from the flag alone: 0.5 when disabled and 1 when enabled, which also ends
        // any press fade.
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
    }

    @Override
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }
}
