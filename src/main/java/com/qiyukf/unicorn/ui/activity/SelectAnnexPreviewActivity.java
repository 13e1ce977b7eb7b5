/*
 * Reads a list of Item and a position from its intent and shows that one item in a single
 * ImageView on black. Images and videos go to the image loader by their URI text. Any other type
 * gets a fixed placeholder icon.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.qiyukf.uikit.ImageLoaderKit;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.mediaselect.internal.entity.Item;

import java.util.List;

/**
 * Shows one picked attachment full screen; a tap closes it.
 */
public class SelectAnnexPreviewActivity extends Activity {

    /**
     * The caller puts a Serializable List of Item under PICTURES_KEY and an int index under
     * PIC_POSITION_KEY.
     */
    public static final String PICTURES_KEY = "pictures";
    public static final String PIC_POSITION_KEY = "pic_position";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView view = new ImageView(this);
        view.setBackgroundColor(Color.BLACK);
        // The tap-to-close listener is set before any check, so even an empty preview can be
        // closed.
        view.setOnClickListener(v -> finish());
        setContentView(view);
        List<Item> items = (List<Item>) getIntent().getSerializableExtra(PICTURES_KEY);
        // Defaults to 0, the first item, when no position was passed.
        int position = getIntent().getIntExtra(PIC_POSITION_KEY, 0);
        // A missing list, an index past the end or an item without a URI leaves the black screen
        // empty. The URI comes back through Item's readObject, which parses it from its saved
        // text.
        if (items == null || position >= items.size() || items.get(position).uri == null) {
            return;
        }
        Item item = items.get(position);
        // A video goes to the same loader as an image, by its URI text.
        if (item.isImage() || item.isVideo()) {
            ImageLoaderKit.loadImage(item.uri.toString(), view);
        } else {
            view.setImageResource(R.drawable.ysf_message_file_icon_unknown_preview);
        }
    }
}
