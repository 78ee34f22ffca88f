/*
 * Mutable record of one managed order holding contact, company, commission, payment and supply
 * data in public fields that also have getters and setters. Nearly every value is a String,
 * including sums, amounts and times; only create_time is a long, and only payment_status and
 * supply_status are ints. Twenty extra fields, column0 to column19, exist only as public fields:
 * the full constructor does not set them and no accessor reads them, but toString prints them.
 * Nothing is validated or derived; values are only stored, returned and printed.
 */
package com.smarthome.data.bean;

public class OrderManager {

    /**
     * Because the fields are public, callers can skip the setters. No setter does more than
     * assign, so both routes give the same result.
     */
    public String id;
    public String serial_number;
    public String creator;
    public String owner;
    /**
     * The only long field. submit_time, payment_time and supply_time are Strings, so times appear
     * in two forms.
     */
    public long create_time;
    public String sum;
    public String company_id;
    /**
     * valid, status and counter are Strings, so callers must compare them as text, not as booleans
     * or numbers.
     */
    public String valid;
    public String status;
    public String counter;
    public String submit_time;
    public String contact_id;
    public String order_from;
    public String promote_id;
    public String commission_promote;
    public String commission_user;
    public String commission_dept;
    public String commission_status;
    public String commission_dept_id;
    public String cont_source;
    public String comp_website;
    public String cont_key_word;
    public String cont_first_page;
    public String cont_owner;
    public String cont_creator;
    public String note;
    /**
     * amount, amount_bill and amount_paid are independent strings; this class keeps no link
     * between them and does no parsing.
     */
    public String amount;
    public String amount_bill;
    public String amount_paid;
    public String comp_name;
    public String crm_company_id;

    public String payment_note;
    /**
     * This -1 default, like the one on supply_status, differs from the int default of 0. It lasts
     * only until the full constructor or a setter assigns a value.
     */
    public int payment_status = -1;
    public String payment_verifier;
    public String payment_time;

    public String promoter_id;
    public String supply_note;
    public int supply_status = -1;
    public String supply_time;
    public String supply_verifier;
    /**
     * total_costing is the last value the full constructor sets; the column fields after it are
     * set by neither constructor.
     */
    public String total_costing;

    /**
     * Twenty generic text columns reachable only through direct field access. They stay null
     * unless assigned directly, because neither constructor touches them.
     */
    public String column0;
    public String column1;
    public String column2;
    public String column3;
    public String column4;
    public String column5;
    public String column6;
    public String column7;
    public String column8;
    public String column9;
    public String column10;
    public String column11;
    public String column12;
    public String column13;
    public String column14;
    public String column15;
    public String column16;
    public String column17;
    public String column18;
    public String column19;

    /**
     * Leaves every String null, create_time 0 and both int statuses at -1.
     */
    public OrderManager() {
        super();
    }

    /**
     * Takes forty-one values in field declaration order, from id to total_costing, and leaves
     * column0 to column19 null. In this long run of String parameters, swapped arguments compile
     * silently and land in the wrong fields.
     */
    public OrderManager(String id, String serial_number, String creator, String owner, long create_time, String sum, String company_id, String valid, String status, String counter, String submit_time, String contact_id, String order_from, String promote_id, String commission_promote, String commission_user, String commission_dept, String commission_status, String commission_dept_id, String cont_source, String comp_website, String cont_key_word, String cont_first_page, String cont_owner, String cont_creator, String note, String amount, String amount_bill, String amount_paid, String comp_name, String crm_company_id, String payment_note, int payment_status, String payment_verifier, String payment_time, String promoter_id, String supply_note, int supply_status, String supply_time, String supply_verifier, String total_costing) {
        this.id = id;
        this.serial_number = serial_number;
        this.creator = creator;
        this.owner = owner;
        this.create_time = create_time;
        this.sum = sum;
        this.company_id = company_id;
        this.valid = valid;
        this.status = status;
        this.counter = counter;
        this.submit_time = submit_time;
        this.contact_id = contact_id;
        this.order_from = order_from;
        this.promote_id = promote_id;
        this.commission_promote = commission_promote;
        this.commission_user = commission_user;
        this.commission_dept = commission_dept;
        this.commission_status = commission_status;
        this.commission_dept_id = commission_dept_id;
        this.cont_source = cont_source;
        this.comp_website = comp_website;
        this.cont_key_word = cont_key_word;
        this.cont_first_page = cont_first_page;
        this.cont_owner = cont_owner;
        this.cont_creator = cont_creator;
        this.note = note;
        this.amount = amount;
        this.amount_bill = amount_bill;
        this.amount_paid = amount_paid;
        this.comp_name = comp_name;
        this.crm_company_id = crm_company_id;
        this.payment_note = payment_note;
        this.payment_status = payment_status;
        this.payment_verifier = payment_verifier;
        this.payment_time = payment_time;
        this.promoter_id = promoter_id;
        this.supply_note = supply_note;
        this.supply_status = supply_status;
        this.supply_time = supply_time;
        this.supply_verifier = supply_verifier;
        this.total_costing = total_costing;
    }

    /**
     * Accessors below only assign or return the field. A value set through a setter is visible at
     * once through the public field, and the reverse, since both touch the same storage.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * sum is text; no arithmetic with amount or total_costing happens in this class.
     */
    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    /**
     * status is a String, separate from the int payment_status and supply_status. The three are
     * stored independently and never reconciled.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    /**
     * Returns the time text exactly as stored, with no parsing into a date value.
     */
    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getPromote_id() {
        return promote_id;
    }

    public void setPromote_id(String promote_id) {
        this.promote_id = promote_id;
    }

    public String getCommission_promote() {
        return commission_promote;
    }

    public void setCommission_promote(String commission_promote) {
        this.commission_promote = commission_promote;
    }

    public String getCommission_user() {
        return commission_user;
    }

    public void setCommission_user(String commission_user) {
        this.commission_user = commission_user;
    }

    public String getCommission_dept() {
        return commission_dept;
    }

    public void setCommission_dept(String commission_dept) {
        this.commission_dept = commission_dept;
    }

    public String getCommission_status() {
        return commission_status;
    }

    public void setCommission_status(String commission_status) {
        this.commission_status = commission_status;
    }

    public String getCommission_dept_id() {
        return commission_dept_id;
    }

    public void setCommission_dept_id(String commission_dept_id) {
        this.commission_dept_id = commission_dept_id;
    }

    public String getCont_source() {
        return cont_source;
    }

    public void setCont_source(String cont_source) {
        this.cont_source = cont_source;
    }

    public String getComp_website() {
        return comp_website;
    }

    public void setComp_website(String comp_website) {
        this.comp_website = comp_website;
    }

    public String getCont_key_word() {
        return cont_key_word;
    }

    public void setCont_key_word(String cont_key_word) {
        this.cont_key_word = cont_key_word;
    }

    public String getCont_first_page() {
        return cont_first_page;
    }

    public void setCont_first_page(String cont_first_page) {
        this.cont_first_page = cont_first_page;
    }

    public String getCont_owner() {
        return cont_owner;
    }

    public void setCont_owner(String cont_owner) {
        this.cont_owner = cont_owner;
    }

    public String getCont_creator() {
        return cont_creator;
    }

    public void setCont_creator(String cont_creator) {
        this.cont_creator = cont_creator;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount_bill() {
        return amount_bill;
    }

    public void setAmount_bill(String amount_bill) {
        this.amount_bill = amount_bill;
    }

    public String getAmount_paid() {
        return amount_paid;
    }

    public void setAmount_paid(String amount_paid) {
        this.amount_paid = amount_paid;
    }

    public String getComp_name() {
        return comp_name;
    }

    public void setComp_name(String comp_name) {
        this.comp_name = comp_name;
    }

    public String getCrm_company_id() {
        return crm_company_id;
    }

    public void setCrm_company_id(String crm_company_id) {
        this.crm_company_id = crm_company_id;
    }

    public String getPayment_note() {
        return payment_note;
    }

    public void setPayment_note(String payment_note) {
        this.payment_note = payment_note;
    }

    /**
     * Returns -1 until a setter or the full constructor assigns a value.
     */
    public int getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(int payment_status) {
        this.payment_status = payment_status;
    }

    public String getPayment_verifier() {
        return payment_verifier;
    }

    public void setPayment_verifier(String payment_verifier) {
        this.payment_verifier = payment_verifier;
    }

    public String getPayment_time() {
        return payment_time;
    }

    public void setPayment_time(String payment_time) {
        this.payment_time = payment_time;
    }

    public String getPromoter_id() {
        return promoter_id;
    }

    public void setPromoter_id(String promoter_id) {
        this.promoter_id = promoter_id;
    }

    public String getSupply_note() {
        return supply_note;
    }

    public void setSupply_note(String supply_note) {
        this.supply_note = supply_note;
    }

    /**
     * Any int is accepted, including the -1 default.
     */
    public int getSupply_status() {
        return supply_status;
    }

    public void setSupply_status(int supply_status) {
        this.supply_status = supply_status;
    }

    public String getSupply_time() {
        return supply_time;
    }

    public void setSupply_time(String supply_time) {
        this.supply_time = supply_time;
    }

    public String getSupply_verifier() {
        return supply_verifier;
    }

    public void setSupply_verifier(String supply_verifier) {
        this.supply_verifier = supply_verifier;
    }

    public String getTotal_costing() {
        return total_costing;
    }

    public void setTotal_costing(String total_costing) {
        this.total_costing = total_costing;
    }

    /**
     * Prints all 61 fields, the twenty columns included, with strings single-quoted and numbers
     * bare. Null strings appear as 'null', and the output is long, so expect it to span wide log
     * lines.
     */
    @Override
    public String toString() {
        return "OrderManager{" +
                "id='" + id + '\'' +
                ", serial_number='" + serial_number + '\'' +
                ", creator='" + creator + '\'' +
                ", owner='" + owner + '\'' +
                ", create_time=" + create_time +
                ", sum='" + sum + '\'' +
                ", company_id='" + company_id + '\'' +
                ", valid='" + valid + '\'' +
                ", status='" + status + '\'' +
                ", counter='" + counter + '\'' +
                ", submit_time='" + submit_time + '\'' +
                ", contact_id='" + contact_id + '\'' +
                ", order_from='" + order_from + '\'' +
                ", promote_id='" + promote_id + '\'' +
                ", commission_promote='" + commission_promote + '\'' +
                ", commission_user='" + commission_user + '\'' +
                ", commission_dept='" + commission_dept + '\'' +
                ", commission_status='" + commission_status + '\'' +
                ", commission_dept_id='" + commission_dept_id + '\'' +
                ", cont_source='" + cont_source + '\'' +
                ", comp_website='" + comp_website + '\'' +
                ", cont_key_word='" + cont_key_word + '\'' +
                ", cont_first_page='" + cont_first_page + '\'' +
                ", cont_owner='" + cont_owner + '\'' +
                ", cont_creator='" + cont_creator + '\'' +
                ", note='" + note + '\'' +
                ", amount='" + amount + '\'' +
                ", amount_bill='" + amount_bill + '\'' +
                ", amount_paid='" + amount_paid + '\'' +
                ", comp_name='" + comp_name + '\'' +
                ", crm_company_id='" + crm_company_id + '\'' +
                ", payment_note='" + payment_note + '\'' +
                ", payment_status=" + payment_status +
                ", payment_verifier='" + payment_verifier + '\'' +
                ", payment_time='" + payment_time + '\'' +
                ", promoter_id='" + promoter_id + '\'' +
                ", supply_note='" + supply_note + '\'' +
                ", supply_status=" + supply_status +
                ", supply_time='" + supply_time + '\'' +
                ", supply_verifier='" + supply_verifier + '\'' +
                ", total_costing='" + total_costing + '\'' +
                ", column0='" + column0 + '\'' +
                ", column1='" + column1 + '\'' +
                ", column2='" + column2 + '\'' +
                ", column3='" + column3 + '\'' +
                ", column4='" + column4 + '\'' +
                ", column5='" + column5 + '\'' +
                ", column6='" + column6 + '\'' +
                ", column7='" + column7 + '\'' +
                ", column8='" + column8 + '\'' +
                ", column9='" + column9 + '\'' +
                ", column10='" + column10 + '\'' +
                ", column11='" + column11 + '\'' +
                ", column12='" + column12 + '\'' +
                ", column13='" + column13 + '\'' +
                ", column14='" + column14 + '\'' +
                ", column15='" + column15 + '\'' +
                ", column16='" + column16 + '\'' +
                ", column17='" + column17 + '\'' +
                ", column18='" + column18 + '\'' +
                ", column19='" + column19 + '\'' +
                '}';
    }
}
