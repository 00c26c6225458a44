/*
 * Robolectric tests of the hotel list fragment, hosted by BuyProductActivity in mode 1 and by
 * SearchBuyActivity, against the test server. They cover paging, pull-to-refresh, failures without
 * network, reloads after results from the date, room, region, filter and search screens, and the
 * search kept in PrefUtils. open() builds the activity, finds the fragment by tag and waits for
 * its first load. answer() feeds a result back to the screen the fragment started last and waits
 * for the reload it triggers. Tests that stop the server start it again before ending, so the
 * teardown always has a running server to stop.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetThirdRegion;
import com.oblarel.thailand.data.hotelsearch.TagItem;
import com.oblarel.thailand.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BookHotelFragmentTest {

    private Server server;
    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy,
     * which is when the room count and the search are saved.
     */
    private ActivityController<BuyProductActivity> controller;
    private BuyProductActivity activity;
    private BookHotelFragment fragment;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        TestServer.stop(server);
    }

    /** Opens the hotel list and waits for its first page. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(BuyProductActivity.class, new Intent().putExtra("key_mode", 1)).setup();
        activity = controller.get();
        fragment = (BookHotelFragment) activity.getSupportFragmentManager().findFragmentByTag("BookHotelFragment");
        awaitLoaded();
    }

    private void awaitLoaded() throws Exception {
        // Loading counts as finished once the loading view is GONE. The fragment hides it after
        // failures as well as after successes, as the error and no-network tests check.
        TestServer.await(() -> fragment.loadingView.getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Gives the result to the screen that the list opened last. */
    private Intent answer(Class<?> screen, Intent data) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each answer consumes
        // exactly one start and checks that it went to the expected screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Without making the loading view visible first, awaitLoaded would still see the GONE left
        // by the previous load and return before the reload had begun.
        fragment.loadingView.setVisibility(View.VISIBLE);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        awaitLoaded();
        return started;
    }

    private void drag(ListView list, float from, float to) {
        // All three events share one timestamp and x of 10; only y moves, from `from` to `to`, as
        // one continuous drag.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void firstPageRefreshAndLoadMoreToTheLast() throws Exception {
        open();
        // The first page holds 10 hotels, and pull-load stays enabled because more pages remain.
        assertEquals(10, fragment.hotelAdapter.getCount());
        assertEquals("Riverside Palace Hotel", fragment.hotelAdapter.hotels.get(0).name);
        assertTrue(fragment.resultList.pullLoadEnabled);

        // tapping the footer loads the next page, the last one
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) fragment.resultList.getAdapter();
        // The footer is the last row of the HeaderViewListAdapter that wraps hotelAdapter.
        // Clicking it fetches page two, which adds 2 hotels (10 + 2 = 12) and, being the last
        // page, turns pull-load off.
        adapter.getView(adapter.getCount() - 1, null, fragment.resultList).performClick();
        TestServer.await(() -> fragment.hotelAdapter.getCount() == 12);
        assertFalse(fragment.resultList.pullLoadEnabled);

        // pulling the header down reloads the first page
        drag(fragment.resultList, 0, 600);
        TestServer.await(() -> fragment.hotelAdapter.getCount() == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty_view).getVisibility());
    }

    @Test
    public void noNetworkShowsItsMessage() throws Exception {
        // The server is stopped before the activity exists, so the very first load fails. It is
        // restarted at the end so the teardown can stop it.
        TestServer.stop(server);
        controller = Robolectric.buildActivity(BuyProductActivity.class, new Intent().putExtra("key_mode", 1)).setup();
        activity = controller.get();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        fragment = (BookHotelFragment) activity.getSupportFragmentManager().findFragmentByTag("BookHotelFragment");
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
        server = TestServer.start();
    }

    @Test
    public void aNextPageThatFailedWithoutNetworkLoadsLater() throws Exception {
        open();
        // After a failed next page, clicking the same footer again once the network is back must
        // load page two.
        TestServer.stop(server);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) fragment.resultList.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, fragment.resultList);
        footer.performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        server = TestServer.start();
        footer.performClick();
        TestServer.await(() -> fragment.hotelAdapter.getCount() == 12);
    }

    @Test
    public void aServerErrorEndsTheLoading() throws Exception {
        open();
        // Check-out equal to check-in sends a zero-night range that fails on the server. The list
        // must keep its 10 hotels and the loading view must still go away.
        fragment.checkOutDate = fragment.checkInDate;
        fragment.loadHotels();
        awaitLoaded();
        assertEquals(10, fragment.hotelAdapter.getCount());
    }

    @Test
    public void newDatesRoomsAndRegionReloadTheList() throws Exception {
        open();
        activity.findViewById(R.id.layout_date).performClick();
        // The date screen gives back Date objects, while it was started with yyyy-MM-dd strings.
        // The check-in label shows substring(5), the MM-dd part of the date.
        Intent dates = new Intent()
                .putExtra("key_check_in_date", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(PickDateActivityTest.day(3)))
                .putExtra("key_check_out_date", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(PickDateActivityTest.day(6)));
        Intent started = answer(PickDateActivity.class, dates);
        assertEquals(PickDateActivityTest.day(1), started.getStringExtra("key_check_in_date"));
        assertEquals(activity.getString(R.string.hotel_checkin_date, PickDateActivityTest.day(3).substring(5)), text(R.id.text_checkin));
        assertEquals(PickDateActivityTest.day(6), fragment.checkOutDate);
        assertEquals(10, fragment.hotelAdapter.getCount());

        // rooms: the panel opens, a row sets the count and closes it
        activity.findViewById(R.id.text_room_num).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_room_num).getVisibility());
        ListView rooms = (ListView) activity.findViewById(R.id.list_room_num);
        // Position 2 is the third row, so the count becomes 3 and the panel closes.
        rooms.performItemClick(null, 2, 0);
        assertEquals(activity.getString(R.string.hotel_room_format, 3), text(R.id.text_room_num));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_room_num).getVisibility());

        // a region without hotels shows the empty view
        activity.findViewById(R.id.text_region).performClick();
        // Region 6046420 has no hotels, so the adapter empties and the empty view shows.
        answer(BookHotelRegionActivity.class, new Intent().putExtra("key_hotel_region", new NetThirdRegion(6046420, "Nan")));
        assertEquals("Nan", text(R.id.text_region));
        assertEquals(0, fragment.hotelAdapter.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty_view).getVisibility());
    }

    @Test
    public void filterSortAndSearchTagReloadTheList() throws Exception {
        open();
        activity.findViewById(R.id.text_filter).performClick();
        // Price 1, sort 5 and no stars narrow the list to 3 hotels, with Thonburi Homestay first.
        answer(HotelFilterActivity.class, new Intent().putExtra("key_hotel_price", 1)
                .putExtra("key_hotel_sort", 5).putExtra("key_hotel_stars", ""));
        assertEquals(3, fragment.hotelAdapter.getCount());
        assertEquals("Thonburi Homestay", fragment.hotelAdapter.hotels.get(0).name);

        TagItem tag = new TagItem();
        tag.nameCn = "Lumphini Park";
        tag.type = 2;
        activity.findViewById(R.id.search_layout).performClick();
        // The search screen is started with the current region 6046393. The returned tag's name
        // replaces the search bar text and narrows the list to one hotel.
        Intent started = answer(HotelSearchActivity.class, new Intent().putExtra("key_tagitem", tag));
        assertEquals(6046393, started.getIntExtra("key_region_id", 0));
        assertEquals("Lumphini Park", text(R.id.search_layout));
        assertEquals(1, fragment.hotelAdapter.getCount());
        assertEquals("Silom Garden Inn", fragment.hotelAdapter.hotels.get(0).name);
    }

    @Test
    public void openingAHotelAndTheSearchIsRememberedWithPastDatesMovedToTomorrow() throws Exception {
        open();
        // Position 1 opens the first hotel, bkk01, so the list has a header row at position 0.
        fragment.resultList.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bkk01", detail.getStringExtra("key_hotel_id"));
        assertEquals("Riverside Palace Hotel", detail.getStringExtra("key_hotel_name"));
        assertEquals(PickDateActivityTest.day(1), detail.getStringExtra("key_check_in_date"));
        assertEquals(1, detail.getIntExtra("key_room_count", 0));

        // The room count is set directly, and destroying the activity writes it to PrefUtils.
        fragment.roomCount = 4;
        controller.pause().stop().destroy();
        assertEquals(4, PrefUtils.getHotelRoomCount(RuntimeEnvironment.getApplication()));

        // A search saved with past dates keeps its region and room count when reopened, but
        // check-in moves to day(1). The Chiang Mai region yields 3 hotels.
        PrefUtils.saveHotelSearch(RuntimeEnvironment.getApplication(), "2020-01-01", "2020-01-03", 2,
                new NetThirdRegion(6046401, "Chiang Mai"));
        open();
        assertEquals("Chiang Mai", text(R.id.text_region));
        assertEquals(activity.getString(R.string.hotel_room_format, 2), text(R.id.text_room_num));
        assertEquals(PickDateActivityTest.day(1), fragment.checkInDate);
        assertEquals(3, fragment.hotelAdapter.getCount());
    }

    @Test
    public void keywordSearchInHotelMode() throws Exception {
        PrefUtils.saveHotelSearch(RuntimeEnvironment.getApplication(), PickDateActivityTest.day(1), PickDateActivityTest.day(2), 1,
                new NetThirdRegion(6046401, "Chiang Mai"));
        Intent intent = new Intent().putExtra("key_mode", 1).putExtra("key_keyword", "river")
                .putExtra("key_checkin_date", PickDateActivityTest.day(1)).putExtra("key_checkout_date", PickDateActivityTest.day(2))
                .putExtra("key_region_id", 6046393);
        // The search screen gets its own region, 6046393, and the keyword "river", while the saved
        // hotel search stays on Chiang Mai.
        ActivityController<SearchBuyActivity> searchController = Robolectric.buildActivity(SearchBuyActivity.class, intent).setup();
        // turning the device makes the screen again: one list, still the keyword's
        searchController.recreate();
        SearchBuyActivity search = searchController.get();
        // Recreation must leave exactly one child in the content container, so the fragment is not
        // added a second time.
        assertEquals(1, ((android.view.ViewGroup) search.findViewById(R.id.search_buy_content)).getChildCount());
        fragment = (BookHotelFragment) search.getSupportFragmentManager().findFragmentByTag("BookHotelFragment");
        awaitLoaded();
        assertEquals(2, fragment.hotelAdapter.getCount());

        search.searchEditText.setText("garden");
        // As in answer(), the loading view is made visible so the wait covers the new search.
        fragment.loadingView.setVisibility(View.VISIBLE);
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLoaded();
        assertEquals(1, fragment.hotelAdapter.getCount());
        assertEquals("Silom Garden Inn", fragment.hotelAdapter.hotels.get(0).name);

        // an empty keyword starts no search
        search.searchEditText.setText("  ");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The looper is idled so any work the blank submit posted has run before the keyword is
        // checked; the keyword stays "garden".
        ShadowLooper.idleMainLooper();
        assertEquals("garden", search.keyword);

        // the search leaves the hotel list's own region as it was
        searchController.pause().stop().destroy();
        assertEquals("Chiang Mai", PrefUtils.getHotelRegion(RuntimeEnvironment.getApplication()).regionNameCn);
    }
}
