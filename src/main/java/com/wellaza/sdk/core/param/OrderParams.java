/*
 * Carries one purchase as the game describes it: product, price, server and role data, held as
 * plain fields without validation. Getters exist only for the values read back (order id, price,
 * server ids, product, role and server names, extra data). Balance, VIP, level, party,
 * description, exchange rate, company and currency name are write-only here. Because setOrderNum
 * and setOrderId share one field, whichever runs last decides what getOrderId returns.
 */
package com.wellaza.sdk.core.param;

/**
 * One order as the game describes it (ddOpenSDKPay). The game's order number and the order id
 * are one value: setOrderNum fills what getOrderId reads, and a channel order id set later with
 * setOrderId replaces it.
 */
public class OrderParams {
    private String orderId;
    private String price;
    /**
     * Zero until set, the int default; unlike appServerId it has no negative marker for a value
     * that was never sent.
     */
    private int serverId;
    /**
     * Negative while the game sends no fpAppserverid.
     */
    private int appServerId = -1;
    /**
     * No getter reads this back in this class.
     */
    private int exchangeRate;
    private String productId;
    /**
     * Zero when the game sends no count, since the int default applies.
     */
    private int productCount;
    private String productName;
    private String productDesc;
    private String gameExtra;
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private String serverName;
    private String company;
    private String currencyName;

    /**
     * Writes the same field as setOrderId, so calling this after setOrderId overwrites a channel
     * order id.
     */
    public void setOrderNum(String orderNum) {
        this.orderId = orderNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * In cents, as text.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Stored as given; nothing checks that the text is a whole number of cents.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getAppServerId() {
        return appServerId;
    }

    /**
     * Leaving this unset keeps -1, which is how a missing fpAppserverid shows.
     */
    public void setAppServerId(int appServerId) {
        this.appServerId = appServerId;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getGameExtra() {
        return gameExtra;
    }

    /**
     * Kept and returned exactly as given; the class neither parses nor limits it.
     */
    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
}
