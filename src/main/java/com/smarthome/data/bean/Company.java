/*
 * Plain bean for the company block of the login reply, with a getter and setter per string field
 * and no checks or conversion; all three fields stay null until set.
 */
package com.smarthome.data.bean;

/**
 * The user's company: JSON comp {id, name, summarizeOpt} of the /login reply.
 */
public class Company {

    private String id;
    private String name;
    private String summarizeOpt;

    public Company() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummarizeOpt() {
        return summarizeOpt;
    }

    public void setSummarizeOpt(String summarizeOpt) {
        this.summarizeOpt = summarizeOpt;
    }
}
