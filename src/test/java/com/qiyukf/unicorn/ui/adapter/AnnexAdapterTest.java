/*
 * Drives AnnexAdapter rows under Robolectric to cover the photo-picker flow: the picker intent,
 * the picked result, the thumbnail, deleting a row and opening a preview. It also covers the
 * choice between the system chooser and the picker, and a host event that overrides a missing
 * permission. The items list is shared by the test, the AnnexHelper and the adapter, so what the
 * helper adds shows up in the adapter's count. The options object given to init is changed inside
 * tests before a click, and the effect shows at click time.
 */
package com.qiyukf.unicorn.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.UnicornOptions;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.common.AnnexHelper;
import com.qiyukf.unicorn.common.PermissionConstants;
import com.qiyukf.unicorn.mediaselect.internal.entity.Item;
import com.qiyukf.unicorn.ui.activity.SelectAnnexPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnexAdapterTest {

    /**
     * Mutated by tests before a click (isUseSAF, sdkEvents) and seen by the SDK through init.
     */
    private final UnicornOptions options = new UnicornOptions();
    private final ArrayList<Item> items = new ArrayList<>();
    /**
     * The helper and the adapter both work on the same items list.
     */
    private final AnnexHelper helper = new AnnexHelper(items);
    private FragmentActivity activity;
    private AnnexAdapter adapter;

    @Before
    public void setUp() {
        UnicornSdk.init(RuntimeEnvironment.getApplication(), "key", options);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so the adapter can start activities and request
        // permissions through it in the same test.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // The one starting item is the "EMPTY_TYPE_TAG" entry, which acts as the add slot. After a
        // pick it sits after the picked items.
        items.add(new Item("EMPTY_TYPE_TAG", null));
        adapter = new AnnexAdapter(fragment, items, helper, null);
    }

    /**
     * A null convertView gives a fresh row each time, so every click acts on the adapter's current
     * state.
     */
    private View row(int position) {
        return adapter.getView(position, null, null);
    }

    /**
     * Writes a real 40x40 PNG into the cache directory, so the thumbnail loader has a decodable
     * file.
     */
    private Uri photo() throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void pickShowDeleteAndPreviewAttachments() throws Exception {
        // Granting the photo permissions sends the click straight to the picker rather than to a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PHOTO_PERMISSIONS);
        row(0).findViewById(R.id.ysf_fl_Photo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        assertEquals(5, picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));

        Uri photo = photo();
        Intent result = new Intent();
        result.setClipData(new ClipData("picked", new String[]{"image/png"}, new ClipData.Item(photo)));
        result.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File("/sdcard/a.pdf"))));
        // The request code 17 result is handled and returns true. Two clip items plus the add slot
        // make three rows, with the add slot moved to index 2.
        assertTrue(helper.onActivityResult(17, Activity.RESULT_OK, result));
        assertEquals(3, adapter.getCount());
        assertEquals("EMPTY_TYPE_TAG", items.get(2).mimeType);

        ImageView thumbnail = row(0).findViewById(R.id.ysf_iv_Photo);
        // Polls for up to 250 × 20 ms, about 5 s, idling the main looper so that the thumbnail
        // posted from loading is applied.
        for (int i = 0; i < 250 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        // Deleting row 1, the second picked item, leaves the photo and the add slot.
        row(1).findViewById(R.id.ysf_iv_delete).performClick();
        assertEquals(2, adapter.getCount());

        // A click on a filled row opens the preview instead of the picker.
        row(0).findViewById(R.id.ysf_fl_Photo).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // Round-trips the intent through a Parcel, so the list extra must survive serialization as
        // the preview would receive it.
        Parcel parcel = Parcel.obtain();
        preview.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the serialized Item list could not be rebuilt from the extras.
        received.setExtrasClassLoader(Item.class.getClassLoader());
        @SuppressWarnings("unchecked")
        List<Item> sent = (List<Item>) received.getSerializableExtra(SelectAnnexPreviewActivity.PICTURES_KEY);
        assertEquals(photo, sent.get(0).uri);
        assertEquals(0, received.getIntExtra(SelectAnnexPreviewActivity.PIC_POSITION_KEY, -1));
        assertEquals(SelectAnnexPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Starting the preview with the received intent checks that it can set itself up from
        // those extras.
        Robolectric.buildActivity(SelectAnnexPreviewActivity.class, received).setup();
    }

    @Test
    public void systemChooserWhenUseSaf() {
        options.isUseSAF = true;
        row(0).findViewById(R.id.ysf_fl_Photo).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());
    }

    @Test
    public void hostEventDecidesAMissingPermission() {
        options.sdkEvents = new SDKEvents();
        final boolean[] intercept = {true};
        // A one-element array acts as a mutable flag the lambda can read. The factory returns a
        // processor that either intercepts or declines the event.
        options.sdkEvents.eventProcessFactory = type -> (entry, context, callback) -> {
            if (intercept[0]) {
                callback.onInterceptEvent();
            } else {
                callback.onNotPorcessEvent();
            }
        };
        row(0).findViewById(R.id.ysf_fl_Photo).performClick();
        // When the host intercepts, a toast is shown and no permission is requested.
        assertEquals("No permission to read your photos", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        // When the host declines, the SDK requests the first photo permission itself.
        intercept[0] = false;
        row(0).findViewById(R.id.ysf_fl_Photo).performClick();
        assertEquals(PermissionConstants.PHOTO_PERMISSIONS[0],
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
