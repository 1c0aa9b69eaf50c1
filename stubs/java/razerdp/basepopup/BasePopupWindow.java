// Stand-in for BasePopup 2.x (razerdp.basepopup), which no registry here serves: a popup whose
// content view (made by the subclass in onCreateContentView, inside this constructor) is shown
// full screen over the activity's window on a dimmed background, placed by the popup gravity or
// next to an anchor view, with the subclass's show and dismiss animations. A tap outside the
// content or the back key dismisses it.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private static final int DEFAULT_BACKGROUND = 0x88000000;

    private final Context context;
    private final Root root;
    private final View contentView;
    private final Window window;
    private int popupGravity = Gravity.NO_GRAVITY;
    private boolean dismissing;

    public BasePopupWindow(Context context) {
        this.context = context;
        root = new Root(context);
        root.setBackgroundColor(DEFAULT_BACKGROUND);
        contentView = onCreateContentView();
        root.addView(contentView);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that no content view took land here: outside the content they dismiss.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !insideContent(event)) {
                    dismiss();
                }
                return true;
            }
        });
        window = new Window(root);
        onViewCreated(contentView);
    }

    public abstract View onCreateContentView();

    /** Called once the content view exists, still inside the constructor. */
    public void onViewCreated(View contentView) {
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public View createPopupById(int layoutId) {
        // Inflated against the popup's frame so the layout's own layout_* values are kept.
        return LayoutInflater.from(context).inflate(layoutId, root, false);
    }

    public View getContentView() {
        return contentView;
    }

    /** Grows from (or shrinks to) the content's centre. */
    public Animation getDefaultScaleAnimation(boolean in) {
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        Animation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    /** Moves vertically between two offsets given in content heights, e.g. -1 = one height above. */
    public Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** A Gravity value: where the content sits on screen, or next to the anchor when shown at one. */
    public BasePopupWindow setPopupGravity(int gravity) {
        popupGravity = gravity;
        return this;
    }

    /** No blur is drawn either way; the project only ever turns it off. */
    public BasePopupWindow setBlurBackgroundEnable(boolean enable) {
        return this;
    }

    /** The colour laid over the activity around the content; 0 for none. */
    public BasePopupWindow setBackgroundColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    public void showPopupWindow() {
        show(null);
    }

    public void showPopupWindow(View anchor) {
        show(anchor);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Plays the dismiss animation, then closes the popup. */
    public void dismiss() {
        if (!window.isShowing() || dismissing) return;
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            window.dismissNow();
            return;
        }
        dismissing = true;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Closed on the next frame, out of the drawing pass that ends the animation.
                root.post(new Runnable() {
                    @Override
                    public void run() {
                        window.dismissNow();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        contentView.startAnimation(animation);
    }

    private void show(View anchor) {
        if (window.isShowing()) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (popupGravity != Gravity.NO_GRAVITY) {
            lp.gravity = popupGravity;
        } else if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            lp.gravity = Gravity.CENTER;
        }
        contentView.setLayoutParams(lp);
        root.anchor = anchor;
        View parent = anchor != null ? anchor.getRootView() : activity().getWindow().getDecorView();
        window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        Animation animation = onCreateShowAnimation();
        if (animation != null) contentView.startAnimation(animation);
    }

    private Activity activity() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    private boolean insideContent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return x >= contentView.getLeft() && x < contentView.getRight()
                && y >= contentView.getTop() && y < contentView.getBottom();
    }

    /** Full-screen frame; with an anchor, it places the content beside the anchor instead. */
    private final class Root extends FrameLayout {
        View anchor;

        Root(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (anchor == null) return;
            int[] anchorOnScreen = new int[2];
            int[] rootOnScreen = new int[2];
            anchor.getLocationOnScreen(anchorOnScreen);
            getLocationOnScreen(rootOnScreen);
            int anchorLeft = anchorOnScreen[0] - rootOnScreen[0];
            int anchorTop = anchorOnScreen[1] - rootOnScreen[1];
            int w = contentView.getMeasuredWidth();
            int h = contentView.getMeasuredHeight();
            int vertical = popupGravity & Gravity.VERTICAL_GRAVITY_MASK;
            int y;
            if (vertical == Gravity.TOP) {
                y = anchorTop - h;
            } else if (vertical == Gravity.BOTTOM) {
                y = anchorTop + anchor.getHeight();
            } else {
                y = anchorTop + (anchor.getHeight() - h) / 2;
            }
            // Centred on the anchor across, kept on screen.
            int x = anchorLeft + (anchor.getWidth() - w) / 2;
            x = Math.max(0, Math.min(x, getWidth() - w));
            contentView.layout(x, y, x + w, y + h);
        }
    }

    /** The PopupWindow; its own dismiss (back key) goes through the animated dismiss above. */
    private final class Window extends PopupWindow {
        Window(View view) {
            super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        public void dismiss() {
            BasePopupWindow.this.dismiss();
        }

        void dismissNow() {
            dismissing = false;
            super.dismiss();
        }
    }
}
