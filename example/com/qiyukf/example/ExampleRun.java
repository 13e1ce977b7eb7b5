/*
 * A single JUnit test steps the consultation scope dialog through search, pick and confirm,
 * reading each screen through the dialog field that HostActivity fills in onCreate. The server
 * must start first because its address travels in the launch intent. After the last step the
 * newest ImLink outbox entry shows what confirming sent.
 */
package com.qiyukf.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.stub.WebApiServer;
import com.qiyukf.stub.im.ImLink;
import com.qiyukf.unicorn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example under Robolectric against the web API stand-in on a loopback port: the host
 * opens the dialog, a user searches "refund", picks the first match and confirms. Prints what the
 * screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Stopped in the finally block, so a failing step still frees the server's port.
        WebApiServer server = WebApiServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                    .putExtra(HostActivity.EXTRA_SERVER, server.address());
            // setup() runs create, start and resume, so onCreate has already built and shown the
            // dialog by the time get() returns.
            HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
            print("Opened", host);

            EditText search = host.dialog.findViewById(R.id.ysf_consultation_scope_search);
            search.setText("refund");
            // Fires the keyboard's search action directly, as pressing search on the soft keyboard
            // would.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView list = host.dialog.findViewById(R.id.ysf_consultation_scope_list);
            // Robolectric runs main-looper work only when idled, so each pass waits 20 ms and then
            // idles. The loop stops at the first row or after 250 passes (about 5 seconds), and
            // the run goes on even with no rows.
            for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print("Searched \"refund\"", host);

            // Clicks position 0, the first match, without passing a row view.
            list.performItemClick(null, 0, 0);
            host.dialog.findViewById(R.id.ysf_tab_selected).performClick();
            print("Picked the first match", host);

            host.dialog.findViewById(R.id.ysf_consultation_scope_confirm).performClick();
            // The newest entry is taken as the one confirming produced; index 0 is printed as the
            // recipient and index 1 as the text.
            String[] sent = ImLink.outbox().get(ImLink.outbox().size() - 1);
            System.out.println("Confirmed; dialog showing: " + host.dialog.isShowing());
            System.out.println("  message to " + sent[0] + ": " + sent[1]);
        } finally {
            server.stop();
        }
    }

    private static void print(String step, HostActivity host) {
        System.out.println(step + ":");
        System.out.println("  title: " + text(host, R.id.ysf_consultation_scope_title));
        System.out.println("  tabs: " + text(host, R.id.ysf_tab_selected_text) + " | "
                + text(host, R.id.ysf_tab_search_results_text));
        ListView list = host.dialog.findViewById(R.id.ysf_consultation_scope_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated afresh from the adapter rather than read off the screen, so
            // rows scrolled out of view are printed too.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.ysf_consultancy_item_name);
            // Search-result rows and selected rows use different name views, so a row lacking the
            // first id is read through the second.
            if (name == null) {
                name = row.findViewById(R.id.ysf_selected_item_name);
            }
            System.out.println("  row " + (i + 1) + ": " + name.getText());
        }
        TextView empty = host.dialog.findViewById(R.id.ysf_consultation_scope_empty);
        // The empty label is printed only while visible, which shows when a search found nothing.
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("  (" + empty.getText() + ")");
        }
    }

    private static CharSequence text(HostActivity host, int id) {
        return ((TextView) host.dialog.findViewById(id)).getText();
    }
}
