/*
 * An EditText for the verification code, with three helpers: setForcuse focuses it and asks the
 * input method for the keyboard, getVerifyCode reads the current text, and clearUi empties it. The
 * three constructors only pass their arguments through, so the view inflates from XML with
 * attributes like any EditText.
 */
package com.wellaza.sdk.ddphoneloginlib.ui.viewSelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Verification code field: an EditText that holds the code typed.
 */
public class VerifyCodeEditerView extends EditText {

    public VerifyCodeEditerView(Context context) {
        super(context);
    }

    public VerifyCodeEditerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Focuses the field, with the cursor at the end, and opens the soft keyboard on it.
     */
    public void setForcuse() {
        requestFocus();
        // length() is the text length, so the cursor lands after the last digit, e.g. at 4 for
        // "1234".
        setSelection(length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks without forcing, so the system may leave the keyboard closed.
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The digits typed so far; "" when none.
     */
    public String getVerifyCode() {
        return getText().toString();
    }

    /**
     * Empties the field.
     */
    public void clearUi() {
        setText("");
    }
}
