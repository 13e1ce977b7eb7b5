package com.qiyukf.unicorn.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.mediaselect.internal.entity.Item;
import com.qiyukf.unicorn.ui.adapter.AnnexAdapter;

import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Joins the picker's result to the attachment grid: the host hands its onActivityResult here, and
 * the picked files are added to the shared list before the add entry.
 */
public class AnnexHelper {

    /**
     * This list is shared with the adapter, and insertions here appear in the grid after notify.
     */
    private final ArrayList<Item> items;
    private AnnexAdapter annexAdapter;

    /**
     * @param items the list the AnnexAdapter shows
     */
    public AnnexHelper(ArrayList<Item> items) {
        this.items = items;
    }

    public void setAnnexAdapter(AnnexAdapter annexAdapter) {
        this.annexAdapter = annexAdapter;
    }

    /**
     * Takes the result of the picker the grid started (request code 17); returns whether it was
     * that result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is left for the host to handle.
        if (requestCode != 17 || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multi-pick arrives as ClipData. getData is used only when ClipData yielded nothing, so
        // a single pick is never added twice.
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Picks are inserted before the "EMPTY_TYPE_TAG" entry so that entry stays last, or
        // appended if it is absent. For example, [a, b, +] plus two picks gives [a, b, x, y, +].
        int position = items.size();
        for (int i = 0; i < items.size(); i++) {
            if ("EMPTY_TYPE_TAG".equals(items.get(i).mimeType)) {
                position = i;
                break;
            }
        }
        for (Uri uri : uris) {
            String type = UnicornSdk.getContext().getContentResolver().getType(uri);
            // The type comes from the resolver, or else is guessed from the path's extension, and
            // may still be null.
            items.add(position++, new Item(type != null ? type : URLConnection.guessContentTypeFromName(uri.getPath()), uri));
        }
        if (annexAdapter != null) {
            annexAdapter.notifyDataSetChanged();
        }
        // This returns true even when the result held no URIs.
        return true;
    }
}
