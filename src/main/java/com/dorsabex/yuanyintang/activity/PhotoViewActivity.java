/*
 * Full-screen image viewer that pages through the URLs given in the "url" extra, starting at the
 * index in the "position" extra. Each page is a zoomable PhotoView loaded by Glide, with its own
 * loading dialog that closes when the image loads or fails; every dialog is also kept in a list so
 * onDestroy can close those still open. The counter text shows the 1-based current index over the
 * total. Tapping a page closes the viewer, and a long press offers to download that page's image
 * into a folder on external storage. finish() adds its own exit animation.
 */
package com.dorsabex.yuanyintang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.view.CommonDialog;
import com.dorsabex.yuanyintang.view.CustomDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

public class PhotoViewActivity extends Activity {
    private ViewPager mPager;
    /**
     * Reassigned for every page the adapter builds, so it holds only the most recently created
     * page, not necessarily the visible one.
     */
    private PhotoView pview;
    /**
     * Replaced in onCreate by the list from the "url" extra; the adapter reads its size and
     * entries.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();


    private int position;
    private CommonDialog commonDialog;
    private RelativeLayout rl_photo_view;
    private TextView tv_position;
    private TextView tv_num;
    // The pages' loading dialogs, closed at the latest when the viewer is destroyed.
    private ArrayList<CustomDialog> loadingDialogs = new ArrayList<CustomDialog>();

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_num = (TextView) findViewById(R.id.tv_num);

        // Both "url" and "position" are read from the launching intent's extras, so that bundle
        // must be present.
        Bundle bundle = this.getIntent().getExtras();
        imgUrls = bundle.getStringArrayList("url");
        position = bundle.getInt("position");
        // Shown 1-based: position 0 displays "1", which together with tv_num reads as, for
        // example, "1/5".
        tv_position.setText("" + (position + 1));

        rl_photo_view = (RelativeLayout) findViewById(R.id.rl_photo_view);
        mPager = (ViewPager) findViewById(R.id.pager);

        //左右预留边距像素值
        mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        // Keeps up to nine pages built on each side of the current one, so as many as 19 pages,
        // each with its own loading dialog, can be alive at once.
        mPager.setOffscreenPageLimit(9);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the 1-based counter whenever the user settles on a new page.
                tv_position.setText("" + (position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPager.setAdapter(new PagerAdapter() {
            // 图片数量，同时刷新总数显示
            @Override
            public int getCount() {
                // Refreshes the total label each time the pager asks for the count, so it always
                // matches the list size.
                tv_num.setText("/" + imgUrls.size());
                return imgUrls.size();
            }

            // 判断要显示的是不是view对象
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {

                // A new PhotoView is built for every page; enable() turns on its zoom gestures.
                pview = new PhotoView(PhotoViewActivity.this);
                pview.setClickable(true);
                pview.enable();
                WindowManager wm = (WindowManager) PhotoViewActivity.this
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pview.setLayoutParams(layoutParams);
                pview.setAdjustViewBounds(true);

                // Each page gets its own loading dialog; Back can cancel it, but a touch outside
                // cannot.
                final CustomDialog customDialog = new CustomDialog(PhotoViewActivity.this, R.style.CustomDialog);
                customDialog.show();
                customDialog.setCancelable(true);
                customDialog.setCanceledOnTouchOutside(false);
                // Recording the dialog lets onDestroy dismiss it if its load has not finished when
                // the viewer closes.
                loadingDialogs.add(customDialog);
                // If the load fails, R.mipmap.circlethree is shown in place of the image; either
                // outcome dismisses this page's loading dialog before Glide sets the result.
                Glide.with(getApplicationContext()).load(imgUrls.get(position)).error(R.mipmap.circlethree).crossFade().into(new GlideDrawableImageViewTarget(pview) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        customDialog.dismiss();
                        super.onResourceReady(resource, animation);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        customDialog.dismiss();
                        super.onLoadFailed(e, errorDrawable);
                    }
                });


                // The page is added to the container and returned as the key object, which
                // isViewFromObject compares by identity.
                container.addView(pview);
                pview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                pview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Opens a confirm dialog; its OK callback starts the download and closes
                        // the dialog without waiting for the download to finish.
                        commonDialog = new CommonDialog(PhotoViewActivity.this, "提示", "保存到手机", "算了", "恩恩", new CommonDialog.CommonDialogCallback() {
                            @Override
                            public void btnokClick(View v) {
                                // Downloads the image of the position captured when this page was
                                // built, so the long-pressed page is the one saved.
                                OkHttpUtils
                                        .get()
                                        .url(imgUrls.get(position))
                                        .build()
                                        .connTimeOut(3000)
                                        .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/源音塘", new Date().getTime()+".jpg") {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                // A failed download is only logged; the user sees no
                                                // message.
                                                Log.e("TAG", "onResponse: "+e);
                                            }

                                            @Override
                                            public void onResponse(File response, int id) {
                                                Log.e("TAG", "onResponse: "+response);
                                                Toast.makeText(PhotoViewActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.show();
                        return false;
                    }
                });
                return pview;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned, once the page falls outside the
                // offscreen limit.
                container.removeView((View) object);
            }
        });

        // 直接将切换到指定的条目
        mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onDestroy() {
        // Closes every loading dialog before the window goes away, including those whose image is
        // still loading.
        for (CustomDialog loading : loadingDialogs) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies no enter animation to the next screen and R.anim.anim_gone to this one, both on
        // a tap on a page and on any other call to finish().
        overridePendingTransition(0, R.anim.anim_gone);
    }


    /**
     * Uses mkdir, which creates only the last part of the path, so the parent directory must
     * already exist.
     */
    public static void mkdirIfMissing(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
    }
}
