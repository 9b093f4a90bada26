/*
 * A mutable event holder made of a type code and an optional payload.
 */
package com.briravio.guoguo.babylib.utils.eventbus;

/**
 * An event of the app's bus: its type and what it carries.
 */
public class MdlEventBus {
    public int eventType;
    public Object data;

    /**
     * With this constructor, data stays null.
     */
    public MdlEventBus(int eventType) {
        this.eventType = eventType;
    }

    public MdlEventBus(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}
