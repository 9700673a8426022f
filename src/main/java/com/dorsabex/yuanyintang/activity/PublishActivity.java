/*
 * Lets the user compose and publish a text post with optional pictures and an optional attached
 * song. Tapping publish checks the network connection and then the login state. A text-only post
 * goes out in one request; with pictures, each path is compressed in turn, all are uploaded in one
 * request, and the post is then sent with the image hashes from that reply. The fields path,
 * files, count and publishMusicId are shared across these steps, and the progress dialog shown
 * before the network work is dismissed on each error or final reply.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.SelectedPhotoAdapter;
import com.dorsabex.yuanyintang.utils.NetConnectedUtils;
import com.dorsabex.yuanyintang.utils.UiUtil;
import com.dorsabex.yuanyintang.view.CustomDialog;
import com.dorsabex.yuanyintang.view.NoScrollRecyclerView;
import com.dorsabex.yuanyintang.view.photopicker.GlideLoader;
import com.dorsabex.yuanyintang.view.photopicker.ImageConfig;
import com.dorsabex.yuanyintang.view.photopicker.ImageSelector;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 动态发布界面
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected picture paths in display order. The grid adapter and the picker config receive this
     * list, and compression and upload read it in this order.
     */
    private ArrayList<String> path = new ArrayList<>();
    private SelectedPhotoAdapter adapter;
    private EditText et_fabudt;
    private NoScrollRecyclerView recycler;
    /**
     * Once onResume sees at least one path, this refers to the same list object as path, not to a
     * copy.
     */
    private ArrayList<String> temppath = new ArrayList<>();
    private CustomDialog dialog;
    private Button addMusic;
    private TextView tv_selectsinger;
    private ImageView delet_seletmusic;
    /**
     * Id of the attached song. Zero means no song, and the publish request then leaves out
     * music_id.
     */
    private int publishMusicId;
    private LinearLayout ll_fabu;
    private ImageView img_selected;
    private LinearLayout ll_selectmusic;
    private TextView tv_selectmusic;
    private Luban luban;
    /**
     * Index of the next path to compress. A compression run that starts with num 0 resets it, and
     * each successful compression advances it by one.
     */
    private int count;
    private int compressPostion;
    /**
     * Compressed images, kept in the same order as path. A new compression run clears it, and
     * deleteIma trims it at the same index as path.
     */
    private ArrayList<File> files = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_dong_tai_fa_bu;
    }

    @Override
    protected void initView() {
        // The back control closes the screen without publishing anything.
        super.findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_fabudt = (EditText) super.findViewById(R.id.et_fabudt);
        //添加音乐
        addMusic = (Button) super.findViewById(R.id.add_music);
        addMusic.setOnClickListener(this);
        //歌手
        tv_selectsinger = (TextView) super.findViewById(R.id.tv_selectsinger);
        //歌曲
        tv_selectmusic = (TextView) super.findViewById(R.id.tv_selectmusic);
        //删除选中的音乐
        delet_seletmusic = (ImageView) super.findViewById(R.id.delet_seletmusic);
        img_selected = (ImageView) super.findViewById(R.id.img_selected);
        ll_selectmusic = (LinearLayout) super.findViewById(R.id.ll_selectmusic);
        // Removing the attached song brings back the add button and zeroes the id, so the next
        // publish sends no music_id.
        delet_seletmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMusic.setVisibility(View.VISIBLE);
                ll_selectmusic.setVisibility(View.GONE);
                publishMusicId = 0;
            }
        });
        //图片展示
        recycler = (NoScrollRecyclerView) super.findViewById(R.id.recycler);
        //发布
        ll_fabu = (LinearLayout)super.findViewById(R.id.ll_fabu);
        ll_fabu.setOnClickListener(this);
        // Keeps the character counter current. onTextChanged first writes the number of inserted
        // characters, then afterTextChanged overwrites it with the full length. For example,
        // typing a fourth character briefly sets "1" and then "4".
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) findViewById(R.id.tv_yishuru)).setText(count + "");
            }
            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.tv_yishuru)).setText(s.length() + "");
            }
        };
        et_fabudt.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        // The dialog cannot be cancelled by the user, so only the error and reply paths below can
        // close it.
        dialog = new CustomDialog(this,R.style.CustomDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // When the screen is opened with share=true, the song held in MainApplication.bean is
        // attached up front. Its id, singer, title and cover are shown the same way as a song
        // picked from AddMusicActivity.
        if(getIntent().getBooleanExtra("share",false)){
            //分享音乐带过来的
            publishMusicId =MainApplication.bean.getId();
            addMusic.setVisibility(View.GONE);
            ll_selectmusic.setVisibility(View.VISIBLE);
            tv_selectsinger.setText(MainApplication.bean.getNickname());
            tv_selectmusic.setText(MainApplication.bean.getTitle());
            Glide.with(getApplicationContext()).load(MainApplication.bean.getImgpic_link()).asBitmap().error(R.mipmap.circlethree).centerCrop().into(img_selected);
        }
        // The grid has four columns. All item offsets are 0 dp, so the cells sit edge to edge.
        recycler.setLayoutManager(new GridLayoutManager(this, 4));
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = UiUtil.dip2px(getApplicationContext(), 0);
                outRect.right = UiUtil.dip2px(getApplicationContext(), 0);
                outRect.bottom = UiUtil.dip2px(getApplicationContext(), 0);
                outRect.top = UiUtil.dip2px(getApplicationContext(), 0);
            }
        });
        Log.e("TAG", "addImg: " + path.size());
        // Removes later duplicates. For each i, j scans from the end down to i+1, and scanning
        // backward keeps the indices still to be visited valid after a removal. For example,
        // [a,b,a,c,b] becomes [a,b,c,b] when i is 0, and [a,b,c] when i is 1.
        for (int i = 0; i < path.size() - 1; i++) {
            for (int j = path.size() - 1; j > i; j--) {
                if (path.get(j).equals(path.get(i))) {
                    path.remove(j);
                }
            }
        }
        // The adapter is given this activity and the path list, and the grid shows the paths from
        // that list.
        adapter = new SelectedPhotoAdapter(PublishActivity.this, path);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only two views have this activity as their click listener: the publish row and the
        // add-music button.
        switch (view.getId()) {
            case R.id.ll_fabu:
                if (NetConnectedUtils.isNetConnected(getApplicationContext())) {
                    // This broadcast is sent on every tap made with a network connection, before
                    // the login and empty-text checks.
                    sendBroadcast(new Intent("autorefresh"));
                    if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                        // An empty text blocks publishing even when pictures are selected.
                        if (TextUtils.isEmpty(et_fabudt.getText())) {
                            Toast.makeText(getApplicationContext(), "圈子内容不能为空哦", Toast.LENGTH_LONG).show();
                        } else {
                            // With pictures, publishing takes two steps: upload the compressed
                            // images, then post the text with the returned hashes.
                            if (path.size() > 0) {
                                dialog.show();
                                // Every request carries the saved token in the "accesstoken"
                                // header. If no token is saved, a single space is sent instead.
                                final PostFormBuilder uploadBuilder = OkHttpUtils.post().url(HttpAdress.BASE_URL + HttpAdress.UPLOAD_IMG)
                                        .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "));

                                if (path.size() > 0) {
                                    // Passing 0 starts a fresh run, which clears files and resets
                                    // count before the first path is compressed.
                                    compressImages(0,getApplicationContext(), path, new CompressCallback() {

                                        @Override
                                        public void fileCallback(ArrayList<File> files) {
                                            // One image is sent under the field "image" with type
                                            // "single". Two or more are sent under "image[]" with
                                            // type "multi", in the order of path.
                                            if (files.size() ==1) {
                                                uploadBuilder.addFile("image", System.currentTimeMillis()+".jpg", files.get(0));
                                                uploadBuilder.addParams("type", "single");
                                            } else {
                                                for (int i = 0; i < files.size(); i++) {
                                                    uploadBuilder.addFile("image[]", "image"+System.currentTimeMillis()+".jpg", files.get(i));
                                                }
                                                uploadBuilder.addParams("type", "multi");
                                            }
                                            uploadBuilder.build().execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    // If the upload itself fails, the dialog is closed
                                                    // and a failure toast is shown, and no publish
                                                    // request is made.
                                                    Log.e("HAX", "onError: " + e);
                                                    dialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();

                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    Log.e("HAX", "11111" + response);
                                                    try {
                                                        JSONObject obj = new JSONObject(response);
                                                        // Collects the hashes with a trailing comma after
                                                        // each one. For example, hashes h1 and h2 produce
                                                        // "h1,h2,".
                                                        String joinedHashes = "";
                                                        // The publish request is built only inside the
                                                        // upload reply, so it can carry the hashes returned
                                                        // for the uploaded images.
                                                        PostFormBuilder builder = OkHttpUtils.post().url(HttpAdress.BASE_URL + HttpAdress.FABUDONGTAI)
                                                                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                                                .addParams("depict", et_fabudt.getText().toString().trim());
                                                        if (publishMusicId != 0) {
                                                            builder.addParams("music_id", publishMusicId + "");
                                                            Log.e("PUBL", "发布动态音乐id" + publishMusicId);
                                                        }
                                                        // This branches on path.size(), not files.size().
                                                        // The two match because one file is compressed per
                                                        // path. For a single image, "data" is read as a
                                                        // string; for several, it is read as an array, and
                                                        // a reply without one fails the upload below.
                                                        if (path.size() == 1) {
                                                            String hashData = obj.optString("data");
                                                            builder.addParams("imglist", hashData);
                                                        } else if (path.size() > 0) {
                                                            JSONArray hashArray = obj.getJSONArray("data");
                                                            for (int i = 0; i < hashArray.length(); i++) {
                                                                String hash = (String) hashArray.get(i);
                                                                joinedHashes += (hash + ",");
                                                            }
                                                            builder.addParams("imglist", joinedHashes);
                                                            Log.e("HAX", "333333" + joinedHashes);
                                                        }
                                                        // Uses a 3000 ms connection timeout. The text is
                                                        // trimmed before it is sent as depict.
                                                        builder.build().connTimeOut(3000).execute(new StringCallback() {
                                                            @Override
                                                            public void onError(Call call, Exception e, int id) {
                                                                // If the publish request fails, the dialog closes
                                                                // without a toast, and the user stays on the screen.
                                                                Log.e("HAX", "22222" + e);
                                                                dialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onResponse(String response, int id) {
                                                                try {
                                                                    JSONObject obj = new JSONObject(response);
                                                                    int code = obj.optInt("code");
                                                                    dialog.dismiss();
                                                                    // Only code 200 is a published post; any other
                                                                    // code shows the server's msg and keeps the screen.
                                                                    if (code == 200) {
                                                                        Toast.makeText(getApplicationContext(), "发布成功~~", Toast.LENGTH_SHORT).show();
                                                                        finish();
                                                                    } else {
                                                                        Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        dialog.dismiss();
                                                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            } else {
                                //创建请求添加圈子
                                dialog.show();
                                // With no pictures, the text and the optional music_id go straight
                                // to the publish endpoint in a single request.
                                PostFormBuilder builder = OkHttpUtils.post().url(HttpAdress.BASE_URL + HttpAdress.FABUDONGTAI)
                                        .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                        .addParams("depict", et_fabudt.getText().toString().trim());
                                if (publishMusicId != 0) {
                                    builder.addParams("music_id", publishMusicId + "");
                                    Log.e("PUBL", "发布动态音乐id" + publishMusicId);
                                }
                                builder.build().connTimeOut(3000).execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.e("ADD", "onError: " + e);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            int code = obj.optInt("code");
                                            dialog.dismiss();
                                            // Only code 200 is a published post; any other code
                                            // shows the server's msg and keeps the screen.
                                            if (code == 200) {
                                                Toast.makeText(getApplicationContext(), "发布成功~~", Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else {
                                                Toast.makeText(getApplicationContext(), obj.optString("msg"), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // A user who is not logged in is sent to SignActivity, and the post is
                        // left unpublished.
                        dialog.dismiss();
                        startActivity(new Intent(this, SignActivity.class));
                    }
                } else {
                    dialog.dismiss();
                    // With no network connection, only a toast is shown. No broadcast is sent and
                    // no request is made.
                    Toast.makeText(getApplicationContext(), "没有网络连接", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_music:
                // The chosen song comes back through onActivityResult with the same ADDMUSIC code.
                startActivityForResult(new Intent(this, AddMusicActivity.class), AddMusicActivity.ADDMUSIC);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ADDMUSIC is both the request code used for AddMusicActivity and the result code that counts
        // as a chosen song. Any other result leaves the current selection unchanged.
        if(requestCode == AddMusicActivity.ADDMUSIC){
            if(resultCode == AddMusicActivity.ADDMUSIC){
                // Shows the singer, song name and cover sent back by AddMusicActivity. If the "id"
                // extra is missing, publishMusicId becomes 0, so the song panel is shown but the
                // publish request carries no music_id.
                if(data!=null){
                    addMusic.setVisibility(View.GONE);
                    ll_selectmusic.setVisibility(View.VISIBLE);
                    tv_selectsinger.setText(data.getStringExtra("singer"));
                    tv_selectmusic.setText(data.getStringExtra("songName"));
                    Glide.with(getApplicationContext()).load(data.getStringExtra("imgUrl")).asBitmap().error(R.mipmap.circlethree).centerCrop().into(img_selected);
                    publishMusicId = data.getIntExtra("id", 0);
                    Log.e("PUBL","带回来的音乐id"+publishMusicId);
                }
            }
        }
    }

    /**
     * Removes the picture at position from path, and from files when files has that index. A
     * position at or past the end of path removes nothing. The selected-picture count stored in
     * MainApplication is then set to the size of path, and the grid is redrawn.
     */
    public void deleteIma(int position) {
        if (path.size() > position) {
            path.remove(position);
            if (files.size() > position) {
                files.remove(position);
            }
        }
        ((MainApplication) getApplication()).setSelectedPicNum(path.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // Reports the resume to the analytics agent. It then removes duplicate paths using the
        // same backward scan as initEvent.
        super.onResume();
        MobclickAgent.onResume(this);
        Log.e("TAG", "addImg: " + path.size());
        if (path != null && path.size() > 0) {
            for (int i = 0; i < path.size() - 1; i++) {
                for (int j = path.size() - 1; j > i; j--) {
                    if (path.get(j).equals(path.get(i))) {
                        path.remove(j);
                    }
                }
            }
            // The adapter check covers a path list that is filled before initEvent has created the
            // adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            temppath = path;
        }
    }

    public void addImg() {
        // Opens the image picker with multi-select, up to 9 pictures, a camera entry, and the
        // current path list as the preselection. Camera photos are saved under
        // "/ImageSelector/Pictures".
        final ImageConfig imageConfig = new ImageConfig.Builder(
                new GlideLoader())
                .mutiSelect()
                .mutiSelectMaxSize(9)
                .showCamera()
                .pathList(path)
                .filePath("/ImageSelector/Pictures")
                .build();
        ImageSelector.open(PublishActivity.this, imageConfig);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent. It also hides the keyboard for the text field
        // so the keyboard does not stay open over the next screen.
        MobclickAgent.onPause(this);
        hide_keyboard_from(this,et_fabudt);
    }

    /**
     * 图片压缩
     */
    public void compressImages(int num,final Context context, final List<String> path,final CompressCallback callback) {
        // Compresses the given paths one at a time with Luban. Each success starts the next file,
        // and the last success hands files to the callback. Only num 0 changes the state, by
        // resetting it; any other num continues from the current count rather than from num. The
        // path parameter hides the field of the same name, so the list the caller passes is the
        // one that is read.
        if(num ==0){
            files.clear();
            count = num;
        }
        // The list must hold at least count+1 entries. An empty list fails here, which is why the
        // publish handler calls this method only when path.size() is greater than 0.
        File actualImage = new File(path.get(count));
        // THIRD_GEAR is the compression level applied to every picture.
        Luban.get(context)
                .load(actualImage)
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // TODO 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.e("TAG","onSuccess: "+count);
                        // Each image is compressed only after the previous one succeeds, so files
                        // stays in the same order as path. With three paths, count goes 1, 2, 3,
                        // and the callback fires at 3. onError neither advances nor calls back, so
                        // a failure ends the run without a callback; it closes the progress dialog.
                        files.add(file);
                        count++;
                        if(count == path.size()){
                            // The callback receives the files field itself, not a copy, so any
                            // later change to files is visible through that reference.
                            callback.fileCallback(files);
                        }else{
                            compressImages(count,context,path,callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing is uploaded after a failed compression, so the progress dialog
                        // is closed here.
                        dialog.dismiss();
                        Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * Callback that receives the compressed files, in the order of path, once every path has been
     * compressed successfully.
     */
    interface CompressCallback{
        void fileCallback(ArrayList<File> files);
    }
}
