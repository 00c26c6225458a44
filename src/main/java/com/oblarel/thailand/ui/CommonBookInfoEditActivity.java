/*
 * Edits a contact record received from CommonBookInfoActivity and saves it to the server.
 * readIntent takes the record and a field key, initViews builds one PreFillInfoBinder per field
 * with its validation pattern, and gaining window focus moves focus to that key's binder. submit
 * validates every binder, copies their values into commInfo, sends save request 1 and shows the
 * loading layout. The listener passes the reply to handler, which returns the record as the result
 * on success or shows the server's prompt on failure. readIntent must run before initViews because
 * the binders are seeded from commInfo.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetCommInfo;
import com.oblarel.thailand.http.HttpTask.EventListener;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.controller.PreFillInfoBinder;
import com.oblarel.thailand.ui.controller.PreFillInfoBinder.OnChoosenListener;
import com.oblarel.thailand.util.Logger;
import com.oblarel.thailand.util.Utility;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonBookInfoEditActivity extends Activity {
	static final String TAG = Logger.makeLogTag(CommonBookInfoEditActivity.class);

	Activity activity;
	LinearLayout loadingLayout;
	private Button cancelButton;
	private Button saveButton;
	private NetOptionsManager netOptionsManager;
	NetCommInfo commInfo;
	private String fieldKey;
	private Map<String,PreFillInfoBinder> binders;
	private PreFillInfoBinder currentBinder = null;
	
	/**
	 * Packs the reply into a Message. arg1 is 0 for a code of 0, otherwise it is the task index.
	 * arg2 is 1 for status 200 and 0 for other statuses, and the raw body goes in obj in both
	 * cases.
	 */
	private EventListener requestListener = new EventListener() {
		@Override
		public void onStart(int taskIndex) {

		}

		@Override
		public void onReturnBytes(byte[] value, int taskIndex, int code) {
		}

		@Override
		public void onReturnValues(String response, int taskIndex, int code) {
			Logger.d(TAG, "msg: " + response);
			Message msg = new Message();
			msg.arg1 = taskIndex;
			if (code == 0) {
				msg.arg1 = 0;
			} else {
				if (taskIndex == 1) {
					if (code == HttpStatus.SC_OK) {
						msg.arg2 = 1;
						msg.obj = response;
					} else {
						msg.arg2 = 0;
						msg.obj = response;
					}
				}
			}
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingLayout.setVisibility(View.GONE);
			if (msg.arg1 == 0) {
				Utility.showToast(activity, R.string.network_error);
			} else if (msg.arg1 == 1) {
				if (msg.arg2 == 1) {
					String json = (String)msg.obj;
					// A 200 body that still carries error_code leaves the screen open with no
					// toast. Without it, the record updated by submit goes back to the caller with
					// RESULT_OK.
					if (!json.contains("error_code")) {
						Intent data = new Intent();
						data.putExtra("comm_book_info", commInfo);
						setResult(RESULT_OK, data);
						finish();
					}
				} else {
					String json = (String)msg.obj;
					// A non-200 body containing error_code shows its prompt string. Any other
					// non-200 body shows nothing, and a body that fails to parse as JSON only
					// prints the exception.
					if (json.contains("error_code")) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String errorMessage = jsonObject.optString("prompt");
							Utility.showToastMessage(activity, errorMessage);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_book_edit);
		activity = this;
		// readIntent fills commInfo and fieldKey, and initViews needs both to seed the binders.
		readIntent();
		initViews();
		bindListeners();
		netOptionsManager = new NetOptionsManager(this, TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		netOptionsManager.release();
	}

	private void readIntent() {
		Intent intent = getIntent();
		commInfo = intent.getParcelableExtra("comm_book_info");
		// A stored count of 0 is shown as 1, so the person_num field starts out matching its
		// ^[1-9]\d*$ pattern.
		if (commInfo.personNum == 0)
			commInfo.personNum = 1;
		fieldKey = intent.getStringExtra("position");
		if (null == commInfo) finish();
		// A missing or empty key opens the screen on the contact name field.
		if (TextUtils.isEmpty(fieldKey)) {
			fieldKey = "contact_name";
		}
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		saveButton = (Button) findViewById(R.id.btn_tb_save);
		
		// LinkedHashMap keeps insertion order, so validateInputs checks the fields in the order
		// they are put here and focuses the first bad one.
		binders = new LinkedHashMap<String,PreFillInfoBinder>();
		binders.put("contact_name", new PreFillInfoBinder(this, 
				"^[\\u4e00-\\u9fa5]+$", R.id.root_contact_name, commInfo.nameCn,choosenListener));
		
		binders.put("first_name", new PreFillInfoBinder(this, 
				"^[A-Za-z][A-Za-z\\s]*[A-Za-z]$", R.id.root_first_name, commInfo.firstName,choosenListener));
		
		binders.put("last_name", new PreFillInfoBinder(this, 
				"^[A-Za-z][A-Za-z\\s]*[A-Za-z]$", R.id.root_last_name, commInfo.lastName,choosenListener));
		
		binders.put("contact_tel", new PreFillInfoBinder(this, 
				".+", R.id.root_contact_tel, commInfo.tel,choosenListener));
		
		binders.put("contact_email", new PreFillInfoBinder(this, 
				"^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", R.id.root_contact_email, commInfo.email,choosenListener));
		
		// The address binder is built without a pattern.
		binders.put("contact_address", new PreFillInfoBinder(this, 
				R.id.root_contact_address, commInfo.address,choosenListener));
		
		// The count is seeded as text. ^[1-9]\d*$ rejects 0 and leading zeros: "12" passes and
		// "012" fails.
		binders.put("person_num", new PreFillInfoBinder(this, 
				"^[1-9]\\d*$", R.id.root_person_num, String.valueOf(commInfo.personNum),choosenListener));
	}

	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// fieldKey has to be one of the seven keys put in binders. Focus is applied each time
			// the window regains focus.
			binders.get(fieldKey).focus();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	final void submit() {
		boolean hasInputError = validateInputs();
		if (hasInputError) {
			Utility.showToast(activity, R.string.invalid_input);
		} else {
			commInfo.nameCn = binders.get("contact_name").getValue();
			commInfo.firstName = binders.get("first_name").getValue();
			commInfo.lastName = binders.get("last_name").getValue();
			commInfo.tel = binders.get("contact_tel").getValue();
			commInfo.email = binders.get("contact_email").getValue();
			commInfo.address = binders.get("contact_address").getValue();
			String personNumStr = binders.get("person_num").getValue();
			// This runs only after person_num has matched ^[1-9]\d*$. For example, "3" becomes 3.
			commInfo.personNum = Integer.parseInt(personNumStr);
			
			// The loading layout stays visible until handler receives the reply for request 1.
			netOptionsManager.saveCommInfo(commInfo,requestListener,1);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private OnChoosenListener choosenListener =new OnChoosenListener() {
	};
	
	// Focuses the first field whose input is invalid.
	private boolean validateInputs() {
		// submit writes commInfo only when this returns false, so a failed check leaves the record
		// unchanged.
		boolean hasEror = false;
		for (PreFillInfoBinder binder:binders.values()) {
			if (binder.hasError()) {
				hasEror = true;
				binder.focus();
				break;
			}
		}
		return hasEror;
	}
}
