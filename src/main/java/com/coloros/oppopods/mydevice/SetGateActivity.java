/*
 * Turns an incoming noise-reduction request into one call to
 * NoiseReductionCommand.applyNoiseReduction and then closes the activity. A data URI whose
 * authority equals this package supplies type, mac, product_name and product_id as query
 * parameters. Otherwise the same four keys are read from a JSON string in the "extra" extra.
 */
package com.coloros.oppopods.mydevice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.melody.mydevices.devicecard.noisereduction.NoiseReductionCommand;

import org.json.JSONObject;

import util.IntentUtils;
import util.Logger2;

public class SetGateActivity extends Activity {
    private static final String TAG = "SetGateActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri data = intent.getData();

        // Only a URI with our package name as authority takes the query-parameter path; a null URI
        // or another authority falls through to the JSON extra, and a missing query parameter
        // arrives as null.
        if (data != null && TextUtils.equals(getPackageName(), data.getAuthority())) {
            String type = data.getQueryParameter("type");
            String address = data.getQueryParameter("mac");
            String name = data.getQueryParameter("product_name");
            String productId = data.getQueryParameter("product_id");

            NoiseReductionCommand.applyNoiseReduction(this, type, address, productId, name);
        } else {
            String extra = IntentUtils.getStringExtra(intent, "extra");
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject param = new JSONObject(extra);
                    String type = param.getString("type");
                    String address = param.getString("mac");
                    String name = param.getString("product_name");
                    String productId = param.getString("product_id");

                    NoiseReductionCommand.applyNoiseReduction(this, type, address, productId, name);
                } catch (Exception e) {
                    Logger2.log(6, TAG, "onCreate", e);
                }
            }
        }
        // finish runs on every path, errors included, so the activity closes as soon as the
        // request is handled.
        finish();
        super.onCreate(savedInstanceState);
    }
}
