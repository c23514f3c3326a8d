/*
 * Builds and reads the binary frame used on the wire: a 4-byte big-endian command id, a 1-byte
 * flag, a 4-byte big-endian payload length, then the payload bytes. Packing writes the header with
 * intToByteArray, and the readers decode the same offsets with byteArrayToInt.
 */
package com.dorbedor.im.util;

/**
 * @description: 打包消息工具类
 */
public class ProtocolUtils {

    public final static int ERR_CODE = -1;


    /**
     * Reads the length field at offsets 5 to 8. A frame shorter than the 9-byte header gives 0.
     */
    public static int getReceiveMsgContentLength(byte[] data) {
        if (data == null || data.length < 9) {
            return 0;
        }
        byte[] arr = new byte[4];
        System.arraycopy(data, 5, arr, 0, 4);
        return byteArrayToInt(arr);
    }

    public static int getReceiveCmdId(byte[] data) {
        if (data == null || data.length < 4) {
            return ERR_CODE;
        }
        byte[] arr = new byte[4];
        System.arraycopy(data, 0, arr, 0, 4);
        return byteArrayToInt(arr);
    }

    public static String getReceiveMsgContent(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        int contentLength = getReceiveMsgContentLength(data);
        // The length must fit in the bytes after the header, so a truncated or oversized frame
        // yields an empty string instead of an out-of-bounds copy.
        if (contentLength <= 0 || data.length < 9 || contentLength > data.length - 9) {
            return "";
        }
        byte[] arr = new byte[contentLength];
        System.arraycopy(data, 9, arr, 0, contentLength);
        // Decodes with the platform default charset, the same charset getBytes uses in the packer.
        return new String(arr).trim();
    }

    static String packagingToBeSentMsg(int cdid, String originalContent) {
        byte[] total = packagingToBeByteArraySentMsg(cdid, originalContent);
        return new String(total).trim();
    }

    /**
     * 传递cdid(用来识别数据类型)  originalContent(需要传输的负载数据) 生成9个字节的协议头(cdid(4字节) 标志位(1字节，固定为0)   originalContent length (4字节))
     * 和负载数据的传输协议 (占用字节:4 + 1 + 4 + originalContent length)
     *
     * @param cdid            命令id 需要传输的数据类型
     * @param originalContent 原始传输数据
     * @return 最终待传输的数据
     */
    public static byte[] packagingToBeByteArraySentMsg(int cdid, String originalContent) {
        byte[] data = originalContent.getBytes();
        byte[] result = new byte[4 + 1 + 4 + data.length];
        byte[] header1 = intToByteArray(cdid);
        byte[] header3 = intToByteArray(data.length);
        System.arraycopy(header1, 0, result, 0, 4);
        result[4] = (byte) 0;
        System.arraycopy(header3, 0, result, 5, 4);
        System.arraycopy(data, 0, result, 9, data.length);
        return result;
    }


    public static byte[] intToByteArray(int num) {
        int n = num < 0 ? (~num) : num;
        // Counts how many low-order bytes are needed. For 300 there are 23 leading zeros, so len =
        // (40 - 23) / 8 = 2 and the result is {0, 0, 1, 44}.
        int len = (40 - Integer.numberOfLeadingZeros(n)) / 8;

        byte[] b = new byte[4];
        for (int i = 0; i < len; i++) {
            b[3 - i] = (byte) (num >>> (8 * i));
        }
        return b;
    }

    public static int byteArrayToInt(byte[] b, int p) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            // Masking with 0xFF stops sign extension, so {0, 0, 1, 44} decodes as 1 << 8 plus 44,
            // which is 300.
            value += (b[i + p] & 0x000000FF) << shift;
        }
        return value;
    }

    public static int byteArrayToInt(byte[] b) {
        return byteArrayToInt(b, 0);
    }

}
