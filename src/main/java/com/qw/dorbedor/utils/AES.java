package com.qw.dorbedor.utils;

/**
 * 密钥解密。密钥由 native-lib 给出，这里不还原（GUIDE.md，Native libraries）：没有密钥可解，
 * 不做解密，返回 null。
 */
public class AES {

    public static String decrypt(String content, String iv) {
        return null;
    }
}
