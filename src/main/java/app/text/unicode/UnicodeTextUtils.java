package app.text.unicode;

import app.transition.Easing;

public class UnicodeTextUtils {
    // Joins the hex codes of all chars; codes of one or two digits get a "00" prefix
    public static String toHex(String string) {
        String resultString = "";
        for (char c : string.toCharArray()) {
            String hexString = Integer.toHexString(c);
            if (hexString.length() <= 2) {
                hexString = Easing.concat("00", hexString);
            }
            resultString = Easing.concat(resultString, hexString);
        }
        return resultString;
    }

    /**
     * True only when the first char lies strictly inside one of three ranges; an empty string
     * gives false.
     */
    public static boolean isRtlStart(String charStr) {
        if (charStr.length() <= 0) {
            return false;
        }
        String substring = charStr.substring(0, 1);
        if (substring.equals("")) {
            return false;
        }
        // Parsing the hex back yields the char code, e.g. "0041" gives 65.
        int unicode = Integer.parseInt(toHex(substring), 16);

        // Arabic block and Arabic presentation forms A and B
        if (!(unicode > 1536 && unicode < 1791)) {
            if (!(unicode > 64336 && unicode < 65023)) {
                if (!(unicode > 65136 && unicode < 65279)) {
                    return false;
                }
            }
        }

        return true;
    }
}
