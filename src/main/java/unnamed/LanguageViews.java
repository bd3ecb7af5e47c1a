/*
 * Language switching for screens that offer a language list. applyLanguage stores the chosen
 * language, applies it as the context locale, resets the date settings and then notifies the
 * caller's handler with message 0. postIfActivity schedules a ContextHandlerRunnable with code 1
 * on the main thread, but only for Activity contexts. updateLanguageVisibility shows or hides the
 * language rows and VIP badges of an inflated view, reading the shared static isPremium flag, so
 * that flag must be set before the call for it to take effect.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.selvebex.drivercardreader_common.AppSettings;
import eu.selvebex.drivercardreader_common.Settings;

public final class LanguageViews {

    /**
     * Shared across the process and read on each updateLanguageVisibility call; when true every
     * language row is shown and the purchased badge replaces the not-purchased one. Changing it
     * does not touch views already updated; they change only when updateLanguageVisibility runs
     * again.
     */
    public static boolean isPremium = false;

    /**
     * Do all necessary operations when changing language
     *
     * @param activity current activity
     * @param handler current activity handler
     * @param language new language
     */
    public static void applyLanguage(Context activity, Handler handler, String language) {
        // The order matters: store the setting, apply the locale, then reset the date settings.
        // DateUtils builds its localized formats on each call, so only the zone is taken again.
        Settings.setLanguage(language);
        DriverCardUtils.withLocale(activity, language);
        DateUtils.init();
        // Sent last, so whatever handles message 0 runs after the setting, locale and date
        // settings are updated; sendMessage only queues it, so it runs later on the handler's
        // thread.
        handler.sendMessage(handler.obtainMessage(0));
    }

    /**
     * Does nothing unless the context is an Activity; any other Context, or null, fails the
     * instanceof test and nothing is posted.
     */
    public static void postIfActivity(Context fragmentContext, Handler handler) {
        if (fragmentContext instanceof Activity) {
            // A fresh Handler on the main Looper, so the runnable runs on the UI thread and never
            // inside this call, even when called from that thread; the caller's handler and the
            // code 1 travel inside the runnable.
            Handler ui = new Handler(Looper.getMainLooper());
            ui.post(new ContextHandlerRunnable(fragmentContext, handler, 1));
        }
    }

    /**
     * Sets visibility for 21 language rows, each a text view plus a flag image, and for two VIP
     * badges, all found by id in view. A row is visible when isPremium is true or when its code
     * equals language or systemLanguage exactly, so matching is case-sensitive and "pt" never
     * matches a longer tag such as "pt-BR". Both strings must be non-null whenever isPremium is
     * false, since equals is called on them, and view must contain every id, or setVisibility is
     * called on null.
     */
    public static void updateLanguageVisibility(View view, final String language, final String systemLanguage) {
        // The text label of each row decides its visibility; the flags below only copy it.
        TextView txtPl = (TextView) view.findViewById(R.id.tv_lang_pl);
        TextView txtPt = (TextView) view.findViewById(R.id.tv_lang_pt);
        TextView txtLv = (TextView) view.findViewById(R.id.tv_lang_lv);
        TextView txtHu = (TextView) view.findViewById(R.id.tv_lang_hu);
        TextView txtRo = (TextView) view.findViewById(R.id.tv_lang_ro);
        TextView txtTr = (TextView) view.findViewById(R.id.tv_lang_tr);
        TextView txtEt = (TextView) view.findViewById(R.id.tv_lang_et);
        TextView txtCs = (TextView) view.findViewById(R.id.tv_lang_cs);
        TextView txtBg = (TextView) view.findViewById(R.id.tv_lang_bg);
        TextView txtHr = (TextView) view.findViewById(R.id.tv_lang_hr);
        TextView txtNl = (TextView) view.findViewById(R.id.tv_lang_nl);
        TextView txtEl = (TextView) view.findViewById(R.id.tv_lang_el);
        TextView txtLt = (TextView) view.findViewById(R.id.tv_lang_lt);
        TextView txtSl = (TextView) view.findViewById(R.id.tv_lang_sl);
        TextView txtUk = (TextView) view.findViewById(R.id.tv_lang_uk);
        TextView txtDa = (TextView) view.findViewById(R.id.tv_lang_da);
        TextView txtFi = (TextView) view.findViewById(R.id.tv_lang_fi);
        TextView txtNb = (TextView) view.findViewById(R.id.tv_lang_nb);
        TextView txtSr = (TextView) view.findViewById(R.id.tv_lang_sr);
        TextView txtSk = (TextView) view.findViewById(R.id.tv_lang_sk);
        TextView txtSv = (TextView) view.findViewById(R.id.tv_lang_sv);

        // Flag image of each row, kept in step with its label further down.
        ImageView flagPl = (ImageView) view.findViewById(R.id.img_lang_pl);
        ImageView flagPt = (ImageView) view.findViewById(R.id.img_lang_pt);
        ImageView flagLv = (ImageView) view.findViewById(R.id.img_lang_lv);
        ImageView flagHu = (ImageView) view.findViewById(R.id.img_lang_hu);
        ImageView flagRo = (ImageView) view.findViewById(R.id.img_lang_ro);
        ImageView flagTr = (ImageView) view.findViewById(R.id.img_lang_tr);
        ImageView flagEt = (ImageView) view.findViewById(R.id.img_lang_et);
        ImageView flagCs = (ImageView) view.findViewById(R.id.img_lang_cs);
        ImageView flagBg = (ImageView) view.findViewById(R.id.img_lang_bg);
        ImageView flagHr = (ImageView) view.findViewById(R.id.img_lang_hr);
        ImageView flagNl = (ImageView) view.findViewById(R.id.img_lang_nl);
        ImageView flagEl = (ImageView) view.findViewById(R.id.img_lang_el);
        ImageView flagLt = (ImageView) view.findViewById(R.id.img_lang_lt);
        ImageView flagSl = (ImageView) view.findViewById(R.id.img_lang_sl);
        ImageView flagUk = (ImageView) view.findViewById(R.id.img_lang_uk);
        ImageView flagDa = (ImageView) view.findViewById(R.id.img_lang_da);
        ImageView flagFi = (ImageView) view.findViewById(R.id.img_lang_fi);
        ImageView flagNb = (ImageView) view.findViewById(R.id.img_lang_nb);
        ImageView flagSr = (ImageView) view.findViewById(R.id.img_lang_sr);
        ImageView flagSk = (ImageView) view.findViewById(R.id.img_lang_sk);
        ImageView flagSv = (ImageView) view.findViewById(R.id.img_lang_sv);

        // Two badges shown one at a time depending on isPremium.
        ImageView imgVipNotPurchased = (ImageView) view.findViewById(R.id.img_vip_not_purchased);

        ImageView imgVipPurchased = (ImageView) view.findViewById(R.id.img_vip_purchased);

        // Worked example: isPremium false, language "de", systemLanguage "pl": "de" matches no row
        // and "pl" matches only this one, so Polish alone is VISIBLE and the other 20 rows are
        // GONE. With language and systemLanguage both "sk", only the Slovak row shows. GONE rather
        // than INVISIBLE, so hidden rows take no layout space.
        txtPl.setVisibility((isPremium || language.equals("pl") || systemLanguage.equals("pl")) ? TextView.VISIBLE : TextView.GONE);
        txtPt.setVisibility((isPremium || language.equals("pt") || systemLanguage.equals("pt")) ? TextView.VISIBLE : TextView.GONE);
        txtLv.setVisibility((isPremium || language.equals("lv") || systemLanguage.equals("lv")) ? TextView.VISIBLE : TextView.GONE);
        txtHu.setVisibility((isPremium || language.equals("hu") || systemLanguage.equals("hu")) ? TextView.VISIBLE : TextView.GONE);
        txtRo.setVisibility((isPremium || language.equals("ro") || systemLanguage.equals("ro")) ? TextView.VISIBLE : TextView.GONE);
        txtTr.setVisibility((isPremium || language.equals("tr") || systemLanguage.equals("tr")) ? TextView.VISIBLE : TextView.GONE);
        txtEt.setVisibility((isPremium || language.equals("et") || systemLanguage.equals("et")) ? TextView.VISIBLE : TextView.GONE);
        txtCs.setVisibility((isPremium || language.equals("cs") || systemLanguage.equals("cs")) ? TextView.VISIBLE : TextView.GONE);
        txtBg.setVisibility((isPremium || language.equals("bg") || systemLanguage.equals("bg")) ? TextView.VISIBLE : TextView.GONE);
        txtHr.setVisibility((isPremium || language.equals("hr") || systemLanguage.equals("hr")) ? TextView.VISIBLE : TextView.GONE);
        txtNl.setVisibility((isPremium || language.equals("nl") || systemLanguage.equals("nl")) ? TextView.VISIBLE : TextView.GONE);
        txtEl.setVisibility((isPremium || language.equals("el") || systemLanguage.equals("el")) ? TextView.VISIBLE : TextView.GONE);
        txtLt.setVisibility((isPremium || language.equals("lt") || systemLanguage.equals("lt")) ? TextView.VISIBLE : TextView.GONE);
        txtSl.setVisibility((isPremium || language.equals("sl") || systemLanguage.equals("sl")) ? TextView.VISIBLE : TextView.GONE);
        txtUk.setVisibility((isPremium || language.equals("uk") || systemLanguage.equals("uk")) ? TextView.VISIBLE : TextView.GONE);
        txtDa.setVisibility((isPremium || language.equals("da") || systemLanguage.equals("da")) ? TextView.VISIBLE : TextView.GONE);
        txtFi.setVisibility((isPremium || language.equals("fi") || systemLanguage.equals("fi")) ? TextView.VISIBLE : TextView.GONE);
        txtNb.setVisibility((isPremium || language.equals("nb") || systemLanguage.equals("nb")) ? TextView.VISIBLE : TextView.GONE);
        txtSr.setVisibility((isPremium || language.equals("sr") || systemLanguage.equals("sr")) ? TextView.VISIBLE : TextView.GONE);
        txtSk.setVisibility((isPremium || language.equals("sk") || systemLanguage.equals("sk")) ? TextView.VISIBLE : TextView.GONE);
        txtSv.setVisibility((isPremium || language.equals("sv") || systemLanguage.equals("sv")) ? TextView.VISIBLE : TextView.GONE);

        // Copies each label's visibility to its flag, so it must come after all labels are set;
        // read any earlier, it would copy whatever state the inflated layout had.
        flagPl.setVisibility(txtPl.getVisibility());
        flagPt.setVisibility(txtPt.getVisibility());
        flagLv.setVisibility(txtLv.getVisibility());
        flagHu.setVisibility(txtHu.getVisibility());
        flagRo.setVisibility(txtRo.getVisibility());
        flagTr.setVisibility(txtTr.getVisibility());
        flagEt.setVisibility(txtEt.getVisibility());
        flagCs.setVisibility(txtCs.getVisibility());
        flagBg.setVisibility(txtBg.getVisibility());
        flagHr.setVisibility(txtHr.getVisibility());
        flagNl.setVisibility(txtNl.getVisibility());
        flagEl.setVisibility(txtEl.getVisibility());
        flagLt.setVisibility(txtLt.getVisibility());
        flagSl.setVisibility(txtSl.getVisibility());
        flagUk.setVisibility(txtUk.getVisibility());
        flagDa.setVisibility(txtDa.getVisibility());
        flagFi.setVisibility(txtFi.getVisibility());
        flagNb.setVisibility(txtNb.getVisibility());
        flagSr.setVisibility(txtSr.getVisibility());
        flagSk.setVisibility(txtSk.getVisibility());
        flagSv.setVisibility(txtSv.getVisibility());

        // Exactly one badge is VISIBLE: not purchased when isPremium is false, purchased when it
        // is true.
        imgVipNotPurchased.setVisibility(isPremium ? ImageView.GONE : ImageView.VISIBLE);

        imgVipPurchased.setVisibility(isPremium ? ImageView.VISIBLE : ImageView.GONE);
    }
}
