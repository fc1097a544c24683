/*
 * Holds the result of an anti-addiction check for one account: the player id, the account type,
 * holiday and duration values as strings, and an optional error. Besides plain accessors and
 * toString, it can turn itself into a JSON string for passing on.
 */
package com.obterex.sdk.account.bean;

import android.text.TextUtils;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.ObterexAccountType;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionVerificationBean {
    private String fpid;
    private ObterexError obterexError;
    private ObterexAccountType obterexAccountType;
    private String isHoliday, duration;

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public ObterexError getObterexError() {
        return obterexError;
    }

    public void setObterexError(ObterexError obterexError) {
        this.obterexError = obterexError;
    }

    public ObterexAccountType getObterexAccountType() {
        return obterexAccountType;
    }

    public void setObterexAccountType(ObterexAccountType obterexAccountType) {
        this.obterexAccountType = obterexAccountType;
    }

    public String getIsHoliday() {
        return isHoliday;
    }

    public void setIsHoliday(String isHoliday) {
        this.isHoliday = isHoliday;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "AntiAddictionVerificationBean{" +
                "fpid='" + fpid + '\'' +
                ", obterexError=" + obterexError +
                ", obterexAccountType=" + obterexAccountType +
                ", isHoliday=" + isHoliday +
                ", duration=" + duration +
                '}';
    }

    /**
     * Returns the JSON text, or null if building it throws. fpid and AccountType are always put,
     * but JSONObject.put with a null value removes the key, so a null field leaves no key at all.
     * For example, fpid "a1", no holiday, duration "30" and no error gives the keys fpid,
     * AccountType and duration.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fpid", fpid);
            // The account type is not a JSON type, so it is written through its string form.
            jsonObject.put("AccountType", obterexAccountType);
            // Null and "" are both left out, so readers must treat a missing key as "not given".
            if (!TextUtils.isEmpty(isHoliday)) {
                jsonObject.put("isHoliday", isHoliday);
            }

            if (!TextUtils.isEmpty(duration)) {
                jsonObject.put("duration", duration);
            }
            // The error key appears only when an error is set, and its value comes from the
            // error's own toJsonString.
            if (obterexError != null) {
                jsonObject.put("error", obterexError.toJsonString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }
}
