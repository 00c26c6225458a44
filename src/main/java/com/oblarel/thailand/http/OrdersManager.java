package com.oblarel.thailand.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblarel.thailand.data.NetAllOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's orders, loaded from the server and kept for the screens that show them:
 * all, in progress (status 1, 2, 3), completed (6) and closed (4, 5). Listeners hear of each load.
 */
public class OrdersManager {

    public interface OrdersChangedListener {
        void onOrdersChanged(boolean hasInProgress, boolean hasCompleted, int inProgressCount, int completedCount);

        void onLoadFailed();
    }

    private static OrdersManager instance;

    private final Context appContext;
    private final List<OrdersChangedListener> listeners = new ArrayList<OrdersChangedListener>();
    private List<NetAllOrder> orders = new ArrayList<NetAllOrder>();

    public boolean hasInProgress;
    public boolean hasCompleted;
    public int inProgressCount;
    public int completedCount;

    private OrdersManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized OrdersManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new OrdersManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(OrdersChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OrdersChangedListener listener) {
        listeners.remove(listener);
    }

    /** Loads the orders again; the listeners hear of the result. */
    public void refresh() {
        new NetOptionsManager(appContext).requestOrders(1, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onReturnBytes(byte[] result, int requestId, int statusCode) {
            }

            @Override
            public void onReturnValues(String result, int requestId, int statusCode) {
                List<NetAllOrder> loaded = null;
                if (statusCode == 200) {
                    try {
                        JSONArray items = JSON.parseObject(result).getJSONArray("items");
                        loaded = items == null ? new ArrayList<NetAllOrder>() : items.toJavaList(NetAllOrder.class);
                    } catch (RuntimeException e) {
                        loaded = null;
                    }
                }
                if (loaded == null) {
                    for (OrdersChangedListener listener : new ArrayList<OrdersChangedListener>(listeners)) {
                        listener.onLoadFailed();
                    }
                    return;
                }
                orders = loaded;
                inProgressCount = getInProgressOrders().size();
                completedCount = getCompletedOrders().size();
                hasInProgress = inProgressCount > 0;
                hasCompleted = completedCount > 0;
                for (OrdersChangedListener listener : new ArrayList<OrdersChangedListener>(listeners)) {
                    listener.onOrdersChanged(hasInProgress, hasCompleted, inProgressCount, completedCount);
                }
            }
        });
    }

    /** Forgets the orders (after logout). */
    public void reset() {
        orders = new ArrayList<NetAllOrder>();
        hasInProgress = hasCompleted = false;
        inProgressCount = completedCount = 0;
    }

    public List<NetAllOrder> getOrders() {
        return orders;
    }

    public List<NetAllOrder> getInProgressOrders() {
        return withStatus(1, 2, 3);
    }

    public List<NetAllOrder> getCompletedOrders() {
        return withStatus(6);
    }

    public List<NetAllOrder> getClosedOrders() {
        return withStatus(4, 5);
    }

    private List<NetAllOrder> withStatus(int... statuses) {
        List<NetAllOrder> result = new ArrayList<NetAllOrder>();
        for (NetAllOrder order : orders) {
            for (int status : statuses) {
                if (order.status == status) {
                    result.add(order);
                }
            }
        }
        return result;
    }
}
