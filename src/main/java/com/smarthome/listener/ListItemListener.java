/*
 * Callbacks that turn a list row's view on or off, identified by its view and position.
 */
package com.smarthome.listener;

import android.view.View;

public interface ListItemListener {

    void setActive(View v, int position);
    void deactivate(View v, int position);
}
