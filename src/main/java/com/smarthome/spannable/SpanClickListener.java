/*
 * Callback that receives the position of a clicked span.
 */
package com.smarthome.spannable;

public interface SpanClickListener {
    public void onClick(int position);
}
