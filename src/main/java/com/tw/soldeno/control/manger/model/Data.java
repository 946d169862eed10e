/*
 * Holds a user profile payload and a history list, filled by Gson and read through plain getters
 * and setters. Fields without an annotation are matched to JSON keys by their own names, such as
 * "app_version" or "restingHr", so renaming a field changes which key it reads. Only the history
 * list comes from a key with a different name.
 */
package com.tw.soldeno.control.manger.model;

import com.google.gson.annotations.SerializedName;
import com.tw.soldeno.model.HistroyInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so a filled instance can be written with Java serialization.
 */
public class Data implements Serializable {

    private String app_version;
    private String backup_phone1;

    private String birthday;
    private String cellphone;
    private String create_time;
    private String district;
    private String gender;
    private String head_url;
    private String id;
    private String ill_leg;

    /**
     * Kept as an int, so Gson expects a JSON number or numeric string here; a true/false value in
     * the reply would fail to parse.
     */
    private int is_deleted;
    private boolean is_valid;
    private String level;
    private String login_id;
    private String qq;
    /**
     * These int fields stay 0 when their key is absent from the reply, so a 0 cannot be told apart
     * from a missing value.
     */
    private int restingHr;
    private int targetHr;
    private int totalRowNumber;
    private String url;

    private String userName;

    private String weibo;
    private int weight;
    private String weixin;

    /**
     * Filled from the JSON key "dataList"; when that key is missing the list stays null rather
     * than empty, so callers must check before iterating.
     */
    @SerializedName("dataList")
    private List<HistroyInfo> histroyInfos;

    public List<HistroyInfo> getHistroyInfos() {
        return histroyInfos;
    }

    public void setHistroyInfos(List<HistroyInfo> histroyInfos) {
        this.histroyInfos = histroyInfos;
    }


    public String getApp_version() {
        return app_version;
    }

    public String getBackup_phone1() {
        return backup_phone1;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDistrict() {
        return district;
    }

    public String getGender() {
        return gender;
    }

    public String getHead_url() {
        return head_url;
    }

    public String getId() {
        return id;
    }

    public String getIll_leg() {
        return ill_leg;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public boolean getIs_valid() {
        return is_valid;
    }

    public int getRestingHr() {
        return restingHr;
    }

    public int getTargetHr() {
        return targetHr;
    }

    public int getTotalRowNumber() {
        return totalRowNumber;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public int getWeight() {
        return weight;
    }


    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setBackup_phone1(String backup_phone1) {
        this.backup_phone1 = backup_phone1;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIll_leg(String ill_leg) {
        this.ill_leg = ill_leg;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setIs_valid(boolean is_valid) {
        this.is_valid = is_valid;
    }

    public void setRestingHr(int restingHr) {
        this.restingHr = restingHr;
    }

    public void setTargetHr(int targetHr) {
        this.targetHr = targetHr;
    }

    public void setTotalRowNumber(int totalRowNumber) {
        this.totalRowNumber = totalRowNumber;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


    @Override
    public String toString() {
        // Builds a short debug string from only five fields (backup_phone1, create_time,
        // cellphone, is_deleted, is_valid); the names, ids and history list are left out, and null
        // strings print as "null".
        return "data{" +
                "backup_phone1='" + backup_phone1 + '\'' +
                ", create_time='" + create_time + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", is_deleted='" + is_deleted + '\'' +
                ", is_valid='" + is_valid +
                '}';
    }

}
