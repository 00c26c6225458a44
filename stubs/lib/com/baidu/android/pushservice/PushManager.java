// Stand-in for the push service's PushManager (Baidu push, a push service that is not rebuilt
// here): starting push work binds nothing, as no push service runs on this machine; the receiver
// gets its callbacks only from intents that are sent to it.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context) {
    }
}
