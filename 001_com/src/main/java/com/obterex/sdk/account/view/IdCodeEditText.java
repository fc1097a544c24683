package com.obterex.sdk.account.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Field for a resident ID number: digits and X only (x is taken as X), at most 18 characters.
 */
public class IdCodeEditText extends ClearEditText {
    private static final int MAX_LENGTH = 18;

    public IdCodeEditText(Context context) {
        super(context);
        init();
    }

    public IdCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IdCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{DigitsKeyListener.getInstance("0123456789Xx"),
                new InputFilter.AllCaps(), new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    /**
     * The ID number as typed, without spaces, with a final x as X; "" when empty.
     */
    public String getIdCode() {
        return getText().toString().replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }
}
