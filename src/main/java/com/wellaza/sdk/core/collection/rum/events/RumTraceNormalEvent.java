/*
 * Pairs an event name with a properties object that subclasses fill in; DDRumManager.traceEvent
 * sends both.
 */
package com.wellaza.sdk.core.collection.rum.events;

import org.json.JSONObject;

/**
 * One RUM event: a name and its properties (subclasses fill properties).
 */
public class RumTraceNormalEvent {
    private final String eventName;
    /**
     * Null until a subclass sets it; the sender then posts an empty object in its place.
     */
    protected JSONObject properties;

    public RumTraceNormalEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getProperties() {
        return properties;
    }
}
