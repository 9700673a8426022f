package com.dorsabex.yuanyintang.filedownloader.download;

/**
 * Named by the download module's fields only; the app downloads with OkHttpUtils.
 */
public class DownLoadManager {
}
