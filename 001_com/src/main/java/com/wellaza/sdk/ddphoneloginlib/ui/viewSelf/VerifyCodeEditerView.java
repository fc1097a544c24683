package com.wellaza.sdk.ddphoneloginlib.ui.viewSelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Verification code field drawn as a row of CODE_LENGTH boxes, one digit in each. The box where the
 * next digit goes is outlined in green while the field has focus.
 */
public class VerifyCodeEditerView extends EditText {
    private static final int CODE_LENGTH = 6;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public VerifyCodeEditerView(Context context) {
        super(context);
        init();
    }

    public VerifyCodeEditerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyCodeEditerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        setTextColor(Color.TRANSPARENT);
        setMinHeight(dp(44));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(1));
        digitPaint.setColor(Color.parseColor("#333333"));
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text itself is transparent; the boxes and digits are drawn here instead.
        int gap = dp(6);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float size = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), (width - gap * (CODE_LENGTH - 1)) / CODE_LENGTH);
        float left = getPaddingLeft() + (width - size * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2;
        float top = (getHeight() - size) / 2;
        String code = getText().toString();
        Paint.FontMetrics metrics = digitPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            box.set(left, top, left + size, top + size);
            box.inset(dp(1), dp(1));
            boolean next = isFocused() && i == Math.min(code.length(), CODE_LENGTH - 1);
            boxPaint.setColor(Color.parseColor(next ? "#1AAD19" : "#999999"));
            canvas.drawRoundRect(box, dp(4), dp(4), boxPaint);
            if (i < code.length()) {
                canvas.drawText(code.substring(i, i + 1), box.centerX(),
                        box.centerY() - (metrics.ascent + metrics.descent) / 2, digitPaint);
            }
            left += size + gap;
        }
    }

    /**
     * Focuses the field, with the cursor at the end, and opens the soft keyboard on it.
     */
    public void setForcuse() {
        requestFocus();
        setSelection(length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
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
     * Empties the boxes.
     */
    public void clearUi() {
        setText("");
    }
}
