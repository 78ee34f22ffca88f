/*
 * Plain bean for one CRM contact with no logic: fields map one to one onto getters and setters
 * without checks, except userId, which has a setter but no getter. Numeric fields default to 0 and
 * strings to null until set, so an unfilled contact has id 0 and both times 0.
 */
package com.smarthome.data.bean;

/**
 * A CRM contact: the /contact/query page (parsed with snake_case names) and a row of
 * crm_contact. The times are in milliseconds.
 */
public class CrmContact {

    private int id;
    /**
     * Kept apart from crmCompanyId below; the two ids are set and read through separate accessors
     * and neither is derived from the other here.
     */
    private int compId;
    /**
     * Milliseconds like lastTime; as a long it holds current epoch values that would overflow an
     * int.
     */
    private long createTime;
    /**
     * Can be set here but not read back through this class.
     */
    private String userId;
    private String creator;
    private String owner;
    private long lastTime;
    private String name;
    private String qq;
    private String email;
    private String phone;
    private String mobile;
    private String note;
    /**
     * Company name as free text, independent of the numeric crmCompanyId.
     */
    private String compName;
    private int crmCompanyId;
    /**
     * gender and sourceType are raw integer codes; this class neither checks their range nor
     * translates them.
     */
    private int gender;
    private int sourceType;

    public CrmContact() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCompId() {
        return compId;
    }

    public void setCompId(int compId) {
        this.compId = compId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public int getCrmCompanyId() {
        return crmCompanyId;
    }

    public void setCrmCompanyId(int crmCompanyId) {
        this.crmCompanyId = crmCompanyId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
