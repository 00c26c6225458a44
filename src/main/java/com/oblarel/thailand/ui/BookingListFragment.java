/*
 * Shows a plan's booking products as a checkable list with a running total and a pay bar, and runs
 * the order flow around it. setProducts must supply the list before the view is built;
 * bindProducts then checks the eligible products, totals their prices and binds the adapter.
 * Checkbox taps adjust totalPrice and selectedCount, which updateTotal renders. Network replies
 * arrive through eventListener and are handled as Messages on the handler. Event 4 swaps in an
 * order reloaded after an edit page returns, and event 5 chooses between the payment page and a
 * status dialog.
 */
package com.oblarel.thailand.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.NetBookProduct;
import com.oblarel.thailand.data.NetProductMessage;
import com.oblarel.thailand.data.ProductTag;
import com.oblarel.thailand.http.BeanFactory;
import com.oblarel.thailand.http.HttpTask;
import com.oblarel.thailand.http.NetOptionsManager;
import com.oblarel.thailand.ui.customview.OblaRelAlertDialog;
import com.oblarel.thailand.ui.customview.FlowLayout;
import com.oblarel.thailand.util.ThailandUtility;
import com.oblarel.thailand.util.Utility;
import com.tendcloud.tenddata.TCAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class BookingListFragment extends Fragment {
    /**
     * Plan whose orders are listed. It is read from the arguments in onCreate and sent with the
     * check and pay requests.
     */
    long planId;
    NetOptionsManager optionsManager;
    private TextView priceText;
    private ListView listView;
    private RelativeLayout bottomBar;
    private Button payButton;
    BookingListFragment.BookingAdapter adapter;
    /**
     * True while a reloaded order is awaited. Item taps are ignored until the handler clears it on
     * a reply or a network failure.
     */
    boolean paying;
    /**
     * List handed in by setProducts. It must be set before onCreateView, because bindProducts
     * iterates it.
     */
    private List products;
    LinearLayout loadingView;
    /**
     * Number of checked products. updateTotal shows the pay bar only while this is above zero.
     */
    int selectedCount;
    /**
     * Changed only through ThailandUtility add/subtract or by adding the reload price difference.
     * bindProducts resets it before totalling the products again.
     */
    double totalPrice;
    Activity activity;
    /**
     * Read from the is_share argument. When true, updateTotal appends a 10 credit deduction to the
     * price text.
     */
    private boolean shared;
    /**
     * Collects type 10 products that are already booked; bindProducts clears and refills it. These
     * products stay unchecked and out of the total.
     */
    private List selectedProducts = new ArrayList();
    HttpTask.EventListener eventListener;
    Handler handler;
    OnClickListener tagClickListener;

    public BookingListFragment() {
        // Serves both requests (4 reloads one order, 5 checks orders). It only packs the parsed
        // reply into a Message, so every view change happens in handleMessage.
        this.eventListener = new HttpTask.EventListener() {
            @Override
            public void onStart(int eventId) {
            }

            @Override
            public void onReturnValues(String result, int eventId, int status) {
                // arg1 carries the request id (-1 on network failure), arg2 is 1 on success
                Message msg = new Message();
                msg.arg1 = eventId;
                // A zero status means no response at all. It overrides the event id, so the
                // handler shows the network toast and ends the wait for either request.
                if (status == 0) {
                    msg.arg1 = -1;
                } else if (eventId == 4) {
                    if (status == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseBookProduct(result);
                    } else {
                        // Any non-200 reply leaves obj null, and the handler then only ends the
                        // wait.
                        msg.arg2 = 0;
                    }
                } else if (eventId == 5) {
                    if (status == 200) {
                        msg.arg2 = 1;
                        msg.obj = BeanFactory.parseProductMessage(result);
                    } else {
                        msg.arg2 = 0;
                    }
                }

                // When the status is non-zero and the event id is neither 4 nor 5, the message
                // carries only the id and the handler ignores it.
                BookingListFragment.this.handler.sendMessage(msg);
            }

            @Override
            public void onReturnBytes(byte[] result, int eventId, int status) {
            }
        };
        // The handler is built in the constructor, so it delivers to the looper of the thread that
        // created the fragment.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == -1) {
                    Utility.showToast(activity, R.string.error_network);
                    paying = false;
                    loadingView.setVisibility(View.GONE);
                } else if (msg.arg1 == 4) {
                    // The wait ends whether or not the reload succeeded. On failure the list stays
                    // as it was.
                    paying = false;
                    loadingView.setVisibility(View.GONE);
                    if (msg.arg2 == 1) {
                        NetBookProduct refreshedProduct = (NetBookProduct) msg.obj;
                        // refreshed keeps this order out of the pay button's check request and
                        // hides its struck-through original price.
                        refreshedProduct.refreshed = true;
                        int index = 0;

                        double fee;
                        // index advances in the loop update, so inside the body it equals the
                        // index of p. It is the slot where the fresh copy goes.
                        for (Iterator iterator = adapter.products.iterator(); iterator.hasNext(); ++index) {
                            NetBookProduct p = (NetBookProduct) iterator.next();
                            if (p.orderId == refreshedProduct.orderId) {
                                // Example: an old price of 300 and a new one of 350 give a fee of
                                // 50. If the old copy was checked, a total of 500 becomes 550;
                                // otherwise the total is untouched.
                                fee = ThailandUtility.subtract(refreshedProduct.price, p.price);
                                // The fresh copy keeps the user's check state, so selectedCount
                                // needs no change.
                                refreshedProduct.checked = p.checked;
                                if (p.checked) {
                                    totalPrice += fee;
                                }

                                updateTotal(totalPrice, selectedCount);
                                // Inserting at index pushes the old copy to index + 1, which the
                                // next line removes, so the list keeps its size and order.
                                adapter.products.add(index, refreshedProduct);
                                adapter.products.remove(index + 1);
                                // Only the first matching order id is replaced. If none matches,
                                // nothing changes but the list is still redrawn.
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                } else if (msg.arg1 == 5) {
                    loadingView.setVisibility(View.GONE);
                    if (msg.arg2 == 1) {
                        NetProductMessage productMessage = (NetProductMessage) msg.obj;
                        // needsPayment goes straight to the payment page for all checked orders;
                        // otherwise the reply's type and text are shown in a dialog. A failed
                        // check shows nothing.
                        if (productMessage.needsPayment) {
                            openPayment();
                        } else {
                            showProductMessage(productMessage);
                        }
                    }
                }

            }
        };
        this.tagClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox tag holds the row position, which getView sets on every bind, so a
                // recycled row points at its current product.
                int position = ((Integer) v.getTag()).intValue();
                final NetBookProduct product = (NetBookProduct) adapter.products.get(position);
                boolean wasChecked = product.checked;
                if (wasChecked) {
                    totalPrice = ThailandUtility.subtract(totalPrice, product.price);
                    --selectedCount;
                    TCAgent.onEvent(activity, getString(R.string.event_booking_product_countercheck));
                } else {
                    totalPrice = ThailandUtility.add(totalPrice, product.price);
                    ++selectedCount;
                    TCAgent.onEvent(activity, getString(R.string.event_booking_product_check));
                }

                // The total is updated before checked flips. Example: a total of 500 with a
                // checked 200 product becomes 300, and the count drops by one.
                updateTotal(totalPrice, selectedCount);
                product.checked = !wasChecked;
                adapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        // Arguments are read here, before any view exists; newInstance is what stores them.
        this.loadArguments();
        this.optionsManager = new NetOptionsManager(this.activity);
    }

    /**
     * Stores the plan id and the share flag under plan_id and is_share, which loadArguments reads
     * back.
     */
    public static BookingListFragment newInstance(long planId, boolean isShared) {
        BookingListFragment fragment = new BookingListFragment();
        Bundle args = new Bundle();
        args.putLong("plan_id", planId);
        args.putBoolean("is_share", isShared);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadArguments() {
        this.planId = this.getArguments().getLong("plan_id");
        this.shared = this.getArguments().getBoolean("is_share");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_plan_booking_list, container, false);
        this.priceText = (TextView) v.findViewById(R.id.text_total_price);
        this.listView = (ListView) v.findViewById(R.id.list_booking);
        this.bottomBar = (RelativeLayout) v.findViewById(R.id.btn_bar);
        this.payButton = (Button) v.findViewById(R.id.btn_pay);
        this.loadingView = (LinearLayout) v.findViewById(R.id.llayout_loading);
        this.bindListeners();
        // A new adapter is made each time the view is built. bindProducts must follow, because it
        // fills the adapter's list and uses priceText and listView from above.
        this.adapter = new BookingListFragment.BookingAdapter();
        this.bindProducts(this.products);
        return v;
    }

    private void bindListeners() {
        // Pay first asks the server to check the eligible orders as event 5, and the handler then
        // opens payment or shows a message. With nothing to check, it opens payment at once.
        this.payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // collect checked, not yet refreshed products that are not of type 7
                JSONArray productIds = new JSONArray();
                Iterator iterator = adapter.products.iterator();

                while (true) {
                    NetBookProduct product;
                    boolean isFree;
                    do {
                        do {
                            do {
                                if (!iterator.hasNext()) {
                                    if (productIds.length() > 0) {
                                        loadingView.setVisibility(View.VISIBLE);
                                        optionsManager.checkOrders(planId, productIds.toString(), 5, eventListener);
                                    } else {
                                        openPayment();
                                    }

                                    TCAgent.onEvent(activity, getString(R.string.event_booking_pay));
                                    return;
                                }

                                product = (NetBookProduct) iterator.next();
                            } while (!product.checked);
                        } while (product.refreshed);

                        // Type 7 products are left out of the check but still go into the pay URL,
                        // since openPayment takes every checked product.
                        isFree = product.type == 7;
                    } while (isFree);

                    productIds.put(product.orderId);
                }
            }
        });
        this.listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while a reload is pending, so a second edit page cannot open
                // before the first reply lands.
                if (!paying) {
                    NetBookProduct product = (NetBookProduct) adapter.products.get(position);
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("isLoadJS", true);
                    String url;
                    // Type 10 opens the product's own URL in booking mode, status 2 opens the
                    // order page with the device id, and any other product opens the edit page
                    // with its city id.
                    if (product.type == 10) {
                        intent.putExtra("booking", true);
                        url = product.url;
                    } else if (product.status == 2) {
                        url = String.format("https://vacation.booking.example/user/order/%s/?device_id=%s", product.orderId, Utility.getUniqueId(activity));
                    } else {
                        url = String.format("https://vacation.booking.example/order/%s/edit/", product.orderId);
                        intent.putExtra("city_id", product.cityId);
                    }

                    intent.putExtra("url", url);
                    // Request code 10 makes onActivityResult reload this order when the page
                    // returns RESULT_OK.
                    startActivityForResult(intent, 10);
                }

            }
        });
    }

    /**
     * Builds the pay URL from every checked order, refreshed or not, as a JSON array such as
     * [101,102]. The page starts without a request code, so no reload follows.
     */
    void openPayment() {
        JSONArray productIds = new JSONArray();
        Iterator iterator = adapter.products.iterator();

        while (iterator.hasNext()) {
            NetBookProduct product = (NetBookProduct) iterator.next();
            if (product.checked) {
                productIds.put(product.orderId);
            }
        }

        String url = String.format("https://vacation.booking.example/plan/%s/orders/pay/v2/?order_ids=%s", this.planId, productIds.toString());
        Intent intent = new Intent();
        intent.setClass(this.activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        this.activity.startActivity(intent);
    }

    private void showProductMessage(final NetProductMessage message) {
        final OblaRelAlertDialog dialog = new OblaRelAlertDialog(this.activity);
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View v = inflater.inflate(R.layout.dialog_message_payment, null);
        Button button = (Button) v.findViewById(R.id.btn);
        ImageView close = (ImageView) v.findViewById(R.id.btn_close);
        TextView text = (TextView) v.findViewById(R.id.text_message);
        ImageView icon = (ImageView) v.findViewById(R.id.img_icon);
        // The message type picks the text and the icon. Types 2 and 6 keep the layout's own icon,
        // and any other type leaves the text unset.
        if (message.messageType == 4) {
            text.setText(this.getString(R.string.message_full, message.messageText));
            icon.setImageResource(R.drawable.img_order_message_money);
        } else if (message.messageType == 2) {
            text.setText(this.getString(R.string.message_wait_for_payment, message.messageText));
        } else if (message.messageType == 5) {
            text.setText(this.getString(R.string.message_payment_done, message.messageText));
            icon.setImageResource(R.drawable.img_order_message_done);
        } else if (message.messageType == 6) {
            text.setText(this.getString(R.string.message_payment_error, message.messageText));
        } else if (message.messageType == 1) {
            text.setText(this.getString(R.string.message_wait_for_confirm, message.messageText));
            icon.setImageResource(R.drawable.img_order_message_waiting);
        } else if (message.messageType == 3) {
            text.setText(this.getString(R.string.message_apply_failed, message.messageText));
            icon.setImageResource(R.drawable.img_order_message_waiting);
        }

        // The dialog button opens the order's edit page with request code 10, so its return also
        // triggers a reload.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                String url = String.format("https://vacation.booking.example/order/%s/edit/", message.orderId);
                intent.putExtra("city_id", message.cityId);
                intent.putExtra("url", url);
                startActivityForResult(intent, 10);
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit or booking page started with code 10 triggers the reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            // A missing order_id extra gives -1, which is still sent as the order to fetch.
            long orderId = data.getLongExtra("order_id", -1L);
            // paying blocks item taps, and the loading view stays up until the handler gets event
            // 4 or a network failure.
            this.paying = true;
            this.loadingView.setVisibility(View.VISIBLE);
            this.optionsManager.getOrder(orderId, 4, this.eventListener);
        }

    }

    /**
     * Must be called before the view is created. bindProducts reads this same list object and
     * keeps no copy.
     */
    public void setProducts(List products) {
        this.products = products;
    }

    public void bindProducts(List products) {
        this.adapter.products = products;
        // The view can be created again (back stack), so the total, count and list start over.
        this.selectedCount = 0;
        this.totalPrice = 0;
        this.selectedProducts.clear();
        Iterator iterator = products.iterator();

        while (true) {
            while (iterator.hasNext()) {
                NetBookProduct p = (NetBookProduct) iterator.next();
                // Type 10 products never enter the total, and other products with status 2 stay
                // unchecked. Example: two products of 120 and 80 with status 1 plus one with
                // status 2 give a total of 200 and a count of 2.
                if (p.type == 10 && p.booked) {
                    this.selectedProducts.add(p);
                } else if (p.type != 10 && p.status != 2) {
                    // Counted in the total, so shown checked: a tap then takes it out again.
                    p.checked = true;
                    this.totalPrice = ThailandUtility.add(this.totalPrice, p.price);
                    if (p.status != 2) {
                        ++this.selectedCount;
                    }
                }
            }

            // After one pass over all products, the header, adapter and list visibility are set
            // and the method returns.
            this.updateTotal(this.totalPrice, this.selectedCount);
            this.listView.setAdapter(this.adapter);
            this.listView.setVisibility(View.VISIBLE);
            return;
        }
    }

    public void updateTotal(double price, int count) {
        // In the Chinese currency format, 1200 ends in 1,200.00 and is cut at .00 to end in 1,200,
        // while 99.5 keeps its .50.
        String text = NumberFormat.getCurrencyInstance(Locale.CHINA).format(price);
        int removeIndex = text.indexOf(".00");
        if (removeIndex > -1) {
            text = text.substring(0, removeIndex);
        }

        // Credits are 10 for a shared plan and 0 otherwise. They are shown as a suffix such as " -
        // 10" and are not subtracted from the price.
        int credits = 0;
        if (this.shared) {
            credits = 10;
        }

        if (credits > 0) {
            text = text + " - " + credits;
        }

        this.priceText.setText(text);
        // With zero selections the whole pay bar is hidden, pay button included.
        if (count > 0) {
            this.bottomBar.setVisibility(View.VISIBLE);
            this.payButton.setText(this.getString(R.string.btn_booking_pay, count));
        } else {
            this.bottomBar.setVisibility(View.GONE);
        }

    }

    @SuppressLint("NewApi")
    class BookingAdapter extends BaseAdapter {
        List products;
        private BookingListFragment.BookingAdapter.ViewHolder holder;

        public BookingAdapter() {
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return this.products != null ? this.products.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A new row gets a holder and the shared checkbox listener once. A recycled row
                // reuses the holder stored in its tag.
                view = LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.listitem_booking_product, parent, false);
                this.holder = new BookingListFragment.BookingAdapter.ViewHolder();
                this.holder.titleView = (TextView) view.findViewById(R.id.textview_name);
                this.holder.priceView = (TextView) view.findViewById(R.id.text_vacation_price);
                this.holder.originalPriceView = (TextView) view.findViewById(R.id.text_vacation_original_price);
                this.holder.discountView = (TextView) view.findViewById(R.id.text_vacation_discount);
                this.holder.tagLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
                this.holder.typeIcon = (ImageView) view.findViewById(R.id.img_type);
                this.holder.checkImage = (ImageView) view.findViewById(R.id.img_checkbox);
                this.holder.checkImage.setOnClickListener(BookingListFragment.this.tagClickListener);
                view.setTag(this.holder);
            } else {
                this.holder = (BookingListFragment.BookingAdapter.ViewHolder) view.getTag();
            }

            this.holder.checkImage.setTag(Integer.valueOf(position));
            NetBookProduct product = (NetBookProduct) this.products.get(position);
            // Tag views are rebuilt on every bind, so a recycled row never keeps another product's
            // tags.
            this.holder.tagLayout.removeAllViews();
            this.holder.titleView.setText(product.title);
            this.holder.typeIcon.setImageResource(R.drawable.img_type_vacation);
            this.holder.checkImage.setVisibility(View.VISIBLE);
            if (product.checked) {
                this.holder.checkImage.setImageResource(R.drawable.img_booking_checked);
            } else {
                this.holder.checkImage.setImageResource(R.drawable.img_booking_uncheck);
            }

            TextView expireTag;
            // Types 7 and 16 get no type tag. Other products get an expiry date tag when one is
            // set, or a generic booking tag.
            if (product.type != 7 && product.type != 16) {
                if (Utility.isValidString(product.expireTime)) {
                    expireTag = (TextView) LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.tag_plan_expire, null);
                    expireTag.setText(Utility.formatDateString(product.expireTime));
                    this.holder.tagLayout.addView(expireTag);
                } else {
                    expireTag = (TextView) LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.tag_booking_type, null);
                    this.holder.tagLayout.addView(expireTag);
                }
            }

            this.holder.discountView.setVisibility(View.GONE);
            this.holder.originalPriceView.setVisibility(View.VISIBLE);
            this.holder.originalPriceView.setVisibility(View.GONE);
            // The original price shows only for a product not yet reloaded whose original price is
            // positive, underlined by a span and struck through.
            if (!product.refreshed && product.originalPrice > 0.0D) {
                this.holder.originalPriceView.setVisibility(View.VISIBLE);
                String originalPrice = BookingListFragment.this.getString(R.string.text_vacation_original_price, this.formatPrice(product.originalPrice));
                SpannableString underlinedPrice = new SpannableString(originalPrice);
                underlinedPrice.setSpan(new UnderlineSpan(), 0, originalPrice.length(), 0);
                this.holder.originalPriceView.setText(underlinedPrice);
                // strike through the original price
                this.holder.originalPriceView.setPaintFlags(this.holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Type 16 shows the discount as a whole amount. Other types show discount times
            // discountFactor, truncated, so 0.85 with a factor of 10 gives 8.
            if (product.discount > 0.0D) {
                this.holder.discountView.setVisibility(View.VISIBLE);
                String text;
                if (product.type == 16) {
                    text = BookingListFragment.this.getString(R.string.text_discount_price, (int) product.discount);
                } else {
                    text = BookingListFragment.this.getString(R.string.text_discount_rate, (int) (product.discount * product.discountFactor));
                }

                this.holder.discountView.setText(text);
            }

            // formatPrice returns null for a price of zero or less, which leaves the price text
            // empty.
            this.holder.priceView.setText(this.formatPrice(product.price));
            List tags = product.selectedTags;
            TextView tagView;
            if (tags != null) {
                int tagsSize = tags.size();
                Iterator iterator = tags.iterator();

                while (iterator.hasNext()) {
                    ProductTag tag = (ProductTag) iterator.next();
                    // Only a lone tag may use the order info text, which shows its count alone;
                    // with several tags, each shows as name: count.
                    if (tagsSize == 1) {
                        if (product.showOrderInfo) {
                            tagView = (TextView) LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.tag_vocation, null);
                            tagView.setText(BookingListFragment.this.getString(R.string.text_order_info, tag.count));
                            this.holder.tagLayout.addView(tagView);
                        } else {
                            tagView = (TextView) LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.tag_vocation, null);
                            tagView.setText(tag.name + ": " + tag.count);
                            this.holder.tagLayout.addView(tagView);
                        }
                    } else {
                        tagView = (TextView) LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.tag_vocation, null);
                        tagView.setText(tag.name + ": " + tag.count);
                        this.holder.tagLayout.addView(tagView);
                    }
                }
            }

            // When the extra value is a valid string, one more tag reads extraName: extraValue.
            if (Utility.isValidString(product.extraValue)) {
                tagView = (TextView) LayoutInflater.from(BookingListFragment.this.activity).inflate(R.layout.tag_vocation, null);
                tagView.setText(product.extraName + ": " + product.extraValue);
                this.holder.tagLayout.addView(tagView);
            }

            return view;
        }

        /**
         * Whole prices are passed as int, so 300.0 formats like 300, and fractional ones such as
         * 299.5 are passed as double.
         */
        public String formatPrice(double price) {
            String text = null;
            if (price > 0.0D) {
                int intPrice = (int) price;
                if (intPrice == price) {
                    text = BookingListFragment.this.getString(R.string.text_vacation_price_unit, intPrice);
                } else {
                    text = BookingListFragment.this.getString(R.string.text_vacation_price_unit, price);
                }
            }

            return text;
        }

        /**
         * Caches a row's views in the row's tag, so findViewById runs only when a row is inflated.
         */
        class ViewHolder {
            public TextView titleView;
            public TextView priceView;
            public TextView originalPriceView;
            public TextView discountView;
            public FlowLayout tagLayout;
            public ImageView typeIcon;
            public ImageView checkImage;

            ViewHolder() {
            }
        }
    }
}
