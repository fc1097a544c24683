/*
 * Reformats the text after every edit. afterTextChanged keeps only the digits, counts how many lie
 * before the cursor, rewrites the text in 3-4-4 groups and puts the cursor back after the same
 * digit. The formatting flag guards the rewrite, which fires the watcher again. beforeTextChanged
 * marks a backspace over a separator so the digit before it is removed too; otherwise the
 * formatter would put the separator straight back.
 */
package com.obterex.sdk.account.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Phone number field. The number is shown in groups of 3-4-4 digits ("138 1234 5678"); getPhone()
 * gives the digits alone.
 */
public class PhoneEditText extends ClearEditText {
    private static final char SEPARATOR = ' ';
    /**
     * True only while this class rewrites the text, so the watcher calls that the rewrite triggers
     * return at once.
     */
    private boolean formatting;
    /**
     * Set in beforeTextChanged, then used and cleared in the next afterTextChanged.
     */
    private boolean deletedSeparator;

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A single backspace over a separator also removes the digit before it.
                deletedSeparator = !formatting && count == 1 && after == 0 && s.charAt(start) == SEPARATOR;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                // The cursor position in the edited text, used to count the digits to its left.
                int cursor = getSelectionEnd();
                StringBuilder digits = new StringBuilder();
                int digitsBeforeCursor = 0;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (Character.isDigit(c)) {
                        digits.append(c);
                        if (i < cursor) {
                            digitsBeforeCursor++;
                        }
                    }
                }
                // Example: "138 1234" with the cursor after the space; backspace removes the
                // space, leaving three digits before the cursor, so the digit at index 2 ('8') is
                // deleted, giving "131 234" with the cursor after "13".
                if (deletedSeparator && digitsBeforeCursor > 0) {
                    digits.deleteCharAt(digitsBeforeCursor - 1);
                    digitsBeforeCursor--;
                }
                deletedSeparator = false;
                String formatted = format(digits.toString());
                // Already formatted text is left alone, which also keeps the cursor where the user
                // put it.
                if (formatted.equals(s.toString())) {
                    return;
                }
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
                // Example: typing a fourth digit into "138" gives "138 4" with four digits before
                // the cursor, so the cursor lands at 5, after the 4; min keeps it inside the text.
                setSelection(Math.min(positionAfterDigits(formatted, digitsBeforeCursor), length()));
            }
        });
    }

    /**
     * "13812345678" gives "138 1234 5678".
     */
    private static String format(String digits) {
        // Separators go before digit indexes 3 and 7 only, so every digit past the eleventh stays
        // in the last group.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                out.append(SEPARATOR);
            }
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    private static int positionAfterDigits(String formatted, int digitCount) {
        // With no digits before the cursor, it goes to the start rather than after a leading
        // separator.
        if (digitCount == 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < formatted.length(); i++) {
            if (formatted.charAt(i) != SEPARATOR && ++seen == digitCount) {
                return i + 1;
            }
        }
        // Reached only when the text holds fewer digits than were asked for.
        return formatted.length();
    }

    /**
     * The number without separators; "" when the field is empty.
     */
    public String getPhone() {
        // Every non-digit is removed, not only the separators.
        return getText().toString().replaceAll("[^0-9]", "");
    }
}
