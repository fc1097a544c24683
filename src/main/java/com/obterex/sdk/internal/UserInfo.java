/*
 * Holds one user's account id, login social data and in-game role data as plain mutable fields.
 * Each update overload replaces one group and leaves the other untouched, so the two may arrive in
 * either order.
 */
package com.obterex.sdk.internal;

/**
 * The user ContextUtils holds: the account uid (set by startSession), the social info of the
 * login (update with four arguments, from ObterexSession) and the game's role info (update with
 * six arguments, from ContextUtils.onUserInfoUpdate).
 */
public class UserInfo {
    private String uid;
    private String socialType;
    private String snsId;
    private String email;
    private String createdTs;

    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    private String level;
    private String vipLevel;
    /**
     * Stays false until the six-argument update sets it, so a new UserInfo reads as a non-paying
     * user.
     */
    private boolean paidUser = false;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Replaces all four social fields at once, including with nulls, and keeps the uid and role
     * fields.
     */
    public void update(String socialType, String snsId, String email, String createdTs) {
        this.socialType = socialType;
        this.snsId = snsId;
        this.email = email;
        this.createdTs = createdTs;
    }

    /**
     * Overwrites every role field in one call, so a caller changing only the level must pass the
     * other current values back.
     */
    public void update(String gameServerId, String gameUserId, String gameUserName, String level, String vipLevel, boolean paidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.paidUser = paidUser;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getLevel() {
        return level;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return paidUser;
    }

    /**
     * The sns id and e-mail are left out: this text goes to the logs.
     */
    @Override
    public String toString() {
        // Fields never set print as null, because string concatenation turns a null reference into
        // the text null.
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", socialType='" + socialType + '\'' +
                ", createdTs='" + createdTs + '\'' +
                ", gameServerId='" + gameServerId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                ", gameUserName='" + gameUserName + '\'' +
                ", level='" + level + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", paidUser=" + paidUser +
                '}';
    }
}
