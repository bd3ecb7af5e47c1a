/*
 * Runs one of five dialog flows on the main activity. Action 0 checks several conditions before
 * showing the pro promo. Action 1 builds the about dialog, including a donation level it works out
 * from the donation table read under CardData.lock. Actions 2 and 3 build the info and promo
 * dialogs, and any other value builds the driver decision dialog. Each flow wires click listeners
 * that receive the dialog and/or activity.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.ActivityMain;
import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.CardData;
import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.Settings;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;

/**
 * Shows one of the main activity's dialogs, chosen by action.
 **/
public final class DialogRunnable implements Runnable
{
	public final ActivityMain activity;
	/**
	 * Selects the branch in run: 0 promo check, 1 about, 2 info, 3 promo dialog, anything else the
	 * driver decision dialog.
	 */
	public final int action;

	public DialogRunnable(ActivityMain activityMain, int action)
	{
		this.action = action;
		this.activity = activityMain;
	}

	@Override
	public final void run()
	{
		switch(action)
		{
			case 0:
			{
				// The promo path runs only when pro is not flagged as installed and the user has
				// not opted out through DONT_SHOW_AGAIN in PROPLUS_INFO.
				if(!PromoDialogs.proInstalled)
				{
					SharedPreferences sharedPreferences = activity.getSharedPreferences("PROPLUS_INFO", 0);
					if(!sharedPreferences.getBoolean("DONT_SHOW_AGAIN", false))
					{
						try
						{
							// The lookup matters only for its exception: if the package exists
							// nothing is shown, and the promo is reached only through
							// NameNotFoundException.
							PackageUtils.getPackageInfo(activity, "eu.selvebex.drivercardreader_proplus");
						}
						catch(PackageManager.NameNotFoundException unused)
						{
							// When shouldShowPromo is true the promo waits on usage, otherwise it
							// shows at once. The 180-day limit is 15,552,000,000 ms, beyond int
							// range, so the product is computed in long.
							if(AppSettings.shouldShowPromo())
							{
								// only after more than 10 launches or 180 days
								if(Settings.getLaunchCount() > 10 || System.currentTimeMillis() - Settings.getFirstInstallTime() > 180L * 24L * 60L * 60L * 1000L)
								{
									PromoDialogs.showPromoDialog(activity, false);
								}
							}
							else
							{
								PromoDialogs.showPromoDialog(activity, false);
							}
						}
					}
				}
				return;
			}
			case 1:
			{
				ActivityMain activityMain2 = this.activity;
				View aboutView = LayoutInflater.from(activityMain2).inflate(R.layout.about_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(activityMain2);
				builder.setView(aboutView);
				final AlertDialog about = builder.create();
				// Taps outside the dialog do not close it.
				about.setCanceledOnTouchOutside(false);
				LinearLayout linearLayout = (LinearLayout) aboutView.findViewById(R.id.close_button);
				// Variable names differ from the IDs: the version text goes into
				// short_description, the full description into status, and the edition label into
				// version_info.
				TextView versionTextView = (TextView) aboutView.findViewById(R.id.short_description);
				TextView description = (TextView) aboutView.findViewById(R.id.status);
				TextView status = (TextView) aboutView.findViewById(R.id.version_info);
				TextView timestamp = (TextView) aboutView.findViewById(R.id.timestamp);
				TextView support = (TextView) aboutView.findViewById(R.id.sdk);
				TextView team = (TextView) aboutView.findViewById(R.id.team);
				TextView donation = (TextView) aboutView.findViewById(R.id.donation);
				TextView about_uuid = (TextView) aboutView.findViewById(R.id.about_uuid);
				TextView contact = (TextView) aboutView.findViewById(R.id.contact);
				TextView pl = (TextView) aboutView.findViewById(R.id.pl);
				TextView home = (TextView) aboutView.findViewById(R.id.feedback);
				team.setVisibility(AppSettings.driverType.equals(AppSettings.DriverType.Team) ? View.VISIBLE : View.GONE);
				versionTextView.setText(ResourceStrings.getFormattedString(activityMain2, R.string.about_version, "#VERSION#", VersionInfo.getVersionName(activityMain2)));
				description.setText(ResourceStrings.getString(activityMain2, R.string.about_full_description));
				// The three edition checks are independent and at most one matches. For any other
				// driver type version_info keeps its layout text.
				if(AppSettings.driverType.equals(AppSettings.DriverType.Free))
				{
					status.setText(ResourceStrings.getString(activityMain2, R.string.about_version_free));
				}
				if(AppSettings.driverType.equals(AppSettings.DriverType.Noad))
				{
					status.setText(ResourceStrings.getString(activityMain2, R.string.about_version_noad));
				}
				if(AppSettings.driverType.equals(AppSettings.DriverType.Team))
				{
					status.setText(ResourceStrings.getString(activityMain2, R.string.about_version_team));
				}
				// If the package lookup fails, the timestamp placeholder is replaced with an empty
				// string.
				String updateDate = "";
				try
				{
					updateDate = DateUtils.formatDateTime(Instant.ofEpochMilli(PackageUtils.getPackageInfo(activityMain2, activityMain2.getApplicationContext().getPackageName()).lastUpdateTime).atZone(DateUtils.zone));
				}
				catch(PackageManager.NameNotFoundException ex)
				{
				}
				timestamp.setText(ResourceStrings.getFormattedString(activityMain2, R.string.about_timestamp, "#TIMESTAMP#", updateDate));
				// Reads the app's own targetSdkVersion. Any failure leaves sdk empty, so the text
				// becomes just "Api ".
				String sdk = "";
				try
				{
					PackageInfo packageInfo = PackageUtils.getPackageInfo(activityMain2, activityMain2.getApplicationContext().getPackageName());
					if(packageInfo != null)
					{
						ApplicationInfo applicationInfo = packageInfo.applicationInfo;
						if(applicationInfo != null)
						{
							sdk = String.valueOf(applicationInfo.targetSdkVersion);
						}
					}
				}
				catch(Exception e)
				{
				}
				support.setText(ResourceStrings.getFormattedString(activityMain2, R.string.about_sdk, "#SDK#", "Api " + sdk));
				team.setText(ResourceStrings.getFormattedString(activityMain2, R.string.about_team, "#TEAM#", AppSettings.team));
				about_uuid.setText(ResourceStrings.getFormattedString(activityMain2, R.string.about_uuid, "#UUID#", Settings.getUuid()));
				donation.setVisibility(AppSettings.driverType.equals(AppSettings.DriverType.Noad) ? View.VISIBLE : View.GONE);
				// highest donation level that is still running now
				AppSettings.DonationLevel donationLevel = AppSettings.DonationLevel.Non;
				// Running end of the donation period, seeded far in the past. Each record moves it
				// forward to its created time and/or extends it.
				ZonedDateTime date = DateUtils.dateOf(2000, 1, 1);
				ZonedDateTime nowTime = ZonedDateTime.now(DateUtils.zone);
				SQLiteOpenHelper dbHelper = CardData.Logger;
				ArrayList<CardData.DonationRecord> resultPage;
				// All donation rows are read in created order while holding CardData.lock, and the
				// cursor and database are closed before the lock is released.
				synchronized(CardData.lock)
				{
					resultPage = new ArrayList<>();
					SQLiteDatabase database = dbHelper.getReadableDatabase();
					Cursor cursor = database.query("donation", new String[]{"rowid", "product", "created"}, null, null, null, null, "created");
					if(cursor.moveToFirst())
					{
						do
						{
							CardData.readRowId(cursor);
							String product = CardData.getColumnString(cursor, "product");
							ZonedDateTime created = CardData.parseDateTime(CardData.getColumnString(cursor, "created"));
							CardData.DonationRecord record = new CardData.DonationRecord();
							record.product = product;
							record.created = created;
							resultPage.add(record);
						}
						while(cursor.moveToNext());
					}
					cursor.close();
					database.close();
				}
				// Donations stack. Example: a small one at month 0 runs to month 6. A medium one
				// at month 2 starts from that end, giving month 18, not 14.
				for(CardData.DonationRecord rec1 : resultPage)
				{
					AppSettings.DonationLevel rowType = AppSettings.DonationLevel.Non;
					if(rec1.product.equals("drivercardreader_noad_donation_small"))
					{
						rowType = AppSettings.DonationLevel.Small;
					}
					if(rec1.product.equals("drivercardreader_noad_donation_medium"))
					{
						rowType = AppSettings.DonationLevel.Medium;
					}
					if(rec1.product.equals("drivercardreader_noad_donation_large"))
					{
						rowType = AppSettings.DonationLevel.Large;
					}
					// The date becomes the later of the running end and this row's created time,
					// so only a donation made after the period lapsed restarts the count.
					if(rec1.created.compareTo(date) > 0)
					{
						date = rec1.created;
					}
					// Small adds 6 months, medium 12 and large 24. An unknown product adds nothing
					// but can still move the date forward.
					if(rowType.equals(AppSettings.DonationLevel.Small))
					{
						date = date.plusMonths(6);
					}
					if(rowType.equals(AppSettings.DonationLevel.Medium))
					{
						date = date.plusMonths(12);
					}
					if(rowType.equals(AppSettings.DonationLevel.Large))
					{
						date = date.plusMonths(24);
					}
					// A tier counts only if the running end after this row is in the future and
					// the tier ranks above the best so far. Enum compareTo follows declaration
					// order, the same order the ordinal switch below maps to texts.
					if(date.compareTo(nowTime) > 0 && rowType.compareTo(donationLevel) > 0)
					{
						donationLevel = rowType;
					}
				}
				switch(donationLevel.ordinal())
				{
					case 0:
						donation.setText(R.string.about_donation_none);
						break;
					case 1:
						donation.setText(R.string.about_donation_small);
						break;
					case 2:
						donation.setText(R.string.about_donation_medium);
						break;
					case 3:
						donation.setText(R.string.about_donation_large);
						break;
				}
				// The pl view is shown only when the stored language is exactly "pl".
				if(Settings.getLanguage().equals("pl"))
				{
					pl.setVisibility(View.VISIBLE);
				}
				else
				{
					pl.setVisibility(View.GONE);
				}
				// The listeners are attached before show, so all fields are filled when the dialog
				// appears.
				linearLayout.setOnClickListener(new DialogDismissClick(about));
				home.setOnClickListener(new RateAppClickListener(activityMain2));
				contact.setOnClickListener(new ContactClickListener(activityMain2));
				about.show();
				return;
			}
			case 2:
			{
				try
				{
					// Nothing is built while the activity is finishing. Any Exception while
					// building or showing is caught, and the branch then simply returns.
					if(!activity.isFinishing())
					{
						View infoView = LayoutInflater.from(activity).inflate(R.layout.main_info_dialog, null);
						// Uses the same theme resource as the promo and decision dialogs.
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2131887322);
						builder.setView(infoView);
						final AlertDialog mainInfo = builder.create();
						mainInfo.setCanceledOnTouchOutside(false);
						TextView closeText = (TextView) infoView.findViewById(R.id.info_close);
						TextView l1 = (TextView) infoView.findViewById(R.id.l1);
						TextView l2 = (TextView) infoView.findViewById(R.id.l2);
						TextView l3 = (TextView) infoView.findViewById(R.id.l3);
						((TextView) infoView.findViewById(R.id.what)).setText(activity.getString(R.string.personal_free));
						l1.setText("");
						l2.setText("");
						l3.setText("");
						l1.setOnClickListener(new DismissClickListener(mainInfo, activity));
						l2.setOnClickListener(new OptionClickListener(mainInfo, activity));
						l3.setOnClickListener(new DismissClickListener2(mainInfo, activity));
						closeText.setOnClickListener(new InfoCloseClick(mainInfo));
						mainInfo.show();
						return;
					}
					return;
				}
				catch(Exception e)
				{
					return;
				}
			}
			case 3:
			{
				View promoView = LayoutInflater.from(activity).inflate(R.layout.promo_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2131887322);
				builder.setView(promoView);
				final AlertDialog promoDialog = builder.create();
				promoDialog.setCanceledOnTouchOutside(false);
				((TextView) promoView.findViewById(R.id.proplus_promo_dont_show_link)).setOnClickListener(new PromoClickListener(activity, promoDialog));
				promoDialog.show();
				return;
			}
			default:
			{
				// Any action outside 0 to 3 lands here. The yes and no listeners each receive the
				// activity and the dialog.
				View decisionView = LayoutInflater.from(activity).inflate(R.layout.driver_decision_dialog, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2131887322);
				builder.setView(decisionView);
				final AlertDialog driverDecision = builder.create();
				driverDecision.setCanceledOnTouchOutside(false);
				TextView yes = (TextView) decisionView.findViewById(R.id.confirm_yes);
				TextView no = (TextView) decisionView.findViewById(R.id.confirm_no);
				yes.setOnClickListener(new DriverConfirmClickListener(activity, driverDecision));
				no.setOnClickListener(new CancelClickListener(activity, driverDecision));
				driverDecision.show();
				return;
			}
		}
	}
}
