/*
 * Runs ConsultationScopeDialog against a local stub web API server, whose address becomes the
 * SDK's serverAddress, so keyword searches return canned results. Each test saves a scope config
 * for session "s1", whose SessionInfo carries consultId 9, and then opens the dialog. search()
 * types a keyword, fires the IME search action and polls the main looper until the given condition
 * holds. Confirming sends a report through the stub IM link and passes the chosen ids to the
 * callback collected in confirmed.
 */
package com.qiyukf.unicorn.ui.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.qiyukf.nimlib.util.JsonUtils;
import com.qiyukf.nimlib.ysf.attach.AttachBinder;
import com.qiyukf.stub.WebApiServer;
import com.qiyukf.stub.im.ImLink;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.UnicornOptions;
import com.qiyukf.unicorn.protocol.attach.consult.Consultancy;
import com.qiyukf.unicorn.protocol.attach.consult.ConsultationScopeConfig;
import com.qiyukf.unicorn.session.SessionInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConsultationScopeDialogTest {

    /**
     * Started before and stopped after every test. One test stops it early to force a failed
     * search.
     */
    private WebApiServer server;
    /**
     * Collects the ids the dialog hands to its confirm callback.
     */
    private final List<Long> confirmed = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = WebApiServer.start();
        UnicornOptions options = new UnicornOptions();
        options.serverAddress = server.address();
        UnicornSdk.init(RuntimeEnvironment.getApplication(), "key", options);
        SessionInfo session = new SessionInfo();
        // This consultId is the value the confirm report must carry.
        session.consultId = 9;
        UnicornSdk.getInstance().getSessionInfoMap().put("s1", session);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ConsultationScopeDialog open(String config) {
        ConsultationScopeConfig scope = new ConsultationScopeConfig();
        AttachBinder.bind(scope, JsonUtils.parse(config.replace('\'', '"')));
        // Saving stores the config so that the dialog, and later getConsultationScopeConfig("s1"),
        // can find it by session id.
        scope.save();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConsultationScopeDialog dialog = new ConsultationScopeDialog(activity, "s1", confirmed::addAll);
        dialog.show();
        return dialog;
    }

    /**
     * Polls up to 250 × 20 ms, about 5 s, idling the main looper each time so the search result
     * posted back to it is applied.
     */
    private void search(ConsultationScopeDialog dialog, String keyword, BooleanSupplier done) throws Exception {
        EditText input = dialog.findViewById(R.id.ysf_consultation_scope_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the condition never held within the wait.
        assertTrue(done.getAsBoolean());
    }

    private static ListView list(ConsultationScopeDialog dialog) {
        return dialog.findViewById(R.id.ysf_consultation_scope_list);
    }

    @Test
    public void searchSelectAndConfirmSendsTheReport() throws Exception {
        ConsultationScopeDialog dialog = open("{'sessionId':'s1','maxSelection':5,'cancelable':true}");
        // The stub server answers "refund" with three items. Clicks pass the position as the id as
        // well.
        search(dialog, "refund", () -> list(dialog).getAdapter().getCount() == 3);
        list(dialog).performItemClick(null, 0, 0);
        list(dialog).performItemClick(null, 1, 1);
        dialog.findViewById(R.id.ysf_consultation_scope_confirm).performClick();

        // The last outbox entry holds the session id and the JSON text of the report sent for it.
        String[] sent = ImLink.outbox().get(ImLink.outbox().size() - 1);
        assertEquals("s1", sent[0]);
        JSONObject report = new JSONObject(sent[1]);
        assertEquals(11057, report.getInt("cmd"));
        assertEquals(9, report.getLong("consultId"));
        // The report holds the ids of the two clicked rows in click order, the same list the
        // callback received.
        assertEquals("[1,2]", report.getJSONArray("ids").toString());
        assertEquals("[1, 2]", confirmed.toString());
        List<Consultancy> saved = UnicornSdk.getInstance().getConsultationScopeConfig("s1").getSelectedItems();
        assertEquals("Refund Delay", saved.get(1).getName());
        // Confirming also saves the selection and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choosingPastTheLimitShowsAToast() throws Exception {
        // With maxSelection 2, the third click is refused with a toast, and the selected tab lists
        // only two items.
        ConsultationScopeDialog dialog = open("{'sessionId':'s1','maxSelection':2}");
        search(dialog, "refund", () -> list(dialog).getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            list(dialog).performItemClick(null, i, i);
        }
        assertEquals("You can choose up to 2", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.ysf_tab_selected).performClick();
        assertEquals(2, list(dialog).getAdapter().getCount());
    }

    @Test
    public void requiredScopeCanNotBeCancelledAndNeedsAChoice() throws Exception {
        // A required, non-cancelable scope hides the close button, ignores cancel(), and keeps
        // confirm disabled until one item is chosen.
        ConsultationScopeDialog dialog = open("{'sessionId':'s1','required':true,'cancelable':false}");
        View confirm = dialog.findViewById(R.id.ysf_consultation_scope_confirm);
        assertFalse(confirm.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.ysf_consultation_scope_close).getVisibility());
        dialog.cancel();
        assertTrue(dialog.isShowing());

        // "delivery" matches a single item in the stub's answers.
        search(dialog, "delivery", () -> list(dialog).getAdapter().getCount() == 1);
        list(dialog).performItemClick(null, 0, 0);
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void removingFromTheChosenTab() {
        // Preselected items are listed in the chosen tab when the dialog opens.
        ConsultationScopeDialog dialog = open("{'sessionId':'s1','cancelable':true,"
                + "'selectedItems':[{'id':1,'name':'Order Refund'},{'id':3,'name':'Delivery'}]}");
        ListView list = list(dialog);
        assertEquals(2, list.getAdapter().getCount());
        // Deleting the first chosen row leaves only id 3, which is what confirm reports.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ysf_selected_item_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        dialog.findViewById(R.id.ysf_consultation_scope_confirm).performClick();
        assertEquals("[3]", confirmed.toString());
    }

    @Test
    public void failedSearchShowsAToast() throws Exception {
        ConsultationScopeDialog dialog = open("{'sessionId':'s1'}");
        // With the server down the search fails, so the wait ends on the first toast, and the
        // toast must be the failure message.
        server.stop();
        search(dialog, "refund", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Search failed, please try again", ShadowToast.getTextOfLatestToast());
    }
}
