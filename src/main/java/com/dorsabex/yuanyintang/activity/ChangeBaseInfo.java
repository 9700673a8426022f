/*
 * Edits the user's profile: signature, nickname, sex, province and city. initEvent fills the form
 * from the static SelfZoneActivity.userInfoBean and keeps the province id, city id and sex in
 * fields. initData fetches the area tree and flattens it into the lists behind a two-level
 * province/city picker. A choice in the picker is turned back into ids by matching names against
 * those lists. Confirm posts all five values to /api/member/profile and closes the screen on
 * success.
 */
package com.dorsabex.yuanyintang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.CityBean;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * description:修改基本信息
 */

public class ChangeBaseInfo extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_choose_city;
    private LinearLayout fanhui;
    private LinearLayout ll_sure;
    private OptionsPickerView pvOptions;
    /**
     * Province names in server order. options2Items holds that province's city names at the same
     * index, which is the shape setPicker needs for linkage.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Ids sent on confirm. They start from the profile and are replaced by a choice in the picker.
     */
    private int proId;
    private int cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initEvent, which fills the views. The area data is already
        // requested by BaseActivity's initData; a second request would add the provinces twice.
        setContentView(getLayoutId());
        initView();
        initEvent();
    }

    /**
     * Raw provinces, and in sonsBeen every city of every province in one flat list; both are used
     * to map picked names back to ids.
     */
    private ArrayList<CityBean.DataBean> databean = new ArrayList<>();
    private ArrayList<CityBean.DataBean.SonsBean> sonsBeen = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_change_base_info;
    }

    private RadioGroup rb_sex;
    private TextView tv_province;
    private TextView tv_city;
    private EditText et_intro;
    private EditText et_nick;
    /**
     * Sent as 1 for male and 0 for female. It stays 0 when no profile was loaded, because the
     * listener that changes it is only attached when userInfoBean exists.
     */
    private int sex;

    @Override
    protected void initView() {
        ll_choose_city = (LinearLayout) findViewById(R.id.ll_choose_city);
        fanhui = (LinearLayout) findViewById(R.id.fanhui);
        fanhui.setOnClickListener(this);
        ll_sure = (LinearLayout) findViewById(R.id.ll_sure);
        ll_sure.setOnClickListener(this);
        ll_choose_city.setOnClickListener(this);

        tv_province = (TextView) findViewById(R.id.tv_province);
        tv_city = (TextView) findViewById(R.id.tv_city);

        et_intro = (EditText) findViewById(R.id.et_intro);
        et_nick = (EditText) findViewById(R.id.et_nick);
        rb_sex = (RadioGroup) findViewById(R.id.rb_sex);
        /**
         * et_intro监听  显示已输入字数
         */
        TextWatcher tw = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // count here is only the number of characters just inserted, but afterTextChanged runs
            // right after and overwrites it with the full length: typing a fourth letter briefly
            // shows 1, then 4.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((TextView) findViewById(R.id.tv_writed)).setText("" + count);

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.tv_writed)).setText("" + s.length());
            }

        };

        et_intro.addTextChangedListener(tw);
    }

    @Override
    protected void initData() {
        // The lists are emptied first so a repeat call rebuilds them instead of appending to old
        // entries; the refill itself happens later, in the async callback.
        databean.clear();
        sonsBeen.clear();
        options1Items.clear();
        options2Items.clear();
        // The token comes from shared preferences and falls back to a single space when none is
        // stored; the connect timeout is 3000 ms.
        OkHttpUtils.post().url(HttpAdress.BASE_URL + "/api/com/area")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "onError: " + e);
                        Toast.makeText(getApplicationContext(), "请检查网络连接~~~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "onResponse: " + response);
                        Gson g = new Gson();
                        CityBean cityBean = g.fromJson(response, CityBean.class);
                        List<CityBean.DataBean> data = cityBean.getData();
                        databean.addAll(data);
                        // For each province i, its cities go into the flat sonsBeen, its name into
                        // options1Items[i] and its city names into options2Items[i]. For example,
                        // two provinces with 3 and 2 cities give options1Items of size 2,
                        // options2Items with lists of sizes 3 and 2, and sonsBeen of size 5.
                        for (int i = 0; i < databean.size(); i++) {
                            List<CityBean.DataBean.SonsBean> sons = databean.get(i).getSons();
                            sonsBeen.addAll(sons);
                            options1Items.add(databean.get(i).getName());
                            ArrayList<String> list2 = new ArrayList<>();
                            for (int j = 0; j < databean.get(i).getSons().size(); j++) {
                                list2.add(databean.get(i).getSons().get(j).getName());
                            }
                            options2Items.add(list2);
                        }
                    }
                });
        // Runs right after the request is queued and before the response arrives, so it refreshes
        // the form from the profile only, not from the area data.
        initEvent();
    }

    @Override
    protected void initEvent() {
        // With no loaded profile the form stays empty and only the clear-nickname button is wired.
        if (SelfZoneActivity.userInfoBean != null) {
            et_intro.setText("" + SelfZoneActivity.userInfoBean.getData().getSignature());
            et_nick.setText("" + SelfZoneActivity.userInfoBean.getData().getNickname());
            // Sex 0 checks the girl button and 1 the boy button; any other value leaves both
            // unchecked while sex still holds that value.
            if (SelfZoneActivity.userInfoBean.getData().getSex() == 0) {
                ((RadioButton) findViewById(R.id.rb_girl)).setChecked(true);
            } else if (SelfZoneActivity.userInfoBean.getData().getSex() == 1) {
                ((RadioButton) findViewById(R.id.rb_boy)).setChecked(true);
            }
            tv_province.setText(SelfZoneActivity.userInfoBean.getData().getProvince_text());
            tv_city.setText(SelfZoneActivity.userInfoBean.getData().getCity_text());
            proId = SelfZoneActivity.userInfoBean.getData().getProvince();
            cityId = SelfZoneActivity.userInfoBean.getData().getCity();
            sex = SelfZoneActivity.userInfoBean.getData().getSex();
            //监听性别选择
            rb_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rb_boy) {
                        sex = 1;
                    } else if (checkedId == R.id.rb_girl) {
                        sex = 0;
                    }
                }
            });
        }
        findViewById(R.id.img_clear_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_nick.getText().clear();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sure:
                HttpParams params = new HttpParams();
                /**
                 * signature  签名
                 * sex  性别(1男0女)
                 * nickname  昵称
                 * province  省份
                 * city  城市
                 */
                params.put("signature", et_intro.getText().toString().trim());
                // Ids and sex are sent as strings. proId and cityId are 0 when no profile was
                // loaded and no city was picked.
                params.put("sex", sex + "");
                params.put("province",proId + "");
                params.put("city", cityId + "");
                params.put("nickname",et_nick.getText().toString().trim());
                // On doNext the screen closes. doError does nothing, so the form stays open.
                HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + "/api/member/profile", params, new HandleResponseUtils.DoNext() {
                    @Override
                    public void doNext(String responseString, Headers headers) {
                        ChangeBaseInfo.this.finish();
                    }

                    @Override
                    public void doError() {
                    }
                });
                break;
            case R.id.ll_choose_city:
                // The picker is rebuilt on every tap, so it picks up area data that arrived after
                // an earlier tap.
                initOptionPicker();
                pvOptions.show();
                break;
            case R.id.fanhui:
                this.finish();
                break;
        }
    }

    /**
     * 省市联动选择
     */
    private void initOptionPicker() {//条件选择器初始化，省市联动效果

        //选项选择器
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1Items != null && options1Items.size() > 0) {
                    tv_province.setText(options1Items.get(options1));
                    tv_city.setText(options2Items.get(options1).get(option2));
                }
                // Ids are found by name. Neither loop breaks, so with duplicate names the last
                // match wins, and the city search runs across all provinces.
                if (databean.size() > 0) {
                    for (CityBean.DataBean proBean : databean) {
                        if (proBean.getName().equals(options1Items.get(options1))) {
                            proId = proBean.getId();
                        }
                    }
                    for (CityBean.DataBean.SonsBean cityBean : sonsBeen) {
                        if (cityBean.getName().equals(options2Items.get(options1).get(option2))) {
                            cityId = cityBean.getId();
                        }
                    }
                }
            }
        })

                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .setTitleSize(18)//标题文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setLinkage(true)//设置联动
                .setCyclic(false, false, false)//循环与否
                .setOutSideCancelable(true)//点击外部dismiss
                .setTitleBgColor(Color.parseColor("#f2f2f2"))//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setLabels("", "", "")//设置选择的三级单位
                .setSubCalSize(16)//确定和取消文字大小
                .setLineSpacingMultiplier(1.5f)//行间距
                .setDividerColor(Color.parseColor("#cccccc"))//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(20)//滚轮文字大小
                .setSelectOptions(0, 1, 2)//设置默认选中项
                .build();

        // Without loaded area data no source is attached; the select handler then leaves labels
        // and ids unchanged, since the name lists and databean are empty.
        if (options1Items.size() > 0 && options2Items.size() > 0) {
            pvOptions.setPicker(options1Items, options2Items);//添加数据源
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open picker and consumes the key; only when no picker is showing
        // does the key reach the normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && pvOptions!= null && pvOptions.isShowing()){
            pvOptions.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
