/*
 * Shows two image buttons, each opening a fixed card-reader product web page through an
 * ACTION_VIEW intent. If no app can handle the link, the ActivityNotFoundException is swallowed
 * and nothing happens.
 */
package eu.selvebex.drivercardreader_common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import unnamed.DriverCardUtils;
import unnamed.BaseActivity;

public class ActivityWebshop extends BaseActivity {

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(DriverCardUtils.applyPreferredLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshop);
        ServerApi.logEvent(this, "ActivityWebshop", "onCreate");
        // Each button is wired to its own method, which holds its own fixed link.
        ImageView pocketmateButton = findViewById(R.id.webshop_pocketmate_button);
        ImageView ufButton = findViewById(R.id.webshop_uf_button);

        pocketmateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWebshopPocketmate();
            }
        });

        ufButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWebshopUF();
            }
        });
    }

    /**
     * Failure to find a browser is ignored without any message to the user.
     */
    private void goToWebshopPocketmate() {
        try {
            Uri uri = Uri.parse("https://www.acs.com.hk/en/products/425/acr39u-nf-pocketmate-ii-smart-card-reader-usb-type-c/");
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void goToWebshopUF() {
        try {
            Uri uri = Uri.parse("https://www.acs.com.hk/en/products/422/acr39u-uf-smart-card-reader/");
            Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onResume() {
        // Unlike the other screens, super.onResume runs here before AppSettings.onActivityResume.
        super.onResume();
        AppSettings.onActivityResume(this);
    }
}
