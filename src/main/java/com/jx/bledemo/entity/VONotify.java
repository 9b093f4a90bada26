/*
 * Pairs a notification payload with the sending device's MAC address.
 */
package com.jx.bledemo.entity;

public class VONotify {

    public String address;
    public byte[] data;

    public VONotify(String address, byte[] data) {
        this.address = address;
        this.data = data;
    }

}
