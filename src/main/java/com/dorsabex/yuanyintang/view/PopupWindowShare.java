/*
 * Shows a full-width share sheet for one track. The constructor inflates the layout, wires every
 * row to onClick and, when given a bean, builds the music payload (plus a web link and image) from
 * it. onClick sends that music to the tapped platform through ShareAction, or opens the publish
 * screen. The shared listener shows a progress dialog when a share starts and closes both the
 * dialog and the sheet on result, error or cancel. setMusicBean swaps in another track after
 * construction, and the context passed in must be a BaseActivity.
 */
package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.PublishActivity;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

public class PopupWindowShare extends PopupWindow implements View.OnClickListener {
    private BaseActivity activity;
    private View mContentView;
    private LayoutInflater mInflater;
    private LinearLayout ll_qq, ll_wechat, ll_sina, ll_yyt,wechat_moments,qqzone;
    private TextView tv_quxiao;
    private MusicListBean.DataBean dataBean;
    /**
     * Payload that every platform branch of onClick sends; it stays null if the constructor got a
     * null bean and setMusicBean has not yet run.
     */
    private UMusic music;
    private UMWeb web;
    Context mContext;
    private UMImage image;
    //自定义Dialog
    CustomDialog dialog;

    public PopupWindowShare(Context context, MusicListBean.DataBean dataBean) {
        super(context);

        mContext = context;
        this.dataBean = dataBean;
        // The cast throws ClassCastException for any context that is not a BaseActivity. The
        // activity's dialog is only the starting value, because onStart replaces it.
        activity = (BaseActivity) context;
        this.dialog = activity.baseCusTomDialog;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.popup_share, null);
        setContentView(mContentView);
        // 设置宽度
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置高度
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置背景色
        this.setBackgroundDrawable(new ColorDrawable());
        // 设置获取焦点
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // Returning true for ACTION_OUTSIDE consumes outside touches before PopupWindow's own
        // handling runs, so a tap outside does not dismiss the sheet; only the cancel row or a
        // share outcome closes it.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Must run after setContentView, since initView looks up the rows inside mContentView and
        // would get null views before it.
        initView();

        initListener();

        // A null bean skips building every payload, so music, web and image stay null until
        // setMusicBean supplies a track.
        if (null != dataBean) {
            //实例化图片，使用在线的地址
            image = new UMImage(mContext, dataBean.getImgpic_link() + "/400/400");
            //实例化一个image图片用来设置缩略图
            UMImage thumb = new UMImage(mContext, dataBean.getImgpic_link() + "/400/400");
            //设置缩略图，SCALE-缩放；CROP-截取一部分
            thumb.compressStyle = UMImage.CompressStyle.SCALE;
            image.setThumb(thumb);

            //实例化一个网络UMWeb对象
            web = new UMWeb("http://www.share-target.example");
            //设置标题
            web.setTitle(dataBean.getTitle());
            //设置缩略图
            web.setThumb(image);
            //设置描述
            web.setDescription(dataBean.getNickname());

            //实例化一个音乐UMusic对象
            music = new UMusic(dataBean.getVideo_link());
            //设置音乐标题
            music.setTitle(dataBean.getTitle());
            //设置音乐连接地址
            music.setmTargetUrl("http://www.share-target.example");
            //设置音乐缩略图
            music.setThumb(thumb);
            //设置音乐描述
            music.setDescription(dataBean.getNickname());
        }


    }

    private void initView() {
        ll_qq = (LinearLayout) mContentView.findViewById(R.id.ll_share_qq);
        ll_qq.setOnClickListener(this);

        ll_wechat = (LinearLayout) mContentView.findViewById(R.id.ll_share_wechat);
        ll_wechat.setOnClickListener(this);

        ll_sina = (LinearLayout) mContentView.findViewById(R.id.ll_share_sina);
        ll_sina.setOnClickListener(this);

        ll_yyt = (LinearLayout) mContentView.findViewById(R.id.ll_share_yyt);
        ll_yyt.setOnClickListener(this);
        wechat_moments = (LinearLayout) mContentView.findViewById(R.id.wechat_moments);
        wechat_moments.setOnClickListener(this);
        qqzone = (LinearLayout) mContentView.findViewById(R.id.qqzone);
        qqzone.setOnClickListener(this);

        tv_quxiao = (TextView) mContentView.findViewById(R.id.tv_quxiao);
        tv_quxiao.setOnClickListener(this);
    }

    private void initListener() {

    }

    /**
     * Swaps the stored bean and rebuilds the music that every platform shares, as the constructor
     * builds it, so the new track is shared.
     */
    public void setMusicBean(MusicListBean.DataBean dataBean) {
        this.dataBean = dataBean;
        // dataBean must be non-null here because there is no null check. The image link gets the
        // same "/400/400" suffix the constructor appends, e.g. "X" becomes "X/400/400". web and
        // image still hold the track from the constructor.
        UMImage thumb = new UMImage(mContext, dataBean.getImgpic_link() + "/400/400");
        thumb.compressStyle = UMImage.CompressStyle.SCALE;
        music = new UMusic(dataBean.getVideo_link());
        music.setTitle(dataBean.getTitle());
        music.setmTargetUrl("http://www.share-target.example");
        music.setThumb(thumb);
        music.setDescription(dataBean.getNickname());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_share_yyt:
                // The in-app option does nothing, and the sheet stays open, while
                // MainApplication.bean is null; otherwise it opens PublishActivity with the
                // "share" extra set to true and closes the sheet.
                if (null != MainApplication.bean) {
                    Intent intent = new Intent(mContext, PublishActivity.class);
                    intent.putExtra("share", true);
                    mContext.startActivity(intent);

                    dismiss();
                }

                break;
            case R.id.ll_share_wechat:
                new ShareAction((BaseActivity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(listener).withMedia(music).share();

                break;
            case R.id.ll_share_qq:
                new ShareAction((BaseActivity) mContext).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(music)
                        .setCallback(listener).share();
                // QQ closes the sheet as soon as the share is launched, while the other platform
                // rows leave closing to the listener's callbacks.
                dismiss();
                break;
            case R.id.ll_share_sina:

                // Sina, WeChat Moments and QZone also attach the fixed text line to the music;
                // WeChat and QQ send the music alone.
                new ShareAction((BaseActivity) mContext).setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(music)
                        .withText("源音堂-专业的原创音乐平台")
                        .setCallback(listener).share();

                break;
            case R.id.wechat_moments:
                new ShareAction((BaseActivity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(listener).withMedia(music)
                        .withText("源音堂-专业的原创音乐平台").share();
                break;
            case R.id.qqzone:
                new ShareAction((BaseActivity) mContext).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(listener).withMedia(music)
                        .withText("源音堂-专业的原创音乐平台").share();
                break;
            case R.id.tv_quxiao:
                dismiss();
                break;
        }

    }
    /**
     * One listener object serves every platform. It is created when the field initialises, before
     * the constructor body runs, so it is ready for the first click.
     */
    UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // A new cancelable dialog replaces the field on every share start, so the later
            // callbacks dismiss the one shown here rather than the activity's dialog.
            dialog = new CustomDialog(mContext, R.style.CustomDialog);
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            dialog.dismiss();
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // On failure the dialog and sheet close first, and then a short toast reports the
            // failed share.
            dialog.dismiss();
            dismiss();
            Toast.makeText(mContext, " 分享失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            dialog.dismiss();
            dismiss();

        }
    };

}
