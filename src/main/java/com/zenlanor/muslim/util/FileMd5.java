package com.zenlanor.muslim.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class FileMd5 {

    /**
     * Computes the MD5 of a file as a lowercase hex string.
     *
     * @param file
     * 
     * @return the hex digest, or null if the file is not a regular file or cannot be read
     */
    public static String md5(File file) {

        String md5Value = null;   
        // Directories and missing paths skip hashing and return null.
        if(file.isFile()){   
            MessageDigest digest = null;   
            FileInputStream in = null; 
            byte buffer[] = new byte[1024];
            int len;   
            try {   
                digest = MessageDigest.getInstance("MD5");   
                in = new FileInputStream(file);
                while( (len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } catch (Exception e) {
            	
                // Any failure while getting the digest or reading the file yields null, never a
                // partial hash.
                return md5Value;   
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }   
            md5Value = toHex(digest.digest());
        }   
        return md5Value;
    }

    /**
     * Converts bytes to a lowercase hex string.
     * 
     * @param data
     * 
     * @return the hex string, or null if data is null
     */
    private static String toHex(final byte[] data) {

        if (data == null) {
            return null;
        }
        final int len = data.length;
        final StringBuilder buffer = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Each byte becomes two characters, high nibble first. Masking stops sign extension,
            // so byte -1 (0xFF) gives "ff", not a negative index.
            buffer.append(HEX_CHARS.charAt((data[i] & 0xF0) >>> 4));
            buffer.append(HEX_CHARS.charAt(data[i] & 0x0F));
        }
        return buffer.toString();
    }

    private static final String HEX_CHARS = "0123456789abcdef";
}
