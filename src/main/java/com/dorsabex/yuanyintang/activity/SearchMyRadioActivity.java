/*
 * Lists saved queries from dbManager and starts a search from a history tap, the search button or
 * the keyboard's search key. All three paths call search, which trims the text, stores it in the
 * history and hands it to the result page before closing this one.
 */
package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.BaseActivity;
import com.dorsabex.yuanyintang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页: the query box and the search history. A search opens SearchListActivity with the query
 * as "title" and closes this page; SearchListActivity opens a new one on back.
 */
public class SearchMyRadioActivity extends BaseActivity {
    private EditText et_search;
    private ListView lv_history;
    /**
     * Backs the ListView adapter; it is filled once in initData, so the list shows the history as
     * it was when the page opened.
     */
    private List<String> history = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_my_radio;
    }

    @Override
    protected void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        lv_history = (ListView) findViewById(R.id.lv_history);
    }

    @Override
    protected void initEvent() {
        //点击历史记录搜索
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(history.get(position));
            }
        });
        findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(et_search.getText().toString());
            }
        });
        //软键盘的搜索键
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(et_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        history.addAll(dbManager.getSearchHistory());
        lv_history.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, history));
    }

    private void search(String query) {
        String title = query.trim();
        // Whitespace-only input trims to empty and does nothing, so blank queries are neither
        // stored nor searched; e.g. "  abc " is stored and sent as "abc".
        if (TextUtils.isEmpty(title)) {
            return;
        }
        dbManager.addSearchHistory(title);
        Intent intent = new Intent(this, SearchListActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }
}
