package com.obterex.sdk.rum.bean;

import com.wellaza.sdk.core.collection.rum.events.RumTraceNormalEvent;

import org.json.JSONObject;

public class RumTraceNormalJsonEvent extends RumTraceNormalEvent {
    public RumTraceNormalJsonEvent(String eventName, JSONObject jsonObject) {
        super(eventName);
        // Keeps the given object itself as properties, so later changes to it appear in the event.
        this.properties = jsonObject;
    }


}
