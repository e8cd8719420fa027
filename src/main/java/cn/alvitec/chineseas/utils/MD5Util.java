/*
 * Computes an MD5 digest of a string's bytes and returns it as a 32-character lowercase hex
 * string, or null if the MD5 algorithm is not available.
 */
package cn.alvitec.chineseas.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 计算MD5摘要，返回十六进制字符串
     */
    public static String encode(String source) {

        try {
            // 摘要对象，指定算法
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform's default charset, so the same text
            // hashes the same only under the same charset.
            byte[] bs = source.getBytes();// 准备要计算的数据
            byte[] digest = md5.digest(bs);// 计算摘要

            // 一个byte类型占8个二进制位，一个十六进制数可以表示四个二进制位(2 ^ 4 = 16)，因此一个byte可以生成两个十六进制数

            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                // 一个byte是八位二进制，也就是2位十六进制数（与0xff，将高于八位以上全部置为0，只保留后八位）
                int i = b & 0xff;
                // 将整数转化16进制
                String hex = Integer.toHexString(i);
                // toHexString drops leading zeros, so bytes below 16 give one digit and are
                // padded. For example, byte 0x0A gives "a", written as "0a", and byte -16 masks to
                // 240 and gives "f0".
                if (hex.length() == 1) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the catch above ran.
        return null;
    }

}
