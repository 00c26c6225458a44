/*
 * Settings screen that shows account rows, opens the profile, common book info, contact and about
 * screens, clears caches, offers store rating and logs the user out. onCreate finds the views and
 * attaches click handlers, and onResume keeps the logout row in step with UserCenter. Logout runs
 * from a confirmation dialog: pending OkHttp requests are cancelled and a logout request with code
 * 2 reports to requestListener. That listener posts Messages to messageHandler, which clears the
 * user, itinerary, prefs and orders, then finishes the activity. Cache clearing, also behind a
 * dialog, wipes WebStorage, the webview and cache directories, the PathUtility cache directory and
 * the Fresco caches.
 */
package com.oblarel.thailand.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.datacenter.UserCenter;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetUserManager;
import com.oblarel.thailand.http.OrdersManager;
import com.oblarel.thailand.http.okhttp.OkHttpClientManager;
import com.oblarel.thailand.ui.base.BaseFragmentActivity;
import com.oblarel.thailand.ui.customview.OblaRelAlertDialog;
import com.oblarel.thailand.ui.users.UserInfoActivity;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.PathUtility;
import com.oblarel.thailand.util.PrefUtils;
import com.oblarel.thailand.util.Utility;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class SettingsActivity extends BaseFragmentActivity {
    private static final String logTag = Logger.makeLogTag("SettingsActivity");

    private ImageButton backButton;

    private RelativeLayout profileRow;
    private RelativeLayout accountSection; //common book info
    ImageView badgeView;
    private RelativeLayout contactRow;
    private RelativeLayout clearCacheRow;
    private RelativeLayout aboutRow;
    private RelativeLayout rateRow;

    RelativeLayout logoutRow;

    TextView logoutLabel;

    /**
     * Both context and baseActivity are set to this in onCreate; the listeners and the handler
     * read them, so they are null before onCreate runs.
     */
    Context context;
    BaseFragmentActivity baseActivity;

    /**
     * Turns the HTTP callback into Messages for messageHandler. For request code 2, returnCode 200
     * and 401 both set arg2 = 1, so the local logout goes ahead in either case; any other code
     * sets arg2 = 0. Example: requestCode 2 with returnCode 401 gives arg1 = 2 and arg2 = 1, and
     * the handler clears the user.
     */
    HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String result, int requestCode, int returnCode) {
            Logger.debug("requestCode = " + requestCode + "; values = " + result + "; returnCode = " + returnCode);
            Message message = new Message();
            // A returnCode of 0 first sends a separate message with arg1 = -1, which
            // messageHandler ignores because it only acts on arg1 == 2.
            if (returnCode == 0) {
                message.arg1 = -1;
                messageHandler.sendMessage(message);
                // A Message that has been sent belongs to the queue and must not be reused, so a
                // fresh one is built for the main result.
                message = new Message();
            }
            message.arg1 = requestCode;
            if (requestCode == 2) {
                if (returnCode == 200) {
                    message.arg2 = 1;
                } else if (returnCode == 401) {
                    message.arg2 = 1;
                } else {
                    message.arg2 = 0;
                }
            }
            messageHandler.sendMessage(message);
        }

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onReturnBytes(byte[] result, int requestCode, int returnCode) {
        }

    };

    /**
     * The no-argument Handler is tied to the looper of the thread that creates the activity, so
     * the UI changes below run there, not on the HTTP callback thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a logout result (arg1 == 2) with arg2 == 1 does anything; every other message
            // is dropped.
            if (msg.arg1 == 2) {
                if (msg.arg2 == 1) {
                    // log out successfully
                    UserCenter.getInstance(context).clearCurrentUser();

                    // The logout row is hidden straight away, as onResume would do with no current
                    // user, since the activity finishes right after.
                    logoutLabel.setText("");
                    logoutRow.setEnabled(false);
                    logoutRow.setVisibility(View.GONE);

                    CurrentItineraryCenter.getInstance(context).clear();
                    PrefUtils.showToast(context, getString(R.string.toast_log_out_success));

                    PrefUtils.clearUserPrefs(context);

                    clearOrders();

                    SettingsActivity.this.finish();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        baseActivity = this;
        context = this;
        initViews();

        bindListeners();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the logout row reflects whoever is signed in
        // at that moment.
        UserCenter userCenter = UserCenter.getInstance(context);
        if (userCenter.getCurrentUser() == null) {
            logoutLabel.setText("");
            logoutRow.setEnabled(false);
            logoutRow.setVisibility(View.GONE);
        } else {
            logoutLabel.setText(R.string.prompt_log_out);
            logoutRow.setEnabled(true);
            logoutRow.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.iv_settings_back);
        profileRow = (RelativeLayout)findViewById(R.id.rl_profile);
        accountSection = (RelativeLayout)findViewById(R.id.rl_account_section);
        badgeView = (ImageView)findViewById(R.id.iv_account_status);
        contactRow = (RelativeLayout)findViewById(R.id.rl_contact_us);
        clearCacheRow = (RelativeLayout)findViewById(R.id.rl_clear_cache);
        aboutRow = (RelativeLayout)findViewById(R.id.rl_about);
        rateRow = (RelativeLayout)findViewById(R.id.rl_rate_app);
        logoutRow = (RelativeLayout)findViewById(R.id.rl_logout);
        logoutLabel = (TextView)findViewById(R.id.tv_log_out_prompt);

        // The badge stays visible until the account section has been opened once, which sets the
        // flag in its click handler.
        if (PrefUtils.isCommonBookInfoViewed(this)) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }

        // The profile row's visibility is decided only here, not in onResume. With it gone, the
        // account section gets a 15dp top margin instead. The cast requires the section's parent
        // to be a LinearLayout.
        if (UserCenter.getInstance(this).getCurrentUser() == null) {
            profileRow.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)accountSection.getLayoutParams();
            layoutParams.topMargin = Utility.dpToPx(this, 15);
            accountSection.setLayoutParams(layoutParams);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        profileRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);

                startActivity(intent);
            }
        });

        accountSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before navigating, so the badge stays hidden the next time
                // this screen is created.
                PrefUtils.setCommonBookInfoViewed(baseActivity, true);
                badgeView.setVisibility(View.GONE);

                Intent intent = new Intent(context, CommonBookInfoActivity.class);

                startActivity(intent);

                TCAgent.onEvent(baseActivity, getString(R.string.td_setting),
                        getString(R.string.td_setting_personalInfo));
            }
        });

        rateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();

                TCAgent.onEvent(baseActivity, getString(R.string.td_setting),
                        getString(R.string.td_setting_score));
            }
        });

        contactRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactUsFragment();

                TCAgent.onEvent(baseActivity, getString(R.string.td_setting),
                        getString(R.string.td_setting_linkUs));
            }
        });

        clearCacheRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is deleted unless the positive button is pressed; the negative button
                // only dismisses the dialog.
                final OblaRelAlertDialog dialog = new OblaRelAlertDialog(SettingsActivity.this);
                dialog.setMessage(SettingsActivity.this.getString(R.string.alert_dialog_clear_cache));
                dialog.setTitle(R.string.alert_dialog_title);
                dialog.setIcon(0);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, SettingsActivity.this.getString(R.string.short_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, SettingsActivity.this.getString(R.string.short_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                clearAllCache();
                            }
                        });
                dialog.show();

                v.setEnabled(true);

                TCAgent.onEvent(baseActivity, getString(R.string.td_setting),
                        getString(R.string.td_setting_clearCache));
            }
        });

        aboutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutFragment();

                TCAgent.onEvent(baseActivity, getString(R.string.td_setting),
                        getString(R.string.td_setting_about));
            }
        });

        logoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() does not block, so the row is disabled only while this handler builds the
                // dialog and is enabled again below.
                v.setEnabled(false);
                final OblaRelAlertDialog dialog = new OblaRelAlertDialog(SettingsActivity.this);
                dialog.setMessage(SettingsActivity.this.getString(R.string.alert_dialog_log_out));
                dialog.setTitle(R.string.alert_dialog_title);
                dialog.setIcon(0);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, SettingsActivity.this.getString(R.string.short_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, SettingsActivity.this.getString(R.string.short_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Pending requests are cancelled first, then the logout is sent
                                // with request code 2, the value requestListener and
                                // messageHandler match on.
                                OkHttpClientManager.getInstance().cancelAllRequests();
                                new NetUserManager(SettingsActivity.this).requestLogout(requestListener, 2);
                            }
                        });
                dialog.show();

                v.setEnabled(true);

                TCAgent.onEvent(baseActivity, getString(R.string.td_setting),
                        getString(R.string.td_setting_logout));
            }
        });
    }

    /**
     * Replaces the content of R.id.fl with the contact fragment. Because it is on the back stack,
     * Back pops it and shows the settings list again.
     */
    final void showContactUsFragment() {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_right_in, R.anim.hold)
                .replace(R.id.fl, contactUsFragment)
                .commit();
    }

    /**
     * Each deleteOldFiles call takes the current time as its cutoff, so every file last modified
     * before the call is removed.
     */
    final void clearAllCache() {
        clearWebData();
        deleteOldFiles(PathUtility.getCacheDirectory(), System.currentTimeMillis());

        // Drops Fresco's cached images as well, so images already shown are fetched again.
        Fresco.getImagePipeline().clearCaches();
    }

    private void clearWebData() {
        // Clears the web storage databases and records in prefs that the web cache was cleared.
        WebStorage.getInstance().deleteAllData();
        PrefUtils.setWebCacheCleared(this, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the "webview" directory from getDir is emptied as well.
            deleteOldFiles(getDir("webview", MODE_PRIVATE), System.currentTimeMillis());
        }
        deleteOldFiles(getCacheDir(), System.currentTimeMillis());
    }

    // Recursively deletes files modified before deleteTime; returns how many were deleted.
    private int deleteOldFiles(File baseDir, long deleteTime) {
        int count = 0;
        // A null path or a plain file returns 0 without deleting anything.
        if (baseDir == null || !baseDir.isDirectory()) {
            return count;
        }
        try {
            File[] files = baseDir.listFiles();
            // If listFiles returns null, this loop throws, and the catch returns the count
            // gathered so far.
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are deleted first, because File.delete on a non-empty directory
                    // fails. Example: a directory holding two old files returns 2 from the
                    // recursion, plus 1 if the now-empty directory is deleted.
                    count += deleteOldFiles(file, deleteTime);
                }
                if (file.lastModified() < deleteTime) {
                    // A file counts only if delete succeeds; failed deletes are skipped silently.
                    if (file.delete()) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    final void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + this.getPackageName()));
        // The chooser lets the user pick which app handles the market link.
        startActivity(Intent.createChooser(intent, getString(R.string.alert_dialog_rate_dialog_title)));
    }

    /**
     * Works like showContactUsFragment, with the about fragment placed in the same container.
     */
    final void showAboutFragment() {
        AboutFragment aboutFragment = new AboutFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_right_in, R.anim.hold)
                .replace(R.id.fl, aboutFragment)
                .commit();
    }

    /**
     * Resets the OrdersManager singleton; messageHandler calls this during logout.
     */
    final void clearOrders() {
        OrdersManager.getInstance(this).reset();
    }
}
