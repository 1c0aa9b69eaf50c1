/*
 * Builds an input row from a fixed layout: an EditText plus an error line, a show/hide icon and a
 * verify-code button, all configured once from XML attributes in the constructor. Editing hides
 * any shown error, and the eye icon flips masking through setEye, which also keeps isOpen in step.
 * Taps on the code button are throttled and passed to the listener from setCodeListener, so that
 * listener must be set before the user can tap. The caller then calls timerStart to lock the
 * button for a 60 s countdown, and the timer re-enables it when done.
 */
package com.selvivex.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.selvivex.library.R;

import java.util.concurrent.TimeUnit;

/**
 * 自定义输入框
 */
public class SuperInputField extends LinearLayout {

    /**
     * Whether the text is currently shown in clear. Only setEye writes it, and the icon's click
     * handler reads it to pick the opposite state.
     */
    private boolean isOpen = false;
    private EditText edittext;
    private TextView error;
    private TextView cet_code;
    private ImageView ivEye;
    private CountDownTimer timer;
    /**
     * Receives code-button taps, always with a null view.
     */
    private OnClickListener listener;

    public EditText getEditText() {
        return edittext;
    }

    public void setCodeListener(OnClickListener listener) {
        this.listener = listener;
    }

    public SuperInputField(Context context) {
        this(context, null);
    }

    public SuperInputField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperInputField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //加载视图
        View view = inflate(context, R.layout.layout_custom_inputfiled, this);
        //获取控件
        edittext = view.findViewById(R.id.cet_edittext);
        error = view.findViewById(R.id.cet_error);
        cet_code = view.findViewById(R.id.cet_code);
        ivEye = view.findViewById(R.id.cet_imageview);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperInputField);
        //获取属性
        final String hint = typedArray.getString(R.styleable.SuperInputField_android_hint);
        final boolean isShowEye = typedArray.getBoolean(R.styleable.SuperInputField_isShowEye, false);
        final boolean isShowGetVerifyCodeButton = typedArray.getBoolean(R.styleable.SuperInputField_isShowGetVerifyCodeButton, false);
        final int inputType = typedArray.getInt(R.styleable.SuperInputField_android_inputType, 1);
        // Both this and maxLength default to Integer.MAX_VALUE, so a missing attribute leaves
        // lines and length effectively unbounded.
        final int maxLines = typedArray.getInt(R.styleable.SuperInputField_android_maxLines, Integer.MAX_VALUE);
        final int maxLength = typedArray.getInt(R.styleable.SuperInputField_android_maxLength, Integer.MAX_VALUE);
        final String digits = typedArray.getString(R.styleable.SuperInputField_android_digits);
        final String textSize = typedArray.getString(R.styleable.SuperInputField_android_textSize);
        typedArray.recycle();
        //设置属性
        edittext.setHint(hint);
        edittext.setInputType(inputType);
        edittext.setMaxLines(maxLines);
        // With no textSize attribute the size is 14, applied in sp by setTextSize(float).
        if (TextUtils.isEmpty(textSize)) {
            edittext.setTextSize(14);
        } else {
            // The attribute arrives in string form, e.g. "16.0sp". Splitting at the first dot
            // leaves "16", which is parsed to 16 and applied in sp, so any fraction and the
            // original unit are dropped.
            edittext.setTextSize(Float.parseFloat(textSize.split("\\.")[0]));
        }
        // Replaces the EditText's filters with this single length cap, which discards any filters
        // set in the layout.
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        /*控制输入内容，DigitsKeyListener只接受一部分输入内容*/
        if (digits != null) {
            // setKeyListener also adopts the listener's input type, so getInputType returns the
            // XML value to keep the keyboard and masking from the attribute. getAcceptedChars
            // limits typed characters to those listed in android:digits.
            edittext.setKeyListener(new DigitsKeyListener() {
                @Override
                public int getInputType() {
                    return inputType;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return digits.toCharArray();
                }
            });
        }
        // Each control keeps its layout visibility unless its attribute turns it on. Showing the
        // eye does not mask the text by itself.
        if (isShowEye) ivEye.setVisibility(View.VISIBLE);
        if (isShowGetVerifyCodeButton) cet_code.setVisibility(View.VISIBLE);
        /*切换密码显示/隐藏*/
        ivEye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpen starts false, so the first tap reveals the text.
                if (isOpen) {
                    setEye(false);
                } else {
                    setEye(true);
                }
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the error line's space, so the field does not
                // jump when the message is hidden.
                if (error.getVisibility() == View.VISIBLE) {
                    error.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // throttleFirst passes the first tap and drops any others in the next 500 ms, so a double
        // tap reaches the listener once.
        RxView.clicks(cet_code).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            listener.onClick(null);
        });
        initTimer();
    }

    /**
     * Greys and disables the code button, then runs the countdown. onFinish in initTimer undoes
     * both changes.
     */
    public void timerStart() {
        cet_code.setClickable(false);
        cet_code.setTextColor(getResources().getColor(R.color.colorB9B9B9));
        timer.start();
    }

    public String getText() {
        return edittext.getText().toString();
    }

    public void setText(String text) {
        edittext.setText(text);
    }

    public void setHintText(String hint) {
        edittext.setHint(hint);
    }

    /**
     * The message stays until the next text change hides it through the TextWatcher.
     */
    public void setError(String text) {
        error.setText(text);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * true shows the eye and masks the text. false only hides the icon and leaves masking as it
     * was.
     */
    public void setIsHidden(boolean hidden) {
        if (hidden) {
            ivEye.setVisibility(View.VISIBLE);
            setEye(false);//默认隐藏
        } else {
            ivEye.setVisibility(View.INVISIBLE);
        }
    }

    public TextView getCodeTv() {
        return cet_code;
    }

    /**
     * GONE frees the button's space, unlike the INVISIBLE used for the error line.
     */
    public void setCodeShow(boolean isOpen) {
        if (isOpen)
            cet_code.setVisibility(View.VISIBLE);
        else
            cet_code.setVisibility(View.GONE);
    }

    /**
     * HideReturnsTransformationMethod shows the text as typed, and PasswordTransformationMethod
     * masks it. isOpen is stored last, so the icon handler sees the state just applied.
     */
    public void setEye(boolean isOpen) {
        if (isOpen) {
            ivEye.setImageResource(R.drawable.eye_open);
            //显示密码
            edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ivEye.setImageResource(R.drawable.eye_close);
            //密码隐藏
            edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        this.isOpen = isOpen;
    }

    private void initTimer() {
        // Runs 60 000 ms with a tick every 1 000 ms. onTick shows whole seconds left by integer
        // division, e.g. 42 700 ms gives 42.
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                cet_code.setText("再次发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                cet_code.setText("再次发送");
                cet_code.setTextColor(getResources().getColor(R.color.color05A7E8));
                cet_code.setClickable(true);
            }
        };
    }

    /**
     * Sets the type on the EditText only, without touching the eye icon or isOpen.
     */
    public void setInputType(int inputType) {
        edittext.setInputType(inputType);
    }

}
