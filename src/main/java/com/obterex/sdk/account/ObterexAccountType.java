/*
 * Maps each sign-in method to fixed data: its group, the passport method that signs in with it,
 * and for social logins the adapter name and the server's platform name. fromString turns a stored
 * or passed name back into a type.
 */
package com.obterex.sdk.account;

/**
 * The ways to sign in. For each: its group, the passport method that signs in with it (getApi),
 * and for the social ones the social module's adapter name (getSocialType, also name() in lower
 * case) and the platform name the passport server uses in social_type and platform ids
 * (getSocialPlatform, e.g. "wx:<openid>").
 */
public enum ObterexAccountType {
    Express(Group.Express, "express_login", null, null),
    Email(Group.Email, "email_login", null, null),
    WeChat(Group.Social, "social_login", "wechat", "wx"),
    QQ(Group.Social, "social_login", "qq", "qq"),
    TapTap(Group.Social, "social_login", "taptap", "taptap"),
    // Signs in through DDLoginLib with a phone code; the method is DDLoginLib's.
    Mobile(Group.Mobile, "LoginWithPhoneCode", null, null);

    /**
     * Groups let types share handling; every Social type shares the social_login method.
     */
    public enum Group {
        Express,
        Email,
        Social,
        Mobile
    }

    private final Group group;
    private final String api;
    private final String socialType;
    private final String socialPlatform;

    ObterexAccountType(Group group, String api, String socialType, String socialPlatform) {
        this.group = group;
        this.api = api;
        this.socialType = socialType;
        this.socialPlatform = socialPlatform;
    }

    public Group getGroup() {
        return group;
    }

    public String getApi() {
        return api;
    }

    /**
     * Null for the types that are not social.
     */
    public String getSocialType() {
        return socialType;
    }

    /**
     * Null for the types that are not social.
     */
    public String getSocialPlatform() {
        return socialPlatform;
    }

    /**
     * The type whose name matches, in any case ("guest" is Express); null for an unknown name.
     */
    public static ObterexAccountType fromString(String name) {
        // A null name gives null instead of throwing.
        if (name == null) {
            return null;
        }
        // No constant is named guest, so this alias is checked before the loop; "GUEST" also gives
        // Express.
        if (name.equalsIgnoreCase("guest")) {
            return Express;
        }
        // Linear scan over the constants, comparing names without case, so "wechat" and "WECHAT"
        // both give WeChat.
        for (ObterexAccountType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
