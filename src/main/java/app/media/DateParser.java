/*
 * Parses date strings with a given SimpleDateFormat pattern and returns null, rather than
 * throwing, when the text does not match.
 */
package app.media;

import com.valvozo.android.ColorTvSdk;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {

    public static Date parseDate(String dateStr, String format) {
        Date parsedDate = null;

        try {
            // Locale.UK makes English day and month names such as Mon and Jan parse whatever the
            // device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.UK);
            parsedDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }

        return parsedDate;
    }

    public static Date parseDefaultDate(String dateStr) {
        return parseDate(dateStr, "EEE MMM dd HH:mm:ss z yyyy");
    }

}
