/*
 * Writes a byte array to a file under the external storage root and reads a file back into memory,
 * each only while external storage is mounted. Both methods report failure by returning null, and
 * print any IOException instead of throwing it.
 */
package com.dorsabex.yuanyintang.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SdUtil {

    /**
     * 判断sd卡是否可用
     */
    private static boolean isSdOK() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 写文件
     *
     * @param dir      路径
     * @param filename 文件名
     * @param bytes      写入内容
     */
    public static File writeToSd(String dir, String filename, byte[] bytes) {

        File writtenFile = null;
        if (isSdOK()) {
            File dirFile = new File(Environment.getExternalStorageDirectory(), dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(dirFile, filename);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                outputStream.write(bytes);
                writtenFile = file;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the write succeeded; a close failure is
                // printed and does not change the result.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return writtenFile;
    }

    /**
     * 读文件
     */
    public static byte[] readFromSd(String totalPath) {
        byte[] content = null;
        if (isSdOK()) {
            File file = new File(totalPath);
            FileInputStream inStream = null;
            ByteArrayOutputStream outputStream = null;
            try {
                inStream = new FileInputStream(file);
                outputStream = new ByteArrayOutputStream();

                // Copies in 1024-byte chunks, writing only len bytes each time because the last
                // read is usually short. Example: a 2500-byte file takes reads of 1024, 1024 and
                // 452.
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = inStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                }
                content = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }
}
