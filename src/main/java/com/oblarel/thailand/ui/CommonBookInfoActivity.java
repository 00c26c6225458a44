/*
 * Shows a contact record fetched from the server and opens an editor for one field at a time.
 * onCreate starts request 1 through NetOptionsManager, and the listener parses a 200 response into
 * bookInfo and posts a Message to handler. The handler hides the loading layout and fills the text
 * views through showInfo. Tapping a field view launches CommonBookInfoEditActivity with the record
 * and a key from getFieldName, and onActivityResult replaces bookInfo with the returned record and
 * redraws. bookInfo is shared by the network callback, the click listener and the result handler.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetCommInfo;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask.EventListener;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.Utility;

import org.apache.http.HttpStatus;

public class CommonBookInfoActivity extends Activity {
	static final String TAG = Logger.makeLogTag(CommonBookInfoActivity.class);

	Activity activity;
	LinearLayout loadingLayout;
	private ImageButton backButton;
	private NetOptionsManager netOptionsManager;
	private TextView nameCnView;
	private TextView firstNameView;
	private TextView lastNameView;
	private TextView telView;
	private TextView emailView;
	private TextView addressView;
	private TextView personNumView;
	NetCommInfo bookInfo;
	
	/**
	 * Turns a finished request into a Message for handler. arg1 is 0 for a response code of 0,
	 * which handler treats as a network error. Otherwise arg1 is the task index, and for request 1
	 * arg2 is 1 on status 200 (with the parsed record in obj) or 0 for any other status.
	 */
	private EventListener requestListener = new EventListener() {
		@Override
		public void onStart(int taskIndex) {

		}

		@Override
		public void onReturnBytes(byte[] value, int taskIndex, int responseCode) {
		}

		@Override
		public void onReturnValues(String responseString, int taskIndex,
				int responseCode) {
			Logger.d(TAG, "value: " + responseString);
			// Drops the result once the activity is finishing, so handler never updates the views
			// of a closing screen.
			if (!activity.isFinishing()) {
				Message msg = new Message();
				msg.arg1 = taskIndex;
				if (responseCode == 0) {
					msg.arg1 = 0;
				} else {
					if (taskIndex == 1) {
						if (responseCode == HttpStatus.SC_OK) {
							// bookInfo is set here, before the message is handled, so showInfo
							// reads the field rather than msg.obj.
							bookInfo = BeanFactory
									.parseCommInfo(responseString);
							msg.arg2 = 1;
							msg.obj = bookInfo;
							
						} else
							msg.arg2 = 0;
					}
				}
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created while the activity is constructed, so it handles messages on the main thread. The
	 * loading layout is hidden for every outcome, and a non-200 status leaves the fields blank
	 * without a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingLayout.setVisibility(View.GONE);
			if (msg.arg1 == 0) {
				Utility.showToast(activity, R.string.network_error);
			} else if (msg.arg1 == 1) {
				if (msg.arg2 == 1) {
					showInfo();
				}
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_book_contact_info);
		activity = this;
		netOptionsManager = new NetOptionsManager(this, TAG);
		// The request starts before initViews, but its result reaches the views only through
		// handler's queued message, which runs after onCreate returns and the views exist.
		netOptionsManager.getCommInfo(requestListener, 1);
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		netOptionsManager.release();
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		nameCnView = (TextView) findViewById(R.id.tv_name_cn);
		firstNameView = (TextView) findViewById(R.id.tv_first_name);
		lastNameView = (TextView) findViewById(R.id.tv_last_name);
		telView = (TextView) findViewById(R.id.tv_tel);
		emailView = (TextView) findViewById(R.id.tv_email);
		addressView = (TextView) findViewById(R.id.tv_address);
		personNumView = (TextView) findViewById(R.id.tv_person_num);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameCnView.setOnClickListener(itemClickListener);
		firstNameView.setOnClickListener(itemClickListener);
		lastNameView.setOnClickListener(itemClickListener);
		telView.setOnClickListener(itemClickListener);
		emailView.setOnClickListener(itemClickListener);
		addressView.setOnClickListener(itemClickListener);
		personNumView.setOnClickListener(itemClickListener);
	}
	
	/**
	 * Copies the record's fields into their views. It is called only after bookInfo has been set,
	 * either by a 200 response or by an edit result.
	 */
	final void showInfo() {
		nameCnView.setText(bookInfo.nameCn);
		firstNameView.setText(bookInfo.firstName);
		lastNameView.setText(bookInfo.lastName);
		telView.setText(bookInfo.tel);
		emailView.setText(bookInfo.email);
		addressView.setText(bookInfo.address);
		// A count of 0 shows the layout's empty text instead of "0".
		if (bookInfo.personNum != 0) {
			personNumView.setText("" + bookInfo.personNum);
		} else {
			personNumView.setText("");
		}
	}
	
	/**
	 * Taps before the record has loaded are ignored because bookInfo is still null. Request code 1
	 * matches the check in onActivityResult.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (null != bookInfo) {
				Intent intent = new Intent(activity, CommonBookInfoEditActivity.class);
				intent.putExtra("comm_book_info", bookInfo);
				intent.putExtra("position", getFieldName(v.getId()));
				startActivityForResult(intent, 1);
			}
		}
	};
	
	// Maps a clicked view to the key of the field to edit.
	final String getFieldName(int resId) {
		// Unknown ids fall back to contact_name. For example, tapping tv_email yields
		// contact_email, which the edit screen uses to choose the field to focus.
		String key = "contact_name";
		if (resId == R.id.tv_name_cn) {
			key = "contact_name";
		} else if (resId == R.id.tv_first_name) {
			key = "first_name";
		} else if (resId == R.id.tv_last_name) {
			key = "last_name";
		} else if (resId == R.id.tv_tel) {
			key = "contact_tel";
		} else if (resId == R.id.tv_email) {
			key = "contact_email";
		} else if (resId == R.id.tv_address) {
			key = "contact_address";
		} else if (resId == R.id.tv_person_num) {
			key = "person_num";
		}
		
		return key;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Only RESULT_OK for request 1 with a record attached replaces bookInfo, so a
				// cancelled edit keeps the current values on screen.
				NetCommInfo updatedInfo = data.getParcelableExtra("comm_book_info");
				if (null != updatedInfo) {
					bookInfo = updatedInfo;
					showInfo();
				}
			}
		}
	}
}
