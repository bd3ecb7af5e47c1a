/*
 * Builds the editor dialog in one pass on the thread that runs it. It first creates the dialog, so
 * the OK handlers can close it, and then inflates only the pages that the editor's show flags ask
 * for. The pages and titles go into two parallel lists that a small PagerAdapter serves. Every
 * view that a page needs later is stored on the shared EventDateTimeEditor, so the editor and the
 * click listeners work on the views of the dialog that was opened last.
 */
package eu.selvebex.drivercardreader_common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import unnamed.DateUtils;

/**
 * Shows the event editor that a long click on the activities screen prepares: a tab for each
 * thing the screen lets the user add on that day (a manual activity, a holiday, a note field).
 */
public final class EventEditorRunnable implements Runnable {
    /**
     * Carries both the input (context, selected time, show flags, date and time listeners) and the
     * output (the views assigned here).
     */
    public final EventDateTimeEditor editor;

    public EventEditorRunnable(EventDateTimeEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        // Copied into a final local so the click lambdas below can capture it.
        final EventDateTimeEditor editor = this.editor;
        final Context context = editor.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the AlertDialog becomes the view's parent through
        // setView.
        View root = inflater.inflate(R.layout.dialog_event_editor, null);
        // Created before the pages because each page's OK listener receives this dialog, and it is
        // shown only at the very end.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MaterialAlertDialog)
                .setView(root)
                .create();

        // Parallel lists: index i of titles is the tab label of index i of pages. The order of the
        // ifs below fixes the order of the tabs.
        final ArrayList<View> pages = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();

        if (editor.showActivity) {
            View page = inflater.inflate(R.layout.event_editor_activity, null);
            // These editor fields are reassigned on every run, so they always point at the latest
            // dialog's views.
            editor.dateText = page.findViewById(R.id.event_editor_date);
            editor.timeText = page.findViewById(R.id.event_editor_time);
            editor.dateText.setText(DateUtils.formatDate(editor.selectedTime));
            editor.timeText.setText(DateUtils.format(editor.selectedTime, DateUtils.timeFormat, DateUtils.zone));
            // DatePickerDialog counts months from 0 while getMonthValue counts from 1, hence the
            // -1; March (3) opens the picker on month 2. The picker starts from selectedTime, not
            // from the text shown.
            editor.dateText.setOnClickListener(v -> new DatePickerDialog(context, editor.startDateListener,
                    editor.selectedTime.getYear(), editor.selectedTime.getMonthValue() - 1, editor.selectedTime.getDayOfMonth()).show());
            // The final true asks for a 24-hour picker.
            editor.timeText.setOnClickListener(v -> new TimePickerDialog(context, editor.startTimeListener,
                    editor.selectedTime.getHour(), editor.selectedTime.getMinute(), true).show());
            page.findViewById(R.id.event_editor_activity_ok).setOnClickListener(new ActivityTypeClickListener(editor,
                    (RadioButton) page.findViewById(R.id.event_editor_drive), (RadioButton) page.findViewById(R.id.event_editor_work),
                    (RadioButton) page.findViewById(R.id.event_editor_availability), (RadioButton) page.findViewById(R.id.event_editor_rest), dialog));
            pages.add(page);
            titles.add(context.getString(R.string.events_editor_activity));
        }

        if (editor.showHoliday) {
            View page = inflater.inflate(R.layout.event_editor_holiday, null);
            editor.fromDateText = page.findViewById(R.id.event_editor_holiday_from);
            editor.toDateText = page.findViewById(R.id.event_editor_holiday_to);
            // Both ends of the holiday start on the selected day.
            editor.fromDateText.setText(DateUtils.formatDate(editor.selectedTime));
            editor.toDateText.setText(DateUtils.formatDate(editor.selectedTime));
            editor.fromDateText.setOnClickListener(v -> new DatePickerDialog(context, editor.endDateListener,
                    editor.selectedTime.getYear(), editor.selectedTime.getMonthValue() - 1, editor.selectedTime.getDayOfMonth()).show());
            page.findViewById(R.id.event_editor_holiday_ok).setOnClickListener(new HolidayClickListener(editor, dialog));
            pages.add(page);
            titles.add(context.getString(R.string.events_editor_holiday));
        }

        if (editor.showNote) {
            View page = inflater.inflate(R.layout.event_editor_note, null);
            ListView listView = page.findViewById(R.id.event_editor_notes);
            // The same list object is handed to the adapter and to AddItemClickListener, so both
            // work on one list of ValueHolders.
            ArrayList items = new ArrayList();
            for (CardData.NoteGroup group : CardData.Logger.listNoteGroups()) {
                items.add(new EventDateTimeEditor.ValueHolder(group));
            }
            listView.setAdapter(new NoteGroupAdapter(context, items));
            page.findViewById(R.id.event_editor_note_add).setOnClickListener(new AddItemClickListener(editor, items, listView));
            pages.add(page);
            titles.add(context.getString(R.string.events_editor_note));
        }

        editor.tabLayout = root.findViewById(R.id.event_editor_tabs);
        editor.viewPager = root.findViewById(R.id.event_editor_pager);
        // The pages already exist, so instantiateItem only attaches the prebuilt view. Because
        // each view is its own key, isViewFromObject can compare identity. destroyItem detaches
        // the view but keeps it in pages, so it can be attached again later. With no show flag
        // set, getCount is 0 and the pager stays empty.
        editor.viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Runs after setAdapter so the tabs are built from this adapter and labelled by
        // getPageTitle.
        editor.tabLayout.setupWithViewPager(editor.viewPager);
        dialog.show();
    }
}
