/*
 * Builds the byte frames sent to a Bluetooth device through IGateHost, and answers frames received
 * from it. Every frame starts with two 0xAA bytes, then a type byte, then the count of payload
 * bytes that follow, then the payload, and ends with a one-byte checksum from sumCheck over
 * everything before it. Each builder fills a fixed-size array, writes the checksum into the last
 * slot, logs the frame in hex via HexUtils and returns it for the caller to send. Only
 * replySuccess sends anything itself: it reads one byte of an incoming frame and sends back a
 * one-byte-data reply built by receiveReplyData.
 */
package com.tw.soldeno.command;

import cn.soltefen.ble.IGateHost;
import com.tw.soldeno.util.HexUtils;
import com.tw.soldeno.util.Logger;

/**
 * 向蓝牙模块板发送
 */

public class FrameBuilder {

    /**
     * 应答帧，无数据返回
     */
    public static byte[] receiveReply(int result) {
        // The frame is six bytes: header, type 0x01, payload length 1, result, checksum. The int
        // result keeps only its low 8 bits when cast, so 0x1FF is sent as 0xFF. For result 0 the
        // checksum is 0xAA+0xAA+0x01+0x01+0x00 = 342 = 0x156, stored as 0x56.
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x01;
        bytes[3] = (byte) 0x01;
        bytes[4] = (byte) result;
        // Passing length - 1 sums only the bytes before the last slot, so the checksum never
        // includes itself.
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[5] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.i("应答：" + hex);
        return bytes;
    }


    /**
     * 应答帧，携带一个字节的数据
     */
    public static byte[] receiveReplyData(byte result) {
        // Uses the same type byte as receiveReply but a payload length of 2: a fixed 0x40 followed
        // by the caller's byte. That makes the frame seven bytes, with the checksum at index 6.
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x01;
        bytes[3] = (byte) 0x02;
        bytes[4] = (byte) 0x40;
        bytes[5] = result;
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[6] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.i("应答：" + hex);
        return bytes;
    }


    /**
     * 蓝牙应答
     */
    public static void replySuccess(String address, IGateHost client, byte[] value) {

        // value must be non-null and at least six bytes long. bytesToHexString returns null for an
        // empty array, and substring(10, 12) needs twelve hex characters.
        String stringData = HexUtils.bytesToHexString(value);
        //提取第6个字节
        String cmdStr = stringData.substring(10, 12);
        // The comparison uses the lowercase two-digit hex of value[5], so byte 0x0A matches "0a".
        // Each value from 0x01 to 0x14 sends the same reply echoing value[5]. Any other value,
        // such as 0x00 or 0x15, sends nothing.
        if (cmdStr.equals("01")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            // The reply is written straight to address through client and is not returned to the
            // caller.
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("02")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("03")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("04")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("05")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("06")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("07")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("08")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("09")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("0a")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("0b")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("0c")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("0d")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("0e")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("0f")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("10")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("11")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("12")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("13")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        } else if (cmdStr.equals("14")) {
            byte[] bytes = FrameBuilder.receiveReplyData(value[5]);
            client.iGateDeviceSendData(address, bytes);
        }
    }

    /**
     * APP 请求倾斜角数据
     */
    public static byte[] setAngleData() {
        // Type 0x06 with the single fixed payload byte 0x06. The checksum is
        // 0xAA+0xAA+0x06+0x01+0x06 = 353 = 0x161, stored as 0x61.
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x06;
        bytes[3] = (byte) 0x01;
        bytes[4] = (byte) 0x06;
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[5] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.e("设置请求倾斜角数据：" + hex);
        return bytes;
    }

    /**
     * Type 0x07 with the single fixed payload byte 0x01; it takes no arguments, so the frame is
     * the same on every call.
     */
    public static byte[] setAppStatus() {
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x07;
        bytes[3] = (byte) 0x01;
        bytes[4] = (byte) 0x01;
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[5] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.e("向主机发送关机指令：" + hex);
        return bytes;
    }

    /**
     * Type 0x09 with the constant payload 0xAA, which sumCheck counts as 170, like the header
     * bytes.
     */
    public static byte[] setAppType() {
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x09;
        bytes[3] = (byte) 0x01;
        bytes[4] = (byte) 0xaa;
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[5] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.i("向主机发送APP类型：" + hex);
        return bytes;
    }

    /**
     * Type 0x05; status is cast to a byte, so only its low 8 bits reach the device.
     */
    public static byte[] setControlSignal(int status) {
        byte[] bytes = new byte[6];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x05;
        bytes[3] = (byte) 0x01;
        bytes[4] = (byte) status;
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[5] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.e("设置请求计步器数据：" + hex);
        return bytes;
    }

    /**
     * 设置训练的数据：等级及刺激强度
     */
    public static byte[] setTrainData(int level, int T) {
        // The frame is fourteen bytes: header, type 0x04, payload length 9 covering indexes 4 to
        // 12, and the checksum at 13. Only level (index 5) and T (index 12) vary; the other
        // payload bytes are constants. Both arguments are cut to their low 8 bits.
        byte[] bytes = new byte[14];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x04;
        bytes[3] = (byte) 0x09;

        bytes[4] = (byte) 0x0a;
        bytes[5] = (byte) level;
        bytes[6] = (byte) 0x04;
        bytes[7] = (byte) 0x05;
        bytes[8] = (byte) 0x01;
        bytes[9] = (byte) 0x01;
        bytes[10] = (byte) 0x32;
        bytes[11] = (byte) 0x32;
        bytes[12] = (byte) T;


        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[13] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.e("设置训练刺激强度-----------------：" + hex);
        return bytes;
    }

    /**
     * 设置行走的数据
     *
     * @param startLevel 步态训练起始等级
     * @param wlakCount  每天训练步数
     */
    public static byte[] setWlakData(int startLevel, int wlakCount) {
        // The frame is eighteen bytes, with type 0x03 and payload length 13 covering indexes 4 to
        // 16. startLevel and wlakCount each keep only their low byte, so a step count of 300 is
        // sent as 300 & 0xFF = 44.
        byte[] bytes = new byte[18];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x03;
        bytes[3] = (byte) 0x0d;
        bytes[4] = (byte) (startLevel & 0xff);
        bytes[5] = (byte) (wlakCount & 0xff);
        // 以下为固定参数
        bytes[6] = (byte) 0x04;
        bytes[7] = (byte) 0x05;
        bytes[8] = (byte) 0x1e;
        bytes[9] = (byte) 0x1e;
        bytes[10] = (byte) 0x00;
        bytes[11] = (byte) 0x28;

        bytes[12] = (byte) 0x01;
        bytes[13] = (byte) 0x01;

        bytes[14] = (byte) 0x04;
        bytes[15] = (byte) 0x00;
        bytes[16] = (byte) 0x02;

        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[17] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.e("设置行走数据:" + hex);
        return bytes;
    }

    /**
     * 设置启动模式
     */
    public static byte[] setWlakMode(int mode, int state) {
        // Type 0x02 with a two-byte payload: mode at index 4 and state at index 5, each cut to 8
        // bits.
        byte[] bytes = new byte[7];
        bytes[0] = (byte) 0xaa;
        bytes[1] = (byte) 0xaa;
        bytes[2] = (byte) 0x02;
        bytes[3] = (byte) 0x02;
        bytes[4] = (byte) mode;
        bytes[5] = (byte) state;
        byte checkCode = FrameBuilder.sumCheck(bytes, bytes.length - 1);
        bytes[6] = checkCode;
        String hex = HexUtils.bytesToHexString(bytes);
        Logger.e("设置启动模式：" + hex);
        return bytes;
    }

    /**
     * Adds the first length bytes as unsigned values and returns the low 8 bits of the total.
     * length must not exceed bytes.length, and length 0 returns 0.
     */
    public static byte sumCheck(byte[] bytes, int length) {
        // A long cannot overflow here, since each term is at most 255 and an int index caps the
        // count.
        long mSum = 0;
        byte mByte;
        for (int i = 0; i < length; ++i) {
            mByte = bytes[i];
            // Java bytes are signed, so a negative byte gets 256 added: (byte)0xAA, stored as -86,
            // counts as 170.
            if (mByte >= 0) {
                mSum += mByte;
            } else {
                mSum += 256 + mByte;
            }
        }
        return (byte) (mSum & 0xFF);
    }

}
