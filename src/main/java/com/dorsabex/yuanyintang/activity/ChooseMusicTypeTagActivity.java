/*
 * Fetches the music categories from the server, turns each titled category into a tappable tag,
 * and packs the tags into horizontal rows added to the root layout. initData fills the types list
 * from the response and then calls addButton, which reads that list. Tapping a tag repaints every
 * tag in the rows, marks the tapped one, and sets result code 1078 with its id and title. Either
 * the back or the confirm button then finishes the activity, returning whatever result the last
 * tap set.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.UiUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择音乐标签
 */
public class ChooseMusicTypeTagActivity extends BaseActivity {
    /**
     * Categories in response order. A tag's click handler indexes into this list by its position,
     * so entries must not be removed or reordered after addButton runs.
     */
    private ArrayList<typebean> types=new ArrayList<>();
    private LinearLayout linearLayout;
    private typebean resultbean;
    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_music_type_tag;
    }

    @Override
    protected void initView() {
        // The root vertical layout. Tag rows are appended after its existing children, and the
        // click handler assumes the first two children are not rows.
        linearLayout= (LinearLayout) findViewById(R.id.activity_choose_music_type_tag);
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here delivers the result set by the last tag tap; if no tag was
                // tapped, the caller gets the default canceled result.
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // GET the category list with model_alias=music, sending the stored token (a single space
        // when none is saved) and a 3000 ms connect timeout. A failed request is ignored, so no
        // tags appear.
        OkHttpUtils.get().url(HttpAdress.BASE_URL + "/api/com/cate").addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("model_alias","music").build().connTimeOut(3000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(String response, int id) {
                Log.e("TAG", "onResponse: "+response );
                try {
                    // A missing data array yields null, which the loop condition treats as zero
                    // entries. optInt and optString give 0 and an empty title when a field is
                    // absent.
                    JSONArray jsonArray = new JSONObject(response).optJSONArray("data");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        typebean type = new typebean();
                        JSONObject jsonObject=(JSONObject) jsonArray.get(i);
                        type.setId(jsonObject.optInt("id"));
                        type.setTitle(jsonObject.optString("title"));
                        types.add(type);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, building tags from whatever entries were added
                // before the failure.
                addButton();//动态添加按钮
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Lays out the tags in rows by a budget of 4 units: a title under 4 characters costs 1, under
     * 8 costs 2, otherwise 3. Tags accumulate until the running total reaches 4 or more, then the
     * row is flushed, so a row may hold more than 4 units (3 then 2 gives 5). Example: titles of
     * length 2, 5 and 3 cost 1, 2 and 1, reaching 4 at the third, so those three share a row.
     */
    private void addButton() {
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        //每4个标签放在一个横向LinearLayout中
        ArrayList<TextView> childBtns = new ArrayList<>();
        //一个标签权重为1，一行最大为4
        int totoalBtns = 0;
        if (types == null) {
            return;
        }
        for (int i = 0, size = types.size(); i < size; i++) {
            if (types == null) {
                return;
            }
            String btnComment = types.get(i).getTitle();
            // Blank titles get no tag and cost nothing, but index below still refers to the
            // original position in types.
            if (TextUtils.isEmpty(btnComment)) {
                continue;
            }
            final int index=i;
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each tag gets a 15dp left and top margin; right and bottom are zero.
            layout.setMargins(UiUtil.dip2px(getApplicationContext(),15), UiUtil.dip2px(getApplicationContext(),15),0, 0);
            //获取字符串长度
            int length = btnComment.length();
            if (length < 4) {
                layout.weight = 1;
                totoalBtns += 1;
            }else if (length < 8) {
                layout.weight = 2;
                totoalBtns += 2;
            }else {
                layout.weight = 3;
                totoalBtns += 3;
            }
            // Zero width lets the weight, rather than the text length, set each tag's share of the
            // row.
            layout.width = 0;
            // Inflated with no parent, so the tag uses the layout params set below rather than the
            // inflated root's XML params.
            final TextView childBtn=(TextView) LayoutInflater.from(this).inflate(R.layout.radio_button, null);
            childBtn.setText(btnComment);
            childBtn.setTag(btnComment);
            childBtn.setLayoutParams(layout);
            childBtn.setPadding(UiUtil.dip2px(getApplicationContext(),15),UiUtil.dip2px(getApplicationContext(),5),UiUtil.dip2px(getApplicationContext(),15),UiUtil.dip2px(getApplicationContext(),5));
            childBtns.add(childBtn);
            /*child分类标签*/
            childBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every tag to grey text and the plain background, walking rows from
                    // child index 2 and casting each row child to TextView, then highlights the
                    // tapped one. The selection exists only in the views.
                    int count = linearLayout.getChildCount();
                    //循环遍历小组
                    for (int i=2;i<count;i++){
                        LinearLayout row=(LinearLayout)linearLayout.getChildAt(i);
                        int rowSize = row.getChildCount();
                        //循环遍历小组中的child
                        for (int j=0;j<rowSize;j++){
                            TextView tagView=(TextView)row.getChildAt(j);
                            tagView.setTextColor(Color.parseColor("#333333"));
                            tagView.setBackgroundResource(R.drawable.shape_tag);
                        }
                    }
                    childBtn.setTextColor(Color.parseColor("#ffffff"));
                    childBtn.setBackgroundResource(R.drawable.shape_musictag_red);
                    Intent intent=new Intent();
                    intent.putExtra("typeId",types.get(index).getId());
                    intent.putExtra("typeTitle",types.get(index).getTitle());
                    // Result code 1078 carries typeId and typeTitle. Each tap overwrites the
                    // previous result, and the activity stays open until a button finishes it.
                    setResult(1078,intent);
                }
            });
            // Flush the row once its cost reaches 4; the tag just added belongs to this row.
            if (totoalBtns >= 4) {
                LinearLayout horizLL = new LinearLayout(this);
                horizLL.setOrientation(LinearLayout.HORIZONTAL);
                horizLL.setLayoutParams(rowParams);
                for (TextView addBtn : childBtns) {
                    horizLL.addView(addBtn);
                }
                linearLayout.addView(horizLL);
                childBtns.clear();
                totoalBtns = 0;
            }
        }
        // Leftover tags whose total stayed under 4 form the last, shorter row.
        if (!childBtns.isEmpty()) {
            LinearLayout horizLL = new LinearLayout(this);
            horizLL.setOrientation(LinearLayout.HORIZONTAL);
            horizLL.setLayoutParams(rowParams);
            for (TextView addBtn : childBtns) {
                horizLL.addView(addBtn);
            }
            linearLayout.addView(horizLL);
            childBtns.clear();
        }
    }

    /**
     * Holds one category's id and title as read from the response.
     */
    public class typebean{
        int id;
        String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
