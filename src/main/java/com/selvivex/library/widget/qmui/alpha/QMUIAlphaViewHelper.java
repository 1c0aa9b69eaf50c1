/*
 * Sets a view's alpha to 0.5 while it is pressed and clickable, or while it is disabled, and to 1
 * otherwise. The owning view calls onPressedChanged and onEnabledChanged from its own setters, and
 * either effect can be switched off.
 */
package com.selvivex.library.widget.qmui.alpha;

import android.view.View;

/**
 * Lowers a view's alpha while it is pressed or disabled.
 */
public class QMUIAlphaViewHelper {
    private static final float NORMAL_ALPHA = 1f;
    private static final float PRESSED_ALPHA = 0.5f;
    private static final float DISABLED_ALPHA = 0.5f;
    private final View target;
    private boolean changeAlphaWhenPress = true;
    private boolean changeAlphaWhenDisable = true;

    public QMUIAlphaViewHelper(View target) {
        this.target = target;
    }

    public void onPressedChanged(View current, boolean pressed) {
        // Press changes are ignored while the view is disabled, so a release cannot undo the
        // disabled alpha.
        if (target.isEnabled()) {
            target.setAlpha(changeAlphaWhenPress && pressed && current.isClickable() ? PRESSED_ALPHA : NORMAL_ALPHA);
        }
    }

    public void onEnabledChanged(View current, boolean enabled) {
        target.setAlpha(changeAlphaWhenDisable && !enabled ? DISABLED_ALPHA : NORMAL_ALPHA);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        this.changeAlphaWhenPress = changeAlphaWhenPress;
        if (!changeAlphaWhenPress) {
            target.setAlpha(NORMAL_ALPHA);
        }
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        this.changeAlphaWhenDisable = changeAlphaWhenDisable;
        // Re-applies the current enabled state so the new setting shows at once.
        onEnabledChanged(target, target.isEnabled());
    }
}
