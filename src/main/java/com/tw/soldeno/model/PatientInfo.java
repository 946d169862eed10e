/*
 * Serializable patient profile that adds avatar, nickname, sex, region, birthday and ill leg to
 * the fields it inherits from LoginResult. The values are read and written only through plain
 * accessors, and toString reports just the fields added here.
 */
package com.tw.soldeno.model;

import com.tw.soldeno.control.manger.model.LoginResult;

import java.io.Serializable;

/**
 * 患者信息
 */
public class PatientInfo extends LoginResult implements Serializable {

    /**
     * 患者头像
     */
    private String head;
    /**
     * 患者昵称
     */
    private String name;
    /**
     * 患者性别
     */
    private String sex;
    /**
     * 患者地区
     */
    private String location;
     /**
     * 患者生日
     */
    private long birthday;
     /**
     * 病腿
     */
    private String ill_leg;

    /**
     * Birthday is the only numeric field and defaults to 0 when it is never set.
     */
    public long getBirthday() {
        return birthday;
    }

    public String getHead() {
        return head;
    }

    public String getIll_leg() {
        return ill_leg;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Takes a long as given, with no range or sign check.
     */
    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setIll_leg(String ill_leg) {
        this.ill_leg = ill_leg;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        // Leaves out the inherited LoginResult fields, since super.toString is not called;
        // birthday is printed inside quotes like the string fields.
        return "PatientInfo{" +
                "head='" + head + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", location='" + location + '\'' +
                ", birthday='" + birthday + '\'' +
                ", ill_leg='" + ill_leg + '\'' +
                '}';
    }
}
