/*
 * Shows a full-screen, three-page image guide with a row of dots and a separate highlight dot that
 * slides beneath them as the pages scroll. onCreate binds the views, registers a one-time
 * measurement of the dot spacing, then builds the pages and dots and attaches the adapter.
 * onPageScrolled moves the highlight by that spacing, and the start button appears only on the
 * last page. The start button opens HomeActivity, forwards an isOpen flag, finishes this screen
 * and stores isFirst as false.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.CacheUtils;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.dorsabex.yuanyintang.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @Bind(R.id.guide_pager)
    ViewPager mPager;
    @Bind(R.id.gudie_point_container)
    LinearLayout mPointContainer;
    @Bind(R.id.guide_point_selected)
    View mSeletedPoint;
    @Bind(R.id.guide_btn_start)
    Button mBtnStart;

    /**
     * Image resources for the pages; its length sets both the number of pages and the number of
     * dots.
     */
    private int[] imgRes;
    private List<ImageView> mImgDatas;
    /**
     * Pixel distance between the left edges of adjacent dots; it stays zero until the first layout
     * pass measures it.
     */
    private int mPointSpace;
    private boolean isOpen=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        imgRes = new int[]{R.mipmap.g1,R.mipmap.g2,R.mipmap.g3};
        // Binding must come before initView and initEvent, because both use the bound fields.
        ButterKnife.bind(this);
        initView();
        initEvent();
    }
    private void initEvent() {
        //获取Token
        RequestErrorUtils.getToken(new RequestErrorUtils.doNextCallBack() {
            @Override
            public void doNext() {
            }
        });
        mImgDatas = new ArrayList<>();
        for (int i = 0; i < imgRes.length; i++) {
            ImageView iv = new ImageView(this);
            // Each page is a plain ImageView filled by Glide and stretched with FIT_XY.
            Glide.with(getApplicationContext()).load(imgRes[i]).asBitmap().into(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            mImgDatas.add(iv);
            //添加小红点和初始化
            View view = new View(this);
            view.setBackgroundResource(R.mipmap.ball6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtil.dip2px(this, 10), UiUtil.dip2px(this, 10));
            // Dots are 10dp squares with a 10dp gap before every dot except the first, so adjacent
            // left edges are 20dp apart.
            if (i != 0) {
                params.leftMargin = UiUtil.dip2px(this, 10);
            }
            mPointContainer.addView(view, params);
        }
        mPager.setAdapter(new GuidePagerAdapter());
        mPager.setOnPageChangeListener(this);
    }
    private void initView() {
        mBtnStart.setOnClickListener(this);
        // Registered before the dots are added, but the listener runs on a later layout pass, when
        // the dots exist. It reads children 0 and 1 of the container, so at least two dots are
        // needed.
        mSeletedPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //只会执行一次，用完之后取消
                mPointSpace = mPointContainer.getChildAt(1).getLeft() - mPointContainer.getChildAt(0).getLeft();
                mSeletedPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //sel.left = position * mPointSpace + positionOffeset * mPointSpace
        int offset = (int) (positionOffset * mPointSpace + 0.5f);
        // Assumes the highlight dot's parent is a RelativeLayout; changing its left margin is what
        // moves it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeletedPoint.getLayoutParams();
        params.leftMargin = position * mPointSpace + offset;
        mSeletedPoint.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // Only the last page (index 2 for three images) shows the start button.
        mBtnStart.setVisibility(position == imgRes.length - 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v == mBtnStart) {
            doJump();
        }
    }
    private void doJump() {
        // isOpen stays false when the launching intent has no extras or no such key, and it is
        // forwarded only when true.
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            isOpen = extras.getBoolean("isOpen");
        }
        Intent intent=new Intent(GuideActivity.this, HomeActivity.class);
        if(isOpen){
            intent.putExtra("isOpen",isOpen);
        }
        startActivity(intent);
        finish();
        // Runs after finish(), which only schedules the close, so the flag is still written.
        CacheUtils.setBoolean(getApplicationContext(), "isFirst", false);
    }
    /**
     * Serves the prebuilt ImageViews as pages. Each is added to the pager when instantiated and
     * removed when destroyed, so the same view object is reused rather than recreated.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImgDatas != null ? mImgDatas.size() : 0;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is identified by the view itself, because instantiateItem returns the view.
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = mImgDatas.get(position);
            container.addView(iv);
            return iv;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImgDatas != null) {
            // Once the list is nulled, getCount reports zero pages.
            mImgDatas = null;
        }
    }
}
