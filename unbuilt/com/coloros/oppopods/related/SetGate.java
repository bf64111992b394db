/*
 * Finishes at once without showing anything, after passing the id, mac, check and protocol query
 * parameters of the launching URI to the PairingRequestHandler singleton; with no URI it only
 * finishes.
 */
package com.coloros.oppopods.related;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.coloros.oppopods.related.pairing.PairingRequestHandler;

public class SetGate extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String id = uri.getQueryParameter("id");
            String mac = uri.getQueryParameter("mac");
            String check = uri.getQueryParameter("check");
            String protocol = uri.getQueryParameter("protocol");
            // Arguments go in the order id, protocol, mac, check, not the order they were read,
            // and any parameter absent from the URI arrives as null.
            PairingRequestHandler.getInstance().handleRequest(id, protocol, mac, check);
        }
        finish();
        super.onCreate(savedInstanceState);
    }
}
