/*
 * Shows a list of product types and returns the one the user taps. If the caller already has the
 * list, it comes in the intent; otherwise it is fetched through NetOptionsManager with request id
 * 1 while a loading view is shown. Network callbacks are packed into a Message, and the handler
 * uses it to fill the adapter and record the list in productTypes. Leaving by back or by selection
 * returns the list with RESULT_OK whenever one exists, and a tap on a type other than the current
 * one also returns that type.
 */
package com.oblarel.thailand.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetProductType;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.Utility;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ProductTypeActivity extends BaseActivity {

    private static final String tag = Logger.makeLogTag(ProductTypeActivity.class);

    List<NetProductType> productTypes;
    /**
     * The type the caller had chosen; compared by id to skip re-taps and to highlight the matching
     * row.
     */
    NetProductType selectedType;
    ListView listView;
    LinearLayout loadingView;
    ProductTypeAdapter adapter;

    private NetOptionsManager optionsManager;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_type);

        readExtras();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(null != optionsManager) {
            // Null when the list came from the intent, because then no request was made.
            optionsManager.cancelAll();
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        selectedType = intent.getParcelableExtra("product_type");
        productTypes = intent.getParcelableArrayListExtra("key_product_types");
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_product_type_back);
        listView = (ListView) findViewById(R.id.lv_product_types);
        adapter = new ProductTypeAdapter(this);
        listView.setAdapter(adapter);
        loadingView = (LinearLayout) findViewById(R.id.view_loading);

        // A list passed in skips the network and is shown at once; an empty but non-null list also
        // skips the fetch and shows no rows.
        if(null != productTypes) {
            loadingView.setVisibility(View.GONE);
            adapter.items = productTypes;
            adapter.notifyDataSetChanged();
        } else {
            optionsManager = new NetOptionsManager(this, tag);
            // The 1 is the request id; onReturnValues parses, and the handler displays, only
            // results tagged with id 1.
            optionsManager.requestProductTypes(eventListener, 1);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetProductType productType = (NetProductType) parent.getAdapter().getItem(position);
                // Tapping the already selected type does nothing and the activity stays open; a
                // different type is highlighted and returned immediately.
                if(null != productType && (selectedType == null || productType.id != selectedType.id)) {
                    selectedType = productType;
                    adapter.notifyDataSetChanged();

                    finishWithSelection(productType);
                }
            }
        });
    }

    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int id) {

        }

        @Override
        public void onReturnValues(String response, int id, int resultCode) {
            // Message layout: arg1 is the request id, or -1 when resultCode is 0; arg2 is 1 on
            // HTTP 200 with the parsed list in obj, and 0 for any other status.
            Message message = new Message();
            message.arg1 = id;
            if(0 == resultCode) {
                // arg1 of -1 marks a failed request
                message.arg1 = -1;
            } else if(1 == id){
                if(HttpURLConnection.HTTP_OK == resultCode) {
                    message.arg2 = 1;
                    message.obj = BeanFactory.parseProductTypes(response);
                } else {
                    message.arg2 = 0;
                }
            }
            handler.sendMessage(message);
        }

        @Override
        public void onReturnBytes(byte[] response, int id, int resultCode) {

        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main looper and handleMessage can update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(-1 == msg.arg1) {
                Utility.showToast(context, R.string.net_status_error);
                loadingView.setVisibility(View.GONE);
            } else if(1 == msg.arg1) {
                loadingView.setVisibility(View.GONE);
                // A non-200 reply (arg2 0) hides the loading view but leaves the list empty with
                // no message shown.
                if(1 == msg.arg2) {
                    List<NetProductType> productTypes = (List<NetProductType>) msg.obj;
                    if(null == adapter) {
                        adapter = new ProductTypeAdapter(ProductTypeActivity.this);
                        listView.setAdapter(adapter);
                    }

                    ProductTypeActivity.this.productTypes = productTypes;
                    adapter.items = productTypes;
                    adapter.notifyDataSetChanged();
                }

            }
        }
    };

    public static class ProductTypeAdapter extends BaseAdapter {
        List<NetProductType> items;
        final ProductTypeActivity activity;

        public ProductTypeAdapter(ProductTypeActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            if (null != items) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(null == convertView) {
                // Inflated without a parent, so layout parameters on the row's root in XML are not
                // applied.
                convertView = LayoutInflater.from(activity.context.getApplicationContext()).inflate(R.layout.product_type_item, null);
            }

            TextView typeName = (TextView) convertView.findViewById(R.id.tv_product_type);
            NetProductType productType = items.get(position);
            typeName.setText(productType.name);
            // Rows match the selection by id, so an equal id from a freshly fetched list still
            // shows as selected.
            if(null != activity.selectedType && activity.selectedType.id == productType.id) {
                typeName.setSelected(true);
            } else {
                typeName.setSelected(false);
            }

            return convertView;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    final void finishWithResult() {
        // Without a list there is nothing to return, and the result stays RESULT_CANCELED.
        if(null != productTypes) {
            Intent intent = new Intent();
            // The cast requires productTypes to be an ArrayList at runtime, including the list
            // produced by BeanFactory.parseProductTypes.
            intent.putParcelableArrayListExtra("key_product_types", (ArrayList<? extends Parcelable>) productTypes);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void finishWithSelection(NetProductType productType) {
        Intent intent = new Intent();
        intent.putExtra("product_type", productType);
        // The full list always travels with the choice, so the caller receives both in one result.
        intent.putParcelableArrayListExtra("key_product_types", (ArrayList<? extends Parcelable>) productTypes);
        setResult(RESULT_OK, intent);
        finish();
    }
}
