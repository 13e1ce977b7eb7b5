/*
 * Binds a JSON list of work sheets into a UserWorkSheetResponse and checks how
 * WorkSheetUserAdapter renders each row. The checks cover title fallback, creator, state text and
 * colour, time, content, urge and supplement badges per language, and hiding content. adapter()
 * rebuilds the adapter from the current context, so a language change takes effect only after it
 * is called again.
 */
package com.qiyukf.unicorn.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.protocol.attach.response.UserWorkSheetResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkSheetUserAdapterTest {

    /**
     * Four sheets with statuses 10, 25, 20 and 1. The second has no title but has urge and
     * supplement flags, and the fourth has no state text.
     */
    private static final String SHEETS = "{'list':["
            + "{'id':1,'title':'Refund','creator':'Ann','status':10,'statusText':'Open','time':1764585000000,'content':'Please refund'},"
            + "{'id':2,'creator':'Ann','status':25,'statusText':'Rejected','urgeStatus':1,'supplementStatus':1},"
            + "{'id':3,'title':'Late','status':20,'statusText':'Done'},{'id':4,'title':'New','status':1}]}";

    private Context context;
    private WorkSheetUserAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UnicornSdk.init(context, "key", null);
        adapter = adapter();
    }

    /**
     * Reads the context field each time it is called, so it picks up a context reset after a
     * qualifier change.
     */
    private WorkSheetUserAdapter adapter() {
        UserWorkSheetResponse response = new UserWorkSheetResponse();
        AttachBinder.bind(response, JsonUtils.parse(SHEETS.replace('\'', '"')));
        return new WorkSheetUserAdapter(context, response.getList(), false);
    }

    private TextView text(int position, int id) {
        return adapter.getView(position, null, null).findViewById(id);
    }

    @Test
    public void rowsShowTheUsersWorkSheets() {
        assertEquals(4, adapter.getCount());
        assertEquals("Refund", text(0, R.id.ysf_tv_work_sheet_title).getText().toString());
        // A sheet with no title shows "Work sheet" plus its id.
        assertEquals("Work sheet 2", text(1, R.id.ysf_tv_work_sheet_title).getText().toString());
        assertEquals("Ann", text(0, R.id.ysf_tv_work_sheet_creator).getText().toString());
        assertEquals("Open", text(0, R.id.ysf_tv_work_sheet_state).getText().toString());
        // Only the date prefix of the formatted millisecond time is compared.
        assertTrue(text(0, R.id.ysf_tv_work_sheet_time).getText().toString().startsWith("2025-12-01"));
        assertEquals("Please refund", text(0, R.id.ysf_tv_work_sheet_content).getText().toString());
    }

    @Test
    public void statusPicksTheColour() {
        // Expected colours in row order for statuses 10, 25, 20 and 1.
        int[] colours = {R.color.ysf_blue_337EFF, R.color.ysf_rec_f24957, R.color.ysf_green_61e19b, R.color.ysf_black_333333};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(context.getResources().getColor(colours[i]), text(i, R.id.ysf_tv_work_sheet_state).getCurrentTextColor());
        }
    }

    @Test
    public void badgesFollowTheStatusAndTheLanguage() {
        // Row 1 has urgeStatus 1, so its urge badge shows, with the English drawable under the
        // default locale.
        View row = adapter.getView(1, null, null);
        ImageView urge = row.findViewById(R.id.ysf_iv_item_work_sheet_list_urge);
        assertEquals(View.VISIBLE, urge.getVisibility());
        assertEquals(R.drawable.ysf_ic_urge_back_en, shadowOf(urge.getDrawable()).getCreatedFromResId());
        // Row 0 has no supplementStatus, so its supplement badge is hidden.
        assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.ysf_iv_item_work_sheet_list_supplement).getVisibility());

        // After switching to Chinese qualifiers, the context and adapter are rebuilt, and the
        // supplement badge uses the drawable without the _en suffix.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        context = RuntimeEnvironment.getApplication();
        adapter = adapter();
        ImageView supplement = adapter.getView(1, null, null).findViewById(R.id.ysf_iv_item_work_sheet_list_supplement);
        assertEquals(R.drawable.ysf_ic_supplement, shadowOf(supplement.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contentCanBeHidden() {
        // Hiding content applies to rows built after the call.
        adapter.setHideContent(true);
        assertEquals(View.GONE, text(0, R.id.ysf_tv_work_sheet_content).getVisibility());
    }
}
