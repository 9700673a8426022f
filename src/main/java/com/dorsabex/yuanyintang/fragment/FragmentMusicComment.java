/*
 * Shows the comment list for one music item and loads it from the server 20 comments at a time,
 * appending each page to a list the adapter reads directly. onCreateView reads the item id, finds
 * the views, wires the listeners and then sends the first request. Pull-to-refresh and a
 * successful post from the comment dialog both reset to page 1 and clear the list, while load-more
 * moves to the next page. The response handler finishes the refresh indicators, passes the
 * total-count header to the hosting activity and appends the parsed comments. Tapping the input
 * field opens a dialog pinned to the bottom of the screen, and when the keyboard closes the
 * dialog's text is copied back and the dialog is dismissed.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.adapter.PinglunAdapter;
import com.dorsabex.yuanyintang.bean.Comment;
import com.dorsabex.yuanyintang.utils.DoubleDefault0Adapter;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.utils.HideBotomViewDelayed;
import com.dorsabex.yuanyintang.utils.IntegerDefault0Adapter;
import com.dorsabex.yuanyintang.utils.LongDefault0Adapter;
import com.dorsabex.yuanyintang.utils.RequestErrorUtils;
import com.dorsabex.yuanyintang.utils.SoftKeyboardStateHelper;
import com.dorsabex.yuanyintang.view.EditDialogForComment;
import com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

//音乐评论Fragment

public class FragmentMusicComment extends Fragment {

    /**
     * Item id taken from the "id" argument, defaulting to 0, and sent as item_id on every request.
     */
    private int mid;
    private ScrollView mScrollView;//音乐介绍
    com.dorsabex.yuanyintang.view.pulltorefreshview.PullToRefreshLayout swipRefresh;//评论下拉刷新
    private ListView lv_pinglun;//评论列表
    View view;//fragment
    PinglunAdapter adapter;//评论适配器
    private TextView et_pinglun;//输入框
    private Button btn_comment;//发表布局
    private FragmentManager supportFragmentManager;//dialog用
    private EditDialogForComment dialogForComment;//输入框dialog
    private Window window;
    private SoftKeyboardStateHelper softKeyboardStateHelper;//监听软键盘
    /**
     * Number of comments loaded so far, not the server total; for example, two full pages give 40.
     */
    private int commentnum;
    /**
     * The adapter holds this same instance, so it must be cleared and appended in place and never
     * reassigned, or the list view stops reflecting it.
     */
    private List<Comment.DataBean> dataList = new ArrayList<>();//评论列表对象
    private View activityRootView;
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值
    private Looper mainLooper;
    /**
     * One-based page number sent as "p"; load-more raises it before the request and a failed
     * request lowers it again.
     */
    private int page = 1;//当前页码
    private int row;
    private RequestErrorUtils.DoNextBean doNextBean;
    private RequestErrorUtils.DoNextBean doNextBean1;
    private WindowManager.LayoutParams layoutParams;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_layout_pinglun, null);
        mainLooper = getActivity().getMainLooper();
        activityRootView = view.findViewById(R.id.root_layout);
        // Height of the default display in pixels; for example, 1920 gives a threshold of 640 on
        // the next line.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
        keyHeight = screenHeight / 3;//阀值设置为屏幕高度的1/3
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        mid = getArguments().getInt("id", 0);
        Log.e("TAG", "onCreateView: " + mid);

        // The order matters: initEvent uses views found by initView and creates the adapter that
        // initData's response handler notifies.
        initView();
        initEvent();
        initData();
        return view;
    }

    //初始化数据
    public void initData() {

        HttpHeaders headers = new HttpHeaders();
        // If no token has been stored, a single space is sent as the token.
        headers.put("accesstoken", MainApplication.sp_token.getString("token", " "));
        HttpParams params = new HttpParams();
        params.put("type", "1");
        params.put("item_id", mid + "");
        params.put("p", page + "");
        // Page size is fixed at 20, which is also how far each load-more advances.
        params.put("row", "20");
        // Runs doNext with the body and headers on success and doError on failure.
        HandleResponseUtils.handleResponse("get", getActivity(), HttpAdress.BASE_URL + "/api/comment", params, new HandleResponseUtils.DoNext() {
            @Override
            public void doNext(String response, Headers headers) {
                // Both refresh and load-more indicators finish with success on every response. The
                // empty-data branch below then re-finishes load-more with FAIL.
                swipRefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                swipRefresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                // If the header is absent, this is null and the activity receives the text "null".
                String totalNum = headers.get("X-Pagination-Total-Count");
                // Once the fragment is detached there is no activity to show the count.
                if (getActivity() != null) {
                    ((MusicDetialActivity) getActivity()).setCommentNum(totalNum + "");
                }
                Log.e("TAG", "response: "+response );
                try {

                    // The server sends "data" as an empty string when a page holds no comments.
                    // That case, like a missing "data", is treated as the end of the list, and
                    // only other values are parsed.
                    if (!new JSONObject(response).optString("data").equals("")) {
                        Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                                .registerTypeAdapter(Double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(double.class, new DoubleDefault0Adapter())
                                .registerTypeAdapter(Long.class, new LongDefault0Adapter())
                                .registerTypeAdapter(long.class, new LongDefault0Adapter())
                                .create();
                        Comment comment = gson.fromJson(response, Comment.class);
                        List<Comment.DataBean> data = comment.getData();
                        // Appends rather than replaces, so a refresh relies on the list having
                        // been cleared before the request was sent.
                        dataList.addAll(data);
                        commentnum = dataList.size();
                        // Also publishes the loaded count application-wide through
                        // MainApplication.
                        MainApplication.dataListSize = dataList.size();
                        adapter.notifyDataSetChanged();
                        // Hides the load-more footer now that this page has been shown.
                        HideBotomViewDelayed.hideView(view.findViewById(R.id.rl_loadmore_view));
                    } else {
                        // 没有更多数据
                        swipRefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                        HideBotomViewDelayed.hideView(view.findViewById(R.id.rl_loadmore_view));
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged; both indicators have already been finished
                    // above.
                    e.printStackTrace();
                }
            }

            @Override
            public void doError() {
                // A failed load-more goes back to the page it came from, and both indicators
                // finish with FAIL.
                if (page > 1) {
                    // For example, if loading page 3 fails, page drops back to 2, so the next
                    // load-more asks for page 3 again.
                    page--;
                }
                swipRefresh.refreshFinish(PullToRefreshLayout.FAIL);
                swipRefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
            }
        });


    }

    //初始化视图
    public void initView() {
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        swipRefresh = (PullToRefreshLayout) view.findViewById(R.id.swip_refresh);
        lv_pinglun = (ListView) view.findViewById(R.id.lv_pinglun);
        et_pinglun = (TextView) view.findViewById(R.id.et_pinglun);
        btn_comment = (Button) view.findViewById(R.id.btn_comment);
    }

    public void initEvent() {
        // Giving the field focus up front means a tap goes to onClick instead of being spent on
        // gaining focus.
        et_pinglun.setFocusable(true);
        et_pinglun.setFocusableInTouchMode(true);
        et_pinglun.requestFocus();
        supportFragmentManager = getActivity().getSupportFragmentManager();
        // The dialog is built once and reused for every tap; the callback runs after a post
        // succeeds.
        dialogForComment = new EditDialogForComment(1, getArguments().getInt("id"), new EditDialogForComment.successCallBack() {
            @Override
            public void callBack() {
                Toast.makeText(getActivity(), "发表成功", Toast.LENGTH_SHORT).show();
                // Clearing before reloading matters because the response handler appends to
                // dataList.
                page = 1;
                dataList.clear();
                initData();
            }
        });
        et_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出输入框dialog并贴在底部
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                dialogForComment.show(supportFragmentManager, "");
                // Commits the show transaction right away so that getDialog() below returns the
                // dialog and not null.
                getActivity().getSupportFragmentManager().executePendingTransactions();
                window = dialogForComment.getDialog().getWindow();
                layoutParams = window.getAttributes();
                dialogForComment.window.setGravity(Gravity.BOTTOM);
                // With bottom gravity, a y offset of 0 places the dialog flush against the bottom
                // edge.
                layoutParams.y = 0;
                dialogForComment.window.setAttributes(layoutParams);

            }
        });
        //监听评论布局上的软键盘弹起与收起
        softKeyboardStateHelper = new SoftKeyboardStateHelper(view.findViewById(R.id.ll_fragment_comment));
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                et_pinglun.setFocusable(true);
                et_pinglun.setFocusableInTouchMode(true);
                et_pinglun.requestFocus();
            }
            @Override
            public void onSoftKeyboardClosed() {
                et_pinglun.setFocusable(true);
                et_pinglun.setFocusableInTouchMode(true);
                et_pinglun.requestFocus();
                // Copies the dialog's trimmed draft into the field so the unsent text stays
                // visible after the dialog closes.
                et_pinglun.setText(dialogForComment.et_pinglun.getText().toString().trim());
                Log.e("TAG", "onLayoutChange: 监听到软键盘收起");
                if (dialogForComment != null) {
                    dialogForComment.dismiss();
                    // Restores both the fragment root and the activity's bottom bar.
                    activityRootView.setVisibility(View.VISIBLE);
                    ((MusicDetialActivity) getActivity()).ll_botom.setVisibility(View.VISIBLE);
                }
            }
        });

        // The adapter is built over dataList itself, so notifyDataSetChanged alone refreshes the
        // list.
        adapter = new PinglunAdapter(getActivity(), dataList);
        lv_pinglun.setAdapter(adapter);
        swipRefresh.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts at page 1 and empties the list so the first page replaces the
                // old contents.
                page = 1;
                dataList.clear();
                initData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Incremented before the request; doError undoes it if the request fails.
                page++;
                Log.e("TAG", "onLoadMore: " + page);
                initData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the current dataList without sending a new request.
        adapter.notifyDataSetChanged();

    }


}
