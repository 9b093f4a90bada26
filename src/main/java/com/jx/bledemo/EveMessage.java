/*
 * Carries a fixed type code and a mutable payload from BleManagerUtils to its listeners.
 */
package com.jx.bledemo;

/**
 * An event of the older screens: 1 connected, 2 disconnected, 4 the password reply (message 0
 * when the password is right).
 */
public class EveMessage {
    private final int type;
    public Object message;

    public EveMessage(int type, Object message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }
}
