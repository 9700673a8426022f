/*
 * Shows a list of messages fetched from the server. initData sends one GET to BASE_URL plus
 * HttpAdress.MESSAGE with the stored access token. It copies each object of the reply's data array
 * into dataList and tells ListAdapter to redraw. The adapter reads dataList directly for its count
 * and rows, and the fanhui view finishes the activity.
 */
package com.dorsabex.yuanyintang.activity;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.bean.MessageBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

    /**
     * Backs ListAdapter: getCount returns its size and getView reads its rows by position.
     */
    private ArrayList<MessageBean.DataBean> dataList = new ArrayList<>();
    private ListView lv_zhanneixin;
    private ListAdapter adapter_message;
    /**
     * Sent as the p parameter together with row 20. Nothing in this class changes it, so every
     * request asks for the first 20 rows.
     */
    private int page=1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zhanneixin;
    }

    @Override
    protected void initView() {

        lv_zhanneixin = (ListView) findViewById(R.id.lv_zhanneixin);
        adapter_message = new ListAdapter();
        // Rows appear once the reply's callback calls notifyDataSetChanged.
        lv_zhanneixin.setAdapter(adapter_message);

    }

    @Override
    protected void initData() {
        // The token is read from sp_token under the key token, falling back to a single space when
        // none is stored. The connection times out after 3000 ms.
        OkHttpUtils.get().
                url(HttpAdress.BASE_URL + HttpAdress.MESSAGE).
                addHeader("accesstoken", MainApplication.sp_token.getString("token", " ")).
                addParams("p", ""+page).
                addParams("row", "20").
                build().connTimeOut(3000).
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; dataList and the list stay as they
                        // were.
                        Log.e("MESS", "onERROR: " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray data = jsonObject.optJSONArray("data");
                            // Rows are appended, and dataList is never cleared in this class. A reply
                            // without a "data" array appends nothing.
                            for (int i = 0; data != null && i < data.length(); i++) {
                                JSONObject item= (JSONObject) data.get(i);
                                MessageBean.DataBean dataBean=new MessageBean.DataBean();
                                // The opt getters return defaults, such as 0 for ints, for absent
                                // keys, so a row with missing fields is still added.
                                dataBean.setId(item.optInt("id"));
                                dataBean.setStatus(item.optInt("status"));
                                dataBean.setTitle(item.optString("title"));
                                dataBean.setYyt_time(item.optString("yyt_time"));
                                dataBean.setContent(item.optString("content"));

                                dataList.add(dataBean);
                            }
                            Log.e("MESS", "onResponse: " + response+"=========="+dataList.size());
                            Log.e("MESS", "onResponse: " +"=========="+dataList.size());
                            // Must be called after the rows are added so that getCount sees the
                            // new size.
                            adapter_message.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call and convertView is not reused. The holder
            // only collects the three TextViews found in it.
            View view = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_zhanneixin, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
            if (dataList.size()>0){
                // Appending "" turns a null field into the text null. The content is parsed as
                // HTML, so its markup is shown as styled text.
                holder.tv_title.setText(dataList.get(position).getTitle()+"");
                holder.tv_time.setText(dataList.get(position).getYyt_time()+"");
                holder.tv_content.setText(Html.fromHtml(dataList.get(position).getContent()+""));
            }

            return view;
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_time;
            TextView tv_content;

        }
    }
}
