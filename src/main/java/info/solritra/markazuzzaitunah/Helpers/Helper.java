package info.solritra.markazuzzaitunah.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Helper {

    /**
     * Returns only the day-of-month part, e.g. "2024-03-07" gives "07". Any parse failure,
     * including a null input, is caught and yields null.
     */
    public static String getDayFromDate(String fullDate){
        // Input format: yyyy-MM-dd
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(fullDate);
            // Output format: dd
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd");
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a weekday name in the default locale and reformats it short, e.g. "Monday" gives
     * "Mon" in an English locale. Names in another language fail to parse and return null.
     */
    public static String getShortDay(String fullDay){
        // Input format: EEEE (full weekday)
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEEE");
        Date date = null;
        try {
            date = inputFormat.parse(fullDay);
            // Output format: EEE (short weekday)
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEE");
            return outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The pattern is applied to the current device time in the default time zone. The US locale
     * keeps the digits Latin, as the server reads them, whatever the device language.
     */
    public static String getCurrentDate(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Unlike the other helpers this never returns null on bad input; callers get the literal text
     * "Invalid date format" instead, so check for that string before using the result as a date.
     */
    public static String formatDate(String inputDate, String inputFormat, String outputFormat) {
        try {
            // Create a SimpleDateFormat instance for the input format
            SimpleDateFormat inputSdf = new SimpleDateFormat(inputFormat, Locale.getDefault());

            // Parse the input date string into a Date object
            Date date = inputSdf.parse(inputDate);

            // Create a SimpleDateFormat instance for the output format
            SimpleDateFormat outputSdf = new SimpleDateFormat(outputFormat, Locale.getDefault());

            // Return the formatted date as a string
            return outputSdf.format(date);
        } catch (ParseException e) {
            // Handle any exceptions, e.g., if the date string does not match the format
            return "Invalid date format";
        }
    }

    /**
     * Only these two exact, case-sensitive labels are shortened; anything else is returned
     * unchanged. A null argument throws.
     */
    public static String holidayShortname(String holiday){
        if (holiday.equals("Weekly Holiday")) {
            return "WH";
        } else if (holiday.equals("Public Holiday")) {
            return "PH";
        }
        return holiday;
    }
}
