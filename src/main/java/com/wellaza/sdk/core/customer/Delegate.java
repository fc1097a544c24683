/*
 * Callback for customer-service results that arrive after the request returns.
 */
package com.wellaza.sdk.core.customer;

/**
 * Receives the customer-service results that arrive later, such as the unread message count.
 */
public interface Delegate {
    void unreadCount(int count);
}
