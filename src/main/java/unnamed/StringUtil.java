/*
 * String helpers: concatenating any number of strings, replacing '|'-separated #SYS# tokens with
 * localized text from app resources, and title-casing space-separated words. Every method is
 * static and keeps no state between calls.
 */
package unnamed;

import eu.selvebex.drivercardreader_common.R;
import android.content.Context;

public final class StringUtil {

    /**
     * Appends the arguments in order with no separator; with no arguments it returns an empty
     * string, and a null element is appended by StringBuilder as the text null.
     */
    public static String join(final String... str) {
        final StringBuilder sb = new StringBuilder();
        for (final String s : str)
            sb.append(s);
        return sb.toString();
    }

    // Splits on '|' and replaces each known #SYS# token with its localized text
    public static String localizeTokens(final Context context, final String tokenizedString) {
        // String.split takes a regular expression, so the pipe must be escaped; it also drops
        // trailing empty pieces, so "A||" yields only "A", while "A||B" keeps an empty middle
        // piece that adds nothing. A null input throws NullPointerException here.
        final String[] tokens = tokenizedString.split("\\|");

        // Built up piece by piece; an empty input splits into one empty piece and so returns an
        // empty string.
        String localized = "";

        // Pieces are appended in their original order with no separator put back, so the pipes
        // themselves never reach the output.
        for (String token : tokens) {
            // Matching is exact and case-sensitive: a token with a surrounding space or a
            // different spelling matches no case and is kept as typed, as is any piece that is
            // plain text rather than a token.
            switch (token) {
                // Replaced text comes from the Context's current resources, so the output follows
                // the language in effect at the time of the call.
                case "#SYS#CARDCHANGE":
                    token = context.getString(R.string.t06_card_replaced_tampered);
                    break;
                // Note-group tokens map to the text of a start entry, with odometer, refuelling
                // and comment each having their own string.
                case "#SYS#NOTEGROUP_ODOMETER":
                    token = context.getString(R.string.t16_odometer_value_beginning);
                    break;
                case "#SYS#NOTEGROUP_REFUELLING":
                    token = context.getString(R.string.t18_refueling_start);
                    break;
                case "#SYS#NOTEGROUP_COMMENT":
                    token = context.getString(R.string.t15_comment_started);
                    break;
                // A holiday token is shown with the manual-input text rather than a holiday string
                // of its own.
                case "#SYS#HOLIDAY":
                    token = context.getString(R.string.t14_manual_input_started);
                    break;
                // Begin and end markers for card events and faults share one literal each; these
                // are fixed English text with a leading space, not resources, so
                // "X|#SYS#CARDFAULT_BEGIN" becomes "X (Start)" whatever the device language.
                case "#SYS#CARDEVENT_BEGIN":
                case "#SYS#CARDFAULT_BEGIN":
                    token = " (Start)";
                    break;
                case "#SYS#CARDFAULT_END":
                case "#SYS#CARDEVENT_END":
                    token = " (Stop)";
                    break;
                // Fault and event type tokens carry a two-digit hex code after 0x, and each listed
                // code has its own string resource.
                case "#SYS#FAULTEVENTTYPE_0x00":
                    token = context.getString(R.string.s000_card_conflict_0);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x01":
                    token = context.getString(R.string.s010_card_overlap_0);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x02":
                    // 0x00 and 0x02 use two separate card-conflict resources, as do 0x20, 0x30 and
                    // 0x32, so their texts can be worded differently.
                    token = context.getString(R.string.s020_card_conflict_0);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x03":
                    token = context.getString(R.string.s030_covers_another_card_or_itself);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x04":
                    token = context.getString(R.string.s040_immobilizer_fitted_and_second_unlock);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x05":
                    token = context.getString(R.string.s050_no_activity_for_at_least_1_calendar_day);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x06":
                    token = context.getString(R.string.s060_card_insertion_during_drive);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x07":
                    token = context.getString(R.string.s070_authentication_unsuccessful_in_ssm);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x08":
                    token = context.getString(R.string.s080_calibration_failure);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x09":
                    token = context.getString(R.string.s090_digital_signature_cannot_be_verified);
                    break;
                // Codes 0x0A to 0x0F are written with capital letters; "#SYS#FAULTEVENTTYPE_0x0a"
                // would match nothing and pass through unchanged.
                case "#SYS#FAULTEVENTTYPE_0x0A":
                    token = context.getString(R.string.s0a0_invalid_check_value);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x0B":
                    token = context.getString(R.string.s0b0_data_not_completely_and_securly_saved);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x0C":
                    token = context.getString(R.string.s0c0_different_vrn_or_speed_value);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x0D":
                    token = context.getString(R.string.s0d0_ssm_internal_wire_fault);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x0E":
                    token = context.getString(R.string.s0e0_unlawful_monitoring);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x0F":
                    token = context.getString(R.string.s0f0_motion_sensor_conflict);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x10":
                    token = context.getString(R.string.s100_too_many_cards);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x11":
                    // Overline codes 0x11, 0x24 and 0x40 each have a separate resource, and 0x38
                    // has its own daily-range text.
                    token = context.getString(R.string.s110_overline);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x12":
                    token = context.getString(R.string.s120_authentication_overline);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x13":
                    token = context.getString(R.string.s130_absence_of_authentication);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x14":
                    token = context.getString(R.string.s140_authentication_conflict);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x15":
                    token = context.getString(R.string.s150_comments_conflict);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x16":
                    token = context.getString(R.string.s160_authentication_or_extra_confilct);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x17":
                    token = context.getString(R.string.s170_odometer_rollover);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x18":
                    token = context.getString(R.string.s180_data_verification);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x19":
                    token = context.getString(R.string.s190_invalid_internal_certificate);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x1A":
                    token = context.getString(R.string.s1a0_unsuccessful_two_factor_auth);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x1B":
                    token = context.getString(R.string.s1b0_service_stop_after_2_failed_auth_requests);
                    break;
                // The first block runs from 0x00 to 0x1C; 0x1D to 0x1F have no case and stay as
                // raw token text.
                case "#SYS#FAULTEVENTTYPE_0x1C":
                    token = context.getString(R.string.s1c0_mode_conflict_while_load_unload);
                    break;
                // Next block runs from 0x20 to 0x25; 0x26 to 0x2F are left as raw token text.
                case "#SYS#FAULTEVENTTYPE_0x20":
                    token = context.getString(R.string.s200_card_conflict_1);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x21":
                    token = context.getString(R.string.s210_overlap_with_manual_input);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x22":
                    token = context.getString(R.string.s220_absence_within_normal_period);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x23":
                    token = context.getString(R.string.s230_invalid_card_presenration_time);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x24":
                    token = context.getString(R.string.s240_overline);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x25":
                    token = context.getString(R.string.s250_sync_before_after_change);
                    break;
                // Next block runs from 0x30 to 0x3A, ending before 0x40.
                case "#SYS#FAULTEVENTTYPE_0x30":
                    token = context.getString(R.string.s300_card_conflict_2);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x31":
                    token = context.getString(R.string.s310_conflict_with_open_time_rage);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x32":
                    token = context.getString(R.string.s320_card_conflict_3);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x33":
                    token = context.getString(R.string.s330_autentication_required);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x34":
                    token = context.getString(R.string.s340_single_recorded_activity_exceeds_24_hours);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x35":
                    token = context.getString(R.string.s350_both_manual_entries_withoutdowload_at_0_and_at_18);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x36":
                    token = context.getString(R.string.s360_start_after_start_of_daily_recording);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x37":
                    token = context.getString(R.string.s370_stop_after_end_of_daily_recording);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x38":
                    token = context.getString(R.string.s380_daily_range_overline);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x39":
                    token = context.getString(R.string.s390_custodian_count_below_first_ref);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x3A":
                    token = context.getString(R.string.s3a0_custodian_count_below_secondary_ref);
                    break;
                // The list ends with 0x40, the blocks 0x50 to 0x56 and 0x60 to 0x62, and 0x70; any
                // code outside the listed ranges is appended as its raw token text.
                case "#SYS#FAULTEVENTTYPE_0x40":
                    token = context.getString(R.string.s400_overline);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x50":
                    token = context.getString(R.string.s500_generic_conflict);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x51":
                    token = context.getString(R.string.s510_no_card_inserted);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x52":
                    token = context.getString(R.string.s520_multiple_personal_cards);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x53":
                    token = context.getString(R.string.s530_two_cards_simulations);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x54":
                    token = context.getString(R.string.s540_error_pairs_subject_organization);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x55":
                    token = context.getString(R.string.s550_same_direction_control);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x56":
                    token = context.getString(R.string.s560_opposite_direction_conflict);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x60":
                    token = context.getString(R.string.s600_out_of_scope_inside);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x61":
                    token = context.getString(R.string.s610_out_of_scope_outside);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x62":
                    token = context.getString(R.string.s620_driving_withouth_valid_or_card);
                    break;
                case "#SYS#FAULTEVENTTYPE_0x70":
                    token = context.getString(R.string.s700_private);
                    break;
                // Country tokens use the English name without spaces, such as CzechRep or
                // UnitedKingdom, and each resolves to a string resource of the same name.
                case "#SYS#COUNTRY_Albania":
                    token = context.getString(R.string.Albania);
                    break;
                case "#SYS#COUNTRY_Andorra":
                    token = context.getString(R.string.Andorra);
                    break;
                case "#SYS#COUNTRY_Armenia":
                    token = context.getString(R.string.Armenia);
                    break;
                case "#SYS#COUNTRY_Austria":
                    token = context.getString(R.string.Austria);
                    break;
                case "#SYS#COUNTRY_Azerbaijan":
                    token = context.getString(R.string.Azerbaijan);
                    break;
                case "#SYS#COUNTRY_Belarus":
                    token = context.getString(R.string.Belarus);
                    break;
                case "#SYS#COUNTRY_Belgium":
                    token = context.getString(R.string.Belgium);
                    break;
                case "#SYS#COUNTRY_Bosnia":
                    token = context.getString(R.string.Bosnia);
                    break;
                case "#SYS#COUNTRY_Bulgaria":
                    token = context.getString(R.string.Bulgaria);
                    break;
                case "#SYS#COUNTRY_Croatia":
                    token = context.getString(R.string.Croatia);
                    break;
                case "#SYS#COUNTRY_Cyprus":
                    token = context.getString(R.string.Cyprus);
                    break;
                case "#SYS#COUNTRY_CzechRep":
                    token = context.getString(R.string.CzechRep);
                    break;
                case "#SYS#COUNTRY_Denmark":
                    token = context.getString(R.string.Denmark);
                    break;
                case "#SYS#COUNTRY_Estonia":
                    token = context.getString(R.string.Estonia);
                    break;
                // Europe and World have no resource and both become the fixed text ???, whatever
                // the device language.
                case "#SYS#COUNTRY_Europe":
                case "#SYS#COUNTRY_World":
                    token = "???";
                    break;
                case "#SYS#COUNTRY_FaroeIslands":
                    token = context.getString(R.string.FaroeIslands);
                    break;
                case "#SYS#COUNTRY_Finland":
                    token = context.getString(R.string.Finland);
                    break;
                case "#SYS#COUNTRY_France":
                    token = context.getString(R.string.France);
                    break;
                case "#SYS#COUNTRY_Georgia":
                    token = context.getString(R.string.Georgia);
                    break;
                case "#SYS#COUNTRY_Germany":
                    token = context.getString(R.string.Germany);
                    break;
                case "#SYS#COUNTRY_Greece":
                    token = context.getString(R.string.Greece);
                    break;
                case "#SYS#COUNTRY_Hungary":
                    token = context.getString(R.string.Hungary);
                    break;
                case "#SYS#COUNTRY_Iceland":
                    token = context.getString(R.string.Iceland);
                    break;
                case "#SYS#COUNTRY_Ireland":
                    token = context.getString(R.string.Ireland);
                    break;
                case "#SYS#COUNTRY_Italy":
                    token = context.getString(R.string.Italy);
                    break;
                case "#SYS#COUNTRY_Kazakhstan":
                    token = context.getString(R.string.Kazakhstan);
                    break;
                case "#SYS#COUNTRY_Latvia":
                    token = context.getString(R.string.Latvia);
                    break;
                case "#SYS#COUNTRY_Liechtenstein":
                    token = context.getString(R.string.Liechtenstein);
                    break;
                case "#SYS#COUNTRY_Lithuania":
                    token = context.getString(R.string.Lithuania);
                    break;
                case "#SYS#COUNTRY_Luxembourg":
                    token = context.getString(R.string.Luxembourg);
                    break;
                case "#SYS#COUNTRY_Macedonia":
                    token = context.getString(R.string.Macedonia);
                    break;
                case "#SYS#COUNTRY_Malta":
                    token = context.getString(R.string.Malta);
                    break;
                case "#SYS#COUNTRY_Moldova":
                    token = context.getString(R.string.Moldova);
                    break;
                case "#SYS#COUNTRY_Monaco":
                    token = context.getString(R.string.Monaco);
                    break;
                case "#SYS#COUNTRY_Montenegro":
                    token = context.getString(R.string.Montenegro);
                    break;
                case "#SYS#COUNTRY_Netherlands":
                    token = context.getString(R.string.Netherlands);
                    break;
                case "#SYS#COUNTRY_Norway":
                    token = context.getString(R.string.Norway);
                    break;
                case "#SYS#COUNTRY_Poland":
                    token = context.getString(R.string.Poland);
                    break;
                case "#SYS#COUNTRY_Portugal":
                    token = context.getString(R.string.Portugal);
                    break;
                case "#SYS#COUNTRY_Romania":
                    token = context.getString(R.string.Romania);
                    break;
                case "#SYS#COUNTRY_Russia":
                    token = context.getString(R.string.Russia);
                    break;
                case "#SYS#COUNTRY_SanMarino":
                    token = context.getString(R.string.SanMarino);
                    break;
                case "#SYS#COUNTRY_Serbia":
                    token = context.getString(R.string.Serbia);
                    break;
                case "#SYS#COUNTRY_Slovakia":
                    token = context.getString(R.string.Slovakia);
                    break;
                case "#SYS#COUNTRY_Slovenia":
                    token = context.getString(R.string.Slovenia);
                    break;
                case "#SYS#COUNTRY_Spain":
                    token = context.getString(R.string.Spain);
                    break;
                case "#SYS#COUNTRY_Sweden":
                    token = context.getString(R.string.Sweden);
                    break;
                case "#SYS#COUNTRY_Switzerland":
                    token = context.getString(R.string.Switzerland);
                    break;
                case "#SYS#COUNTRY_Tajikistan":
                    token = context.getString(R.string.Tajikistan);
                    break;
                case "#SYS#COUNTRY_Turkey":
                    token = context.getString(R.string.Turkey);
                    break;
                case "#SYS#COUNTRY_Turkmenistan":
                    token = context.getString(R.string.Turkmenistan);
                    break;
                case "#SYS#COUNTRY_UnitedKingdom":
                    token = context.getString(R.string.UnitedKingdom);
                    break;
                case "#SYS#COUNTRY_Ukraine":
                    token = context.getString(R.string.Ukraine);
                    break;
                case "#SYS#COUNTRY_Uzbekistan":
                    token = context.getString(R.string.Uzbekistan);
                    break;
                case "#SYS#COUNTRY_VaticanCity":
                    token = context.getString(R.string.VaticanCity);
                    break;
                // Last case; a country token not listed here, including a spelling variant, is
                // appended as its raw token text.
                case "#SYS#COUNTRY_Yugoslavia":
                    token = context.getString(R.string.Yugoslavia);
                    break;
            }
            // Append any non-token text or if a token provided do translation
            localized = localized.concat(token);
        }

        // Example: "#SYS#COUNTRY_France|: |#SYS#FAULTEVENTTYPE_0x0A" returns the France string,
        // then ": ", then the invalid-check-value string, joined with no separator.
        return localized;
    }

    /**
     * Capitalises the first character of each word and lowercases the rest, rejoining words with
     * single spaces; "  jOHN   smith " becomes "John Smith".
     */
    public static String toTitleCase(String str) {

        try {
            // Only plain spaces are collapsed and split on; a tab or line break inside the text
            // stays within a word, so "a\tb" becomes the single word "A\tb".
            final String[] words = str.trim().replaceAll("[ ]+", " ").split(" ");
            final StringBuilder ret = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                // After trimming and collapsing, an empty piece only occurs when the whole input
                // was blank, which then returns an empty string.
                if (!words[i].isEmpty()) {
                    // The space goes before every word but the first, so no trailing space is
                    // added.
                    if (i > 0)
                        ret.append(" ");
                    // toUpperCase and toLowerCase without arguments use the default locale, so
                    // results can differ with the device language, for example for the Turkish
                    // dotted and dotless i.
                    ret.append(words[i].substring(0, 1).toUpperCase());
                    ret.append(words[i].substring(1).toLowerCase());
                }
            }
            return ret.toString();
        } catch (final Exception e) {
            // Reached when str is null, since trim throws, and that null is returned as it is.
            return str;
        }
    }
}
