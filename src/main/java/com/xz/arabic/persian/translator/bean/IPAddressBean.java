/*
 * Three string fields with getters and setters; each starts as an empty string rather than null,
 * so reading one before setting it returns "".
 */
package com.xz.arabic.persian.translator.bean;

public class IPAddressBean {

    private String cip = "";
    private String cid = "";
    private String cname = "";

    public String getCid() {
        return cid;
    }

    public String getCip() {
        return cip;
    }

    public String getCname() {
        return cname;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
