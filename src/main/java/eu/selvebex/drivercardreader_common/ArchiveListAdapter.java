/*
 * Feeds a list view with one row per stored card reading, filling each row's texts from a
 * CardData.CardHolder. For every row it scans the whole list for the newest reading of the same
 * holder, and only that newest row gets the age and expiry badges, whose backgrounds depend on day
 * counts. A row tap broadcasts the record's id, and the image button hands the record to
 * ExportClickListener, which exports it on a worker thread.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;
import unnamed.DateUtils;
import unnamed.ToastUtil;

public final class ArchiveListAdapter extends BaseAdapter {
	public final Context context;
	/**
	 * Kept as passed in, not copied, so getCount and getView read the caller's list directly.
	 */
	public final List<CardData.CardHolder> records;

	public ArchiveListAdapter(Context context, ArrayList<CardData.CardHolder> records) {
		super();
		this.context = context;
		this.records = records;
	}

	@Override
	public final int getCount() {
		return this.records.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The id is the position, not the record's database id, so it follows the list order.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final Context context = this.context;
		View row = LayoutInflater.from(context).inflate(2131427357, parent, false);
		List<CardData.CardHolder> records = this.records;
		final CardData.CardHolder record = records.get(position);
		Iterator<CardData.CardHolder> iterator = records.iterator();
		CardData.CardHolder latest = record;

		// Find the most recent reading of the same driver
		while (iterator.hasNext()) {
			CardData.CardHolder other = iterator.next();
			String cardNumber = latest.cardNumber;
			String surname = latest.surname;
			String firstName = latest.firstName;
			String birthDate = latest.birthDate;
			// A record replaces the newest so far only when sameCard matches its four identity
			// fields against that newest and its created time is strictly later, so on equal times
			// the record held so far stays and the row's own record never replaces itself.
			if (CardData.sameCard(other.cardNumber, other.surname, other.firstName, other.birthDate,
					cardNumber, surname, firstName, birthDate)
					&& CardData.parseDateTime(other.created)
							.compareTo(CardData.parseDateTime(latest.created)) > 0) {
				latest = other;
			}
		}

		long latestId = latest.id;
		long recordId = record.id;
		int type = record.type;
		String expiryText = record.expiry;
		long daysSinceRead;
		boolean showAge;
		boolean showExpiry;
		long daysToExpiry;
		// Badges are worked out only for the newest reading of a holder; older readings get zeros
		// and both flags false, so their age and expiry texts keep the layout's look.
		if (latestId == recordId) {
			ZonedDateTime readTime = CardData.parseDateTime(record.created);
			ZonedDateTime expiryTime = CardData.parseDate(expiryText, null);
			// Whole days from the reading time to now in DateUtils.zone; a reading made 26 days
			// ago gives 26.
			daysSinceRead = DateUtils.daysBetween(readTime, ZonedDateTime.now(DateUtils.zone));
			if (expiryTime != null) {
				daysToExpiry = DateUtils.daysBetween(ZonedDateTime.now(DateUtils.zone),
						CardData.parseDate(expiryText, null));
				showAge = true;
				showExpiry = true;
			} else {
				daysToExpiry = 0L;
				showExpiry = false;
				showAge = true;
			}
		} else {
			daysToExpiry = 0L;
			daysSinceRead = 0L;
			showAge = false;
			showExpiry = false;
		}

		TextView ageView = (TextView) row.findViewById(2131231880);
		TextView typeView = (TextView) row.findViewById(2131231858);
		TextView subtitleView = (TextView) row.findViewById(2131231778);
		TextView holderView = (TextView) row.findViewById(2131231781);
		TextView expiryView = (TextView) row.findViewById(2131231870);
		View itemLayout = (LinearLayout) row.findViewById(2131231201);
		ImageView exportButton = (ImageView) row.findViewById(2131231333);
		ageView.setText(CardData.formatImportTime(record, false));
		typeView.setText(record.getTypeLabel().toUpperCase());
		subtitleView.setText(record.getSubtitle());
		holderView.setText(record.getFullName());
		ZonedDateTime expiryDate = CardData.parseDate(expiryText, null);
		expiryView.setText(expiryDate != null ? DateUtils.formatDate(expiryDate) : "");
		// Types 0 and 1 each get their own export icon; any other type keeps the image set in the
		// layout.
		if (type == 0) {
			exportButton.setImageResource(2131165303);
		}

		if (type == 1) {
			exportButton.setImageResource(2131165304);
		}

		if (showAge) {
			ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) ageView.getLayoutParams();
			// Three background steps: 10 days gives the first, 26 days the second, and 29 or more
			// the third, which also changes the text colour.
			if (daysSinceRead < 25L) {
				ageView.setBackgroundResource(2131165312);
				layoutParams.setMarginStart(4);
			} else if (daysSinceRead < 29L) {
				ageView.setBackgroundResource(2131165315);
				layoutParams.setMarginStart(4);
			} else {
				ageView.setBackgroundResource(2131165313);
				ageView.setTextColor(ContextCompat.getColor(context, 2131034135));
				layoutParams.setMarginStart(4);
			}

			ageView.setLayoutParams(layoutParams);
			// The sign picks the toast text: read 20 days ago gives 8 and the first string with 8,
			// read 31 days ago gives -3 and the second string with 3.
			final long daysLeft = 28L - daysSinceRead;

			ageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (daysLeft >= 0L) {
						ToastUtil.showToast(context, context.getString(2131820893, daysLeft));
						return;
					}
					ToastUtil.showToast(context, context.getString(2131820892, -daysLeft));
				}
			});
		}

		if (showExpiry) {
			ViewGroup.MarginLayoutParams layoutParams = (LinearLayout.LayoutParams) expiryView.getLayoutParams();
			// Past dates (below 0 days) get one background and dates under 60 days away another;
			// 90 days away keeps the layout's background.
			if (daysToExpiry < 0L) {
				expiryView.setBackgroundResource(2131165313);
				layoutParams.setMarginStart(4);
			} else if (daysToExpiry < 60L) {
				expiryView.setBackgroundResource(2131165315);
				layoutParams.setMarginStart(4);
			}

			expiryView.setLayoutParams(layoutParams);
		}

		// The row body does not act itself; it broadcasts the record's id under EXTRA_ROWID for a
		// receiver to handle.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent("BROADCAST_WHAT_TO_DO_ARCHIVE");
				intent.putExtra("EXTRA_ROWID", record.id);
				ArchiveListAdapter.this.context.sendBroadcast(intent);
			}
		});
		exportButton.setOnClickListener(new ExportClickListener(this, record));
		return row;
	}
}
