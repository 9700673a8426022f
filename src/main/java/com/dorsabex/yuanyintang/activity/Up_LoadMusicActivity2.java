/*
 * Collects a song's details (name, intro, lyrics, category, tags and a download flag), a
 * square-cropped cover image and an audio file, then publishes them through three chained form
 * POSTs. Pick results arrive in onActivityResult, which fills the shared fields fileMusi, pathImg
 * and typrId; tags live in the static MainApplication.selectedMusicTag list, which onResume
 * redraws and the publish request sends. The image upload must answer before the audio upload
 * starts, and the publish call uses the "data" hashes returned by both. The modal progress dialog
 * is shown once validation passes and is dismissed in every error, parse-failure and success
 * callback of that chain.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kevin.crop.UCrop;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.GetPathFromUri4kitkat;
import com.dorsabex.yuanyintang.utils.UiUtil;
import com.dorsabex.yuanyintang.view.CustomDialog;
import com.suke.widget.SwitchButton;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.ccflying.MultiLineRadioGroup;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen behind the upload form; it is its own click listener, so the tappable views registered in
 * initView all go through the ID switch in onClick.
 */
public class Up_LoadMusicActivity2 extends BaseActivity implements View.OnClickListener {
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout ver_ll;
    private MultiLineRadioGroup my_radiogrop;
    private ImageView img_add_musictag;
    /**
     * Source list for addTag: one tag label is built per entry, and entries are removed when their
     * label is clicked.
     */
    private List<ChooseMusicTagActivity.typeBean> types = new ArrayList<>();
    private ImageView add_img, delete_img, delete_et_img, dele_music, dele_music_dianji;
    /**
     * Request code for the gallery pick; its result is not used directly but passed on to the crop
     * screen.
     */
    private static final int GALLERY_REQUEST_CODE = 0;
    private EditText et_music_name, et_music_intro, et_lyric;
    private TextView choose_music_file;
    private TextView tv_music_type;
    private Button bt_upload_music;
    private TextView is_download;
    /**
     * Title and ID returned by the category chooser; typrId stays 0 when no category was chosen or
     * the extra is missing, and is sent as "category".
     */
    private String typeTitle;
    private int typrId;
    /**
     * Percent-encoded path of the cropped image URI, set by the crop listener and cleared by the
     * delete-image button.
     */
    private String filePath;
    /**
     * Chosen audio file; it stays null until a pick succeeds or after the delete button, and
     * upLoadMusic will not start while it is null.
     */
    private File fileMusi;
    /**
     * Values of the "data" field from the image and file upload responses, forwarded to the
     * publish call as "imgpic" and "video".
     */
    private String imgHash;
    private String fileHash;
    /**
     * Decoded image path used as the upload file; a null value blocks upLoadMusic with a toast.
     */
    private String pathImg;
    SwitchButton switchButton;
    /**
     * Crop output location in the cache dir, set each time cropping starts.
     */
    private Uri mDestinationUri;
    /**
     * Progress dialog made non-cancelable in initEvent, so only the upload callbacks can close it.
     */
    private CustomDialog customDialog;
    private int upLoadTag = 0;
    /**
     * Receives the cropped image; registered once in initEvent and called from handleCropResult.
     */
    private OnPictureSelectedListener mOnPictureSelectedListener;
    private int canDownload = 1;//1 可以下载   0 不可下载
    public int tag_zt;
    public int tag_yz;
    public int tag_sx;
    public int tag_xs;
    public int tag_fg;


    @Override
    public int getLayoutId() {
        // Layout whose view IDs initView looks up.
        return R.layout.activity_up_load_music;
    }

    @Override
    protected void initView() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag list is static in MainApplication, so it is cleared here; otherwise tags
                // picked on this screen would still be there next time.
                MainApplication.selectedMusicTag.clear();
                finish();
            }
        });
        my_radiogrop = (MultiLineRadioGroup) findViewById(R.id.my_radiogrop);
        et_music_name = (EditText) findViewById(R.id.et_music_name);
        et_music_intro = (EditText) findViewById(R.id.et_music_intro);
        et_lyric = (EditText) findViewById(R.id.et_lyric);
        choose_music_file = (TextView) findViewById(R.id.choose_music_file);
        bt_upload_music = (Button) findViewById(R.id.bt_upload_music);
        tv_music_type = (TextView) findViewById(R.id.tv_music_type);
        is_download = (TextView) findViewById(R.id.is_download);
        choose_music_file.setOnClickListener(this);
        bt_upload_music.setOnClickListener(this);
        tv_music_type.setOnClickListener(this);
        ver_ll = (LinearLayout) findViewById(R.id.horizLL);
        img_add_musictag = (ImageView) findViewById(R.id.img_add_musictag);
        add_img = (ImageView) findViewById(R.id.add_img);
        delete_img = (ImageView) findViewById(R.id.delete_img);
        delete_et_img = (ImageView) findViewById(R.id.delete_et_img);
        dele_music = (ImageView) findViewById(R.id.dele_music);
        dele_music_dianji = (ImageView) findViewById(R.id.dele_music_dianji);
        delete_img.setOnClickListener(this);
        dele_music.setOnClickListener(this);
        delete_et_img.setOnClickListener(this);
        img_add_musictag.setOnClickListener(this);
        add_img.setOnClickListener(this);
        // setChecked(true) followed by two toggles leaves the switch checked, matching the
        // canDownload default of 1; the listener is attached after these calls, so none of them
        // reach it.
        switchButton = (SwitchButton) findViewById(R.id.switch_button);
//设置默认选中
        switchButton.setChecked(true);
        switchButton.isChecked();
// 带动画切换
        switchButton.toggle();
//  不带动画切换
        switchButton.toggle(false);
// 取消阴影效果
        switchButton.setShadowEffect(false);
//启用开关
        switchButton.setEnabled(true);
// 取消动画效果
        switchButton.setEnableEffect(false);
//设置点击事件
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    is_download.setText("可下载");
                    canDownload = 1;
                } else {
                    is_download.setText("不可下载");
                    canDownload = 0;
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        customDialog = new CustomDialog(this, R.style.CustomDialog);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.setCancelable(false);
        // Handles the cropped file URI: getEncodedPath keeps percent escapes, and Uri.decode turns
        // them back into characters (for example "%20" becomes a space), so pathImg holds a plain
        // file path for the upload.
        setOnPictureSelectedListener(new OnPictureSelectedListener() {
            @Override
            public void onPictureSelected(Uri fileUri, Bitmap bitmap) {
                filePath = fileUri.getEncodedPath();
                final String imagePath = Uri.decode(filePath);
                Log.e("TAG", "imagePath: " + imagePath);
                Log.e("TAG", "filePath: " + filePath);
                pathImg = imagePath;
                add_img.setImageBitmap(BitmapFactory.decodeFile(filePath));
                // Showing the delete icon lets the user clear the picture again through the
                // delete_img case in onClick.
                delete_img.setVisibility(View.VISIBLE);
            }
        });
        // Counter for the intro field: onTextChanged shows count, the number of characters
        // inserted by that edit, and afterTextChanged then overwrites it with the full length;
        // typing one character after "abc" briefly gives 1 and then shows 4.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) findViewById(R.id.tv_writed)).setText("" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.tv_writed)).setText("" + s.length());
            }
        };
        et_music_intro.addTextChangedListener(tw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_img://添加裁剪图片
                addImg();
                break;
            case R.id.delete_img://删除图片
                // Nulling pathImg makes upLoadMusic stop at the image check until a new crop
                // arrives; Glide puts the placeholder drawable back on the add button.
                pathImg = null;
                filePath = null;
                mDestinationUri = null;
                delete_img.setVisibility(View.GONE);
                Glide.with(getApplicationContext())
                        .load(R.mipmap.tianjiatubian3x)
                        .asBitmap()
                        .into(add_img);
                break;
            case R.id.delete_et_img://删除et内容
                et_music_name.getText().clear();
                break;
            case R.id.choose_music_file://选择文件
                showFileChooser();
                break;
            case R.id.dele_music://删除音频文件
                // Clearing fileMusi blocks upload, and the two icons swap back to the "pick"
                // state.
                choose_music_file.setText("选择歌曲");
                fileMusi = null;
                findViewById(R.id.dele_music_dianji).setVisibility(View.VISIBLE);
                dele_music.setVisibility(View.GONE);
                break;
            case R.id.tv_music_type://选择曲种
                Intent intentType = new Intent(this, ChooseMusicTypeTagActivity.class);
                // The chosen category comes back under request code 1078 with "typeTitle" and
                // "typeId" extras.
                startActivityForResult(intentType, 1078);
                break;
            case R.id.bt_upload_music://上传音乐
                // Login state is a shared-preferences flag that defaults to false, so a missing
                // value sends the user to sign in rather than uploading.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    upLoadMusic();
                } else {
                    startActivity(new Intent(getApplicationContext(), SignActivity.class));
                }
                break;
            case R.id.img_add_musictag://添加音频标签
                Intent intent = new Intent(this, ChooseMusicTagActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    //音频文件选择程序窗
    private void showFileChooser() {
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*"); //选择音频
        // CATEGORY_OPENABLE restricts the choice to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "请选择一个要上传的文件"),
                    121);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    //上传音频文件
    private void upLoadMusic() {
        if (!TextUtils.isEmpty(et_music_name.getText().toString())) {
            if (!TextUtils.isEmpty(et_music_intro.getText().toString())) {
                if (!TextUtils.isEmpty(et_lyric.getText().toString())) {
                    if (fileMusi != null) {
                        if (pathImg != null) {
                            // Shown only after every check passes; each later branch of the chain
                            // dismisses it.
                            customDialog.show();
                            OkHttpUtils.post()
                                    .url(HttpAdress.BASE_URL + "/files/image/upload")
                                    .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                    .addParams("type", "single")
                                    .addFile("image", "image.jpg", new File(pathImg))
                                    .build()
                                    .connTimeOut(3000)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.e("TAG", "图片上传失败==== " + e);
                                            Toast.makeText(getApplicationContext(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                                            customDialog.dismiss();
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Log.e("TAG", "图片上传成功==== " + response);
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                // optString gives an empty string when "data" is
                                                // absent, so the chain carries on with an empty hash
                                                // rather than stopping.
                                                imgHash = object.optString("data");
                                                // Starting the audio upload only here means a failed
                                                // image upload never sends the audio file.
                                                OkHttpUtils.post()
                                                        .url(HttpAdress.BASE_URL + "/files/file/upload")
                                                        .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                                                        .addFile("file", fileMusi.getName(), fileMusi)
                                                        .addParams("type", "single")
                                                        .build()
                                                        .connTimeOut(3000)
                                                        .execute(new StringCallback() {
                                                            @Override
                                                            public void onError(Call call, Exception e, int id) {
                                                                Log.e("TAG", "文件上传失败==== " + e);
                                                                customDialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onResponse(String response, int id) {
                                                                Log.e("TAG", "文件上传成功==== " + response);
                                                                try {
                                                                    JSONObject object = new JSONObject(response);
                                                                    fileHash = object.optString("data");
                                                                    PostFormBuilder builder = OkHttpUtils.post()
                                                                            .url(HttpAdress.BASE_URL + "/api/music/publish")
                                                                            .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "));
                                                                    // Each selected tag becomes its own form field,
                                                                    // named by the tag's type name, with the tag ID as
                                                                    // its value.
                                                                    if (MainApplication.selectedMusicTag != null && MainApplication.selectedMusicTag.size() > 0) {
                                                                        for (ChooseMusicTagActivity.typeBean typebean : MainApplication.selectedMusicTag) {
                                                                            builder.addParams(typebean.getTypeName(), typebean.getTypeId() + "");
                                                                        }
                                                                    }
                                                                    Log.e("TAG", "发布的参数：id" + typrId + "==");
                                                                    // Text fields are read at publish time, so edits
                                                                    // made while the uploads were running are included.
                                                                    builder.addParams("category", typrId + "")//曲种标签
                                                                            .addParams("title", et_music_name.getText().toString())
                                                                            .addParams("isdown", canDownload + "")
                                                                            .addParams("intro", et_music_intro.getText().toString())
                                                                            .addParams("video", fileHash)
                                                                            .addParams("imgpic", imgHash)
                                                                            .addParams("lyrics", et_lyric.getText().toString())
                                                                            .build()
                                                                            .connTimeOut(3000)
                                                                            .execute(new StringCallback() {
                                                                                @Override
                                                                                public void onError(Call call, Exception e, int id) {
                                                                                    Log.e("TAG", "发布失败==== " + e);
                                                                                    customDialog.dismiss();
                                                                                    Toast.makeText(getApplicationContext(), "上传失败，请重试" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                                                }

                                                                                @Override
                                                                                public void onResponse(String response, int id) {
                                                                                    Log.e("TAG", "发布成功==== " + response);
                                                                                    Toast.makeText(getApplicationContext(), "歌曲上传成功", Toast.LENGTH_LONG).show();
                                                                                    // The shared tag list is cleared only on success;
                                                                                    // finish() does not end this method, so the dismiss
                                                                                    // on the next lines still runs.
                                                                                    MainApplication.selectedMusicTag.clear();
                                                                                    finish();
                                                                                    customDialog.dismiss();
                                                                                }
                                                                            });
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    customDialog.dismiss();
                                                                }
                                                            }
                                                        });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                customDialog.dismiss();
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this, "你还没有选择图片", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        customDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "你还没有选择歌曲文件", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    et_lyric.setError("输入歌词");
                }
            } else {
                et_music_intro.setError("输入简介");
            }
        } else {
            et_music_name.setError("输入歌名");
        }
    }

    //选择结果回调函数
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            // Request codes: 121 is the audio chooser, GALLERY_REQUEST_CODE is the gallery pick,
            // which is then sent on to cropping, UCrop.REQUEST_CROP is the crop screen (UCrop.RESULT_ERROR is its error), and
            // 1078 is the category chooser. The tag chooser (code 1) has no branch here; onResume
            // rebuilds the tags from the shared list instead.
            if (requestCode == 121) {
                Uri uri = intent.getData();
                String musicPath;
                //        Android4.4以上版本获取文件路径的方法
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    musicPath = GetPathFromUri4kitkat.getPathByUri4kitkat(getApplicationContext(), uri);
                } else {
                    //      通过查询获取文件路径
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // managedQuery ties the cursor to this activity's lifecycle; moveToFirst
                    // positions it on the single row for the picked item.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    musicPath = cursor.getString(dataColumn);
                }
                // When no path can be resolved, the earlier audio selection and its UI stay as
                // they were.
                if (musicPath != null) {
                    Log.e("TAG", "onActivityResult: " + musicPath);
                    fileMusi = new File(musicPath);
                    choose_music_file.setText("选择歌曲" + "   " + fileMusi.getName());
                    findViewById(R.id.dele_music_dianji).setVisibility(View.GONE);
                    dele_music.setVisibility(View.VISIBLE);
                }

            } else if (requestCode == GALLERY_REQUEST_CODE) {
                // The gallery result is only the source for cropping; the image fields change once
                // the crop returns.
                startCropActivity(intent.getData());
                Log.e("TAG", "onActivityResult1111: " + intent.getData());
            } else if (UCrop.REQUEST_CROP == requestCode && resultCode != UCrop.RESULT_ERROR) {
                handleCropResult(intent);
                Log.e("TAG", "onActivityResult: " + intent);
            } else if (UCrop.REQUEST_CROP == requestCode) {
                handleCropError(intent);
            } else if (requestCode == 1078) {
                typeTitle = intent.getStringExtra("typeTitle");
                // 0 is used when the chooser sends no "typeId".
                typrId = intent.getIntExtra("typeId", 0);
                tv_music_type.setText("歌曲分类" + "  " + typeTitle);
                Log.e("TAG", typeTitle + "====" + typrId);
            }
        }
    }

    /**
     * Starts a 1:1 crop into the fixed cache file cropImage.jpeg, which each crop overwrites; the
     * result comes back under UCrop.REQUEST_CROP.
     */
    public void startCropActivity(Uri uri) {
        mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));

        UCrop.of(uri, mDestinationUri)
                //相对比例，如果设置了，会按照相对比例来剪切
                .withAspectRatio(1, 1)
                //打开一个Activity进行结果的裁剪
                .withTargetActivity(CropImgActivity.class)

                .start(this);
    }

    /**
     * Replaces any previous listener; only one can be registered.
     */
    public void setOnPictureSelectedListener(OnPictureSelectedListener l) {
        mOnPictureSelectedListener = l;
    }

    /**
     * Callback for a finished crop, given the output URI and a bitmap that can be null when
     * decoding failed.
     */
    public interface OnPictureSelectedListener {
        void onPictureSelected(Uri imageFile, Bitmap bitmap);
    }

    //删除图片返回的文件
    private void deleteTempPhotoFile() {
        File tempFile = new File("/data/data/com.dorsabex.yuanyintang/cache/cropImage.jpeg");
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
    }

    /**
     * Reads the crop output; an IOException while decoding only leaves the bitmap null, and the
     * listener is still called with the URI. When either the URI or the listener is missing, a
     * toast is shown instead.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        Log.e("TAG", "handleCropResult: " + resultUri);
        if (null != resultUri && null != mOnPictureSelectedListener) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOnPictureSelectedListener.onPictureSelected(resultUri, bitmap);
        } else {
            Toast.makeText(getApplicationContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the crop library's error message when one is attached, otherwise the generic crop
     * failure toast.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("TAG", "handleCropError: ", cropError);
            Toast.makeText(getApplicationContext(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lays out one label per entry of types in rows: titles shorter than 4 characters weigh 1, 4
     * to 7 weigh 2, and 8 or more weigh 3, and a row is closed once its running weight reaches 3.
     * For example, "ab" then "abcd" give 1 + 2 = 3 and share a row, while a title of 8 characters
     * fills a row by itself. Labels that do not fill a row go into a final row after the loop.
     */
    private void addTag() {
        ver_ll.removeAllViews();
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ArrayList<TextView> childBtns = new ArrayList<>();

        int totoalBtns = 0;
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                // Appending "" turns a null title into the text "null", so the isEmpty check only
                // skips titles that are empty strings.
                final String btnComment = types.get(i).getTitle() + "";
                if (!TextUtils.isEmpty(btnComment)) {
                    itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 左边和顶部外边距为15dp
                    itemParams.setMargins(UiUtil.dip2px(getApplicationContext(), 15), UiUtil.dip2px(getApplicationContext(), 15), 0, 0);
                    int length = btnComment.length();
                    if (length < 4) {
                        itemParams.weight = 1.0f;
                        totoalBtns += 1;
                    } else if (length < 8) {
                        itemParams.weight = 2.0f;
                        totoalBtns += 2;
                    } else {
                        itemParams.weight = 3.0f;
                        totoalBtns += 3;
                    }
                    // Width 0 lets the weight alone share out the row's width between the labels.
                    itemParams.width = 0; //宽度按weight分配
                    final TextView childBtn = (TextView) LayoutInflater.from(this).inflate(R.layout.radio_button_dele, null);
                    // The two trailing spaces are in the label text only; the tag holds the bare
                    // title, and the click handler below trims the text before comparing.
                    childBtn.setText(btnComment + "  ");
                    childBtn.setTag(btnComment);
                    childBtn.setLayoutParams(itemParams);
                    childBtn.setPadding(UiUtil.dip2px(getApplicationContext(), 20), UiUtil.dip2px(getApplicationContext(), 5), UiUtil.dip2px(getApplicationContext(), 20), UiUtil.dip2px(getApplicationContext(), 5));
                    childBtns.add(childBtn);

                    if (totoalBtns >= 3) {
                        final LinearLayout horizLL = new LinearLayout(this);
                        horizLL.setOrientation(LinearLayout.HORIZONTAL);
                        horizLL.setLayoutParams(layoutParams);
                        for (int j = 0; j < childBtns.size(); j++) {
                            final TextView addBtn = childBtns.get(j);
                            horizLL.addView(addBtn);
                            addBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    horizLL.removeView(addBtn);
                                    MainApplication.selectedTag.clear();
                                    for (int k = 0; k < types.size(); k++) {
                                    }
                                    ((TextView) findViewById(R.id.tv_tagnum)).setText(types.size() + "");
                                    MainApplication.selectedTag.addAll(types);
                                }
                            });
                        }
                        ver_ll.addView(horizLL);

                        childBtns.clear();
                        totoalBtns = 0;
                    }
                }
            }
        }

        if (!childBtns.isEmpty()) {
            final LinearLayout horizLL = new LinearLayout(this);
            horizLL.setOrientation(LinearLayout.HORIZONTAL);
            horizLL.setLayoutParams(layoutParams);

            for (int i = 0; i < childBtns.size(); i++) {
                final TextView addBtn = childBtns.get(i);
                horizLL.addView(addBtn);
                addBtn.setClickable(true);
                final int finalI = i;

                int childCount = horizLL.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    TextView childAt = (TextView) horizLL.getChildAt(j);
                    final int finalJ = j;
                    childAt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            horizLL.removeViewAt(finalJ);
                            for (int k = 0; k < types.size(); k++) {
                                if (types.get(k).getTitle().equals(childAt.getText().toString().trim())) {
                                    types.remove(k);
                                    MainApplication.selectedTag.clear();
                                    MainApplication.selectedTag.addAll(types);
                                }
                            }
                        }
                    });
                }
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        horizLL.removeView(addBtn);
                        int childCount = horizLL.getChildCount();
                        int size = types.size();
                        if (childCount > 0) {
                            types.remove(size - childCount);
                        }
                        MainApplication.selectedTag.clear();
                        if (types.size() > finalI) {
                        }
                        ((TextView) findViewById(R.id.tv_tagnum)).setText(types.size() + "");
                        MainApplication.selectedTag.addAll(types);
                    }
                });
            }
            ver_ll.addView(horizLL);
            childBtns.clear();
        }
    }


    //选择图片
    public void addImg() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, GALLERY_REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.selectedTag.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        my_radiogrop.removeAllViews();
        if (MainApplication.selectedMusicTag != null && MainApplication.selectedMusicTag.size() > 0) {
            ((TextView) findViewById(R.id.tv_tagnum)).setText("" + MainApplication.selectedMusicTag.size());
            Log.e("TAG", "onResume: " + MainApplication.selectedMusicTag.size());
            for (int i = 0; i < MainApplication.selectedMusicTag.size(); i++) {
                // Items are inserted at the same positions they have in the list, which keeps
                // group positions and list indices matched for the removal below.
                my_radiogrop.insert(i, MainApplication.selectedMusicTag.get(i).getTitle() + "  ");
            }
            for (int i = 0; i < my_radiogrop.getChildCount(); i++) {
                my_radiogrop.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
                    @Override
                    public void onItemChecked(MultiLineRadioGroup group, int position, boolean checked) {
                        my_radiogrop.remove(position);
                        MainApplication.selectedMusicTag.remove(position);
                        ((TextView) findViewById(R.id.tv_tagnum)).setText("" + MainApplication.selectedMusicTag.size());

                    }
                });

            }
        }
    }

}
