/*
 * Click handler that fires an ACTION_VIEW intent for one fixed web address through the held
 * activity. It swallows ActivityNotFoundException, so the tap silently does nothing when no app
 * can open the address.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import eu.selvebex.drivercardreader_common.ActivityMain;

/**
 * "Contact" row of the about dialog: opens the maker's contact page in the browser.
 */
public final class ContactClickListener implements View.OnClickListener {
    public final ActivityMain activity;

    public ContactClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            // ACTION_VIEW with a web URI lets the system pick any app that handles such links.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://vendor.example/contact"));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a browser nothing opens, as in the privacy policy's help button.
        }
    }
}
