/*
 * Callback pair telling a listener whether a Bluetooth connection attempt succeeded or failed.
 */
package com.tw.soldeno.command;

public interface ConnectListener {
    void bluetoothConnectSuccess();

    void bluetoothConnectFailed();
}
