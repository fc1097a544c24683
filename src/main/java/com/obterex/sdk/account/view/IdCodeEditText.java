/*
 * Gives the clearable field a normalized reader for ID numbers; input is neither restricted nor
 * formatted while it is typed.
 */
package com.obterex.sdk.account.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Field for a resident ID number.
 */
public class IdCodeEditText extends ClearEditText {

    public IdCodeEditText(Context context) {
        super(context);
    }

    public IdCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IdCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ID number as typed, without spaces, with a final x as X; "" when empty.
     */
    public String getIdCode() {
        // Removes whitespace anywhere in the text, not only at the ends, and upper-cases with the
        // root locale so the result does not depend on the device language.
        return getText().toString().replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }
}
