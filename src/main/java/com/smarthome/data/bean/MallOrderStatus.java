/*
 * Carries two int statuses, payment and export, built either empty or from both values. It extends
 * BaseBean and adds accessors and a toString for logging.
 */
package com.smarthome.data.bean;

import com.smarthome.base.BaseBean;

public class MallOrderStatus extends BaseBean {

    /**
     * Both fields default to 0 under the no-argument constructor, unlike MallOrder, whose matching
     * payment_status and export_status start at -1 and -3.
     */
    private int paymentStatus;
    private int exportStatus;

    public MallOrderStatus() {
    }

    public MallOrderStatus(int paymentStatus, int exportStatus) {
        this.paymentStatus = paymentStatus;
        this.exportStatus = exportStatus;
    }

    public int getExportStatus() {
        return exportStatus;
    }

    public void setExportStatus(int exportStatus) {
        this.exportStatus = exportStatus;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    @Override
    public String toString() {
        return "MallOrderStatus{" +
                "paymentStatus=" + paymentStatus +
                ", exportStatus=" + exportStatus +
                '}';
    }
}
