/*
 * Restricts an edit field to numeric input of at most CODE_LENGTH characters, and calls a listener
 * with the text whenever a change leaves exactly six. The three-argument constructor does all the
 * setup, and the other two reach it with the default edit-text style. The listener is read at each
 * change, so it may be set or replaced at any time.
 */
package com.selvivex.library.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A field for a 6-digit code: digits only, and the listener hears the code once all six are typed.
 */
public class AutoInputView extends AppCompatEditText {
    public static final int CODE_LENGTH = 6;
    private InputListener inputListener;

    public AutoInputView(Context context) {
        this(context, null);
    }

    public AutoInputView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter also cuts pasted text, so afterTextChanged never sees more than six
        // characters.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the sixth digit and typing another calls the listener again; with no
                // listener set, nothing happens.
                if (s.length() == CODE_LENGTH && inputListener != null) {
                    inputListener.onInputCompleted(s.toString());
                }
            }
        });
    }

    public InputListener getInputListener() {
        return inputListener;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public interface InputListener {
        void onInputCompleted(String text);
    }
}
