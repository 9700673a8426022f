/*
 * Builds the tag picker for a song upload. initData copies the shared selection into a local list,
 * adds a heading and an empty section for each of the five groups, and starts one GET per group.
 * Each response fills its own section with tag views in rows of four. Taps toggle tags in the
 * local list, which decides each highlight, and only the confirm button copies that list into
 * MainApplication.selectedMusicTag.
 */
package com.dorsabex.yuanyintang.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.utils.UiUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择歌曲标签（上传歌曲）: one section per tag group, tags toggle on tap. "确定" replaces
 * MainApplication.selectedMusicTag with the selection; back leaves it unchanged.
 */
public class ChooseMusicTagActivity extends BaseActivity {
    /**
     * The group name is the model_alias of the tag request and the parameter name on publish.
     */
    private static final String[] TYPE_NAMES = {"tag_zt", "tag_yz", "tag_sx", "tag_xs", "tag_fg"};
    /**
     * TYPE_TITLES[i] is the heading shown for TYPE_NAMES[i], so both arrays must keep the same
     * length and order.
     */
    private static final String[] TYPE_TITLES = {"主题", "语种", "属性", "形式", "风格"};
    /**
     * Working copy of the choice: filled from the shared list in initData so earlier picks show
     * highlighted, and written back only by the confirm button.
     */
    private List<typeBean> selected = new ArrayList<>();
    private LinearLayout groups;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_music_tag;
    }

    @Override
    protected void initView() {
        // The root layout; each group's heading and section are appended to it in group order.
        groups = (LinearLayout) findViewById(R.id.activity_choose_music_tag);
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first replaces rather than merges, so tags deselected here also leave
                // the shared list.
                MainApplication.selectedMusicTag.clear();
                MainApplication.selectedMusicTag.addAll(selected);
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        selected.addAll(MainApplication.selectedMusicTag);
        // Heading and section are added synchronously before the request starts, so the five
        // sections keep their group order however the responses arrive.
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            TextView heading = new TextView(this);
            heading.setText(TYPE_TITLES[i]);
            heading.setTextColor(Color.parseColor("#999999"));
            heading.setPadding(UiUtil.dip2px(this, 15), UiUtil.dip2px(this, 20), 0, 0);
            groups.addView(heading);
            LinearLayout tags = new LinearLayout(this);
            tags.setOrientation(LinearLayout.VERTICAL);
            groups.addView(tags);
            loadTags(TYPE_NAMES[i], tags);
        }
    }

    /**
     * Fills the group's section with rows of four tags from GET /api/com/cate?model_alias=typeName.
     */
    private void loadTags(final String typeName, final LinearLayout tags) {
        // Each group has its own request, all running at once; the stored token goes in the
        // accesstoken header (a single space when none is saved), and the connect timeout is 3
        // seconds.
        OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.GET_MUSIC_TAG)
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("model_alias", typeName).build().connTimeOut(3000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray array = new JSONObject(response).optJSONArray("data");
                    // A response without a data array leaves the section empty under its heading.
                    if (array == null) {
                        return;
                    }
                    LinearLayout row = null;
                    for (int i = 0; i < array.length(); i++) {
                        // A new row starts at indexes 0, 4, 8 and so on, so row is set before the
                        // first tag is added; e.g. 10 tags give rows of 4, 4 and 2.
                        if (i % 4 == 0) {
                            row = new LinearLayout(ChooseMusicTagActivity.this);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            // With weight sum 4 and each tag at zero width and weight 1, every tag
                            // takes a quarter of the row, so the tags of a short last row keep the
                            // same width as the rest.
                            row.setWeightSum(4);
                            tags.addView(row);
                        }
                        JSONObject object = array.getJSONObject(i);
                        // optString gives an empty string for a missing title or id instead of
                        // throwing.
                        row.addView(createTag(new typeBean(object.optString("title"), typeName, object.optString("id"))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private TextView createTag(final typeBean tag) {
        final TextView tagView = (TextView) LayoutInflater.from(this).inflate(R.layout.radio_button, null);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.setMargins(UiUtil.dip2px(this, 15), UiUtil.dip2px(this, 15), 0, 0);
        tagView.setLayoutParams(layout);
        tagView.setGravity(Gravity.CENTER);
        tagView.setPadding(0, UiUtil.dip2px(this, 5), 0, UiUtil.dip2px(this, 5));
        tagView.setText(tag.getTitle());
        // Tags already in the copied selection start highlighted.
        showSelected(tagView, indexOf(tag) >= 0);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is read before the list changes, so index < 0 means the tag was just added
                // and must now show as selected.
                int index = indexOf(tag);
                if (index >= 0) {
                    selected.remove(index);
                } else {
                    selected.add(tag);
                }
                showSelected(tagView, index < 0);
            }
        });
        return tagView;
    }

    private void showSelected(TextView tagView, boolean isSelected) {
        if (isSelected) {
            tagView.setTextColor(Color.parseColor("#ffffff"));
            tagView.setBackgroundResource(R.drawable.shape_musictag_red);
        } else {
            tagView.setTextColor(Color.parseColor("#333333"));
            tagView.setBackgroundResource(R.drawable.shape_tag);
        }
    }

    /**
     * Matches by group and id, not by reference or title, because the beans copied from
     * MainApplication are different objects from those built from a fresh response; returns -1
     * when absent.
     */
    private int indexOf(typeBean tag) {
        for (int i = 0; i < selected.size(); i++) {
            typeBean bean = selected.get(i);
            if (bean.getTypeName().equals(tag.getTypeName()) && bean.getTypeId().equals(tag.getTypeId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A chosen tag: its title, its group (typeName, e.g. "tag_zt") and its id.
     */
    public static class typeBean {
        private String title;
        private String typeName;
        private String typeId;

        public typeBean(String title, String typeName, String typeId) {
            this.title = title;
            this.typeName = typeName;
            this.typeId = typeId;
        }

        public String getTitle() {
            return title;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}
