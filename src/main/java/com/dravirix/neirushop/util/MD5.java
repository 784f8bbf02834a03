/*
 * Computes MD5 digests of files and strings and renders them as 32 lowercase hex characters, with
 * an AsyncTask variant that hashes a file off the main thread and hands the result to a callback.
 * The synchronous methods return null instead of throwing when hashing fails, because toHexString
 * passes a null digest straight through.
 */
package com.dravirix.neirushop.util;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Each byte becomes two chars, high nibble first; >> binds tighter than &, and the mask undoes
     * sign extension, e.g. byte 0xAB (-85) gives b >> 4 = -6, masked to 10 for 'a', then 11 for
     * 'b'.
     */
    private static String toHexString(byte[] array) {
        String ret = null;
        if (null != array) {
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte b : array) {
                sb.append(hexDigits[b >> 4 & 0x0f]);
                sb.append(hexDigits[b & 0x0f]);
            }

            ret = sb.toString();
        }

        return ret;
    }

    interface Callback {
        void onResult(String md5);
    }

    /**
     * Rejects a null callback before any work starts; hashing runs in doInBackground, and onResult
     * is called on the main thread with the hex string, or null if hashing failed.
     */
    public static void md5(@NonNull final File file, final Callback callback) {
        if (null == callback) {
            throw new RuntimeException("callback cannot be null");
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return md5(file);
            }

            @Override
            protected void onPostExecute(String s) {
                if (null != callback) {
                    callback.onResult(s);
                }
            }
        }.execute();
    }

    public static String md5(@NonNull File file) {
        byte[] digest = null;
        FileInputStream fileInputStream = null;
        FileChannel ch = null;
        try {
            fileInputStream = new FileInputStream(file);
            ch = fileInputStream.getChannel();
            // Maps the whole file read-only so the digest reads it directly instead of through a
            // stream buffer; the mapped length is the file size at this moment.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
                    file.length());
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteBuffer);
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fileInputStream) {
                    fileInputStream.close();
                }
                if (null != ch) {
                    ch.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return toHexString(digest);
    }

    /**
     * Hashes the UTF-8 bytes of text, so results match other UTF-8 MD5 tools for non-ASCII input;
     * null text returns null.
     */
    public static String md5(@NonNull String text) {
        byte[] digest = null;
        if (null != text) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                digest = messageDigest.digest(text.getBytes("utf-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return toHexString(digest);
    }
}
