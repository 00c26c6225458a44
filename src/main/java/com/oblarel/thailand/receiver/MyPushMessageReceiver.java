/*
 * Receives callbacks from the push service for binding, pass-through messages, notification
 * events, tag operations and unbinding. A successful bind stores the push user id locally and
 * uploads it to the server for the device and, when someone is signed in, for the user. Each
 * non-empty pass-through message is parsed. If it is a chat message for the conversation already
 * open, it is forwarded as a broadcast to that chat screen. Otherwise it is shown as a
 * notification whose tap sends a package-scoped broadcast carrying the message fields. The other
 * callbacks only write to the log.
 */
package com.oblarel.thailand.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetChannelMessage;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetUtilityManager;
import com.oblarel.thailand.ui.AskQuestionActivity;
import com.oblarel.thailand.util.Logger;

import java.util.List;

public class MyPushMessageReceiver extends PushMessageReceiver {

    public static final String logTag = Logger.makeLogTag(MyPushMessageReceiver.class);

    /**
     * The error code the push service reports for success in the bind and unbind callbacks.
     */
    private final int successCode = 0;

    private Context context = null;

    /**
     * 绑定请求的结果通过onBind返回。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId) {
        Logger.d(logTag, "onBind: errorCode=" + errorCode);
        if (errorCode != successCode) {
            Logger.e(logTag, "onBind: errorCode=" + errorCode);
        } else {
            Logger.d("channel", "channelid=" + channelId);
            Logger.d("channel", "appid=" + appid);
            // The id is saved before any upload starts, so it is stored even if an upload later
            // fails.
            saveUserId(userId, context);

            NetUtilityManager utilityManager = new NetUtilityManager(context);
            long signedInUserId = UserCenter.getInstance(context.getApplicationContext()).getUserId();
            // 如果未登录用户，返回-1
            if (signedInUserId != -1) {
                // Links the push id to the signed-in account; the device upload below runs whether
                // or not anyone is signed in.
                utilityManager.uploadUserPushId(userId, 0, eventListener);
            }
            utilityManager.uploadDevicePushId(userId, 0, eventListener);
        }
    }

    /**
     * Results of both uploads arrive here and are ignored.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int action) {

        }

        @Override
        public void onReturnBytes(byte[] result, int action, int status) {

        }

        @Override
        public void onReturnValues(String result, int action, int status) {
        }
    };

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "onMessage: message=\"" + message + "\" customContentString="
                + customContentString;
        Logger.d(logTag, messageString);

        // An empty or null message is only logged; parsing can yield null, which showNotification
        // ignores.
        if (!TextUtils.isEmpty(message)) {
            NetChannelMessage msg = BeanFactory.parseChannelMessage(message);
            showNotification(context, msg);
        } else {
            Logger.d(logTag, "onMessage:Null");
        }
    }

    /**
     * Either forwards a chat message to the open chat screen or posts a system notification; a
     * null message does nothing.
     */
    private static void showNotification(Context context, NetChannelMessage msg) {
        if (msg == null) {
            return;
        }
        // The app name serves as the notification title.
        CharSequence ticker = context.getString(R.string.app_name);

        // 通知
        NotificationManager nm = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Chat messages are first matched against the static isChatOpen and currentChatId of
        // AskQuestionActivity; the chat id is the hotel id when present, otherwise the mtu id as
        // text.
        if (msg.isDialog && AskQuestionActivity.isChatOpen) { // 来自密聊的消息
            String chatId = "";
            if (TextUtils.isEmpty(msg.hotelId)) {
                chatId = msg.mtuId + "";
            } else {
                chatId = msg.hotelId;
            }
            // An empty id ends handling with neither a broadcast nor a notification.
            if (TextUtils.isEmpty(chatId)) {
                return;
            }
            // When the open chat is this conversation, the screen gets this broadcast instead of a
            // notification; a chat message for another conversation falls through to a
            // notification.
            if (AskQuestionActivity.currentChatId.equals(chatId)) {
                Intent intent = new Intent();
                intent.setAction("action_receiver_ask_question");
                context.sendBroadcast(intent);
                return;
            }
        }

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(
                R.drawable.ic_stat_notify_msg)
                .setContentTitle(ticker)
                .setContentText(msg.message)
                .setAutoCancel(true);

        // Tapping the notification fires this broadcast, and its extras carry the message fields
        // to whichever receiver handles the action.
        Intent intentForBroadcast = new Intent();
        intentForBroadcast.setAction("com.oblarel.thailand.receiver.MESSAGE");
        // Only this app receives it, and the pending intent is immutable where the platform has
        // the flag.
        intentForBroadcast.setPackage(context.getPackageName());
        intentForBroadcast.putExtra("msg", msg.message);
        intentForBroadcast.putExtra("htmlUrl", msg.htmlUrl);
        intentForBroadcast.putExtra("is_dialog", msg.isDialog);
        intentForBroadcast.putExtra("poiId", msg.poiId);
        intentForBroadcast.putExtra("poiName", msg.poiName);
        // mtu_id and hotel_id are the same ids the chat check above uses.
        intentForBroadcast.putExtra("mtu_id", msg.mtuId);
        intentForBroadcast.putExtra("hotel_id", msg.hotelId);
        intentForBroadcast.putExtra("alert", msg.alert);

        // 随机数同时用作 request code 和通知 id
        int rand = (int)(Math.random() * 1000000);
        // Distinct request codes give each notification its own pending intent. With a matching
        // intent and the same code, the system would hand back the existing pending intent with
        // its older extras. The value runs from 0 to 999999, and a repeated draw also makes
        // nm.notify replace the earlier notification that has that id.
        PendingIntent pi = PendingIntent.getBroadcast(context, rand, intentForBroadcast,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        mBuilder.setContentIntent(pi);

        nm.notify(rand, mBuilder.build());
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
            String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description
                + "\" customContent=" + customContentString;
        Logger.d(logTag, notifyString);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description,
            String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.d(logTag, notifyString);
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + successTags
                + " failTags=" + failTags + " requestId=" + requestId;
        Logger.d(logTag, responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags
                + " failTags=" + failTags + " requestId=" + requestId;
        Logger.d(logTag, responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Logger.d(logTag, responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示解绑定成功。
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Logger.d(logTag, responseString);

        // Success only adds a second log line; nothing else changes on unbind.
        if (errorCode == successCode) {
            // 解绑定成功
            Logger.d(logTag, "解绑成功");
        }
    }

    /**
     * Saves the id under userId in the private pre_token preferences; commit writes synchronously
     * before returning.
     */
    public static final void saveUserId(String userId, Context context) {
        SharedPreferences ssp = context.getSharedPreferences("pre_token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ssp.edit();
        editor.putString("userId", userId);
        Logger.d("channel", "save user id = " + userId);
        editor.commit();
    }
}
