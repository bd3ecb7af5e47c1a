// STAND-IN (test only, stubs/): the store's billing service (PurchaseManager.Billing), answering unpaid; see the class comment below.
package stubs;

import java.time.ZonedDateTime;
import java.util.ArrayList;

import eu.selvebex.drivercardreader_common.CardData;
import unnamed.PurchaseManager;

/**
 * Test-only stand-in for the store's billing service (PurchaseManager.Billing), which can't be had
 * here. It answers unpaid: the account owns nothing until a test's own call to buy() adds a
 * product. A test binds it with PurchaseManager.billing = new BillingService().
 */
public final class BillingService implements PurchaseManager.Billing {
    public final ArrayList<CardData.DonationRecord> owned = new ArrayList<>();

    /** The test's own purchase of a product, made now. */
    public void buy(String product) {
        CardData.DonationRecord record = new CardData.DonationRecord();
        record.product = product;
        record.created = ZonedDateTime.now();
        owned.add(record);
    }

    @Override
    public ArrayList<CardData.DonationRecord> queryPurchases() {
        return new ArrayList<>(owned);
    }
}
