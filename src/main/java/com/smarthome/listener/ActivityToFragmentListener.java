/*
 * Single callback that hands an int source, an int event and an untyped argument from an activity
 * to a fragment, so both sides must agree on the codes.
 */
package com.smarthome.listener;

/**
 * Activity向Fragment传递事件消息及参数
 */
public interface ActivityToFragmentListener {
	void onEventToFragment(int from, int event, Object param);
}
