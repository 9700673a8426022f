/*
 * Checks with the server whether a different app version exists and, if the user agrees, downloads
 * and installs it. update sends the installed version name and type 1, then reads each entry of
 * the response's data array. An entry whose version text differs from the installed one opens a
 * confirm dialog, which is held in the shared static field. Confirming downloads the file to
 * external storage and checks it with isSignedLikeInstalledApp. Only an APK with the same package
 * name and signatures as the installed app is handed to the system installer; any other is
 * deleted.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionUtils
{
    /**
     * Shared by every update call; each dialog built replaces it, and the confirm handler
     * dismisses whatever dialog this field holds at click time.
     */
    private static CommonDialog commonDialog;

    /**
     * 返回当前应用程序的版本号
     *
     * @param context
     *            上下文
     * @return 程序版本号
     */
    public static String getVersion(Context context)
    {
        // On failure the Chinese error text is returned instead, so callers always get a non-null
        // string, and update sends that text as the version.
        String versionName = "";
        try
        {
            PackageManager manager = context.getPackageManager();
            // Flags 0 are enough because only versionName is read.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            versionName = "获取程序版本失败";
        }
        return versionName;
    }

    /**
     * Returns true only when the file parses as a package archive, carries signatures, has this
     * app's package name and has a signature array equal to the installed one; any exception gives
     * false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apk)
    {
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            // The null checks come first so the later field reads never run on a missing archive.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same length, order and element equality, so a reordered set
            // of signatures also gives false.
            return Arrays.equals(archive.signatures, installed.signatures);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the trimmed version name and type "1" as GET parameters; all further work happens in
     * the doNext callback.
     */
    public static void update(final Context context)
    {
        HttpParams httpParams = new HttpParams();
        httpParams.put("versions",getVersion(context).trim());
        httpParams.put("type",String.valueOf(1));
        HandleResponseUtils.handleResponse("get", context, HttpAdress.BASE_URL + HttpAdress.VERSION, httpParams, new HandleResponseUtils.DoNext() {
            @Override
            public void doNext(String responseString, Headers headers) {
                Log.e("TAG", "doNext: " + responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // optJSONArray gives null when data is missing or not an array, and then
                    // nothing at all is shown.
                    JSONArray array = json.optJSONArray("data");
                    if (array!=null){
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject entry = (JSONObject) array.get(i);
                            final String version = entry.optString("version");
                            final String downloadLink = entry.optString("file_video_link");
                            // Only string equality is tested, so any different version text leads
                            // to the prompt, whether it is higher or lower; for example, "1.0.2"
                            // from the server against an installed "1.0.3" still prompts.
                            if (!version.trim().equals(getVersion(context))){
                                // One dialog is built per differing entry, and each differing
                                // entry also triggers its own toast branch.
                                commonDialog = new CommonDialog(context, "提示", "检测到新版本，要升级吗？", "再等等", "是的呢", new CommonDialog.CommonDialogCallback() {
                                    @Override
                                    public void btnokClick(View v) {
                                        Toast.makeText(context,"下载中，请稍后", Toast.LENGTH_SHORT).show();
                                        // Saves to the root of external storage under a fixed
                                        // name, so each download overwrites the previous file.
                                        OkHttpUtils.get().url(downloadLink).build().
                                                execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "源音塘.apk") {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        Log.e("TAG", "onError: "+e );
                                                        Toast.makeText(context,"服务器错误,请稍后再试", Toast.LENGTH_SHORT).show();
                                                    }

                                                    @Override
                                                    public void onResponse(File response, int id) {
                                                        Log.e("TAG", "新版本下载成功: " );
                                                        // A downloaded file that fails the signature check
                                                        // is deleted and reported with the same text as a
                                                        // network error; a missing file leads to neither
                                                        // branch.
                                                        if (response.exists() && !isSignedLikeInstalledApp(context, response))
                                                        {
                                                            response.delete();
                                                            Toast.makeText(context,"服务器错误,请稍后再试", Toast.LENGTH_SHORT).show();
                                                        }
                                                        else if (response.exists())
                                                        {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            // NEW_TASK lets startActivity work when the context
                                                            // passed in is not an Activity.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            intent.setDataAndType(
                                                                    Uri.parse( "file://" +response.getPath()),
                                                                    "application/vnd.android.package-archive");
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                });
                                        // Runs as soon as the download is enqueued, not when it
                                        // finishes, so the dialog closes while the file is still
                                        // loading.
                                        commonDialog.dismiss();
                                    }
                                });
                                commonDialog.show();
                            }else {
                                Toast.makeText(context,"已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Left empty, so a failed version request shows the user nothing.
            @Override
            public void doError() {

            }
        });
    }
}
