/*
 * Both fields are static, so their values are shared across the process and last as long as it
 * does.
 */
package com.oblarel.thailand.ui;

import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * The question chat. Only what the push receiver reads is here: whether the chat is open and which
 * conversation it shows.
 */
public class AskQuestionActivity extends BaseActivity {

    public static boolean isChatOpen;

    public static String currentChatId = "";
}
