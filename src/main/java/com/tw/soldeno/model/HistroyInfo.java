/*
 * Serializable record of one history entry: id, begin time, ill leg, speed, step count, stride
 * frequency and a checked flag for list selection. It has no constructor besides the default, so
 * every value arrives through a setter. Speed is a float and the step count an int, while stride
 * frequency is kept as a string.
 */
package com.tw.soldeno.model;

import java.io.Serializable;

/***

 历史记录数据model

 */
public class HistroyInfo implements Serializable {
    /**
     * id
     */
    private String id;
    /**
     * 开始时间
     */
    private String beginTime;
    /**
     * 病腿
     */
    private String ill_leg;
    /**
     * 速度
     */
    private float speed;
    /**
     * 步数
     */
    private int step_num;
    /**
     * 步频
     */
    private String stride_frequency;
    /**
     * 是否被选中
     */
    private  boolean isChecked;


    public String getBeginTime() {
        return beginTime;
    }

    public String getId() {
        return id;
    }

    public String getIll_leg() {
        return ill_leg;
    }

    public float getSpeed() {
        return speed;
    }

    public int getStep_num() {
        return step_num;
    }

    public String getStride_frequency() {
        return stride_frequency;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * The checked flag is selection state only; it has no part in toString.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIll_leg(String ill_leg) {
        this.ill_leg = ill_leg;
    }

    /**
     * Speed defaults to 0 until set, so an entry that never had it set is indistinguishable from
     * one with speed zero.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Step count defaults to 0 when unset, just like speed.
     */
    public void setStep_num(int step_num) {
        this.step_num = step_num;
    }

    public void setStride_frequency(String stride_frequency) {
        this.stride_frequency = stride_frequency;
    }

    @Override
    public String toString() {
        // Prints every field except isChecked, so two entries that differ only in selection give
        // the same text.
        return "HistroyInfo{" +
                "id='" + id + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", ill_leg='" + ill_leg + '\'' +
                ", speed=" + speed +
                ", step_num=" + step_num +
                ", stride_frequency='" + stride_frequency + '\'' +
                '}';
    }
}
