/*
 * Holds the role data the game last submitted as plain mutable fields, with no checks on any
 * value. The SDK reads id, name, level, VIP and zone back through the getters. Balance, party name
 * and role creation time have setters only, so nothing in this class ever reads them back.
 */
package com.wellaza.sdk.core.openApi;

/**
 * The game role as the game last submitted it (ddOpenSDKSubmitUserInfo). Fields the game did not
 * send stay null, and the zone id 0.
 */
public class UserInfo {
    private String balance;
    private String lv;
    private String partyName;
    private String roleCreateTime;
    private String roleId;
    private String roleName;
    private String vip;
    /**
     * A primitive, so a zone that was never sent reads as 0 and cannot be told apart from a real
     * zone 0.
     */
    private int zoneId;
    private String zoneName;

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
