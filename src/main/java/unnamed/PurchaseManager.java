/*
 * Store purchase handling built around a swappable static Billing source. getPro sends the user to
 * the paid app's store page. restorePurchases asks Billing what the account owns, rewrites the
 * donation table, and sets AppSettings.purchased. It needs billing to be set beforehand; otherwise
 * it reports nothing owned.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.R;

/**
 * Purchases in the store: the pro upgrade of the free flavour and the donations of the no-ads
 * flavour. The store's billing is an outside service that this build has no library for: billing
 * answers for it, and with none bound nothing is owned.
 */
public final class PurchaseManager {

    /** The store's billing service: the products this account owns, with their purchase times. */
    public interface Billing {
        ArrayList<CardData.DonationRecord> queryPurchases();
    }

    /** The in-app product that makes the free flavour unlimited. */
    public static final String PRODUCT_PRO = "drivercardreader_pro";

    /**
     * Static and unset by default; restorePurchases treats null as a store that owns nothing.
     */
    public static Billing billing;

    /** Opens the store page of the paid (no-ads) app. */
    public static void getPro(Context context) {
        try {
            // The market scheme is opened by an installed store app; with none installed, the
            // catch below shows a toast.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.reader_noad")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Google Play Not Found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the store what this account owns: the pro product sets AppSettings.purchased, and the
     * donations replace the rows of the donation table (the about dialog's level). showResult tells
     * the user what was found.
     */
    public static void restorePurchases(Activity activity, boolean showResult) {
        ArrayList<CardData.DonationRecord> owned = new ArrayList<>();
        boolean pro = false;
        // Without a store to ask, nothing is owned, and the donations stored before stay as they are.
        if (billing != null) {
            owned = billing.queryPurchases();
            // The delete and the inserts run under CardData.lock so no other database user sees a
            // half-rewritten table.
            synchronized (CardData.lock) {
                SQLiteDatabase db = CardData.Logger.getWritableDatabase();
                // All rows go first, so the table mirrors exactly the non-pro products of this
                // answer. Duplicate products become separate rows.
                db.delete("donation", null, null);
                for (CardData.DonationRecord record : owned) {
                    // For example, an answer of [pro, one donation] stores one donation row and
                    // sets pro.
                    if (record.product.equals(PRODUCT_PRO)) {
                        pro = true;
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("product", record.product);
                    values.put("created", record.created.toString());
                    db.insert("donation", null, values);
                }
                db.close();
            }
        }
        // Set even when billing is null, which clears any earlier purchased flag.
        AppSettings.purchased = pro;
        if (showResult) {
            // Any owned product, including pro alone, counts as restored; an empty answer, or no
            // billing, shows purchase_none.
            AlertHelper.show(activity, AppSettings.getAppTitle(), activity.getString(owned.isEmpty() ? R.string.purchase_none : R.string.purchase_restored));
        }
    }
}
