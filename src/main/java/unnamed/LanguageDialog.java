/*
 * Builds the language dialog from its layout, attaches a listener to each row, wires the expand
 * arrows and the starting visibility, then shows it. Rows and codes are matched by index, so
 * rowIds and DriverCardUtils.supportedLanguages must list the same languages in the same order,
 * and supportedLanguages must be at least as long. The handler given to show reaches every row
 * listener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import eu.selvebex.drivercardreader_common.R;
import eu.selvebex.drivercardreader_common.Settings;

/**
 * The language dialog of the main and settings screens. A row's click stores the language and
 * sends message 0 to the handler, which re-applies the screen (LanguageViews.applyLanguage).
 */
public final class LanguageDialog {

    /** The rows of dialog_language, in the order of DriverCardUtils.supportedLanguages. */
    public static final int[] rowIds = {
            R.id.tv_lang_en, R.id.tv_lang_de, R.id.tv_lang_fr, R.id.tv_lang_it, R.id.tv_lang_es, R.id.tv_lang_hu,
            R.id.tv_lang_ro, R.id.tv_lang_pl, R.id.tv_lang_lv, R.id.tv_lang_pt, R.id.tv_lang_ru, R.id.tv_lang_tr,
            R.id.tv_lang_cs, R.id.tv_lang_et, R.id.tv_lang_bg, R.id.tv_lang_hr, R.id.tv_lang_nl, R.id.tv_lang_el,
            R.id.tv_lang_lt, R.id.tv_lang_sl, R.id.tv_lang_uk, R.id.tv_lang_da, R.id.tv_lang_fi, R.id.tv_lang_nb,
            R.id.tv_lang_sr, R.id.tv_lang_sk, R.id.tv_lang_sv
    };

    public static void show(Context context, Handler handler) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_language, null);
        // The second argument is a theme resource id given as a literal number.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131887322);
        builder.setView(view);
        // The dialog is created before the loop because every row listener takes it in order to
        // dismiss it.
        AlertDialog dialog = builder.create();
        for (int i = 0; i < rowIds.length; i++) {
            // Index i pairs row and code: i = 1 gives R.id.tv_lang_de with supportedLanguages[1],
            // which must be "de" for the German listener to land on the German row.
            String language = DriverCardUtils.supportedLanguages[i];
            View row = view.findViewById(rowIds[i]);
            // de, sr, bg and et get their own listener classes; every other code gets
            // LanguageClickListener with the code.
            if (language.equals("de")) {
                row.setOnClickListener(new GermanLanguageClickListener(context, handler, dialog));
            } else if (language.equals("sr")) {
                row.setOnClickListener(new SerbianLanguageClickListener(context, handler, dialog));
            } else if (language.equals("bg")) {
                row.setOnClickListener(new BulgarianLanguageClickListener(context, handler, dialog));
            } else if (language.equals("et")) {
                row.setOnClickListener(new EstonianLanguageClickListener(context, handler, dialog));
            } else {
                row.setOnClickListener(new LanguageClickListener(context, handler, dialog, language));
            }
        }
        // The list starts collapsed: the 21 further languages show only when one of them is the
        // chosen or the phone's language; the arrows expand and collapse it.
        String language = Settings.getLanguage();
        String systemLanguage = DriverCardUtils.getSystemLanguage();
        // The static isPremium is reset to false on every show, before the arrows are wired and
        // the visibility is computed.
        LanguageViews.isPremium = false;
        view.findViewById(R.id.img_vip_not_purchased).setOnClickListener(new ConfirmClickListener2(view, language, systemLanguage));
        view.findViewById(R.id.img_vip_purchased).setOnClickListener(new CopyClickListener(view, language, systemLanguage));
        // Visibility is set from the stored and system languages before show, so the dialog opens
        // already collapsed or expanded.
        LanguageViews.updateLanguageVisibility(view, language, systemLanguage);
        dialog.show();
    }
}
