package com.qiyukf.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.UnicornOptions;
import com.qiyukf.unicorn.ui.consultation.ConsultationScopeDialog;

/**
 * A host app's part: start the SDK against the web API server the intent names, then open the
 * consultation scope dialog.
 */
public class HostActivity extends Activity {

    public static final String EXTRA_SERVER = "server";

    ConsultationScopeDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnicornOptions options = new UnicornOptions();
        // This is null when the intent carries no server extra.
        options.serverAddress = getIntent().getStringExtra(EXTRA_SERVER);
        // Analytics records go to the same server as the web API.
        options.daHost = options.serverAddress;
        // Init runs first, so the SDK's context and options are set before the dialog is created.
        UnicornSdk.init(this, "example-app-key", options);

        dialog = new ConsultationScopeDialog(this, "session-1",
                ids -> Log.i("HostActivity", "consultancies chosen: " + ids));
        dialog.show();
    }
}
