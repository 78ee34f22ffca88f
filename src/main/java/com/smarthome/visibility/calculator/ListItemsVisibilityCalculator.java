/*
 * Contract for reacting to list scrolling and to scrolling coming to rest.
 */
package com.smarthome.visibility.calculator;

/**
 * 可见条目计算器
 */
public interface ListItemsVisibilityCalculator {

    void onScrolled(int scrollState);

    void onScrollStateIdle();

}
