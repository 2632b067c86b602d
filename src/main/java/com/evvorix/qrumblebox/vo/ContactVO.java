package com.evvorix.qrumblebox.vo;

/**
 * A phone contact: its name and mobile number. Contacts sort by name.
 */
public class ContactVO implements Comparable<ContactVO> {

    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int compareTo(ContactVO another) {
        return name.compareToIgnoreCase(another.name);
    }
}
