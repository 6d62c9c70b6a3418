package com.mob.app.kipaji.utils;

/**
 * Callback for handing a single string from one component to another.
 */
public interface OnDataPass {

    /**
     * Passes data to the listener.
     * @param data, the data being passed.
     */
    public void onDataPass(String data);
}
