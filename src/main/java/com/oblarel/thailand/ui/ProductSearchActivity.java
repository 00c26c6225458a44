/*
 * Each edit of the box cancels earlier requests and, when the trimmed text is not empty, asks the
 * server for matching products. The reply replaces both the shown rows and the matches behind
 * them; empty text clears the list without a request. A tapped row returns its match item, and the
 * search key starts the results screen while this screen stays open. A match passed in prefills
 * the box, and because the watcher is already attached, this starts a request for its name.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblarel.thailand.R;
import com.oblarel.thailand.data.hotelsearch.NetProductMatchItem;
import com.oblarel.thailand.data.hotelsearch.NetProductSearchMatch;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Product search box: the server's products matching the typed text; picking one gives it back as
 * "keyword". The search key opens the search results (SearchBuyActivity) for the typed text.
 */
public class ProductSearchActivity extends BaseActivity {

    EditText searchText;
    ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter rows, so a row position picks its item. showMatches
     * replaces it rather than appending to it.
     */
    List<NetProductMatchItem> matches = new ArrayList<NetProductMatchItem>();
    NetOptionsManager optionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        // Created first, because the text watcher uses it and a prefilled keyword sends a request
        // during onCreate.
        optionsManager = new NetOptionsManager(this);
        searchText = (EditText) findViewById(R.id.et_product_search);
        ListView listView = (ListView) findViewById(R.id.lv_product_matches);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("keyword", matches.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Earlier requests are cancelled before one is sent for the current text, since
                // replies for older text are no longer wanted.
                optionsManager.cancelAll();
                if (keyword.length() > 0) {
                    optionsManager.requestProductMatches(keyword, listener, 1);
                } else {
                    showMatches(new ArrayList<NetProductMatchItem>());
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = v.getText().toString().trim();
                // IME_NULL covers the enter key of hardware keyboards and editors without a search
                // action, and empty text starts nothing. True is returned in every case, so the
                // event is consumed and the default editor action never runs.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) && keyword.length() > 0) {
                    Intent intent = new Intent(ProductSearchActivity.this, SearchBuyActivity.class);
                    // Mode 0 with the typed keyword. This screen is not finished, so back from the
                    // results returns here.
                    intent.putExtra("key_mode", 0);
                    intent.putExtra("key_keyword", keyword);
                    startActivity(intent);
                }
                return true;
            }
        });
        NetProductMatchItem selected = getIntent().getParcelableExtra("keyword");
        if (selected != null) {
            searchText.setText(selected.name);
        }
    }

    /**
     * Replaces the backing list and the rows together so that positions stay aligned. An empty
     * list clears the display.
     */
    void showMatches(List<NetProductMatchItem> items) {
        matches = items;
        adapter.clear();
        for (NetProductMatchItem item : items) {
            adapter.add(item.name);
        }
    }

    HttpTask.EventListener listener = new HttpTask.EventListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onReturnValues(String result, int what, int statusCode) {
            // Replies with any other status change nothing, so the last list stays shown.
            if (statusCode == 200) {
                // A reply without a products array shows an empty list.
                List<NetProductMatchItem> items = JSON.parseObject(result, NetProductSearchMatch.class).products;
                showMatches(items != null ? items : new ArrayList<NetProductMatchItem>());
            }
        }

        @Override
        public void onReturnBytes(byte[] result, int what, int statusCode) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is always created in onCreate, so it is never null here.
        optionsManager.cancelAll();
    }
}
