/*
 * Shows a modal dialog where the user names a new note field and picks one of four kinds (text,
 * long text, number, event), and registers it with CardData.Logger when OK is pressed. A
 * RadioCheckedListener on the radio group shows the "fixed" checkbox only for the number and event
 * kinds. The OK handler reads the checked radio, the trimmed name and that checkbox, then refills
 * the shared items list from Logger.listNoteGroups and sets a new NoteGroupAdapter on listView. If
 * no kind is checked or the name is blank, OK does nothing and the dialog stays open.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Opens a dialog that adds a note field type to CardData, then rebuilds the list shown in
 * listView from the stored fields.
 */
public final class AddItemClickListener implements View.OnClickListener {
    public final EventDateTimeEditor owner;
    /**
     * Held by reference and cleared and refilled in place on each successful OK, so the caller
     * that passed it sees the new contents.
     */
    public final ArrayList items;
    public final ListView listView;

    public AddItemClickListener(EventDateTimeEditor owner, ArrayList items, ListView listView) {
        this.owner = owner;
        this.items = items;
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {

        EventDateTimeEditor owner = this.owner;
        Context context = owner.context;
        ListView listView = this.listView;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the view is handed to the dialog builder rather than
        // to a parent layout.
        View root = inflater.inflate(2131427449, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(root);
        final AlertDialog dialog = builder.create();
        // Taps outside the dialog do not close it, so it closes only through the OK path or
        // whatever else the dialog allows.
        dialog.setCanceledOnTouchOutside(false);


        TextView btnOk = (TextView) root.findViewById(R.id.btnOk);
        final EditText txtItem = (EditText) root.findViewById(R.id.txtItem);
        RadioGroup radioGroupDark = (RadioGroup) root.findViewById(R.id.radioGroupDark);
        final RadioButton radioText = (RadioButton) root.findViewById(R.id.radioText);
        final RadioButton radioTextLong = (RadioButton) root.findViewById(R.id.radioTextLong);
        final RadioButton radioNumber = (RadioButton) root.findViewById(R.id.radioNumber);
        final RadioButton radioOnce = (RadioButton) root.findViewById(R.id.radioOnce);
        final CheckBox chkFixed = (CheckBox) root.findViewById(R.id.chkFixed);
        // Hidden at start because no kind is checked yet; RadioCheckedListener makes it visible
        // when number or event is chosen.
        chkFixed.setVisibility(View.INVISIBLE);
        Object[] objArray = new Object[1];
        objArray[0] = context.getString(2131821514);
        // The resource string is a format string filled with the single argument in objArray.
        chkFixed.setText(context.getString(2131821453, objArray));

        // radio categories - on checked
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioCheckedListener(radioGroupDark, chkFixed, radioNumber, radioOnce);
        radioGroupDark.setOnCheckedChangeListener(checkedChangeListener);

        // ok
        View.OnClickListener clickOk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EventDateTimeEditor owner = AddItemClickListener.this.owner;
                ArrayList items = AddItemClickListener.this.items;
                // Each radio is tested in turn and a later match overwrites an earlier one; inside
                // one RadioGroup at most one is checked, so type stays null only when none is.
                CardData.FieldType type = null;
                if (radioText.isChecked()) {
                    type = CardData.FieldType.TEXT;
                }
                if (radioTextLong.isChecked()) {
                    type = CardData.FieldType.LONGTEXT;
                }
                if (radioNumber.isChecked()) {
                    type = CardData.FieldType.NUMBER;
                }
                if (radioOnce.isChecked()) {
                    type = CardData.FieldType.EVENT;
                }

                String text = txtItem.getText().toString().trim();
                if (type != null && !text.isEmpty()) {

                    // The box counts only while visible, so for text kinds fixed is always false
                    // whatever its checked state.
                    boolean fixed = chkFixed.getVisibility() == View.VISIBLE && chkFixed.isChecked();
                    CardData.Logger.addNoteGroup(text, type, fixed);

                    // Cleared and refilled from the stored fields rather than appended, so items
                    // mirrors the stored note groups including the new entry.
                    items.clear();
                    Iterator iterator = CardData.Logger.listNoteGroups().iterator();

                    while (iterator.hasNext()) {
                        CardData.NoteGroup item = (CardData.NoteGroup) iterator.next();
                        items.add(new EventDateTimeEditor.ValueHolder(item));
                    }

                    // A new adapter is built on every add rather than notifying an existing one.
                    NoteGroupAdapter adapter = new NoteGroupAdapter(owner.context, items);
                    listView.setAdapter(adapter);


                    InputMethodManager inputManager = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the text field's window token before the dialog
                    // goes away.
                    inputManager.hideSoftInputFromWindow(txtItem.getWindowToken(), 0);

                    dialog.dismiss();
                }
            }
        };

        btnOk.setOnClickListener(clickOk);
        dialog.show();
    }
}
