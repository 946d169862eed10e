/*
 * Data holder for one Bluetooth device: address, name, a list of power values kept as strings, and
 * a connected flag. It has getters, setters and a toString that lists every field.
 */
package com.tw.soldeno.model;

import java.util.List;

/***
 *
 *蓝牙实体类
 */
public class BluetoothParameters {
    private String bluetoothAddress;
    private String bluetoothName;
    private List<String> power;
    //蓝牙连接情况
    private boolean connected;

    /**
     * Keeps the given list reference rather than a copy; address and name stay null until their
     * setters run.
     */
    public BluetoothParameters(List<String> power, boolean connected) {
        this.power = power;
        this.connected = connected;
    }

    /**
     * Leaves every field at its default: null strings and list, and connected false.
     */
    public BluetoothParameters(){}

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public List<String> getPower() {
        return power;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Stores the caller's list itself, so changes made through either reference show up in both.
     */
    public void setPower(List<String> power) {
        this.power = power;
    }

    @Override
    public String toString() {
        return "BluetoothParameters{" +
                "bluetoothAddress='" + bluetoothAddress + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", power=" + power +
                ", isConnected=" + connected +
                '}';
    }
}
