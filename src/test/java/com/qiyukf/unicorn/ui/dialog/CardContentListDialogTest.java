/*
 * Checks, under Robolectric, that CardContentListDialog.showCardList draws a list of cards into
 * the dialog it opens. Product cards are split into pages by the page size, and a change button
 * cycles through the pages. Order cards use a custom label for the order id where one is given, or
 * "Order ID" where not. An item click reaches the listener and the dialog is no longer showing
 * afterwards. Each test finds the dialog through ShadowDialog.getLatestDialog, so setUp must
 * initialise the SDK and build a live activity first; empty or bad content must open no dialog.
 */
package com.qiyukf.unicorn.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.card.CardAttachment;
import com.qiyukf.unicorn.protocol.attach.AttachParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardContentListDialogTest {

    /**
     * The JSON uses single quotes and is turned into double quotes before parsing. One float card
     * of type list holds three cards. The first is a product card with three items; with a page
     * size of 2 its pages are [Shoe, Hat] and [Bag]. Next is an order card with a customLabel for
     * orderId, and last an order card without one.
     */
    private static final String CARD = "{'cmd':124,'floatCards':[{'type':'list','data':["
            + "{'type':'product','data':[{'title':'Shoe','price':'9'},{'title':'Hat'},{'title':'Bag'}]},"
            + "{'type':'order','orderId':'A1','orderTime':'2026-12-01','customLabel':{'orderId':'Order no.'},"
            + "'data':[{'title':'Shoe','payMoney':'19.9','count':'x2','sku':'Red','status':'Sent'}]},"
            + "{'type':'order','orderId':'B2','data':[{'title':'Cap'}]}]}]}";

    private Activity activity;
    /**
     * The listener in show fills this with "type:title" for each clicked item, so a test can check
     * what was forwarded and in what order.
     */
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        // The SDK is initialised, and an activity is driven through create, start and resume,
        // before each test, since show opens its dialog on this activity.
        UnicornSdk.init(RuntimeEnvironment.getApplication(), "key", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens the dialog with title "Your goods", page size 2 and the recording listener. Returns
     * the latest dialog Robolectric saw shown, or null if none has been shown during this test.
     */
    private Dialog show(String content) {
        CardContentListDialog.showCardList(activity, "Your goods", content, 2, true,
                (card, item) -> clicked.add(card.getType() + ":" + item.getTitle()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if parent has no view with this id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void floatCardDataIsShownInPagesAndClicksReachTheListener() {
        // Parses the sample as a message attachment and hands the data of its first float card to
        // the dialog.
        CardAttachment card = (CardAttachment) AttachParser.parseAttachment(CARD.replace('\'', '"'));
        Dialog dialog = show(card.getCardData(0));
        assertEquals("Your goods", text(dialog.getWindow().getDecorView(), R.id.ysf_tv_dialog_card_content_title));
        LinearLayout list = dialog.findViewById(R.id.ysf_ll_dialog_card_content_list);
        // One row per card, so three rows here.
        assertEquals(3, list.getChildCount());

        View product = list.getChildAt(0);
        LinearLayout products = product.findViewById(R.id.ysf_card_flow_item_parent);
        // A page size of 2 shows only Shoe and Hat out of the three products.
        assertEquals(2, products.getChildCount());
        View change = product.findViewById(R.id.ysf_card_flow_item_change);
        // Three items need two pages, so the change button is visible.
        assertEquals(View.VISIBLE, change.getVisibility());
        // The first click moves to page two, which holds only Bag. The second click wraps back to
        // page one, which starts with Shoe.
        change.performClick();
        assertEquals(1, products.getChildCount());
        assertEquals("Bag", text(products.getChildAt(0), R.id.ysf_card_message_product_item_title));
        change.performClick();
        assertEquals("Shoe", text(products.getChildAt(0), R.id.ysf_card_message_product_item_title));

        View order = list.getChildAt(1);
        // The card's customLabel replaces the default label. The last order card has no label and
        // gets "Order ID" instead.
        assertEquals("Order no.: A1", text(order, R.id.ysf_card_message_order_item_id));
        // One order item fits on a single page of two, so there is no change button.
        assertEquals(View.GONE, order.findViewById(R.id.ysf_card_order_item_change).getVisibility());
        View orderRow = ((LinearLayout) order.findViewById(R.id.ysf_card_message_order_item)).getChildAt(0);
        assertEquals("19.9", text(orderRow, R.id.ysf_card_message_order_item_price));
        assertEquals("Order ID: B2", text(list.getChildAt(2), R.id.ysf_card_message_order_item_id));

        // Clicking an item row forwards the card type and the item title to the listener, and the
        // dialog is no longer showing afterwards.
        orderRow.performClick();
        assertEquals("[order:Shoe]", clicked.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAPageSizeEachCardShowsAllItsItems() {
        // With a page size of 0 and a null title and listener, both products are shown on the card
        // at once.
        CardContentListDialog.showCardList(activity, null,
                "[{\"type\":\"product\",\"data\":[{\"title\":\"a\"},{\"title\":\"b\"}]}]", 0, false, null);
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.ysf_ll_dialog_card_content_list);
        assertEquals(2, ((LinearLayout) list.getChildAt(0).findViewById(R.id.ysf_card_flow_item_parent)).getChildCount());
    }

    @Test
    public void emptyOrInvalidContentShowsNothing() {
        // Each of the three inputs must open nothing: if any of them showed a dialog,
        // getLatestDialog would stay non-null for the calls after it.
        assertNull(show(""));
        assertNull(show("not json"));
        assertNull(show("[]"));
    }
}
