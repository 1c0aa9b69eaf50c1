/*
 * Inflates a fixed title-bar layout into this FrameLayout and configures the title, the right-hand
 * text, and the back and right icons from XML attributes. All three constructors pass through
 * init. The back area and right text get click handlers through RxClick that read the listener
 * fields at tap time, so listeners set later still take effect. When no back listener is set, a
 * back tap falls back to ActivityStackManager's finishActivity. setTitle, setBackClickListener and
 * hideOrShowBackButton return this, so they can be chained.
 */
package com.selvivex.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivex.library.R;
import com.selvivex.library.manager.ActivityStackManager;

/**
 * 自定义TitleBar
 */
public class TitleBar extends FrameLayout {

    private FrameLayout layoutBack;
    private OnViewClickListener onBackClickListener;
    private OnViewClickListener onRightTxtClickListener;
    private FrameLayout layoutTitle;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivRight;

    /**
     * For a bar made in code: the layout is inflated with the attributes' defaults.
     */
    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_titlebar, this);
        layoutTitle = view.findViewById(R.id.layoutTitle);
        layoutBack = view.findViewById(R.id.fl_close_page);
        ivBack = view.findViewById(R.id.iv_close_page);
        tvTitle = view.findViewById(R.id.tv_page_title);
        TextView tvRightOpt = view.findViewById(R.id.tv_page_right_opt);
        ivRight = view.findViewById(R.id.bar_option);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.titleBar);
        String title = typedArray.getString(R.styleable.titleBar_title);
        String rightOptString = typedArray.getString(R.styleable.titleBar_rightOptString);
        // -1 marks an unset resource id. It is the test below for both icons, which otherwise keep
        // their layout images.
        int iconResId = typedArray.getResourceId(R.styleable.titleBar_backImageRes, -1);
        int rightImageRes = typedArray.getResourceId(R.styleable.titleBar_rightImageRes, -1);
        if (rightImageRes != -1) {
            ivRight.setImageResource(rightImageRes);
            ivRight.setVisibility(VISIBLE);
        }
        boolean isShowBack = typedArray.getBoolean(R.styleable.titleBar_isShowBack, true);
        typedArray.getBoolean(R.styleable.titleBar_isShowBottomDivider, true);
        typedArray.recycle();
        // 设置属性
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (tvRightOpt != null && !TextUtils.isEmpty(rightOptString)) {
            tvRightOpt.setText(rightOptString);
        }
        if (layoutBack != null && iconResId != -1) {
            ivBack.setImageResource(iconResId);
        }
        // isShowBack defaults to true. false makes the back area INVISIBLE, so its space stays and
        // the title does not shift.
        if (layoutBack != null && !isShowBack) {
            layoutBack.setVisibility(INVISIBLE);
        }
        // 返回键点击监听器
        if (layoutBack != null) {
            RxClick.clicks(layoutBack, new com.selvivex.library.interfaces.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read on each tap, so setBackClickListener works even after
                    // init. Without a listener, the stack manager's finishActivity is called.
                    if (onBackClickListener == null) {
                        ActivityStackManager.getAppManager().finishActivity();
                    } else {
                        onBackClickListener.onClick();
                    }
                }
            });
        }
        // 右边文字按钮点击监听器
        if (tvRightOpt != null) {
            // With no right-text listener, a tap does nothing.
            RxClick.clicks(tvRightOpt, (v) -> {
                if (onRightTxtClickListener != null) {
                    onRightTxtClickListener.onClick();
                }
            });
        }
    }

    public TitleBar setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public TitleBar setBackClickListener(OnViewClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
        return this;
    }

    /**
     * Hiding here uses GONE and frees the space, unlike the INVISIBLE set from the isShowBack
     * attribute.
     */
    public TitleBar hideOrShowBackButton(boolean isShow) {
        if (isShow) {
            layoutBack.setVisibility(VISIBLE);
        } else {
            layoutBack.setVisibility(GONE);
        }
        return this;
    }

    public void setOnRightTxtClickListener(OnViewClickListener onRightTxtClickListener) {
        this.onRightTxtClickListener = onRightTxtClickListener;
    }

    /**
     * 设置标题栏的阴影高度(elevation)
     */
    public void setTitleBarElevation(float elevation) {
        // Applied to the inner title layout, not to this FrameLayout.
        layoutTitle.setElevation(elevation);
    }

    /**
     * Set directly on the ImageView, without the RxClick wrapper that the other two controls use.
     */
    public void setOnRightImageViewClickListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    public interface OnViewClickListener {
        void onClick();
    }
}
