/*
 * Mutable record of one mall order: identifiers, buyer details, money amounts, payment, supply and
 * export states, promotion data and a product image. Values are only stored and returned; no field
 * is checked, parsed or derived from another. Amounts such as total and payment_freight therefore
 * stay as text. toString lists every field in declaration order for logging.
 */
package com.smarthome.data.bean;

public class MallOrder {

    private String id;
    private String title;
    private String creator;
    /**
     * The only time field, kept as a long, while every amount is a String.
     */
    private long create_time;
    private String buy_name;
    private String buy_phone_number;
    private String total;
    private String payment_type;
    /**
     * This -1 default and the -3 default of export_status last only under the no-argument
     * constructor; the full constructor always overwrites both.
     */
    private int payment_status = -1;
    private String supply_status;
    private int export_status = -3;
    private String buy_address;
    private String buy_remark;
    private String payment_freight;
    private String invoice_title;
    private String export_promote;
    private String promote_name;
    private String product_img;

    /**
     * Leaves every String null and create_time 0, and keeps the two non-zero status defaults.
     */
    public MallOrder() {
        super();
    }

    /**
     * Takes all eighteen fields in declaration order. Many neighbouring parameters are Strings, so
     * swapping two of them still compiles and silently stores values in the wrong fields.
     */
    public MallOrder(String id, String title, String creator, long create_time, String buy_name, String buy_phone_number, String total, String payment_type, int payment_status, String supply_status, int export_status, String buy_address, String buy_remark, String payment_freight, String invoice_title, String export_promote, String promote_name, String product_img) {
        this.id = id;
        this.title = title;
        this.creator = creator;
        this.create_time = create_time;
        this.buy_name = buy_name;
        this.buy_phone_number = buy_phone_number;
        this.total = total;
        this.payment_type = payment_type;
        this.payment_status = payment_status;
        this.supply_status = supply_status;
        this.export_status = export_status;
        this.buy_address = buy_address;
        this.buy_remark = buy_remark;
        this.payment_freight = payment_freight;
        this.invoice_title = invoice_title;
        this.export_promote = export_promote;
        this.promote_name = promote_name;
        this.product_img = product_img;
    }

    /**
     * Getters below return the stored value directly, and setters replace it without checks, so
     * null and empty strings pass through unchanged.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getBuy_name() {
        return buy_name;
    }

    public void setBuy_name(String buy_name) {
        this.buy_name = buy_name;
    }

    public String getBuy_phone_number() {
        return buy_phone_number;
    }

    public void setBuy_phone_number(String buy_phone_number) {
        this.buy_phone_number = buy_phone_number;
    }

    public String getTotal() {
        return total;
    }

    /**
     * The total is set as text; no numeric format is enforced here.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public int getPayment_status() {
        return payment_status;
    }

    /**
     * No range check is made; any int, including a negative one, is stored.
     */
    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
    }

    /**
     * supply_status is a String, while the payment and export statuses are ints, so comparisons on
     * it must use equals rather than ==.
     */
    public String getSupply_status() {
        return supply_status;
    }

    public void setSupply_status(String supply_status) {
        this.supply_status = supply_status;
    }

    public int getExport_status() {
        return export_status;
    }

    /**
     * Accepts any int; the -3 default is replaced only when this setter or the full constructor
     * runs.
     */
    public void setExport_status(int export_status) {
        this.export_status = export_status;
    }

    public String getBuy_address() {
        return buy_address;
    }

    public void setBuy_address(String buy_address) {
        this.buy_address = buy_address;
    }

    public String getBuy_remark() {
        return buy_remark;
    }

    public void setBuy_remark(String buy_remark) {
        this.buy_remark = buy_remark;
    }

    public String getPayment_freight() {
        return payment_freight;
    }

    public void setPayment_freight(String payment_freight) {
        this.payment_freight = payment_freight;
    }

    public String getInvoice_title() {
        return invoice_title;
    }

    public void setInvoice_title(String invoice_title) {
        this.invoice_title = invoice_title;
    }

    public String getExport_promote() {
        return export_promote;
    }

    public void setExport_promote(String export_promote) {
        this.export_promote = export_promote;
    }

    public String getPromote_name() {
        return promote_name;
    }

    public void setPromote_name(String promote_name) {
        this.promote_name = promote_name;
    }

    public String getProduct_img() {
        return product_img;
    }

    public void setProduct_img(String product_img) {
        this.product_img = product_img;
    }

    /**
     * Strings are wrapped in single quotes and numbers are not. A null String prints as 'null', so
     * it looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "MallOrder{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", creator='" + creator + '\'' +
                ", create_time=" + create_time +
                ", buy_name='" + buy_name + '\'' +
                ", buy_phone_number='" + buy_phone_number + '\'' +
                ", total='" + total + '\'' +
                ", payment_type='" + payment_type + '\'' +
                ", payment_status=" + payment_status +
                ", supply_status='" + supply_status + '\'' +
                ", export_status=" + export_status +
                ", buy_address='" + buy_address + '\'' +
                ", buy_remark='" + buy_remark + '\'' +
                ", payment_freight='" + payment_freight + '\'' +
                ", invoice_title='" + invoice_title + '\'' +
                ", export_promote='" + export_promote + '\'' +
                ", promote_name='" + promote_name + '\'' +
                ", product_img='" + product_img + '\'' +
                '}';
    }
}
