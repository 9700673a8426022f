/*
 * A bottom dialog with two pages, the current play list and the liked list, shown in a ViewPager.
 * The pager and a radio group are kept in step in both directions. MainApplication.playList picks
 * the first page: 0 opens the current list and any other value opens the liked list. The edit icon
 * toggles an edit flag and broadcasts it under the action "editPlayList" for other components to
 * act on. The hide icon closes the dialog.
 */
package com.dorsabex.yuanyintang.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.HomePagerAdapter;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.fragment.PopCurrentPlayList;
import com.dorsabex.yuanyintang.fragment.PopLikePlayList;
import com.dorsabex.yuanyintang.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class PopWindowForPlayList extends DialogFragment implements View.OnClickListener{
    Window window;
    View mFilterView;
    private ViewPager viewPager;
    private HomePagerAdapter adapter;
    private ImageView bianji_mr,hide;
    private List<MusicListBean> lists = new ArrayList<>();
    /**
     * Order matters: page 0 is the current list and page 1 the liked list, matching the radio
     * children by index.
     */
    List<Fragment> fragments;
    PopCurrentPlayList currentPlayList;
    PopLikePlayList likePlayList;
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)  {
        return super.onCreateAnimation(transit, enter, R.anim.slide_in_bottom);

    }
    @SuppressLint("RtlHardcoded")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = getDialog().getWindow();
        assert window != null;
        // Anchors the dialog at the bottom and stretches it across the screen width.
        window.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL);
        mFilterView = inflater.inflate(R.layout.popupwindow_view, (ViewGroup) window.findViewById (android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewPager = (ViewPager) mFilterView.findViewById(R.id.viewpager_pop);
        viewPager.setFocusable(true);
        viewPager.requestFocus();
        // Must run before the log and setCurrentItem below, because it creates the fragment list
        // and the adapter they use.
        initView();
        Log.e("TAG", "onCreateView: "+fragments.size() );
        // Colours are set by hand here because the checked-change listener that would repaint them
        // is registered only further down.
        if (MainApplication.playList == 0){
            viewPager.setCurrentItem(0);
            ((RadioButton)mFilterView.findViewById(R.id.rb_dangqian)).setChecked(true);
            ((RadioButton)mFilterView.findViewById(R.id.rb_shoucang)).setChecked(false);
            ((RadioButton)mFilterView.findViewById(R.id.rb_dangqian)).setTextColor(Color.parseColor("#ffffff"));
            ((RadioButton)mFilterView.findViewById(R.id.rb_shoucang)).setTextColor(Color.parseColor("#666666"));
        }else {
            viewPager.setCurrentItem(1);
            ((RadioButton)mFilterView.findViewById(R.id.rb_dangqian)).setChecked(false);
            ((RadioButton)mFilterView.findViewById(R.id.rb_shoucang)).setChecked(true);
            ((RadioButton)mFilterView.findViewById(R.id.rb_dangqian)).setTextColor(Color.parseColor("#666666"));
            ((RadioButton)mFilterView.findViewById(R.id.rb_shoucang)).setTextColor(Color.parseColor("#ffffff"));
        }
        // Swiping checks the radio child at the same index as the page, which fires the listener
        // below; that listener repaints the labels and selects the page that is already showing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                ((RadioButton)((RadioGroup)mFilterView.findViewById(R.id.rg_liebiaoqiehuan)).getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((RadioGroup)mFilterView.findViewById(R.id.rg_liebiaoqiehuan)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each case sets the chosen label to white and the other to grey, then moves the
                // pager to the matching page.
                switch (checkedId){
                    case R.id.rb_dangqian:{
                        ((RadioButton)radioGroup.findViewById(R.id.rb_dangqian)).setTextColor(Color.parseColor("#ffffff"));
                        ((RadioButton)radioGroup.findViewById(R.id.rb_shoucang)).setTextColor(Color.parseColor("#666666"));
                        viewPager.setCurrentItem(0);
                        break;
                    }
                    case R.id.rb_shoucang:{
                        ((RadioButton)radioGroup.findViewById(R.id.rb_dangqian)).setTextColor(Color.parseColor("#666666"));
                        ((RadioButton)radioGroup.findViewById(R.id.rb_shoucang)).setTextColor(Color.parseColor("#ffffff"));
                        viewPager.setCurrentItem(1);
                        break;
                    }

                }
            }
        });
        WindowManager.LayoutParams mWindowAttributes = window.getAttributes();
        // 350 dp is converted to pixels for the current screen before being stored as the height.
        mWindowAttributes.height = UiUtil.dip2px(getActivity(),350);//设置对话框的高度
         return mFilterView;
    }

    private void initView() {
        viewPager = (ViewPager) mFilterView.findViewById(R.id.viewpager_pop);
        fragments = new ArrayList<>();
        currentPlayList = new PopCurrentPlayList();
        likePlayList = new PopLikePlayList();
        fragments.add(currentPlayList);
        fragments.add(likePlayList);
        // Uses the child fragment manager, so the two page fragments belong to this dialog.
        adapter = new HomePagerAdapter(getChildFragmentManager(),fragments,null);
        viewPager.setAdapter(adapter);
        bianji_mr = (ImageView)mFilterView.findViewById(R.id.bianji_mr);
        bianji_mr.setOnClickListener(this);
        hide = (ImageView)mFilterView.findViewById(R.id.hide);
        hide.setOnClickListener(this);
        // A limit of 4 is more than the two pages, so both pages stay alive while the dialog is
        // open.
        viewPager.setOffscreenPageLimit(4);

    }

    /**
     * Starts false for each new dialog, so edit mode is never carried over between openings.
     */
    boolean isEdit = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hide:
                dismiss();
                break;
            case R.id.bianji_mr:
                // Each tap flips the flag and swaps the icon to match.
                if (!isEdit){
                    isEdit = true;
                    bianji_mr.setImageResource(R.mipmap.bianji_dj);
                }else {
                    isEdit = false;
                    bianji_mr.setImageResource(R.mipmap.bianji_mr);
                }

                // The broadcast carries the new flag value under the extra "isEdit".
                Intent intent = new Intent();
                intent.putExtra("isEdit",isEdit);
                intent.setAction("editPlayList");
                getActivity().sendBroadcast(intent);
                Log.e("REC", "发送广播");
                break;
            default:
                break;
        }
    }
}
