/*
 * Mutable pair of a numeric area code and the name shown for it, as read by AreaAdapter.
 */
package com.sydelix.lcm.socialprovider.cellphone.cellphone;

public class AreaBean {
    private int code;
    private String dispName;

    public AreaBean(int code, String dispName) {
        this.code = code;
        this.dispName = dispName;
    }

    public int getCode() {
        return code;
    }

    public String getDispName() {
        return dispName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    @Override
    public String toString() {
        // Debug form; for example, code 1 with name "A" gives {code:1, dispName:A}.
        return "{" + "code:" + code + ", " + "dispName:" + dispName + "}";
    }
}
