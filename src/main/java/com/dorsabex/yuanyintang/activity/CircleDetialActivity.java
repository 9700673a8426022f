/*
 * Shows one Bean_shuoshuo.DataBean, received as the "Info" extra: its author, text, image grid,
 * attached track, agree count and a paged comment list. The bean is read in getLayoutId, drawn in
 * initView and initEvent, and given its follow and agree state in initData, which also loads page
 * 1 of the comments. The follow, agree and comment actions change the bean in place and update the
 * views. Scrolling and the comment dialog change page and dataList, then call getComment again.
 * onPause broadcasts the changed bean with action "circleDataUpdate", so whatever opened this
 * screen can update its own row.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.adapter.GridAdapterQuanzi;
import com.dorsabex.yuanyintang.adapter.PinglunAdapter;
import com.dorsabex.yuanyintang.bean.Bean_shuoshuo;
import com.dorsabex.yuanyintang.bean.Comment;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.HideBotomViewDelayed;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;
import com.dorsabex.yuanyintang.utils.TimeUtils;
import com.dorsabex.yuanyintang.view.EditDialogForComment;
import com.dorsabex.yuanyintang.view.NoScrollGridview;
import com.dorsabex.yuanyintang.view.NoScrollListview;
import com.dorsabex.yuanyintang.view.StretchyTextView;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetialActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back;
    private TextView tv_follow,et_pinglun;
    private NoScrollListview lv_pinglun;
    private PinglunAdapter adapter;
    /**
     * Comments shown by the list; PinglunAdapter holds this same list, so it is changed in place
     * and then followed by notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<Comment.DataBean> dataList = new ArrayList<>();
    /**
     * Image links shared by the grid adapter and the photo viewer intent; it stays empty when the
     * bean has no image list.
     */
    private ArrayList<String> list_grid = new ArrayList<>();
    private NoScrollGridview gridview;
    private GridAdapterQuanzi adapterQuanzi;
    private TextView show_all_text;
    private PullToRefreshLayout swip_refresh;
    /**
     * Comment page requested next, counting from 1; refresh and a posted comment reset it, and
     * load-more raises it before fetching.
     */
    private int page = 1;
    private View layout_send_comment;
    private Window window;
    private CircleImageView img_icon;
    private WindowManager.LayoutParams layoutParams;
    private EditDialogForComment dialogForComment;
    private FragmentManager supportFragmentManager;
    /**
     * A single intent reused by every onPause broadcast; its extras are replaced each time.
     */
    private Intent inBroadCast = new Intent();
    /**
     * Set only in getLayoutId, so getLayoutId must run before initView, initEvent and initData,
     * which all read it without a null check.
     */
    private Bean_shuoshuo.DataBean shuoshuo;
    private LinearLayout ll_follow,ll_comment,ll_music;
    private ImageView img_playmusic,v_rz,img_song,img_agree,img_sex,img_comment;
    private TextView tv_time,username,tv_pinglun_num,tv_dianzan_num,tv_songName,singer_song;
    private StretchyTextView content;
    private Button btn_comment;
    private boolean keyIsShow = false;
    private RelativeLayout rl_rootView;
    private String type;
    boolean needShow = false;
    @Override
    public int getLayoutId() {
        Intent intent = getIntent();
        // Throws if the intent has no extras or "Info" is not a Bean_shuoshuo.DataBean, because
        // the cast and getExtras() are not guarded.
        shuoshuo = (Bean_shuoshuo.DataBean) intent.getExtras().getSerializable("Info");
        // Clearing before addAll keeps the grid from showing an image twice if getLayoutId runs
        // more than once.
        list_grid.clear();
        if (shuoshuo.getImglist_link() != null){
            list_grid.addAll(shuoshuo.getImglist_link());
        }
        return R.layout.activity_quanzi_detial;
    }
    @Override
    protected void initView() {
        ll_comment = (LinearLayout) findViewById(R.id.root_layout);
        layout_send_comment = LayoutInflater.from(this).inflate(R.layout.layout_send_comment, null);
        swip_refresh = (PullToRefreshLayout) findViewById(R.id.swip_refresh);
        ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
        ll_follow.setOnClickListener(this);
        back = (LinearLayout) findViewById(R.id.fanhui);
        back.setOnClickListener(this);
        lv_pinglun = (NoScrollListview) findViewById(R.id.lv_pinglun);
        adapter = new PinglunAdapter(this,dataList);
        lv_pinglun.setAdapter(adapter);
        gridview = (NoScrollGridview) findViewById(R.id.grid_recycler);
        if (shuoshuo.getImglist_link()!=null) {
            // Column count comes from the image count: 2 or 4 images give 2 columns (a 2x2 block
            // for 4), 1 image gives 1 column, and every other count, including an empty list,
            // gives 3. For example, 5 images make rows of 3 and 2.
            if (shuoshuo.getImglist_link().size() == 4 || shuoshuo.getImglist_link().size() == 2) {
                gridview.setNumColumns(2);
            } else if (shuoshuo.getImglist_link().size() == 1) {
                gridview.setNumColumns(1);
            } else {
                gridview.setNumColumns(3);
            }
            // The grid is set up only for a non-null image list; when the list is null, the grid
            // keeps its layout defaults and has no adapter or click listener.
            adapterQuanzi = new GridAdapterQuanzi(list_grid,list_grid.size(),this);
            gridview.setAdapter(adapterQuanzi);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the whole link list plus the tapped index, so the viewer can open on
                    // the tapped image and page through the rest.
                    Intent intent = new Intent(CircleDetialActivity.this,PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("url",list_grid);
                    bundle.putInt("position",position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        username = (TextView) findViewById(R.id.username);
         img_icon = (CircleImageView) findViewById(R.id.img_icon);
        tv_time = (TextView) findViewById(R.id.tv_time);
        content = (StretchyTextView) findViewById(R.id.content);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        ll_music = (LinearLayout) findViewById(R.id.ll_music);
        // The track row is shown and made clickable only when the bean has a video link; the click
        // handler checks the link again before opening the track screen.
        if (shuoshuo.getVideo_link()!=null) {
            ll_music.setVisibility(View.VISIBLE);
            ll_music.setOnClickListener(this);
        }else {
            ll_music.setVisibility(View.GONE);
        }
        img_song = (ImageView) findViewById(R.id.img_song);
        img_sex = (ImageView) findViewById(R.id.img_sex);
        tv_songName = (TextView) findViewById(R.id.tv_songName);
        singer_song = (TextView) findViewById(R.id.singer_song);
        img_playmusic = (ImageView) findViewById(R.id.img_playmusic);
        tv_pinglun_num = (TextView) findViewById(R.id.tv_pinglun_num);
        tv_dianzan_num = (TextView) findViewById(R.id.tv_dianzan_num);
        v_rz = (ImageView) findViewById(R.id.v_rz);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_comment.setOnClickListener(this);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);
        et_pinglun = (TextView) findViewById(R.id.et_pinglun);
        img_agree = (ImageView) findViewById(R.id.img_agree);
        img_agree.setOnClickListener(this);
        img_playmusic.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        et_pinglun.setFocusable(true);
        et_pinglun.setFocusableInTouchMode(true);
        et_pinglun.requestFocus();
        supportFragmentManager = getSupportFragmentManager();
        // One comment dialog is built for the screen and reused on every tap. It uses the same
        // type value 3 that getComment and the agree request send, and the bean id as the target.
        dialogForComment = new EditDialogForComment(3, shuoshuo.getId(), new EditDialogForComment.successCallBack() {
            @Override
            public void callBack() {
                Toast.makeText(getApplicationContext(),"发表成功",Toast.LENGTH_SHORT).show();
                hide_keyboard_from(getApplicationContext(), et_pinglun);
                // After a post, the list is reloaded from page 1 with dataList cleared first, so
                // the new comment appears without duplicating the comments already loaded.
                page = 1;
                dataList.clear();
                et_pinglun.clearComposingText();
                // The count is raised on screen and in the bean, so the onPause broadcast carries
                // the new total without a refetch.
                tv_pinglun_num.setText("" + (shuoshuo.getComments() + 1));
                shuoshuo.setComments(shuoshuo.getComments() + 1);
                getComment();
            }
        });
        dialogForComment.show(supportFragmentManager, "");
        dialogForComment.dismiss();
        et_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in a fixed order: show queues the fragment, and the pending
                // transactions must run before getDialog() can return a dialog whose window can be
                // moved to the bottom edge with y set to 0.
                dialogForComment.show(supportFragmentManager, "");
                //弹出键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                //立即执行事务，以便取得对话框
                getSupportFragmentManager().executePendingTransactions();
                //获取dialogfragment的窗口
                window = dialogForComment.getDialog().getWindow();
                layoutParams = window.getAttributes();
                //弹框显示在底部
                dialogForComment.window.setGravity(Gravity.BOTTOM);
                //设置y坐标
                layoutParams.y = 0;
                dialogForComment.window.setAttributes(layoutParams);
            }
        });
        // Watches the keyboard on the root view. When it opens, the bottom bars are hidden so that
        // only the dialog's input shows above the keyboard; when it closes, the bars are restored
        // and the dialog is dismissed.
        softKeyboardStateHelper = new SoftKeyboardStateHelper(findViewById(R.id.activity_quanzi_detial_music));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.e("TAG","onLayoutChange: 监听到软键盘打开");
                ll_comment.setVisibility(View.INVISIBLE);
                ll_botom.setVisibility(View.INVISIBLE);
                et_pinglun.setFocusable(true);
                et_pinglun.setFocusableInTouchMode(true);
                et_pinglun.requestFocus();
            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.e("TAG","onLayoutChange: 监听到软键盘收起");
                if (dialogForComment != null) {
                    dialogForComment.dismiss();
                    ll_comment.setVisibility(View.VISIBLE);
                    ll_botom.setVisibility(View.VISIBLE);
                    et_pinglun.setFocusable(true);
                    et_pinglun.setFocusableInTouchMode(true);
                    et_pinglun.requestFocus();
                    // Copies the dialog's trimmed draft into the bar's text view, so unsent text
                    // stays visible after the keyboard closes.
                    et_pinglun.setText(dialogForComment.et_pinglun.getText().toString().trim());
                }
            }
        });
        if (shuoshuo.getHead_link() != null) {
            // The avatar is loaded only when a head link exists, and the track cover below is
            // nested in the same check, so a bean with a cover link but no head link shows no
            // cover.
            Glide.with(this).load(shuoshuo.getHead_link() + "/300/300").asBitmap().centerCrop()
                    .error(R.mipmap.circlethree).into(img_icon);
            if (shuoshuo.getImgpic_link() != null) {
                Glide.with(this).load(shuoshuo.getImgpic_link() + "/200/200").asBitmap()
                        .centerCrop().error(R.mipmap.circlethree).into(img_song);
            }
        }

        // Sex 0 and 1 each choose a name color and icon; any other value hides the icon and leaves
        // the name in its layout color.
        if (shuoshuo.getSex() == 0){
            username.setTextColor(Color.parseColor("#ff81b3"));
            img_sex.setImageResource(R.mipmap.girl);
        }else if (shuoshuo.getSex() == 1){
            username.setTextColor(Color.parseColor("#5bc3f3"));
            img_sex.setImageResource(R.mipmap.boy);
        }else {
            img_sex.setVisibility(View.INVISIBLE);
        }

        // Only vip 1 shows the mark; every other value hides it but keeps its space (INVISIBLE).
        if (shuoshuo.getVip() == 1){
            v_rz.setVisibility(View.VISIBLE);
        }else {
            v_rz.setVisibility(View.INVISIBLE);
        }
        if (shuoshuo.getNickname()!=null) {
            username.setText("" + shuoshuo.getNickname());
            // The artist line takes the bean's username, not its nickname, and is filled only when
            // the nickname is also present.
            if (singer_song!=null&&shuoshuo.getUsername()!=null){
                singer_song.setText("" + shuoshuo.getUsername());
            }
        }
        long create_time = shuoshuo.getCreate_time();
        Log.e("TAG",create_time+"=====");
        // create_time is passed straight to TimeUtils.timestampToDateChn, so its unit is whatever
        // that helper expects.
        tv_time.setText(TimeUtils.timestampToDateChn(create_time));
        if (shuoshuo.getDepict()!=null) {
            // The text is capped at 3 lines before the content is set, and the text view handles
            // expanding it.
            content.setMaxLineCount(3);
            content.setContent(shuoshuo.getDepict());
        }
        // Counts are written from the bean as given; the follow, agree and comment handlers change
        // these same bean fields and rewrite the views.
        tv_dianzan_num.setText(""+shuoshuo.getAgrees());
        tv_pinglun_num.setText(""+shuoshuo.getComments());
        if (shuoshuo.getTitle()!=null) {
            tv_songName.setText("" + shuoshuo.getTitle());
        }
        //刷新加载监听
        swip_refresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            // 刷新操作:
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh drops every loaded comment and restarts from page 1; without the clear,
                // page 1 would be appended a second time.
                page = 1;
                dataList.clear();
                getComment();
            }

            // 加载更多操作
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more raises the page and appends. For example, after pages 1 and 2, with 20
                // rows each, dataList holds 40 comments and the next call asks for p=3.
                page++;
                getComment();
            }
        });
    }

    @Override
    protected void initData() {
        // is_relation and is_relations are read as a pair. Opening the screen maps relation 1 with
        // relations 0 to following, 2 to mutual, 0 to not following, and 4 hides the follow
        // button. The 0 branch keeps the server's relations, so a later follow tap on it goes to
        // mutual only when the author follows back.
        if (shuoshuo.getIs_relation() == 1 && shuoshuo.getIs_relations() == 0){
            tv_follow.setText("已关注");
            tv_follow.setTextColor(Color.parseColor("#666666"));
            tv_follow.setBackgroundResource(R.drawable.shape_button);
            shuoshuo.setIs_relation(1);
            shuoshuo.setIs_relations(0);
        }else if (shuoshuo.getIs_relation() == 2) {
            tv_follow.setText("相互关注");
            tv_follow.setTextColor(Color.parseColor("#666666"));
            tv_follow.setBackgroundResource(R.drawable.shape_button);
            shuoshuo.setIs_relation(2);
            shuoshuo.setIs_relations(2);
        }else if (shuoshuo.getIs_relation() == 0) {
            tv_follow.setText("+关注");
            tv_follow.setTextColor(Color.parseColor("#f65f6c"));
            tv_follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
            shuoshuo.setIs_relation(0);
        }else if (shuoshuo.getIs_relation() == 4){
            // Relation 4 removes the whole follow row, so no follow click can reach the toggle in
            // onClick. Any value not listed leaves the layout's default label.
            ll_follow.setVisibility(View.GONE);
        }
        // is_agree 0 and 1 pick the empty or filled agree icon; other values keep the layout's
        // icon, and a later tap treats them like 0.
        if (shuoshuo.getIs_agree() == 0){
            img_agree.setImageResource(R.mipmap.dianzankongxin);
        }else if (shuoshuo.getIs_agree() == 1){
            img_agree.setImageResource(R.mipmap.dianzan_shixin);
        }
        // The first comment load runs here, after the follow and agree state is set, with page
        // still 1.
        getComment();
    }

    /**
     * Fetches one page of comments for the bean: type 3, item_id, p set to the current page and
     * row set to 20, with the stored token as the accesstoken header (a single space when no token
     * is saved). Results are appended to dataList, so the caller decides whether to clear the list
     * first.
     */
    private void getComment(){
        // A bean id of 0 makes no request, and the refresh or load-more spinner is then never told
        // to finish.
        if (shuoshuo.getId() != 0) {
            OkHttpUtils.get().url(HttpAdress.BASE_URL + HttpAdress.COMMENT).addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                    .addParams("type", String.valueOf(3)).addParams("item_id", shuoshuo.getId() + "").addParams("p", page + "")
                    .addParams("row", "20").build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("PL","onError: "+e);
                    Toast.makeText(getApplicationContext(),"服务器错误~~",Toast.LENGTH_SHORT).show();
                    // Both finish calls run on every outcome, whichever gesture started the load;
                    // 1 is passed on error and 0 on success.
                    HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                    swip_refresh.refreshFinish(1);
                    swip_refresh.loadmoreFinish(1);
                }

                @Override
                public void onResponse(String response, int id) {
                    HideBotomViewDelayed.hideView(findViewById(R.id.rl_loadmore_view));
                    swip_refresh.refreshFinish(0);
                    swip_refresh.loadmoreFinish(0);
                    Log.e("PL","response: "+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A "data" value equal to the empty string, or none at all, means no
                        // comments, and nothing is appended.
                        if (!jsonObject.optString("data").equals("")) {
                            // Numeric fields are read through the registered adapters for int,
                            // double and long and their boxed forms, rather than Gson's defaults.
                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                    .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                    .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                    .registerTypeAdapter(long.class, new LongDefault0Adapter()).create();
                            if (response != null) {

                                    // The whole response is parsed as Comment, and its data list
                                    // is appended as is. An empty page appends nothing, and the
                                    // list just stops growing.
                                    Comment comment = gson.fromJson(response, Comment.class);
                                    List<Comment.DataBean> data = comment.getData();
                                    dataList.addAll(data);
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Views share this one listener, and the view id chooses the action.
        switch (v.getId()) {
            case R.id.ll_follow:
                // Follow and agree need a login flag in sp_userInfo; without it, the user is sent
                // to SignActivity and no request is made.
                if (MainApplication.sp_userInfo.getBoolean("isLogined",false)) {
                    HttpParams params = new HttpParams();
                    params.put("to_id", shuoshuo.getUid() + "");
                    HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + HttpAdress.FOLLOW, params,
                            new HandleResponseUtils.DoNext() {
                                @Override
                                public void doNext(String response, Headers headers) {
                                    // The response code is read but not checked, so any response
                                    // reaching doNext toggles the state. The pair (relation,
                                    // relations) changes like this: (0,0) to (1,0) following;
                                    // (1,0) to (0,0); (0,1) to (2,2) mutual; (1,1) to (0,1); and 2
                                    // with any relations to (0,1). Following and unfollowing a
                                    // user who follows back thus goes (0,1), (2,2), (0,1).
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        int code = jsonObject.optInt("code");
                                        //判断是否关注（单向，双向）
                                        if (shuoshuo.getIs_relation() == 0 && shuoshuo.getIs_relations() == 0) {
                                            tv_follow.setText("已关注");
                                            tv_follow.setTextColor(Color.parseColor("#666666"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_button);
                                            shuoshuo.setIs_relation(1);
                                            shuoshuo.setIs_relations(0);
                                        } else if (shuoshuo.getIs_relation() == 1 && shuoshuo.getIs_relations() == 0) {
                                            tv_follow.setText("+关注");
                                            tv_follow.setTextColor(Color.parseColor("#f65f6c"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                            shuoshuo.setIs_relation(0);
                                            shuoshuo.setIs_relations(0);
                                        } else if (shuoshuo.getIs_relation() == 0 && shuoshuo.getIs_relations() == 1) {
                                            tv_follow.setText("相互关注");
                                            tv_follow.setTextColor(Color.parseColor("#666666"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_button);
                                            shuoshuo.setIs_relation(2);
                                            shuoshuo.setIs_relations(2);
                                        } else if (shuoshuo.getIs_relation() == 1 && shuoshuo.getIs_relations() == 1) {
                                            tv_follow.setText("+关注");
                                            tv_follow.setTextColor(Color.parseColor("#f65f6c"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                            shuoshuo.setIs_relation(0);
                                            shuoshuo.setIs_relations(1);
                                        } else if (shuoshuo.getIs_relation() == 2) {
                                            tv_follow.setText("+关注");
                                            tv_follow.setTextColor(Color.parseColor("#f65f6c"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                            shuoshuo.setIs_relation(0);
                                            shuoshuo.setIs_relations(1);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void doError() {

                                }
                            });
                }else {
                    startActivity(new Intent(this, SignActivity.class));
                }
                break;
            // Opens the track screen using the bean's music_id; the video link check matches the
            // visibility rule in initView.
            case R.id.ll_music:
                if (shuoshuo.getVideo_link()!=null){
                    Intent intent_detial = new Intent(getApplicationContext(), MusicDetialActivity.class);
                    intent_detial.putExtra("id", shuoshuo.getMusic_id());
                    startActivity(intent_detial);
                }
                break;
            // Builds a play-list entry from the bean's track fields, with the artist name again
            // taken from username, and hands it to addToPlayListAndPlay.
            case R.id.img_playmusic:
                MusicListBean.DataBean beanToList = new MusicListBean.DataBean();
                beanToList.setId(shuoshuo.getMusic_id());
                beanToList.setVideo_link(shuoshuo.getVideo_link());
                beanToList.setImgpic_link(shuoshuo.getImgpic_link());
                beanToList.setTitle(shuoshuo.getTitle());
                beanToList.setNickname(shuoshuo.getUsername());
                beanToList.setCollection(shuoshuo.getCollection());
                beanToList.setLyrics(shuoshuo.getLyrics());
                addToPlayListAndPlay(beanToList);
                break;
            // Only moves focus to the comment bar; the dialog opens from the bar's own click
            // listener.
            case R.id.img_comment:
                et_pinglun.setFocusable(true);
                et_pinglun.setFocusableInTouchMode(true);
                et_pinglun.clearFocus();
                et_pinglun.requestFocus();
                break;
            case R.id.img_agree:
                // Agree sends type 3 and the bean id to the agree address and, as with follow,
                // flips local state without checking the response code.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    HttpParams params = new HttpParams();
                    params.put("type", "3");
                    params.put("item_id", shuoshuo.getId() + "");
                    HandleResponseUtils.handleResponse("post", getApplicationContext(), HttpAdress.BASE_URL + HttpAdress.AGREE, params,
                            new HandleResponseUtils.DoNext() {
                                @Override
                                public void doNext(String response, Headers headers) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                         int code = jsonObject.optInt("code");
                                        // Each tap toggles the icon and changes the count by one.
                                        // For example, agreed with 5 agrees becomes not agreed
                                        // with 4; not agreed with 4 becomes agreed with 5.
                                        if (shuoshuo.getIs_agree() == 1){
                                            img_agree.setImageResource(R.mipmap.dianzankongxin);
                                            shuoshuo.setIs_agree(0);
                                            shuoshuo.setAgrees(shuoshuo.getAgrees()-1);
                                            tv_dianzan_num.setText(""+shuoshuo.getAgrees());
                                        }else {
                                            img_agree.setImageResource(R.mipmap.dianzan_shixin);
                                            shuoshuo.setIs_agree(1);
                                            shuoshuo.setAgrees(shuoshuo.getAgrees()+1);
                                            tv_dianzan_num.setText(""+shuoshuo.getAgrees());
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void doError() {

                                }
                            });
                }else {
                    startActivity(new Intent(this, SignActivity.class));
                }
                break;
            // The back row just finishes; the changed bean still goes out through onPause.
            case R.id.fanhui:
                finish();
                break;
        }
    }

    /**
     * Runs on every pause, including when the photo viewer, sign-in or track screen opens, so the
     * bean is broadcast each time the screen loses focus, not only on exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Bundle bundle = new Bundle();
        bundle.putSerializable("broadCastBean", shuoshuo);
        // Echoes the position passed in by the opener, so the receiver can find which row to
        // replace; Bundle.getInt gives 0 when the extra is absent.
        bundle.putInt("clickPosition", getIntent().getExtras().getInt("clickPosition"));
        inBroadCast.putExtras(bundle);
        inBroadCast.setAction("circleDataUpdate");
        sendBroadcast(inBroadCast);
    }
}
