package com.dorsabex.yuanyintang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsabex.yuanyintang.R;
import com.dorsabex.yuanyintang.database.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页: the query box and the search history. A search opens SearchListActivity with the query
 * as "title" and closes this page; SearchListActivity opens a new one on back.
 */
public class SearchMyRadioActivity extends AppCompatActivity {
    private DBManager dbManager;
    private EditText et_search;
    private List<String> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_search_my_radio);
        dbManager = new DBManager(this);
        et_search = (EditText) findViewById(R.id.search_my_radio_query);
        history.addAll(dbManager.getSearchHistory());
        ListView lv_history = (ListView) findViewById(R.id.search_my_radio_history);
        lv_history.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, history));
        //点击历史记录搜索
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(history.get(position));
            }
        });
        findViewById(R.id.search_my_radio_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_my_radio_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(et_search.getText().toString());
            }
        });
        //软键盘的搜索键
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(et_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private void search(String query) {
        String title = query.trim();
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
