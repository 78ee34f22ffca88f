/*
 * Carries two int statuses, payment and supply, built either empty or from both values. It extends
 * BaseBean and adds accessors and a toString for logging.
 */
package com.smarthome.data.bean;

import com.smarthome.base.BaseBean;

public class OrderManagerStatus extends BaseBean {

    /**
     * Both default to 0 under the no-argument constructor, whereas OrderManager starts its
     * matching payment_status and supply_status at -1.
     */
    private int paymentStatus;
    private int supplyStatus;

    public OrderManagerStatus() {
    }

    public OrderManagerStatus(int paymentStatus, int supplyStatus) {
        this.paymentStatus = paymentStatus;
        this.supplyStatus = supplyStatus;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getSupplyStatus() {
        return supplyStatus;
    }

    public void setSupplyStatus(int supplyStatus) {
        this.supplyStatus = supplyStatus;
    }

    @Override
    public String toString() {
        return "OrderManagerStatus{" +
                "paymentStatus=" + paymentStatus +
                ", supplyStatus=" + supplyStatus +
                '}';
    }
}
