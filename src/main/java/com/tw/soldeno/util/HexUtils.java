/*
 * Converts between byte arrays, hex-digit strings, binary-digit strings and text; FrameBuilder
 * uses bytesToHexString to log frames and read command bytes.
 */
package com.tw.soldeno.util;

public class HexUtils {

    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();

        //将字符串分成2位一组进行循环
        for( int i=0; i<hex.length()-1; i+=2 ){
            //获取两位数
            String output = hex.substring(i, (i + 2));

            //将16进制转换为10进制
            int decimal = Integer.parseInt(output, 16);

            // Each pair becomes one char of value 0-255, so "41" gives 'A'. An odd trailing digit
            // is skipped because the loop stops at length - 1.
            sb.append((char)decimal);

        }

        return sb.toString();
    }

    /**
     * 二进制字符转十六进制字符串
     */
    public static String binaryString2hexString(String s) {
        if (s == null || s.equals("") || s.length() % 8 != 0)
            return null;
        StringBuffer sb = new StringBuffer();
        // 每4位二进制合成一个十六进制字符
        for (int i = 0; i < s.length(); i += 4) {
            int c = 0;
            for (int j = 0; j < 4; j++) {
                // Subtraction binds tighter than <<, so the shift is 3 - j. For example, "1010"
                // gives 8+2 = 10, emitted as "a".
                c += Integer.parseInt(s.substring(i + j, i + j + 1)) << 4 - j - 1;
            }
            sb.append(Integer.toHexString(c));
        }
        return sb.toString();
    }

    /**
     * 字节数组转16进制 十六进制输出
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Masking turns -86 into 170, printing "aa" rather than "ffffffaa"; single digits are
            // zero-padded, so 0x0A gives "0a".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * char转换到字节
     */
    public static byte charToByte(char c) {
        // Returns the position in the uppercase digit list, so 'B' gives 11, and any other
        // character gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 16进制字符串转二进制字符串
     *
     * @param s 要转化的字符串
     * @return 二进制字符串
     */
    public static String hexString2binaryString(String s) {
        if (s == null || s.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < s.length(); i++) {
            // Prepending zeros and keeping the last four pads each digit to four bits, so "a"
            // gives "1010".
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(s.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * 将16进制字符串转换为byte[]
     *
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets charToByte accept lowercase input, and length / 2 drops an odd trailing
        // digit.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit of each pair fills the high nibble, so "AA" becomes (10 << 4) | 10 =
            // 0xAA.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

}
