/*
 * Parses a JSON array of card contents and shows it as a full-screen, bottom-anchored dialog
 * listing product and order cards. showCardList turns the string into CardContent objects through
 * AttachBinder, drops the call when the text is empty, unparsable or yields no cards, then builds
 * the dialog, attaches the listener and shows it. onCreate inflates the layout, applies palette
 * colours and adds one container per product or order card, filling it with its first page through
 * renderProducts or renderOrders. When paging is on and a card has more items than one page, a
 * change button cycles through its pages, and clicking any item notifies the listener before the
 * dialog closes.
 */
package com.qiyukf.unicorn.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.core.SdkContext;
import com.qiyukf.unicorn.card.CardAttachment.CardContent;
import com.qiyukf.unicorn.card.CardAttachment.CardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CardContentListDialog extends Dialog {
    /**
     * Filled only by showCardList, which never passes an empty list; onCreate still guards against
     * null and empty.
     */
    private final List<CardContent> cardItems;
    /**
     * Items shown per page for every card; a non-positive request is stored as Integer.MAX_VALUE
     * so each card fits on one page.
     */
    private final int pageSize;
    private final String title;
    /**
     * Decides whether the change button may appear and whether the first product row of a page
     * shows its divider.
     */
    private final boolean paginated;
    /**
     * Assigned by showCardList right after construction and read only when an item is clicked, so
     * it may stay null.
     */
    private OnItemClickListener itemClickListener;
    private View contentView;
    private TextView titleView;
    private ImageView closeButton;
    private View dividerView;
    private LinearLayout listContainer;

    /**
     * Private, so instances come only from showCardList, which has already checked that the list
     * is non-empty.
     */
    private CardContentListDialog(Context context, List<CardContent> cardItems, String title, int pageSize,
                                  boolean paginated) {
        super(context, R.style.ysf_popup_dialog_style);
        this.cardItems = cardItems;
        this.title = title;
        // Example: pageSize 0 becomes Integer.MAX_VALUE, so totalPages = ceil(n / MAX_VALUE) = 1
        // for any card and paging never activates.
        this.pageSize = pageSize > 0 ? pageSize : Integer.MAX_VALUE;
        this.paginated = paginated;
    }

    /**
     * Entry point: parses content, silently returns (with a log) when it is empty, malformed or
     * yields no cards, and otherwise shows a dialog; pageSize and supportPage feed the paging
     * rules of onCreate.
     */
    public static void showCardList(Context context, String title, String content, int pageSize, boolean supportPage,
                                    OnItemClickListener listener) {
        if (TextUtils.isEmpty(content)) {
            UnicornLog.w("CardContentListDialog", "show: content is empty");
            return;
        }
        final List<CardContent> cardItems = new ArrayList<>();
        try {
            // Any failure in parsing the array, fetching an element or binding it aborts the whole
            // call, so one bad element means no dialog at all.
            final JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                final CardContent cardContent = new CardContent();
                AttachBinder.bind(cardContent, obj);
                cardItems.add(cardContent);
            }
        } catch (Exception e) {
            UnicornLog.e("CardContentListDialog", "show: parse content failed", e);
            return;
        }
        // An array such as "[]" parses fine but leaves nothing to show, so it is rejected here.
        if (cardItems.isEmpty()) {
            UnicornLog.w("CardContentListDialog", "show: parsed cardBean list is empty");
            return;
        }

        CardContentListDialog dialog = new CardContentListDialog(context, cardItems, title, pageSize, supportPage);
        dialog.itemClickListener = listener;
        // The first show runs onCreate, which is where the views are built from cardItems.
        dialog.show();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the window size and gravity are set explicitly below
        // instead of coming from the layout root.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_card_content_list, null);
        setContentView(contentView);
        setCancelable(true);

        // Fills the whole screen, anchored at the bottom, with its own enter/exit animation style.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.ysf_product_dialogWindowAnim);

        // Everything that builds the views sits in one try: an exception, such as Color.parseColor
        // rejecting a malformed colour string, is logged and leaves the dialog showing whatever
        // was built so far.
        try {
            titleView = contentView.findViewById(R.id.ysf_tv_dialog_card_content_title);
            closeButton = contentView.findViewById(R.id.ysf_iv_dialog_card_content_close);
            listContainer = contentView.findViewById(R.id.ysf_ll_dialog_card_content_list);
            dividerView = contentView.findViewById(R.id.ysf_message_include_divider);

            // Header colours are themed only when custom colours are set, whereas the row
            // renderers below parse palette colours unconditionally.
            if (SdkContext.getInstance().hasCustomColors()) {
                titleView.setTextColor(Color.parseColor(
                    SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
                closeButton.getBackground().setColorFilter(Color.parseColor(
                    SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()),
                    PorterDuff.Mode.SRC_IN);
                dividerView.setBackgroundColor(Color.parseColor(
                    SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));
            }

            // With no title the header keeps the text given by the layout.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            // Closing by the button dismisses without calling the listener; only item clicks
            // notify it.
            closeButton.setOnClickListener(v -> dismiss());

            if (cardItems != null && !cardItems.isEmpty()) {
                for (final CardContent cardContent : cardItems) {
                    // Cards with null or empty data get no container at all.
                    if (cardContent.getData() == null || cardContent.getData().isEmpty()) {
                        continue;
                    }

                    // Only the types "product" and "order" are rendered; cards of any other type
                    // are skipped silently.
                    if ("product".equals(cardContent.getType())) {
                        LinearLayout cardContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                            R.layout.ysf_card_message_linear_layout, listContainer, false);
                        LinearLayout productListContainer = cardContainer.findViewById(R.id.ysf_card_flow_item_parent);
                        TextView changeButton = cardContainer.findViewById(R.id.ysf_card_flow_item_change);
                        // Example: 7 items with pageSize 3 gives ceil(7 / 3.0) = 3 pages, holding
                        // items 0-2, 3-5 and 6.
                        int totalPages = (int) Math.ceil((double) cardContent.getData().size() / pageSize);
                        // mutable page index shared with the click listener
                        final int[] pageIndex = new int[]{0};

                        // Hidden by default, so it stays hidden when paging is off or the card
                        // fits on one page.
                        changeButton.setVisibility(View.GONE);
                        renderProducts(productListContainer, cardContent, pageIndex[0], pageSize);

                        if (paginated && totalPages > 1) {
                            changeButton.setVisibility(View.VISIBLE);
                            changeButton.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeColor()));
                            // Index 0 of getCompoundDrawables is the left drawable, tinted with
                            // the theme colour like the button text.
                            changeButton.getCompoundDrawables()[0].setColorFilter(
                                Color.parseColor(SdkContext.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
                            changeButton.setOnClickListener(v -> {
                                // Wraps around: with 3 pages the index goes 0, 1, 2, 0, and the
                                // container is cleared and refilled each time.
                                pageIndex[0] = (pageIndex[0] + 1) % totalPages;
                                renderProducts(productListContainer, cardContent, pageIndex[0], pageSize);
                            });
                        }
                        // Added after the first page is rendered, in the same order as cardItems.
                        listContainer.addView(cardContainer);
                    } else if ("order".equals(cardContent.getType())) {
                        LinearLayout cardContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                            R.layout.ysf_card_message_order_layout, listContainer, false);
                        LinearLayout orderListContainer = cardContainer.findViewById(R.id.ysf_card_message_order_item);
                        TextView changeButton = cardContainer.findViewById(R.id.ysf_card_order_item_change);
                        TextView orderIdView = cardContainer.findViewById(R.id.ysf_card_message_order_item_id);
                        TextView orderTimeView = cardContainer.findViewById(R.id.ysf_card_message_order_item_time);

                        // A custom order-id label, when present, replaces the default string
                        // resource and is joined to the id with ": ".
                        if (cardContent.getCustomLabel() != null
                            && !TextUtils.isEmpty(cardContent.getCustomLabel().getOrderId())) {
                            orderIdView.setText(cardContent.getCustomLabel().getOrderId() + ": "
                                + cardContent.getOrderId());
                        } else {
                            orderIdView.setText(getContext().getString(R.string.ysf_order_id)
                                + cardContent.getOrderId());
                        }
                        orderIdView.setTextColor(Color.parseColor(
                            SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));

                        orderTimeView.setText(cardContent.getOrderTime());
                        orderTimeView.setTextColor(Color.parseColor(
                            SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));

                        // Order cards page exactly like product cards, each card keeping its own
                        // page index in its click listener.
                        int totalPages = (int) Math.ceil((double) cardContent.getData().size() / pageSize);
                        final int[] pageIndex = new int[]{0};

                        changeButton.setVisibility(View.GONE);
                        renderOrders(orderListContainer, cardContent, pageIndex[0], pageSize);

                        if (paginated && totalPages > 1) {
                            changeButton.setVisibility(View.VISIBLE);
                            changeButton.setTextColor(Color.parseColor(SdkContext.getInstance().getThemeColor()));
                            changeButton.getCompoundDrawables()[0].setColorFilter(Color.parseColor(
                                SdkContext.getInstance().getThemeColor()), PorterDuff.Mode.SRC_IN);
                            changeButton.setOnClickListener(v -> {
                                pageIndex[0] = (pageIndex[0] + 1) % totalPages;
                                renderOrders(orderListContainer, cardContent, pageIndex[0], pageSize);
                            });
                        }
                        listContainer.addView(cardContainer);
                    }
                }
            }
        } catch (Exception e) {
            UnicornLog.e("CardContentListDialog", "onCreate: exception", e);
        }
    }

    /**
     * Clears container and fills it with the slice of cardContent's data for pageIndex; every call
     * rebuilds the rows from scratch.
     */
    private void renderProducts(LinearLayout container, CardContent cardContent, int pageIndex, int pageSize) {
        container.removeAllViews();

        int start = pageIndex * pageSize;
        // len is the exclusive end index, not a count. Example: pageIndex 2, pageSize 3, 7 items
        // gives start 6 and len min(9, 7) = 7, so one row.
        int len = Math.min(start + pageSize, cardContent.getData().size());
        for (int i = start; i < len; i++) {
            final CardItem cardItem = cardContent.getData().get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_card_message_product_item_layout,
                container, false);

            ImageView iconView = itemView.findViewById(R.id.ysf_card_message_product_item_iv);
            TextView titleView = itemView.findViewById(R.id.ysf_card_message_product_item_title);
            TextView descView = itemView.findViewById(R.id.ysf_card_message_product_item_desc);
            TextView priceView = itemView.findViewById(R.id.ysf_card_message_product_item_price);
            View dividerView = itemView.findViewById(R.id.ysf_message_include_divider);

            ImageLoaderKit.loadImage(cardItem.getPicture(), iconView);
            titleView.setText(cardItem.getTitle());
            descView.setText(cardItem.getDesc());
            priceView.setText(cardItem.getPrice());

            titleView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            descView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));

            if (dividerView != null) {
                // When paginated every row shows its divider; otherwise the first row of the page
                // hides it, and with a single page that is item 0.
                dividerView.setVisibility(paginated || i != start ? View.VISIBLE : View.GONE);
                dividerView.setBackgroundColor(Color.parseColor(
                    SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));
            }

            // Notifies the listener, if any, with the card and the clicked item, then closes the
            // dialog whether or not a listener is set.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(cardContent, cardItem);
                }
                dismiss();
            });

            container.addView(itemView);
        }
    }

    /**
     * Same slicing and clearing as renderProducts, using the order row layout; unlike product
     * rows, an order row's divider visibility is never changed here.
     */
    private void renderOrders(LinearLayout container, CardContent cardContent, int pageIndex, int pageSize) {
        container.removeAllViews();

        int start = pageIndex * pageSize;
        int len = Math.min(start + pageSize, cardContent.getData().size());
        for (int i = start; i < len; i++) {
            final CardItem cardItem = cardContent.getData().get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_card_message_order_item_layout,
                container, false);

            ImageView iconView = itemView.findViewById(R.id.ysf_card_message_order_item_iv);
            TextView titleView = itemView.findViewById(R.id.ysf_card_message_order_item_title);
            TextView priceView = itemView.findViewById(R.id.ysf_card_message_order_item_price);
            TextView descView = itemView.findViewById(R.id.ysf_card_message_order_item_desc);
            TextView numView = itemView.findViewById(R.id.ysf_card_message_order_item_num);
            TextView skuView = itemView.findViewById(R.id.ysf_card_message_order_item_sku);
            TextView statusView = itemView.findViewById(R.id.ysf_card_message_order_item_status);
            View dividerView = itemView.findViewById(R.id.ysf_message_include_divider);

            ImageLoaderKit.loadImage(cardItem.getPicture(), iconView);
            titleView.setText(cardItem.getTitle());
            // Order rows show the paid amount from getPayMoney, where product rows use getPrice.
            priceView.setText(cardItem.getPayMoney());
            descView.setText(cardItem.getDesc());
            numView.setText(cardItem.getCount());
            skuView.setText(cardItem.getSku());
            statusView.setText(cardItem.getStatus());

            titleView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            priceView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getTextColor()));
            descView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));
            numView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));
            skuView.setTextColor(Color.parseColor(
                SdkContext.getInstance().getThemeConfig().getPalette().getSubTextColor()));
            if (dividerView != null) {
                dividerView.setBackgroundColor(Color.parseColor(
                    SdkContext.getInstance().getThemeConfig().getPalette().getLineColor()));
            }

            // Same click contract as product rows: listener first, then dismiss.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(cardContent, cardItem);
                }
                dismiss();
            });

            container.addView(itemView);
        }
    }

    /**
     * Receives the clicked item together with the card that holds it, just before the dialog is
     * dismissed.
     */
    public interface OnItemClickListener {
        void onItemClick(CardContent cardContent, CardItem item);
    }
}
