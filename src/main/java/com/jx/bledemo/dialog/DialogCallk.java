package com.jx.bledemo.dialog;

/**
 * Callback the dialogs use to return a string; cancel sends "-1".
 */
public interface DialogCallk {

    void getData(String data);
}
