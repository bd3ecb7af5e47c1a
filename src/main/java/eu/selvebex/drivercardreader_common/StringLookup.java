/*
 * Turns the single-byte codes on a driver card into text by indexing fixed tables, and decodes a
 * name field whose first byte picks its character set. Each code is first read as unsigned, and a
 * code outside a table gives an empty string, not an exception.
 */
package eu.selvebex.drivercardreader_common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The card's code tables: nation codes (NationNumeric) and Spanish region codes (RegionNumeric)
 * as text, and the card's names in their code page. Names come as "#SYS#COUNTRY_..." tokens that
 * StringUtil.localizeTokens turns into the user's language.
 */
public final class StringLookup {
    /**
     * alphacode reads column 0 of a table row; name reads column 1, which for nations is turned
     * into a #SYS#COUNTRY_ token.
     */
    public enum LookupKey {name, alphacode}

    // Index = nation code; each row: alpha code, token name ("" when StringUtil has no token).
    static final String[][] NATIONS = {
            {"", ""}, {"A", "Austria"}, {"AL", "Albania"}, {"AND", "Andorra"}, {"ARM", "Armenia"},
            {"AZ", "Azerbaijan"}, {"B", "Belgium"}, {"BG", "Bulgaria"}, {"BIH", "Bosnia"}, {"BY", "Belarus"},
            {"CH", "Switzerland"}, {"CY", "Cyprus"}, {"CZ", "CzechRep"}, {"D", "Germany"}, {"DK", "Denmark"},
            {"E", "Spain"}, {"EST", "Estonia"}, {"F", "France"}, {"FIN", "Finland"}, {"FL", "Liechtenstein"},
            {"FO", "FaroeIslands"}, {"UK", "UnitedKingdom"}, {"GE", "Georgia"}, {"GR", "Greece"}, {"H", "Hungary"},
            {"HR", "Croatia"}, {"I", "Italy"}, {"IRL", "Ireland"}, {"IS", "Iceland"}, {"KZ", "Kazakhstan"},
            {"L", "Luxembourg"}, {"LT", "Lithuania"}, {"LV", "Latvia"}, {"M", "Malta"}, {"MC", "Monaco"},
            {"MD", "Moldova"}, {"MK", "Macedonia"}, {"N", "Norway"}, {"NL", "Netherlands"}, {"P", "Portugal"},
            {"PL", "Poland"}, {"RO", "Romania"}, {"RSM", "SanMarino"}, {"RUS", "Russia"}, {"S", "Sweden"},
            {"SK", "Slovakia"}, {"SLO", "Slovenia"}, {"TM", "Turkmenistan"}, {"TR", "Turkey"}, {"UA", "Ukraine"},
            {"V", "VaticanCity"}, {"YU", "Yugoslavia"}, {"MNE", "Montenegro"}, {"SRB", "Serbia"}, {"UZ", "Uzbekistan"},
            {"TJ", "Tajikistan"}};

    /**
     * Index = region code, laid out like NATIONS, but the names are plain text with their accents
     * and are returned as they stand, not as tokens.
     */
    static final String[][] REGIONS = {
            {"", ""}, {"AN", "Andalucía"}, {"AR", "Aragón"}, {"AST", "Asturias"}, {"C", "Cantabria"},
            {"CAT", "Cataluña"}, {"CL", "Castilla-León"}, {"CM", "Castilla-La-Mancha"}, {"CV", "Valencia"},
            {"EXT", "Extremadura"}, {"G", "Galicia"}, {"IB", "Baleares"}, {"IC", "Canarias"}, {"LR", "La Rioja"},
            {"M", "Madrid"}, {"MU", "Murcia"}, {"NA", "Navarra"}, {"PV", "País Vasco"}};

    /** A nation code as its alpha code ("D") or its name token ("#SYS#COUNTRY_Germany"). */
    public static String lookup(byte nation, LookupKey key) {
        // Masking with 0xFF reads the byte as 0 to 255: 0xFD is -3 as a Java byte but 253 here, so
        // it reaches the branch below instead of a negative index.
        int code = nation & 0xFF;
        if (code < NATIONS.length) {
            String[] row = NATIONS[code];
            // Example: code 13 gives the row {"D", "Germany"}, so alphacode returns "D" and name
            // returns "#SYS#COUNTRY_Germany"; code 0 hits the empty row and returns "" for either
            // key.
            return key == LookupKey.alphacode ? row[0] : row[1].isEmpty() ? "" : "#SYS#COUNTRY_" + row[1];
        }
        // 0xFD European Community, 0xFE rest of Europe, 0xFF rest of the world
        if (code >= 0xFD) {
            // 0xFD and 0xFE share the Europe token, so only the alpha code tells them apart.
            return key == LookupKey.alphacode ? (code == 0xFD ? "EC" : code == 0xFE ? "EUR" : "WLD") : code == 0xFF ? "#SYS#COUNTRY_World" : "#SYS#COUNTRY_Europe";
        }
        return "";
    }

    /** A Spanish region code as its short code ("CAT") or its name. */
    public static String lookupRegion(byte region, LookupKey key) {
        int code = region & 0xFF;
        // Codes from REGIONS.length (18) upward have no row.
        if (code >= REGIONS.length) {
            return "";
        }
        return key == LookupKey.alphacode ? REGIONS[code][0] : REGIONS[code][1];
    }

    /**
     * A card name: bytes[offset] is its code page (the part number of ISO/IEC 8859, 80 KOI8-R,
     * 85 KOI8-U), the rest the text. Unknown code pages read as ISO 8859-1.
     */
    public static String lookup(byte[] bytes, int offset) {
        int codePage = bytes[offset] & 0xFF;
        Charset charset = StandardCharsets.ISO_8859_1;
        // Only 80, 85 and 2 to 16 name a character set; for example 5 gives "ISO-8859-5", while 0,
        // 1 and anything else leave name null and keep ISO 8859-1.
        String name = codePage == 80 ? "KOI8-R" : codePage == 85 ? "KOI8-U" : codePage >= 2 && codePage <= 16 ? "ISO-8859-" + codePage : null;
        if (name != null && Charset.isSupported(name)) {
            charset = Charset.forName(name);
        }
        // Everything from offset + 1 to the end of the array is decoded, so the caller's buffer
        // must end where the name ends; zero bytes become spaces and nothing is trimmed.
        return new String(bytes, offset + 1, bytes.length - offset - 1, charset).replace('\0', ' ');
    }
}
