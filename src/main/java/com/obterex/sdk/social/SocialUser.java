/*
 * Holds a social account's profile and access token and turns them into JSON with snake_case keys.
 * The mac key is the only field set after construction.
 */
package com.obterex.sdk.social;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser {

    private String uid;
    private String name;
    private String pic;
    private String gender;
    private String email;
    private String macKey;
    private String accessToken;

    /**
     * The parameter order puts pic before name, unlike the field order.
     */
    public SocialUser(String uid, String pic, String name, String gender, String email, String accessToken) {
        this.uid = uid;
        this.pic = pic;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPic() {
        return pic;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public JSONObject toJson() {
        JSONObject object;

        try {
            object = new JSONObject();
            // JSONObject drops a key put with null, so unset fields are left out of the object.
            object.put("uid", this.uid);
            object.put("pic", this.pic);
            object.put("name", this.name);
            object.put("gender", this.gender);
            object.put("email", this.email);
            object.put("access_token", this.accessToken);

            // mac_key is written only when set and non-empty, so readers may find no such key.
            if (!TextUtils.isEmpty(macKey)) {
                object.put("mac_key", this.macKey);
            }
        } catch (JSONException e) {
            // On a JSON error the method returns null, not a partial object.
            object = null;
        }

        return object;
    }
}
