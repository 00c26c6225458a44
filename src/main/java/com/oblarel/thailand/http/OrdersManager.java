/*
 * Keeps one process-wide copy of the orders. getInstance hands out the singleton, refresh()
 * fetches the orders through NetOptionsManager, and setOrders() splits the list and pushes the new
 * counts to every registered listener. A failed load leaves the previous lists in place and only
 * calls onLoadFailed. The singleton holds listeners strongly, so screens that call addListener
 * must call removeListener when done.
 */
package com.oblarel.thailand.http;

import android.content.Context;

import com.oblarel.thailand.data.NetAllOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's orders, shared by the screens: refresh() loads them from the server and
 * splits them into in progress (status 1, 2, 3), completed (6) and closed (4, 5), then tells the
 * listeners on the main thread.
 */
public class OrdersManager {

    public interface OrdersChangedListener {
        void onOrdersChanged(boolean hasInProgress, boolean hasCompleted, int inProgressCount, int completedCount);

        void onLoadFailed();
    }

    private static OrdersManager instance;

    public boolean hasInProgress;
    public boolean hasCompleted;
    public int inProgressCount;
    public int completedCount;

    private static final String TAG = "OrdersManager";

    private Context context;
    private final List<OrdersChangedListener> listeners = new ArrayList<OrdersChangedListener>();
    private List<NetAllOrder> orders = new ArrayList<NetAllOrder>();
    private List<NetAllOrder> inProgressOrders = new ArrayList<NetAllOrder>();
    private List<NetAllOrder> completedOrders = new ArrayList<NetAllOrder>();
    private List<NetAllOrder> closedOrders = new ArrayList<NetAllOrder>();

    /**
     * Every call replaces the stored context with the application context, so the singleton never
     * keeps a screen alive. The context passed in must not be null.
     */
    public static synchronized OrdersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrdersManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void addListener(OrdersChangedListener listener) {
        // Adding the same listener twice is ignored, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OrdersChangedListener listener) {
        listeners.remove(listener);
    }

    /** Loads the orders again; the listeners hear of the answer. */
    public void refresh() {
        new NetOptionsManager(context, TAG).requestOrders(1, new HttpTask.EventListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onReturnBytes(byte[] result, int requestId, int statusCode) {
            }

            @Override
            public void onReturnValues(String result, int requestId, int statusCode) {
                // A non-200 status and a null parse result are both treated as a failure. Request
                // id 1 is never checked.
                List<NetAllOrder> loaded = statusCode == 200 ? BeanFactory.parseAllOrders(result) : null;
                if (loaded == null) {
                    // Iterates over a copy so that a listener may remove itself inside the
                    // callback without breaking the loop.
                    for (OrdersChangedListener listener : new ArrayList<OrdersChangedListener>(listeners)) {
                        listener.onLoadFailed();
                    }
                } else {
                    setOrders(loaded);
                }
            }
        });
    }

    /** Forgets the orders (after logout). */
    public void reset() {
        // Cancels the pending refresh under TAG before clearing, so its answer should not refill
        // the lists after logout.
        new NetOptionsManager(context, TAG).cancelRequests();
        setOrders(new ArrayList<NetAllOrder>());
    }

    /**
     * For example, statuses 1, 6, 4, 3 and 9 give two orders in progress, one completed and one
     * closed. Status 9 matches no group and stays only in getOrders().
     */
    private void setOrders(List<NetAllOrder> all) {
        List<NetAllOrder> inProgress = new ArrayList<NetAllOrder>();
        List<NetAllOrder> completed = new ArrayList<NetAllOrder>();
        List<NetAllOrder> closed = new ArrayList<NetAllOrder>();
        for (NetAllOrder order : all) {
            if (order.status == 6) {
                completed.add(order);
            } else if (order.status == 4 || order.status == 5) {
                closed.add(order);
            } else if (order.status >= 1 && order.status <= 3) {
                inProgress.add(order);
            }
        }
        // Fresh lists are swapped in instead of clearing the old ones, so a list a caller got
        // earlier keeps its old contents.
        orders = all;
        inProgressOrders = inProgress;
        completedOrders = completed;
        closedOrders = closed;
        inProgressCount = inProgress.size();
        completedCount = completed.size();
        hasInProgress = inProgressCount > 0;
        hasCompleted = completedCount > 0;
        // Listeners are called even when nothing changed; reset() also reports through here, with
        // all counts at zero.
        for (OrdersChangedListener listener : new ArrayList<OrdersChangedListener>(listeners)) {
            listener.onOrdersChanged(hasInProgress, hasCompleted, inProgressCount, completedCount);
        }
    }

    public List<NetAllOrder> getOrders() {
        return orders;
    }

    public List<NetAllOrder> getInProgressOrders() {
        return inProgressOrders;
    }

    public List<NetAllOrder> getCompletedOrders() {
        return completedOrders;
    }

    public List<NetAllOrder> getClosedOrders() {
        return closedOrders;
    }
}
