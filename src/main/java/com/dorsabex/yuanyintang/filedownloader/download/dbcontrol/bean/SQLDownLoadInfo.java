package com.dorsabex.yuanyintang.filedownloader.download.dbcontrol.bean;

/**
 * Named by DownLoadListener only, which nothing implements.
 */
public class SQLDownLoadInfo {
}
