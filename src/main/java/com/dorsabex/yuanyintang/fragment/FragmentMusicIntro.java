/*
 * Shows the intro page for one piece of music. It takes the music id from the fragment arguments,
 * fetches the music's details from the server, and fills in the intro text, the author card and a
 * grid of suggested items. onCreateView finds the views first, then binds an adapter to the shared
 * dataList, then starts the request. The request's callback replaces detial_databean, rebuilds the
 * grid adapter over dataList and passes a summary of the music to the host activity through
 * setMusicDetial, so the host must be a MusicDetialActivity. Tapping the follow button posts a
 * follow request and then flips the author's relation and fan count locally. Tapping the author
 * row opens the author's page.
 */
package com.dorsabex.yuanyintang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.HttpParams;
import com.dorsabex.yuanyintang.utils.HttpAdress;
import com.dorsabex.yuanyintang.MainApplication;
import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.activity.MusicDetialActivity;
import com.dorsabex.yuanyintang.activity.SelfDetialActivity;
import com.dorsabex.yuanyintang.activity.SignActivity;
import com.dorsabex.yuanyintang.adapter.HomeGridAdapter;
import com.dorsabex.yuanyintang.bean.MusicDetialBean;
import com.dorsabex.yuanyintang.bean.MusicListBean;
import com.dorsabex.yuanyintang.utils.HandleResponseUtils;
import com.dorsabex.yuanyintang.view.NoScrollGridview;
import com.dorsabex.yuanyintang.view.StretchyTextView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMusicIntro extends Fragment implements View.OnClickListener {
    private ScrollView scroll;
    private View view;
    private HomeGridAdapter gridAdapter;
    private NoScrollGridview gridview_music_detial;
    private TextView tv_follow;
    private CircleImageView img_icon;
    private RelativeLayout rl_icon;

    /**
     * Holds the last parsed response. It starts as an empty bean and is replaced inside onResponse
     * only when the response has an info object. Both click handlers read its author and check it
     * for null before using it.
     */
    private MusicDetialBean.DataBean detial_databean = new MusicDetialBean.DataBean();
    /**
     * Backing list of the guess grid. The adapter made in initEvent and the one made in onResponse
     * both wrap this same list. It is appended to and never cleared here, so a second response
     * adds its guesses after those of the first.
     */
    private List<MusicListBean.DataBean> dataList = new ArrayList<>();
    private StretchyTextView tv_jianjie;
    /**
     * Music id from the "id" argument, or 0 when that argument is absent. It is sent to the server
     * as a string.
     */
    private int musicId;

    /**
     * 创建fragment的布局
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // Order matters: initView must run before initEvent and initData, because both use the
        // views it finds. getArguments() must be non-null, or the next line throws.
        view = inflater.inflate(R.layout.fragment_layout_jianjie, null);
        musicId = getArguments().getInt("id", 0);
        Log.e("GU", "mid: " + musicId);
        initView();
        initEvent();
        initData();
        return view;
    }

    /**
     * 请求简介页数据
     */
    public void initData() {
        // Fetches the details for musicId asynchronously. Several UI steps in the callbacks check
        // getActivity() or getContext() because the fragment may have been detached by the time
        // they run. When no token is stored, the token header falls back to a single space. The
        // connect timeout is 3000 ms.
        OkHttpUtils.get()
                .url(HttpAdress.BASE_URL + "/api/music/read")
                .addHeader("accesstoken", MainApplication.sp_token.getString("token", " "))
                .addParams("id", musicId + "")
                .build()
                .connTimeOut(3000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only logs the error and, if the fragment is still attached, shows a
                        // short toast. The page keeps whatever it showed before.
                        Log.e("GU", "response: " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "服务器错误~~", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GU", "response: " + response);
                        // New beans are made for each response, so fields missing from this
                        // response never keep values left over from an earlier one.
                        MusicDetialBean.DataBean dataBean = new MusicDetialBean.DataBean();
                        MusicDetialBean.DataBean.InfoBean infoBean = new MusicDetialBean.DataBean.InfoBean();
                        MusicDetialBean.DataBean.AuthorBean authorBean = new MusicDetialBean.DataBean.AuthorBean();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONObject info = data == null ? null : data.optJSONObject("info");
                            // Author and guess data are read only when "info" is present; a
                            // response without "data" or "info" fills nothing.
                            if (info != null) {
                                // The opt getters return 0 or an empty string for a missing key
                                // instead of throwing, so absent fields end up as defaults rather
                                // than stopping the parse.
                                infoBean.setId(info.optInt("id"));
                                infoBean.setUid(info.optInt("uid"));
                                infoBean.setTitle(info.optString("title"));
                                infoBean.setIntro(info.optString("intro"));
                                infoBean.setLyrics(info.optString("lyrics"));
                                Log.e("LALALA", "onResponse: " + info.optString("lyrics"));
                                infoBean.setVideo_link(info.optString("video_link"));
                                infoBean.setImgpic_link(info.optString("imgpic_link"));
                                infoBean.setCollection(info.optInt("collection"));
                                infoBean.setCounts(info.optInt("counts"));
                                infoBean.setIsdown(info.optInt("isdown"));
                                dataBean.setInfo(infoBean);

                                JSONObject author = data.optJSONObject("author");
                                authorBean.setId(author.optInt("id"));
                                authorBean.setSex(author.optInt("sex"));
                                authorBean.setVip(author.optInt("vip"));
                                authorBean.setNickname(author.optString("nickname"));
                                authorBean.setSignature(author.optString("signature"));
                                authorBean.setAttention_num(author.optInt("attention_num"));
                                authorBean.setFans_num(author.optInt("fans_num"));
                                authorBean.setIps_num(author.optInt("ips_num"));
                                authorBean.setMusic_num(author.optInt("music_num"));
                                authorBean.setIs_relation(author.optInt("follow"));
                                authorBean.setHead_link(author.optString("head_link"));
                                // This overwrites the value set from "follow" two lines up, so the
                                // relation kept is the one from the "is_relation" key.
                                authorBean.setIs_relation(author.optInt("is_relation"));
                                dataBean.setAuthor(authorBean);

                                //猜你喜欢
                                JSONArray jsonArray = data.optJSONArray("guess");


                                MusicDetialBean.DataBean.GuessBean guessBean = null;
                                // The list is attached to dataBean before any entry is read.
                                // Entries added afterwards therefore show up through
                                // detial_databean even if a later entry fails.
                                List<MusicDetialBean.DataBean.GuessBean> guess = new ArrayList<>();
                                // Set before the guesses are read, so a missing or empty guess
                                // array still keeps the info and author.
                                dataBean.setGuess(guess);
                                // From here on the page reads this new bean, even if parsing of
                                // the guesses fails partway through.
                                detial_databean = dataBean;

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // Reads entries 0 through 5. With fewer than six entries,
                                    // get(i) throws JSONException, which the catch below absorbs.
                                    // For example, a four-entry array leaves four guesses in the
                                    // list that is already attached.
                                    for (int i = 0; i < 6; i++) {
                                        for (int j = 0; j < 3; j++) {
                                            JSONObject js = (JSONObject) jsonArray.get(i);
                                            guessBean = new MusicDetialBean.DataBean.GuessBean();
                                            guessBean.setId(js.optInt("id"));
                                            guessBean.setTitle(js.optString("title"));
                                            guessBean.setNickname(js.optString("nickname"));
                                            guessBean.setVideo_link(js.optString("video_link"));
                                            guessBean.setImgpic_link(js.optString("imgpic_link"));
                                            guessBean.setCounts(js.optInt("counts"));
                                            guessBean.setIsdown(js.optInt("isdown"));
                                        }
                                        // Added once per outer step, after the inner loop. Each
                                        // index therefore yields one entry, built from entry i.
                                        guess.add(guessBean);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // Parsing stops at the first JSON error, but whatever was already
                            // stored in detial_databean is still shown below.
                            e.printStackTrace();
                        }

                        // detial_databean is never null here: it starts non-null and is only ever
                        // assigned a new bean. When no info was parsed, it still holds its
                        // previous value.
                        if (detial_databean != null) {
                            if (detial_databean.getGuess() != null) {
                                List<MusicDetialBean.DataBean.GuessBean> guess = detial_databean.getGuess();
                                Log.e("GU", "guess: " + guess);

                                if (guess != null) {
                                    // Copies each guess into a MusicListBean, the type
                                    // HomeGridAdapter takes. The isdown field is not copied.
                                    for (int i = 0; i < guess.size(); i++) {
                                        MusicListBean.DataBean bean = new MusicListBean.DataBean();
                                        bean.setImgpic_link(guess.get(i).getImgpic_link());
                                        bean.setVideo_link(guess.get(i).getVideo_link());
                                        bean.setTitle(guess.get(i).getTitle());
                                        bean.setNickname(guess.get(i).getNickname());
                                        bean.setCounts(guess.get(i).getCounts());
                                        bean.setId(guess.get(i).getId());
                                        dataList.add(bean);
                                        Log.e("GU", "datalist: " + dataList.size());
                                        Log.e("GU", "title: " + dataList.get(i).getTitle());
                                    }
                                    // Builds a new adapter over the whole dataList, replacing the
                                    // one bound in initEvent. It is skipped when the fragment is
                                    // detached.
                                    if (getActivity() != null) {
                                        gridAdapter = new HomeGridAdapter(dataList, 6, getActivity());
                                        gridview_music_detial.setAdapter(gridAdapter);
                                    }
                                }

                                if (detial_databean != null) {

                                    // The summary for the host combines info fields with the
                                    // author's nickname. It is sent only when both info and author
                                    // are set.
                                    if (detial_databean != null && detial_databean.getAuthor() != null && detial_databean.getInfo() != null) {
                                        MusicListBean.DataBean listBean = new MusicListBean.DataBean();
                                        listBean.setId(detial_databean.getInfo().getId());
                                        listBean.setVideo_link(detial_databean.getInfo().getVideo_link());
                                        listBean.setImgpic_link(detial_databean.getInfo().getImgpic_link());
                                        listBean.setTitle(detial_databean.getInfo().getTitle());
                                        listBean.setNickname(detial_databean.getAuthor().getNickname());
                                        listBean.setCollection(detial_databean.getInfo().getCollection());
                                        Log.e("GU", "----------------------: " + detial_databean.getInfo().getCollection());
                                        listBean.setLyrics(detial_databean.getInfo().getLyrics());
                                        listBean.setCounts(detial_databean.getInfo().getCounts());
                                        listBean.setIsdown(detial_databean.getInfo().getIsdown());
                                        // getContext() is cast to MusicDetialActivity, so this
                                        // step works only when that activity hosts the fragment.
                                        if (getContext() != null && listBean != null) {
                                            ((MusicDetialActivity) getContext()).setMusicDetial(listBean);
                                        }
                                    }

                                    if (detial_databean.getInfo() != null) {
                                        if (detial_databean.getInfo().getIntro() != null) {
                                            // The line limit is set before the content. Only
                                            // paragraph tags are stripped and any other markup
                                            // stays, so "<p>Hi</p><br>" becomes "Hi<br>".
                                            tv_jianjie.setMaxLineCount(3);
                                            String intro = detial_databean.getInfo().getIntro();
                                            intro = intro.replace("<p>", "").replace("</p>", "");
                                            tv_jianjie.setContent(intro);
                                        }
                                    }

                                    if (detial_databean.getAuthor() != null) {
                                        // Sex 0 shows the girl icon and 1 the boy icon. Any other
                                        // value hides the icon but keeps its space, because
                                        // INVISIBLE is used rather than GONE.
                                        if (detial_databean.getAuthor().getSex() == 0) {
                                            ((ImageView) view.findViewById(R.id.img_sex)).setImageResource(R.mipmap.girl);

                                        } else if (detial_databean.getAuthor().getSex() == 1) {
                                            ((ImageView) view.findViewById(R.id.img_sex)).setImageResource(R.mipmap.boy);

                                        } else {
                                            view.findViewById(R.id.img_sex).setVisibility(View.INVISIBLE);
                                        }

                                        if (detial_databean.getAuthor().getHead_link() != null) {
                                            if (getActivity() != null) {
                                                // Loads the avatar as a center-cropped bitmap and
                                                // shows the circlethree image if loading fails. This
                                                // is skipped when the fragment is detached.
                                                Glide.with(getActivity())
                                                        .load(detial_databean.getAuthor().getHead_link())
                                                        .asBitmap()
                                                        .centerCrop()
                                                        .error(R.mipmap.circlethree)
                                                        .into(img_icon);
                                            }
                                        }

                                        if (detial_databean.getAuthor().getNickname() != null) {
                                            ((TextView) view.findViewById(R.id.tv_nick)).setText(detial_databean.getAuthor().getNickname());
                                        }

                                        if (detial_databean.getAuthor().getSignature() != null) {
                                            ((TextView) view.findViewById(R.id.tv_sign)).setText(detial_databean.getAuthor().getSignature());
                                        }

                                        ((TextView) view.findViewById(R.id.tv_fans_num)).setText(detial_databean.getAuthor().getFans_num() + " 粉丝");
                                        // Relation 0 shows the pink follow button, 1 and 2 show
                                        // the grey followed state, and 4 hides the button. Any
                                        // other value leaves the button as the layout defines it.
                                        if (detial_databean.getAuthor().getIs_relation() == 0) {
                                            Log.e("CNM", "onResponse: " + detial_databean.getAuthor().getIs_relation());
                                            tv_follow.setText("+关注");
                                            tv_follow.setTextColor(Color.parseColor("#f65f6c"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_yiguanzhu);

                                        } else if (detial_databean.getAuthor().getIs_relation() == 1) {
                                            tv_follow.setText("已关注");
                                            tv_follow.setTextColor(Color.parseColor("#666666"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_button);

                                        } else if (detial_databean.getAuthor().getIs_relation() == 2) {
                                            tv_follow.setText("已关注");
                                            tv_follow.setTextColor(Color.parseColor("#666666"));
                                            tv_follow.setBackgroundResource(R.drawable.shape_button);
                                        } else if (detial_databean.getAuthor().getIs_relation() == 4) {
                                            tv_follow.setVisibility(View.INVISIBLE);
                                        }

                                        ImageView vipBadge = (ImageView) view.findViewById(R.id.vrz);
                                        // Vip 0 hides the badge and 1 shows it. Other values leave
                                        // the badge's layout visibility unchanged.
                                        if (detial_databean.getAuthor().getVip() == 0) {
                                            vipBadge.setVisibility(View.INVISIBLE);
                                        } else if (detial_databean.getAuthor().getVip() == 1) {
                                            vipBadge.setVisibility(View.VISIBLE);
                                        }

                                    }

                                }

                            }
                        }


                    }
                });
    }

    /**
     * Looks up views from the inflated root, so it must run after view is set in onCreateView. The
     * follow listener set here is set again in initEvent.
     */
    private void initView() {
        rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
        rl_icon.setOnClickListener(this);

        gridview_music_detial = (NoScrollGridview) view.findViewById(R.id.grid_music_detial);
        tv_jianjie = (StretchyTextView) view.findViewById(R.id.tv_jianjie);
        scroll = (ScrollView) view.findViewById(R.id.scroll);

        img_icon = (CircleImageView) view.findViewById(R.id.img_icon);

        tv_follow = (TextView) view.findViewById(R.id.tv_guanzhu);
        tv_follow.setOnClickListener(this);
    }

    /**
     * Binds an adapter over dataList, which is still empty at this point, so the grid has an
     * adapter before the response arrives.
     */
    public void initEvent() {
        gridAdapter = new HomeGridAdapter(dataList, 6, getActivity());
        gridview_music_detial.setAdapter(gridAdapter);

        tv_follow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guanzhu:
                Log.e("GZ", "onResponse: " + "=======");

                // A logged-out user is sent to SignActivity. For a logged-in user, the click does
                // nothing until an author has been parsed.
                if (MainApplication.sp_userInfo.getBoolean("isLogined", false)) {
                    if (detial_databean != null && detial_databean.getAuthor() != null) {
                        HttpParams params = new HttpParams();
                        params.put("to_id", "" + detial_databean.getAuthor().getId());
                        // Sends the author's id as to_id and handles the reply in doNext. doError
                        // is empty, so a failed post leaves the button and the count as they were.
                        HandleResponseUtils.handleResponse("post", getActivity(), HttpAdress.BASE_URL + "/api/member/follow", params, new HandleResponseUtils.DoNext() {
                            @Override
                            public void doNext(String response, Headers headers) {
                                Log.e("GZ", "onResponse: " + response);
                                try {
                                    // The reply's code is read but not used. The local toggle
                                    // below runs for any reply that parses as JSON, while a reply
                                    // that is not JSON skips both the toggle and the broadcast.
                                    new JSONObject(response).optInt("code");
                                    // Follow: the displayed count is computed before the stored
                                    // count is raised, so with 10 fans the text shows "11 粉丝" and
                                    // 11 is stored.
                                    if (detial_databean.getAuthor().getIs_relation() == 0) {
                                        ((TextView) view.findViewById(R.id.tv_fans_num)).setText(detial_databean.getAuthor().getFans_num() + 1 + " 粉丝");
                                        tv_follow.setText("已关注");
                                        tv_follow.setTextColor(Color.parseColor("#666666"));
                                        tv_follow.setBackgroundResource(R.drawable.shape_button);
                                        detial_databean.getAuthor().setIs_relation(1);
                                        ((TextView) view.findViewById(R.id.tv_fans_num)).setText(detial_databean.getAuthor().getFans_num() + 1 + " 粉丝");
                                        detial_databean.getAuthor().setFans_num(detial_databean.getAuthor().getFans_num() + 1);
                                    } else if (detial_databean.getAuthor().getIs_relation() == 1 || detial_databean.getAuthor().getIs_relation() == 2) {
                                        // Unfollow from 1 or 2: the relation resets to 0 and the
                                        // count drops by one, so 11 fans becomes "10 粉丝". A
                                        // relation of 4 or any other value changes nothing here,
                                        // but the broadcast below is still sent.
                                        tv_follow.setText("+关注");
                                        detial_databean.getAuthor().setIs_relation(0);
                                        ((TextView) view.findViewById(R.id.tv_fans_num)).setText(detial_databean.getAuthor().getFans_num() - 1 + " 粉丝");
                                        detial_databean.getAuthor().setFans_num(detial_databean.getAuthor().getFans_num() - 1);
                                        tv_follow.setTextColor(Color.parseColor("#f65f6c"));
                                        tv_follow.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                    }

                                    // Announces the author's uid and the relation value after the
                                    // toggle to any receiver registered for circleDataUpdate.
                                    Intent followIntent = new Intent();
                                    followIntent.putExtra("uid", detial_databean.getAuthor().getId());
                                    followIntent.putExtra("is_relation", detial_databean.getAuthor().getIs_relation());
                                    followIntent.setAction("circleDataUpdate");
                                    // Sent through the view's context, which stays set after
                                    // the fragment is detached, when getActivity() is null.
                                    view.getContext().sendBroadcast(followIntent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void doError() {

                            }
                        });
                    }
                } else {
                    startActivity(new Intent(getActivity(), SignActivity.class));
                }

                break;
            case R.id.rl_icon:
                // Opens the author's page. Without a parsed author, no uid extra is added.
                // getActivity() must be non-null here.
                Intent intent = new Intent(getActivity(), SelfDetialActivity.class);
                if (detial_databean != null && detial_databean.getAuthor() != null) {
                    intent.putExtra("uid", detial_databean.getAuthor().getId());
                }
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, after onCreateView, so scroll, view and the grid are already set.
        // Focus goes to the scroll view, and the grid is made unfocusable so it cannot take that
        // focus.
        super.onResume();
        scroll.setFocusable(true);
        scroll.setFocusableInTouchMode(true);
        scroll.requestFocus();
        ((TextView) view.findViewById(R.id.tv_sign)).setFocusableInTouchMode(true);
        ((TextView) view.findViewById(R.id.tv_sign)).setFocusable(true);
        gridview_music_detial.setFocusable(false);
    }
}
