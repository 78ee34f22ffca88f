/*
 * Callback that receives an untyped response object when a data load succeeds.
 */
package com.smarthome.listener;

public interface DataRequestListener {

    void loadSuccess(Object responseInfo);
}
