/*
 * Single callback that hands an int source, an int event and an untyped argument from a fragment
 * up to its activity.
 */
package com.smarthome.listener;

/**
 * Fragment向Activity传递事件消息及参数
 */
public interface FragmentToActivityListener {
	void  onEventToActivity(int from, int event, Object param);
}
