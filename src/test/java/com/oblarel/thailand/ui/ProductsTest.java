/*
 * Covers the product list fragment BookMtuFragment in the three screens that host it: its own
 * products screen, the buy screen with a search box, and the search results screen. The tests
 * drive paging, refresh, keyword, destination and type filters, and the pickers that return those
 * filters. Each picker result goes back through the host activity's receiveResult, so the fragment
 * reacts as it would to a real return. The server starts before each test, and a test may stop or
 * restart it. Most steps wait for the loading layout to hide before reading the adapter.
 */
package com.oblarel.thailand.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.TestServer;
import com.oblarel.thailand.data.NetProductType;
import com.oblarel.thailand.data.hotelsearch.NetProductMatchItem;
import com.oblarel.thailand.data.product.NetProductDestination;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        // Null means a test already stopped the server itself, so it is not stopped a second time.
        if (server != null) {
            TestServer.stop(server);
        }
    }

    private BookMtuFragment openProducts() throws Exception {
        ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        // The fragment comes from the products layout under fragment_book_mtu, so it can be looked
        // up as soon as setup returns.
        final BookMtuFragment f = (BookMtuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_book_mtu);
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        return f;
    }

    @Test
    public void productsPageByPageRefreshEmptyAndNoNetwork() throws Exception {
        final BookMtuFragment f = openProducts();
        // The first page holds 10 products, and pull-to-load stays on because more may follow.
        assertEquals(10, f.adapter.getCount());
        assertTrue(f.listView.pullLoadEnabled);
        ListAdapter rows = f.listView.getAdapter();
        // The footer is the wrapped adapter's last item, after the 10 product rows; the same
        // footer view is clicked twice below.
        View footer = rows.getView(rows.getCount() - 1, null, f.listView);
        // a next page that failed without network loads once the network is back
        TestServer.stop(server);
        footer.performClick();
        // The toast shows that the failed request has ended before the server starts again.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        server = TestServer.start();
        // The reset keeps a later wait on a toast from matching this first one.
        ShadowToast.reset();
        footer.performClick();
        // 13 = 10 + 3; a short second page ends paging, so pull-to-load turns off.
        TestServer.await(() -> f.adapter.getCount() == 13);
        assertFalse(f.listView.pullLoadEnabled);

        // Resetting both filters to all reloads from the first page, so the count is 10 again, not
        // 13.
        f.updateFilters("all", "all");
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        assertEquals(10, f.adapter.getCount());

        // A keyword with no matches leaves the adapter empty and shows the empty layout.
        f.setKeyword("no such product");
        TestServer.await(() -> f.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, f.adapter.getCount());

        TestServer.stop(server);
        // Set to null so that stopServer does not stop it again.
        server = null;
        // A refresh with no server running must end in the connection-failure toast, with the
        // loading layout hidden again.
        f.updateFilters("all", "all");
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(f.getString(R.string.network_connection_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, f.loadingLayout.getVisibility());

        ShadowToast.reset();
        // The type picker, opened without a list of types, fetches one; with no server it shows a
        // toast and hides its loading view.
        ProductTypeActivity types = Robolectric.buildActivity(ProductTypeActivity.class, new Intent()).setup().get();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, types.loadingView.getVisibility());
    }

    @Test
    public void searchBoxPickAndNoPickOnAScreenMadeAgain() throws Exception {
        ActivityController<BuyProductActivity> controller = Robolectric.buildActivity(BuyProductActivity.class).setup();
        // Recreating the activity checks that restoring it does not add a second fragment to the
        // content layout.
        controller.recreate();
        BuyProductActivity buy = controller.get();
        assertEquals(1, ((ViewGroup) buy.findViewById(R.id.content_layout)).getChildCount());
        // On the recreated activity the fragment is found by its tag.
        final BookMtuFragment f = (BookMtuFragment) buy.getSupportFragmentManager().findFragmentByTag("BookMtuFragment");
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        NetProductMatchItem pick = new NetProductMatchItem();
        pick.name = "spa";
        // First a pick named spa narrows the list to 1 product, then a null pick brings back all
        // 10.
        for (NetProductMatchItem result : new NetProductMatchItem[] {pick, null}) {
            buy.findViewById(R.id.search_layout).performClick();
            // The result answers the request the search layout just started, so the buy screen
            // handles it as the search screen's reply.
            shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("keyword", result));
            TestServer.await(() -> f.adapter.getCount() == (result == null ? 10 : 1));
        }
        // After the null pick the search box shows empty text again.
        assertEquals("", ((TextView) buy.findViewById(R.id.search_layout)).getText().toString());
    }

    @Test
    public void filterByDestinationAndByType() throws Exception {
        final BookMtuFragment f = openProducts();
        ShadowActivity host = shadowOf(f.getActivity());
        f.getView().findViewById(R.id.destination_textview).performClick();
        Intent request = host.getNextStartedActivity();
        // The picker is built from the fragment's own request, so it gets the extras the fragment
        // sends.
        Activity picker = Robolectric.buildActivity(BookMtuRegionActivity.class, request).setup().get();
        final ListView destinations = (ListView) picker.findViewById(R.id.lv_destinations);
        // The server offers 5 destination rows.
        TestServer.await(() -> destinations.getAdapter().getCount() == 5);
        // Position 2 is the Phuket row.
        destinations.performItemClick(null, 2, 2);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Phuket", ((NetProductDestination) result.getParcelableExtra("destination")).name);
        // Besides the pick, the picker returns the destination list it loaded, under
        // key_destinations.
        assertNotNull(result.getParcelableExtra("key_destinations"));
        host.receiveResult(request, Activity.RESULT_OK, result);
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        // 4 products are in Phuket.
        assertEquals(4, f.adapter.getCount());
        assertEquals("Phuket", ((TextView) f.getView().findViewById(R.id.destination_textview)).getText().toString());

        f.getView().findViewById(R.id.product_type_textview).performClick();
        request = host.getNextStartedActivity();
        final ProductTypeActivity fetched = Robolectric.buildActivity(ProductTypeActivity.class, request).setup().get();
        TestServer.await(() -> fetched.adapter.getCount() == 4);
        // Going back without a pick still returns RESULT_OK with the types the picker fetched, so
        // the caller can reuse them.
        fetched.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(fetched).getResultCode());
        ArrayList<NetProductType> loaded = shadowOf(fetched).getResultIntent().getParcelableArrayListExtra("key_product_types");
        assertEquals(4, loaded.size());

        // With the loaded types passed back in the request, the picker need not fetch, so its
        // loading view stays hidden.
        ProductTypeActivity types = Robolectric.buildActivity(ProductTypeActivity.class, request.putParcelableArrayListExtra("key_product_types", loaded)).setup().get();
        assertEquals(View.GONE, types.loadingView.getVisibility());
        // Position 3 is Spa and classes, and together with the Phuket filter it leaves a single
        // product.
        types.listView.performItemClick(null, 3, 3);
        result = shadowOf(types).getResultIntent();
        assertEquals("Spa and classes", ((NetProductType) result.getParcelableExtra("product_type")).name);
        host.receiveResult(request, Activity.RESULT_OK, result);
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        assertEquals(1, f.adapter.getCount());
        assertEquals("Phuket spa package", f.adapter.products.get(0).name);

        // back to all types: the products of every type again
        f.getView().findViewById(R.id.product_type_textview).performClick();
        request = host.getNextStartedActivity();
        types = Robolectric.buildActivity(ProductTypeActivity.class, request).setup().get();
        // Position 0 is the all-types entry, whose id is 0.
        types.listView.performItemClick(null, 0, 0);
        result = shadowOf(types).getResultIntent();
        assertEquals(0, ((NetProductType) result.getParcelableExtra("product_type")).id);
        host.receiveResult(request, Activity.RESULT_OK, result);
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        // The list is back to the 4 Phuket products with the destination filter kept, and the type
        // label shows its default text.
        assertEquals(4, f.adapter.getCount());
        assertEquals(f.getString(R.string.selection_product), ((TextView) f.getView().findViewById(R.id.product_type_textview)).getText().toString());
    }

    @Test
    public void productOpensItsPageOrItsPlace() throws Exception {
        BookMtuFragment f = openProducts();
        ShadowActivity host = shadowOf(f.getActivity());
        // Row 1 is a product with its own web page, and row 2 is one that opens a place screen.
        f.listView.performItemClick(null, 1, 0);
        Intent page = host.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://vacation.booking.example/product/2001/", page.getStringExtra("url"));
        f.listView.performItemClick(null, 2, 0);
        Intent place = host.getNextStartedActivity();
        assertEquals(PoiDetailMapBoxActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(5, place.getIntExtra("key_mode", 0));
    }

    @Test
    public void searchBoxOffersMatchingProductsAndGivesBackThePick() throws Exception {
        final ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.et_product_search)).setText("island");
        final ListView matches = (ListView) search.findViewById(R.id.lv_product_matches);
        // Typing island brings 2 suggestions without any search action.
        TestServer.await(() -> matches.getAdapter().getCount() == 2);
        // Position 1 is the second match; its name and mtu id come back under keyword.
        matches.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        NetProductMatchItem pick = shadowOf(search).getResultIntent().getParcelableExtra("keyword");
        assertEquals("James Bond island by long-tail", pick.name);
        assertEquals(908, pick.mtuId);
    }

    @Test
    public void keywordSearchShowsTheMatchingProductsAndSearchesAgain() throws Exception {
        final ProductSearchActivity box = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
        TextView typed = (TextView) box.findViewById(R.id.et_product_search);
        typed.setText("tour");
        // The search action sends the typed keyword to the results screen instead of picking a
        // suggestion.
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(box).getNextStartedActivity();
        assertEquals(SearchBuyActivity.class.getName(), search.getComponent().getClassName());

        SearchBuyActivity results = Robolectric.buildActivity(SearchBuyActivity.class, search).setup().get();
        final BookMtuFragment f = (BookMtuFragment) results.getSupportFragmentManager().findFragmentByTag("BookMtuFragment");
        TestServer.await(() -> f.loadingLayout.getVisibility() == View.GONE);
        // On the results screen the fragment's filter header is hidden.
        assertEquals(View.GONE, f.getView().findViewById(R.id.header_layout).getVisibility());
        assertEquals(2, f.adapter.getCount());
        assertEquals("Grand Palace half-day tour", f.adapter.products.get(0).name);

        TextView again = (TextView) results.findViewById(R.id.et_search_buy_search);
        again.setText("spa");
        // A second search from the results screen reloads the same fragment in place.
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> f.adapter.getCount() == 1);
        assertEquals("Phuket spa package", f.adapter.products.get(0).name);
    }
}
