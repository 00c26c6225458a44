/*
 * Lists the stored itineraries for one destination city and day, marks those referenced by the
 * entries CurrentItineraryCenter returns for that city, and opens a day-planning screen for the
 * tapped option. initViews reads the city and day from the intent, sets up a header, a footer row
 * and PlayAdapter, fetches those entries and starts GetDestinationItineraryTask to query
 * VacationDatabase. When the query returns, showItineraries flags the matching itineraries and
 * hands the list to the adapter. Row thumbnails come from ImageStorage: cached bitmaps are set at
 * once, others are requested with a numeric position tag, and the callback routes each bitmap
 * through the Handler back to the ImageView carrying that tag.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.ui.base.BaseActivity;
import com.oblarel.thailand.data.DestinationCity;
import com.oblarel.thailand.data.DestinationItinerary;
import com.oblarel.thailand.data.UserDestinationItineraries;
import com.oblarel.thailand.database.VacationDatabase;
import com.oblarel.thailand.datacenter.CurrentItineraryCenter;
import com.oblarel.thailand.http.ImageStorage;
import com.oblarel.thailand.util.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.Iterator;
import java.util.List;

public class DestinationOptionsActivity extends BaseActivity {

	private RelativeLayout footerView;
	private ImageButton backButton;
	private TextView titleView;
	ListView listView;
	PlayAdapter adapter;
	private int day;
	DestinationCity destination;
	VacationDatabase database;
	Activity activity;
	/**
	 * Entries from CurrentItineraryCenter for this city; showItineraries matches their itineraryId
	 * against the ids of the loaded itineraries.
	 */
	List userItineraries;
	LinearLayout loadingLayout;
	private CurrentItineraryCenter itineraryCenter;
	/**
	 * Display width in pixels, read once in initViews and used to size the thumbnails.
	 */
	int screenWidth;
	ImageStorage imageStorage;
	/**
	 * Marker stored in Message.arg1 so that handleMessage ignores any other messages.
	 */
	private final int loadImageMessage = 11;

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the activity, and
	 * handleMessage updates views there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == loadImageMessage) {
				ImageView imageview = (ImageView) listView
						.findViewWithTag(msg.arg2);
				if (imageview != null) {
					imageview.setImageBitmap((Bitmap) msg.obj);
				}
			}
		}
	};

	ImageStorage.LoadImageCallback imageCallback = new ImageStorage.LoadImageCallback() {

		@Override
		public void done(Bitmap bitmap, int position) {
			// Null bitmaps are dropped, so the placeholder stays in the slot.
			if (bitmap != null) {
				Message msg = new Message();
				msg.arg1 = loadImageMessage;
				msg.arg2 = position;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onChangeProgress(int progress, int max) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_destination_options);

		readIntentExtras();
		initViews();
		setListeners();
	}

	/**
	 * 读取意图中的变量
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// initViews reads destination.name and its ids, so callers must supply this extra.
			destination = intent.getParcelableExtra("destination_city");
			// Defaults to -1 when missing; the value is shown in the header and the titles.
			day = intent.getIntExtra("day", -1);
		}
	}

	private void initViews() {
		activity = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		backButton = (ImageButton) findViewById(R.id.imagebutton_back);
		titleView = (TextView) findViewById(R.id.textview_title);
		listView = (ListView) findViewById(R.id.listview_options);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		TextView dayView;
		TextView headerTextView;

		View headerView = LayoutInflater.from(this).inflate(R.layout.item_destination_options_header, null);
		// The non-selectable header takes position 0, so itinerary rows start at position 1.
		listView.addHeaderView(headerView, null, false);
		headerTextView = (TextView) headerView.findViewById(R.id.textview_item1);
		dayView = (TextView) headerView.findViewById(R.id.textview_selected_day);

		footerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_selected_options_header, null);
		TextView text = (TextView) footerView.findViewById(R.id.textview_item1);
		text.setTextSize(20);
		// The footer follows the last itinerary; the listener treats any position past the item
		// count as a click on it.
		listView.addFooterView(footerView);

		adapter = new PlayAdapter(this);
		listView.setAdapter(adapter);

		imageStorage = new ImageStorage(activity);
		imageStorage.setImageSize(36);
		
		dayView.setText(day + "");
		titleView.setText(getString(R.string.select_itinerary_for_day, destination.name, day));
		headerTextView.setText(getString(R.string.select_options_header, destination.name, day));

		itineraryCenter = CurrentItineraryCenter.getInstance(activity);
		// Keyed by destination.id, while the database query below uses destination.destinationId.
		userItineraries = itineraryCenter.getUserDestinationItineraries(destination.id);
		database = VacationDatabase.getInstance(activity);
		// The id is wrapped in a Long array because doInBackground casts its parameters to Long[].
		new GetDestinationItineraryTask(this).execute(new Long[] { destination.destinationId });
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Reuses the incoming intent so its extras, including destination_city and day,
				// travel on to the next screen.
				Intent intent = getIntent();
				// With n itineraries, rows 1 to n are items and row n + 1 is the footer; e.g. with
				// n = 3, position 4 sets self mode 1 and position 2 picks itinerary index 1.
				if (position > adapter.itineraries.size()) {
					intent.putExtra("key_self_mode", 1);
					TCAgent.onEvent(activity, getString(R.string.event_itinerary_customize, destination.name), getString(R.string.event_label_played));
				} else {
					intent.putExtra("key_self_mode", 2);
					DestinationItinerary itinerary = (DestinationItinerary) adapter.itineraries.get(position - 1);
					intent.putExtra("destination_itinerary", itinerary);
					TCAgent.onEvent(activity, getString(R.string.event_itinerary_customize, destination.name), itinerary.title);
				}
				// ItineraryByDayActivity is chosen only when Play services report SUCCESS and the
				// device runs Honeycomb or later; every other case opens the MapBox variant.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Each target exposes a static reference to this activity, set before
                    // startActivity so the new screen can reach it.
                    ItineraryByDayActivity.destinationOptionsActivity = (DestinationOptionsActivity) activity;
                    intent.setClass(activity, ItineraryByDayActivity.class);
                }
                else {
                    ItineraryByDayMapBoxActivity.destinationOptionsActivity = (DestinationOptionsActivity) activity;
                    intent.setClass(activity, ItineraryByDayMapBoxActivity.class);
                }
                startActivity(intent);
			}
		});
	}

	class PlayAdapter extends BaseAdapter {
		final DestinationOptionsActivity activity;
		/**
		 * Raw list of DestinationItinerary, null until the task sets it; getCount then reports
		 * zero.
		 */
		List itineraries;
		private ViewHolder holder;
		/**
		 * Thumbnail height in pixels, 0 until the first row is inflated and then fixed for all
		 * later rows.
		 */
		private int imageSize = 0;
		private Bitmap placeholder;

		public PlayAdapter(DestinationOptionsActivity activity) {
			this.activity = activity;
			// Decoded once and shared by every empty or still-loading slot.
			placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_place_image);
		}

		@Override
		public int getCount() {
			return itineraries != null ? itineraries.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(activity.activity).inflate(R.layout.item_destination_options_list, null);
				holder = new ViewHolder(activity);
				holder.nameView = (TextView) convertView.findViewById(R.id.textview_item_title);
				holder.dateView = (TextView) convertView.findViewById(R.id.textview_item_date);
				holder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.layout_main);
				holder.imageRow = (RelativeLayout) convertView.findViewById(R.id.layout_top);
				holder.selectedLabel = (TextView) convertView.findViewById(R.id.textview_selected_day);
				holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.layout_check);
				holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.layout_header);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageview_check);

				// Eight slots are bound and sized, but getView fills only the first four.
				holder.images = new ImageView[8];
				holder.images[0] = (ImageView) convertView.findViewById(R.id.imageview_item1);
				holder.images[1] = (ImageView) convertView.findViewById(R.id.imageview_item2);
				holder.images[2] = (ImageView) convertView.findViewById(R.id.imageview_item3);
				holder.images[3] = (ImageView) convertView.findViewById(R.id.imageview_item4);
				holder.images[4] = (ImageView) convertView.findViewById(R.id.imageview_item5);
				holder.images[5] = (ImageView) convertView.findViewById(R.id.imageview_item6);
				holder.images[6] = (ImageView) convertView.findViewById(R.id.imageview_item7);
				holder.images[7] = (ImageView) convertView.findViewById(R.id.imageview_item8);

				if (imageSize == 0) {
					// The cast requires layout_top to sit in a LinearLayout; its left margin is
					// counted three times.
					int imageRowLeftMargin = ((LinearLayout.LayoutParams) holder.imageRow.getLayoutParams()).leftMargin * 3;
					imageSize = activity.screenWidth - convertView.getPaddingLeft() - convertView.getPaddingRight() - imageRowLeftMargin - holder.imagesLayout.getPaddingLeft() - holder.imagesLayout.getPaddingRight();
					// Example: width 1080, no row padding, margin 20 (60 after tripling) and
					// layout padding 20 on each side give (1080 - 60 - 40) / 4 = 245.
					imageSize = imageSize / 4;
				}
				for (int i = 0; i < holder.images.length; i++) {
					holder.images[i].getLayoutParams().height = imageSize;
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DestinationItinerary itinerary = (DestinationItinerary) itineraries.get(position);

			// Selection views are hidden first so a recycled row from a selected itinerary does
			// not keep showing them.
			holder.headerLayout.setVisibility(View.GONE);
			holder.checkIcon.setVisibility(View.GONE);
			holder.selectedLabel.setVisibility(View.GONE);
			if (itinerary.selected) {
				holder.headerLayout.setVisibility(View.VISIBLE);
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.selectedLabel.setVisibility(View.VISIBLE);
				holder.selectedLabel.setText(activity.getString(R.string.select_itinerary_title, itinerary.selectedNames));
			}

			// Covers slots 0 to 3, so imageUrls must hold at least four entries; null or empty
			// urls get the placeholder.
			for (int i = 0; i < holder.images.length / 2; i++) {
				// Tag and callback position use the same formula, e.g. row 2, slot 3 gives 11,
				// which the Handler looks up.
				holder.images[i].setTag(position * (holder.images.length / 2) + i);

				String url = itinerary.imageUrls.get(i);
				if (url == null || url.isEmpty()) {
					holder.images[i].setImageBitmap(placeholder);
					continue;
				}
				if (imageStorage.isCached(url)) {
					Bitmap bitmap = imageStorage.getBitmap(url);
					holder.images[i].setImageBitmap(bitmap);
				} else {
					holder.images[i].setImageBitmap(placeholder);
					// Skipping a url that is already loading avoids duplicate requests; that
					// bitmap returns under the tag of whichever slot first asked for it.
					if (!imageStorage.isLoading(url)) {
						imageStorage.loadImage(url, imageCallback, position * (holder.images.length / 2) + i);
					}
				}
			}
			holder.nameView.setText(itinerary.title);
			holder.dateView.setText(itinerary.date);

			return convertView;
		}
	}

	public class ViewHolder {
		final DestinationOptionsActivity activity;
		public TextView nameView;
		public TextView dateView;
		public TextView selectedLabel;
		public ImageView[] images;
		public RelativeLayout headerLayout;
		public RelativeLayout imageRow;
		public RelativeLayout checkLayout;
		public ImageView checkIcon;
		public LinearLayout imagesLayout;

		public ViewHolder(DestinationOptionsActivity activity) {
			this.activity = activity;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image loader once the activity is being destroyed.
		imageStorage.release();
	}

	/**
	 * The query runs in doInBackground on a worker thread; onPostExecute passes the list to
	 * showItineraries on the UI thread.
	 */
	class GetDestinationItineraryTask extends AsyncTask {
		final DestinationOptionsActivity activity;

		protected List loadItineraries(Long... id) {
			return activity.database.getDestinationItineraries(id[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadItineraries((Long[]) params);
		}

		protected void showItineraries(List itineraries) {
			activity.loadingLayout.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			// For each user entry, the first itinerary with the same id is marked selected and
			// gets the entry's name appended.
			for (Iterator iterator1 = activity.userItineraries.iterator(); iterator1
					.hasNext();) {
				UserDestinationItineraries selfItinerary = (UserDestinationItineraries) iterator1
						.next();

				for (Iterator iterator = itineraries.iterator(); iterator
						.hasNext();) {
					DestinationItinerary itinerary = (DestinationItinerary) iterator
							.next();
					if (selfItinerary.itineraryId == itinerary.id) {
						itinerary.selected = true;
						// Example: two entries named A and B that point at the same itinerary
						// yield selectedNames "A、B"; the first name starts the string when
						// Utility.isValidString rejects the current value.
						if (Utility.isValidString(itinerary.selectedNames)) {
							itinerary.selectedNames = itinerary.selectedNames + "、" + selfItinerary.name;
							// Stops at the first match, so one user entry marks at most one
							// itinerary.
							break;
						} else {
							itinerary.selectedNames = String.valueOf(selfItinerary.name);
							break;
						}
					}

				}

			}

			// Assigned after marking so the first draw already shows the selection state.
			activity.adapter.itineraries = itineraries;
			activity.adapter.notifyDataSetChanged();
			super.onPostExecute(itineraries);
		}

		@Override
		protected void onPostExecute(Object result) {
			showItineraries((List) result);
		}

		GetDestinationItineraryTask(DestinationOptionsActivity activity) {
			this.activity = activity;
		}
	}
}
