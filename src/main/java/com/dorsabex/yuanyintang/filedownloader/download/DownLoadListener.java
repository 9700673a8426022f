/*
 * Callbacks for a download's lifecycle (start, progress, success, stop and error), each given the
 * SQLDownLoadInfo record of the task concerned; progress and stop also carry a boolean flag.
 */
package com.dorsabex.yuanyintang.filedownloader.download;

import com.dorsabex.yuanyintang.filedownloader.download.dbcontrol.bean.SQLDownLoadInfo;

public interface DownLoadListener {
    
    void onStart(SQLDownLoadInfo sqlDownLoadInfo);

    void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isProgress);

    void onSuccess(SQLDownLoadInfo sqlDownLoadInfo);

    void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isStop);

    void onError(SQLDownLoadInfo sqlDownLoadInfo);

}
