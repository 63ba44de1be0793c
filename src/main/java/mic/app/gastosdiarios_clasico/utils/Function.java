package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;

/**
 * Class with methods used constantly for the app
 */

public class Function {

    private static final int GRAVITY_LEFT = 0, GRAVITY_RIGHT = 1;
    private static final int SELECTION_ONE_ACCOUNT = 1, SELECTION_MULTIPLE = 2, SELECTION_ALL_ACCOUNTS = 3;
    private static final String TAG = "FUNCTION";
    private SharedPreferences preferences;
    private Context c;

    public Function (Context c) {
        this.c = c;
        preferences = getSharedPreferences();
    }

    /* convert a string to integer */
    public int strToInt (String str) {
        int num = 0;
        if (str != null && ! str.equals(""))
            try {
                num = Integer.parseInt(str.trim());
            } catch (NumberFormatException ex) {
                num = 0;
            }
        return num;
    }

    /* convert string to double */
    public double strToDouble (String str) {
        double number = 0;
        // A null str throws NullPointerException here, unlike strToInt, which checks for null. An
        // empty string returns 0 without parsing.
        if (! str.equals(""))
            try {
                number = Double.parseDouble(str.trim());
            } catch (NumberFormatException ex) {
                try {
                    // Retry with the comma turned into a dot so "12,5" parses as 12.5. Without a
                    // comma the string is blanked, and the second parse fails and returns 0.
                    str = (str.contains(",")) ? str.replace(",", ".") : "";
                    number = Double.parseDouble(str.trim());
                } catch (NumberFormatException ex1) {
                    number = 0;
                }
            }
        return number;
    }

    /* check string is double number */
    public boolean isValidDouble (String str) {
        try {
            Double.parseDouble(str.trim());
            return true;
        } catch (NumberFormatException ex) {
            try {
                // Same comma-to-dot retry as strToDouble. A null str throws NullPointerException
                // before the first parse, so it is not reported as false.
                str = (str.contains(",")) ? str.replace(",", ".") : "";
                Double.parseDouble(str.trim());
                return true;
            } catch (NumberFormatException ex1) {
                return false;
            }
        }
    }

    /* amount is formatted */
    public String getFormattedValue (String value) {
        double number = strToDouble(value);
        return String.valueOf(number);
    }

    /* round the double number the maximum quantity of decimals */
    public String roundDouble (double number) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        // "#.##" keeps at most two decimals and drops trailing zeros, with '.' fixed as the
        // separator whatever the locale. For example 3.456 gives "3.46", 2.0 gives "2" and 0.5
        // gives "0.5".
        DecimalFormat decFormat = new DecimalFormat("#.##", otherSymbols);
        return decFormat.format(number);
    }

    /* returns the percentage format */
    public String percentDouble (double number) {
        // Reuses the currency position preference so the % sign sits on the same side as the
        // currency symbol.
        int gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        String rounded = roundDouble(number);
        return gravity == GRAVITY_LEFT ? "% " + rounded : rounded + " %";
    }

    /* round the double number the maximum quantity of decimals */
    public String roundString (String value) {
        double number = strToDouble(value);
        return roundDouble(number);
    }

    /* return month and day with 2 digits */
    public String doubleDigit (int number) {
        String[] twoDigits = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09"};
        String digit = String.valueOf(number);
        // Pads 0-9 from the table. Other numbers, including negatives and values of 10 or more,
        // are returned as plain String.valueOf.
        if (number >= 0 && number <= 9)
            digit = twoDigits[number];
        return digit;
    }

    /* returns date in complete format */
    public String getCompleteDate (String date) {
        String english, spanish = "", portuguese, german, chinese;
        // The pieces are built for every language, then one is picked by the R.string.language
        // resource. Unknown languages fall back to the day-month-year order used for Portuguese.
        // The English form has two spaces after the comma.
        spanish = portuguese = getDayNumber(date) + " " + getMonthName(date) + " " + getYearNumber(date);
        english = getMonthName(date) + " " + getDayNumber(date)+ ",  " + getYearNumber(date);
        german = getDayNumber(date) + ". " + getMonthName(date) + " " + getYearNumber(date);
        chinese = getYearNumber(date) + " " + getMonthName(date) + " " + getDayNumber(date);

        String currentDate = "";
        String language = getstr(R.string.language);
        switch (language) {
            case "english":{
                currentDate = english;
                break;
            }
            case "spanish":{
                currentDate = spanish;
                break;
            }
            case "portuguese":{
                currentDate = portuguese;
                break;
            }
            case "german":{
                currentDate = german;
                break;
            }
            case "chinese":{
                currentDate = chinese;
                break;
            }
            default:{
                currentDate = portuguese;
            }
        }
        return currentDate;
    }
    
    /* get current date from the system, doubleDigit() format */
    public String getDate () {
        Calendar c = Calendar.getInstance();
        int dayNumber = c.get(Calendar.DAY_OF_MONTH);
        int monthNumber = (c.get(Calendar.MONTH) + 1);
        int yearNumber = c.get(Calendar.YEAR);
        return doubleDigit(dayNumber) + "/" + doubleDigit(monthNumber) + "/" + yearNumber;
    }

    /* convert string to date object sql */
    public Date strToDate (String date) {
        Date sqlDate;
        // Expects "dd/mm/yyyy" with fixed positions: day at 0-2, month at 3-5, year at 6-10. Any
        // other layout throws or gives wrong fields. The java.sql.Date(year, month, day)
        // constructor takes the year minus 1900 and a 0-based month, so 1900 is subtracted from
        // the parsed year.
        int day = Integer.valueOf(date.substring(0, 2));
        int month = Integer.valueOf(date.substring(3, 5)) - 1;
        int year = Integer.valueOf(date.substring(6, 10));
        sqlDate = new Date(year - 1900, month, day);
        return sqlDate;
    }

    /* returns date in preferred format dd/mmm/yyyy or yyyy/mmm/dd or mmm/dd/yyyy */
    public String getDateToDisplay (String date) {
        String dateStr = "";

        // Only a 10-character date is formatted; anything else gives "". The month name is cut to
        // three letters, for example "05/03/2020" gives "05/Mar/2020" under the default format.
        if (date != null && ! date.isEmpty() && date.length() == 10) {
            String dayNumber = date.substring(0, 2); //dd
            String monthName = getMonthName(date);
            String yearNumber = date.substring(6, 10); //yyyy
            String dateFormat = preferences.getString("date_format",  "dd/mm/yyyy");

            if (monthName.length() >= 3)
                monthName = monthName.substring(0, 3); //Jan

            dateStr = dayNumber + "/" + monthName + "/" + yearNumber; //dd/mmm/yyyy
            if (dateFormat.equals("yyyy/mm/dd"))
                dateStr = yearNumber + "/" + monthName + "/" + dayNumber; //yyyy/mmm/dd
            else if (dateFormat.equals("mm/dd/yyyy"))
                dateStr = monthName + "/" + dayNumber + "/" + yearNumber; //mmm/dd/yyyy
        }

        return dateStr;
    }

    /* return day number of date */
    public int getDayNumber (String date) {
        String day = date.substring(0, 2);
        return strToInt(day);
    }

    /* return day of date as string */
    public String getDayStr (String date) {
        return date.substring(0, 2);
    }

    /* return a day name for number */
    public String getDayName (int dayNumber) {
        String[] weekDays = c.getResources().getStringArray(R.array.week_days); //Dom, Seg...
        Calendar calendar = Calendar.getInstance();
        // Sets year 1, month index 2 (March) and the given day, then reads the weekday of that
        // date. The result depends on the fixed year 1 calendar, not the current month.
        calendar.set(1, 2, dayNumber);
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the week_days array is indexed from
        // Sunday.
        String date = (dayWeek > 0 && dayWeek < 8) ? weekDays[dayWeek - 1] : "";
        return date;
    }

    /* return week number of year for a date in dd/mm/yyyy */
    public int getWeekNumber (String date) {
        Calendar calendar = Calendar.getInstance();
        int year = getYearNumber(date);
        int month = getMonthNumber(date);
        int day = getDayNumber(date);
        /* week starts in the monday */
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        /* Month comes from 0 to 11. */
        calendar.set(year, month - 1, day);
        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        // The last days of December can fall in week 1 of the next year; they keep counting on
        // from the week before, as getWeeks lists them (30/12/2024 is week 53 of 2024).
        if (month == 12 && weekNumber == 1) {
            calendar.add(Calendar.DATE, -7);
            weekNumber = calendar.get(Calendar.WEEK_OF_YEAR) + 1;
        }

        // Week numbers for 2017 are shifted down by one. getWeeks drops the first entry of 2017 to
        // match, so both must change together.
        if (year == 2017) 
            weekNumber = weekNumber - 1;

        return weekNumber;
    }

    /* get period specific of a week of the year */
    public String getWeekPeriod (int weekNumber, int year) {
        List<String> weeks = getWeeks(year);
        String period = "";
        // weekNumber is 1-based; 0 or a number beyond the list gives "".
        if ((weekNumber - 1) >= 0 && weekNumber - 1 < weeks.size())
            period = weeks.get(weekNumber - 1);
        return period;
    }

    /* return period of days and month in the week of a date (10-Dec to 16-Dec format) */
    public String getWeekPeriod (String date) {
        List<String> months = getListFromResource(R.array.months);
        String result = "";

        /* get only the three first letters of the months */
        for (int i = 0; i < months.size(); i++) {
            String month = months.get(i);
            if (month.length() > 3)
                month = month.substring(0, 3);
            months.set(i, month);
        }

        /* calendar objects need integer values for day, month and year,
         Calendar months start in 0 */
        int day = strToInt(date.substring(0, 2));
        int month = strToInt(date.substring(3, 5)) - 1;
        int year = strToInt(date.substring(6, 10));

        /* calendar objects for initial Week and final Week */
        Calendar initialWeek = Calendar.getInstance();
        Calendar finalWeek = Calendar.getInstance();

        /* set the first day of the week when calculate the initial Week and final Week */
        initialWeek.setFirstDayOfWeek(Calendar.MONDAY);
        finalWeek.setFirstDayOfWeek(Calendar.MONDAY);

        /* set the date for calendar objects: day, month and year */
        initialWeek.set(year, month, day);
        finalWeek.set(year, month, day);

        /* days for initial and final week */
        int daysBack = 0;
        int daysForward = 0;
        int firstDayWeek = initialWeek.get(Calendar.DAY_OF_WEEK);
        int lastDayWeek = finalWeek.get(Calendar.DAY_OF_WEEK);

        /* calculate the days for the initial week and final week in the week of the month
            Calendar.SUNDAY = 1, Calendar.MONDAY = 2, Calendar.TUESDAY = 3, Calendar.WEDNESDAY = 4, Calendar.THURSDAY = 5, Calendar.FRIDAY = 6, Calendar.SATURDAY = 7 */
        if (firstDayWeek == 1) //sunday
            daysBack = 6;
        else if (firstDayWeek == 2) //monday
            daysBack = 0;
        else
            do daysBack ++; while (--firstDayWeek > 2);

        // Days forward to the following Sunday. Saturday gives 1; for Monday (2) the loop counts 5
        // up to 7 and then adds 1, giving 6. Sunday (1) leaves 0, as it already ends the
        // Monday-based week.
        if (lastDayWeek == 7) //saturday
            daysForward = 1;
        else if (lastDayWeek > 1) {
            do daysForward ++; while (++lastDayWeek < 7);
            if (lastDayWeek == 7) daysForward = daysForward + 1;
        }

        /* initial and final days week */
        initialWeek.add(Calendar.DATE, - daysBack);
        finalWeek.add(Calendar.DATE, daysForward);

        /* initial week and final week period */
        String initial, finally_;
        String monthInitial = months.get(initialWeek.get(Calendar.MONTH));
        String monthFinal = months.get(finalWeek.get(Calendar.MONTH));
        String systemLanguage = Locale.getDefault().getDisplayLanguage();

        // Compares against the display language name in the device locale, so only a device whose
        // language name is shown as "English" gets month-first order.
        if (systemLanguage.equals("English")){
            initial = monthInitial + "-" + initialWeek.get(Calendar.DAY_OF_MONTH);
            finally_ = monthFinal + "-" + finalWeek.get(Calendar.DAY_OF_MONTH);
        }
        else {
            initial = initialWeek.get(Calendar.DAY_OF_MONTH) + "-" + monthInitial;
            finally_ = finalWeek.get(Calendar.DAY_OF_MONTH) + "-" + monthFinal;
        }

        result = initial + " " + getstr(R.string.to) + " " + finally_;
        return result;
    }

    /* return a date from a week number and specific year*/
    public String getWeekDate (int week, int year) {
        int day, month, yearNumber;
        Calendar computedDate = Calendar.getInstance();
        // The week and year are set on a calendar holding today's date. The weekday is kept, so
        // the day returned is the current weekday inside that week, not necessarily its Monday.
        computedDate.set(Calendar.WEEK_OF_YEAR, week);
        computedDate.set(Calendar.YEAR, year);
        /* the week starts in monday */
        computedDate.setFirstDayOfWeek(Calendar.MONDAY);
        /* calendar objects needs integer values for day, month and year
         Difference Calendar: starts in 0 and Date in 1 */
        day = computedDate.get(Calendar.DAY_OF_MONTH);
        month = computedDate.get(Calendar.MONTH) + 1;
        yearNumber = computedDate.get(Calendar.YEAR);
        return doubleDigit(day) + "/" + doubleDigit(month) + "/" + yearNumber;
    }
    
    /* return a list with weeks of a specific year*/
    public List<String> getWeeks (int yearNumber) {
        List<String> listWeeks = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        String weekPeriod;

        // month runs 1-12 but Calendar months are 0-based, so this walks February of yearNumber
        // through January of the next year. The formatted string uses the same 1-12 value, so the
        // labelled dates are shifted one month from the days counted.
        for (int month = 1; month <= 12; month++) {
            /* set the month, day and year of calendar object */
            calendar.set(yearNumber, month,1);
            /* get number of days of the month */
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= days; day++) {
                calendar.set(yearNumber, month, day);
                weekPeriod = getWeekPeriod(doubleDigit(day) + "/" + doubleDigit(month) + "/" + yearNumber);
                // Consecutive days of one week produce the same period string; indexOf keeps only
                // the first, so the list holds each week once in order.
                int idx = listWeeks.indexOf(weekPeriod);
                /* skip duplicate weeks */
                if (idx == -1)
                    listWeeks.add(weekPeriod);
            }
        }

        // Matches the 2017 shift in getWeekNumber. It throws if the list were empty, but a full
        // year always adds entries.
        if (yearNumber == 2017)
            listWeeks.remove(0);

        return listWeeks;
    }

    /* return the last number week of year */
    public int getMaxWeeksOfYear (int year) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // 31 December can fall in week 1 of the next year; it then counts on from the week
        // before, as getWeekNumber does.
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, 31);

        int weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        if (weekNumber == 1) {
            calendar.add(Calendar.DATE, -7);
            weekNumber = calendar.get(Calendar.WEEK_OF_YEAR) + 1;
        }
        return weekNumber;
    }

    /* return the maximum number of days of the month */
    public int getMaxDayOfMonth (int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // month is 1-based here. The day is set to 1 so that a current day such as 31 cannot roll
        // the calendar into the following month before getActualMaximum.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /* return the maximum number of days of the previous month */
    public int getMaxDayOfPreviewMonth (int month, int year) {
        Calendar calendar = Calendar.getInstance();

        // For January (1), this steps back to December of the previous year.
        if (--month == 0) {
            month = 12;
            year --;
        }

        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /* return if a year is bissext */
    public boolean isLeapYear(int year) {
        GregorianCalendar calendar = new GregorianCalendar();
        return calendar.isLeapYear(year);
    }

    /* return biweek number of the year for a date in dd/mm/yyyy */
    public int getBiweekNumber (String date) {
        int dayNumber = getDayNumber(date);
        int monthNumber = getMonthNumber(date);
        int biweek = 0;

        if (dayNumber > 0 && monthNumber > 0) {
            if (dayNumber >= 1 && dayNumber <= 15)
                biweek = 1;
            else
                biweek = 2;

            // Two halves per month: for example day 20 of March gives 2 + (3 - 1) * 2 = 6. A day
            // or month of 0 (unparsable) gives 0.
            biweek = biweek + ((monthNumber - 1) * 2);
        }
        return biweek;
    }

    /* get list biweeks of month (1-15 and 16-31) */
    public ArrayList<String> getBiweeks (int year) {
        String[] months = c.getResources().getStringArray(R.array.months);
        ArrayList<String> listBiweeks = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        
        for (int idx = 0; idx < months.length; idx++) {
            /* set the month, day and year of calendar object */
            calendar.set(year, idx, 1);
            /* get number of days of the month */
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            listBiweeks.add(months[idx] + " (1-" + 15 + ")");
            // The second half always starts at 16 and ends at the month's real length, for example
            // "(16-28)" for a non-leap February.
            listBiweeks.add(months[idx] + " (" + (15 + 1) + "-" + days + ")");
        }
        
        return listBiweeks;
    }
    
    /* return month number of date */
    public int getMonthNumber (String date) {
        String month = date.substring(3, 5);
        return strToInt(month);
    }

    /* return month name of date */
    public String getMonthName (String date) {
        String month = "", motnhStr = "";
        String[] months = c.getResources().getStringArray(R.array.months); //Jan, Feb,...

        motnhStr = date.substring(3, 5);
        int posit = strToInt(motnhStr) - 1;
        // An invalid or unparsable month is clamped to January or December instead of throwing.
        if (posit < 0) posit = 0;
        else if (posit > 11) posit = 11;

        month = months[posit];
        return month;
    }

    /* get short month name */
    public String getShortMonthName (String date) {
        String shortMonth;
        String[] months = c.getResources().getStringArray(R.array.months); //Jan, Feb,...

        String motnhStr = date.substring(3, 5);
        int posit = strToInt(motnhStr) - 1;
        if (posit < 0) posit = 0;
        else if (posit > 11) posit = 11;

        shortMonth = months[posit];
        if (shortMonth.length() >= 3)
            shortMonth = shortMonth.substring(0, 3);

        return shortMonth;
    }

    /* get the last day of the month */
    public int getLastDayOfMonth (String date) {
        /* calendar objects need integer values for day, month and year,
         Calendar months start in 0 */
        int day = strToInt(date.substring(0, 2));
        int month = strToInt(date.substring(3, 5)) - 1;
        int year = strToInt(date.substring(6, 10));
        
        Calendar lastDayOfMonth = Calendar.getInstance();

        lastDayOfMonth.set(year, month, day);
        return lastDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /* return year number of date */
    public int getYearNumber (String date) {
        int year = 0;
        // Any date whose length is not 10 gives year 0.
        if (date.length() == 10)
            year = strToInt(date.substring(6, 10));
        return year;
    }

    /* get time from system: "11:05 pm, 07:30 am"*/
    public String getTime () {
        String time;
        String amPm = "";
        Calendar calendar = Calendar.getInstance();

        // HOUR is 0-11, so noon reads "00" and is changed to "12" below. Midnight stays "00 am".
        String hour = doubleDigit(calendar.get(Calendar.HOUR));
        String minute = doubleDigit(calendar.get(Calendar.MINUTE));

        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            amPm = "am";
        } else if ((calendar.get(Calendar.AM_PM)) == Calendar.PM) {
            amPm = "pm";
        }

        if (amPm.equals("pm") && hour.equals("00"))
            hour = "12";

        time = hour + ":" + minute + " " + amPm;
        return time;
    }

    /* return time in preferred format: '"00:00 am" or "00:00 24hrs" */
    public String getTime (int hour, int minute) {
        String time = "";
        String preference = preferences.getString("time_format",  "12:00 pm");

        if (preference.equals("12:00 pm")) {
            String amPm = "am";
            // hour is 0-23. 12 becomes "12 pm" and 0 stays "00 am" rather than "12 am".
            if (hour > 12) {
                hour = hour - 12;
                amPm = "pm";
            } else if (hour == 12)
                amPm = "pm";

            time = doubleDigit(hour) + ":" + doubleDigit(minute) + " " +
                    amPm;
        }
        else
            time = doubleDigit(hour) + ":" + doubleDigit(minute) + " " +
                    getHrs();

        return time;
    }

    /* return true when the format time is 24hrs */
    public boolean is24HoursMode () {
        boolean is_24hrs;
        String preference = preferences.getString("time_format",  "12:00 pm");
        is_24hrs = !preference.equals("12:00 pm");
        return is_24hrs;
    }

    /* return time for preference app and change from 12hrs to 24hrs */
    public String getTimeToDisplay (String hour) {
        String preference = preferences.getString("time_format",  "12:00 pm");
        // Stored times are in 12-hour form; this converts them only for display in 24-hour mode.
        // getTimeApp does the reverse.
        if (preference.equals("24:00 hrs"))
            hour = time12to24(hour);
        return hour;
    }

    /* return time for preference app and change from 24hrs to 12hrs */
    public String getTimeApp (String hour) {
        String preference = preferences.getString("time_format",  "12:00 pm");
        if (preference.equals("24:00 hrs"))
            hour = time24to12(hour);
        return hour;
    }

    /* return hrs */
    public String getHrs () {
        return getstr(R.string.hrs);
    }

    /* get time in formats "24:00 hrs" to "12:00 pm" */
    public String time24to12(String hour) {
        // Expects "HH:mm" followed by a suffix. Hours over 12 become pm and 0 stays "00 am".
        int hours = Integer.parseInt(hour.substring(0, 2));
        int minutes = Integer.parseInt(hour.substring(3, 5));
        String amPm = "am";
        if (hours > 12) {
            hours -= 12;
            amPm = "pm";
        } else if (hours == 12) {
            amPm = "pm";
        }
        return doubleDigit(hours) + ":" + doubleDigit(minutes) + " " + amPm;
    }

    /* get time in formats "12:00 pm" to "24:00 hrs" */
    public String time12to24(String hour)  {
        int hours = Integer.parseInt(hour.substring(0, 2));
        int minutes = Integer.parseInt(hour.substring(3, 5));
        // Expects "hh:mm am" or "hh:mm pm" with the suffix at positions 6-8. For example "12:30
        // am" gives 00:30 and "01:15 pm" gives 13:15.
        String amPm = hour.substring(6, 8);

        if (amPm.equals("am") && hours == 12)
            hours = 0;

        if (amPm.equals("pm") && hours != 12) {
            hours += 12;
        }

        return doubleDigit(hours) + ":" + doubleDigit(minutes) + " " + getHrs();
    }
    
    /* return string stored in string.xml */
    public String getstr (int id) {
        return c.getResources().getString(id);
    }

    /* return the header del text string */
    public String getHeader (int id) {
        String text = c.getResources().getString(id);
        String ch = ":";
        String header = text;
        // Keeps the text before the first ':'. For example "Amount: x" gives "Amount"; a text with
        // no colon is returned whole.
        int indx = header.indexOf(ch);
        if (indx >= 0)
            header = header.substring(0, indx);

        return header;
    }

    /* Show toast messages */
    public void toast (int idMsg) {
        Toast.makeText(c, idMsg, Toast.LENGTH_SHORT).show();
    }

    public TextWatcher getWatcher(final EditText editText, final Button button) {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button disabled while the field is empty; any character enables it,
                // including spaces.
                if (editText.getText().toString().equals("")) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }
            }
        };
        return textWatcher;
    }

    public TextWatcher getWatcher(final EditText editText, final TextView centerButton) {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().equals("")) {
                    centerButton.setEnabled(false);
                } else {
                    centerButton.setEnabled(true);
                }
            }
        };
        return textWatcher;
    }

    /* return array from strings resource */
    public ArrayList<String> getListFromResource (int config) {
        String[] strings = c.getResources().getStringArray(config);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, strings);
        return list;
    }

    /* return list view to select one element */
    public ListView createListToChoose (Dialog dialog, String selectedValue, List<String> itemList) {

        List<ModelSimpleText> list = new ArrayList<>();

        // Marks every item that equals selectedValue. A null selectedValue throws
        // NullPointerException.
        for(String value: itemList)
            if (selectedValue.equals(value))
                list.add(new ModelSimpleText(value, true));
            else
                list.add(new ModelSimpleText(value, false));

        Theme theme = new Theme(c, dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        ListView listView = theme.setListView(R.id.listView);
        AdapterSimpleText adapter = new AdapterSimpleText(dialog.getContext(), list);
        listView.setAdapter(adapter);
        return listView;
    }

    /* return if password is enabled in settings */
    public boolean isPasswordEnabled () {
        // The stored value "si" means on; anything else, including a missing key, means off.
        return preferences.getString("protection", "").equals("si");
    }

    /* get with display in pixels */
    public int getDisplayWidth (Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /* check if the license's package is installed */
    public boolean existPackageLicence () {
        boolean exist = false;
        String licensePackage = "mic.app.gastosdiarios_licencia";
        PackageManager pm = c.getPackageManager();
        List<ApplicationInfo> packages;
        // Scans all installed applications for the license package name.
        packages = pm.getInstalledApplications(0);

        for (ApplicationInfo packageInfo: packages) {
            if (packageInfo.packageName.equals(licensePackage)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /* check if the license's package is the right version */
    public boolean isRightVersion (String name) {
        String currentVersion = "";
        boolean isInstalled = false;
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo("mic.app.gastosdiarios_licencia", 0);
            currentVersion = pInfo.versionName;
            // True only when the installed license versionName equals name exactly. A missing
            // package gives false.
            isInstalled = currentVersion.equals(name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return isInstalled;
    }

    /* return list of actions*/
    public List<ModelImageText> getListActions(boolean detail) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
        list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
        if (detail)
            list.add(new ModelImageText(R.drawable.option_details, R.string.detail));

        return list;
    }

    /* return element from resource by position */
    public String getElementFromResource ( int position, int resource) {
        String element = "";
        List<String> list = getListFromResource(resource);
        // A negative position throws; a position past the end gives "".
        if (position < list.size())
            element = list.get(position);
        return element;
    }

    /* return default sharedpreferences */
    public SharedPreferences getSharedPreferences () {
        return c.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    /* convert date and time to yyyyMMddHHmmss */
    public String getDateIdx(String date, String time) {
        int dayNumber = getDayNumber(date);
        int monthNumber = getMonthNumber(date);
        int yearNumber = getYearNumber(date);
        Calendar calendar = Calendar.getInstance();
        // The date and time come from the arguments, but the seconds come from the clock at call
        // time. Two calls with the same inputs can differ.
        int second = calendar.get(Calendar.SECOND);

        int hour = Integer.valueOf(time.substring(0, 2));
        int minutes = Integer.valueOf(time.substring(3, 5));
        String ampm = time.substring(6, 8);

        // Same 12-hour to 24-hour rule as time12to24. The result is yyyyMMddHHmmss, for example
        // "05/03/2020" at "01:15 pm" gives "20200305131500" plus the seconds.
        if (ampm.equals("am") && hour == 12)
            hour = 0;

        if (ampm.equals("pm") && hour != 12) {
            hour += 12;
        } else if (ampm.equals("pm") && hour == 12) {
            hour = 12;
        }
        
        return yearNumber + doubleDigit(monthNumber) + doubleDigit(dayNumber) + doubleDigit(hour) + doubleDigit(minutes) + doubleDigit(second);
    }

    /* is PRO version */
    public boolean isPRO () {
        return preferences.getBoolean("is_pro",  false);
    }

    /* is a screen PRO version */
    public boolean isScreenPRO () {
        return preferences.getString("is_screen_pro",  "no").equals("si");
    }

    /* is a tablet, landscape mode */
    public boolean isTabletLandscape () {
        /* check orientation */
        int orientation = c.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        return c.getResources().getBoolean(R.bool.isTablet) && isLandscape;
    }

    /* is a tablet */
    public boolean isTablet () {
        return c.getResources().getBoolean(R.bool.isTablet);
    }

    /* is landscape mode */
    public boolean isLandscape () {
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /* layout params */
    public LinearLayout.LayoutParams getLayoutParams (int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getPix(left), getPix(top), getPix(right), getPix(bottom));
        return params;
    }

    /* conversion of pixels (value) */
    public int getPix (int value) {
        // value is in dp; the result is truncated, for example 8 dp at density 1.5 gives 12 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,  c.getResources().getDisplayMetrics());
    }

    /* trim whitespace end of description */
    public String trimEnd (String description) {
        // Removes trailing spaces only, not tabs or newlines. An all-space string is returned
        // unchanged because the loop never finds a non-space character.
        for(int x = description.length() -1; x >= 0; x--){
            if(description.charAt(x) != ' '){
                description = description.substring(0, x + 1);
                break;
            }
            Log.i("INFORMATION", "...");
        }
        return description;
    }

    /* return true when the app folder exists in external storage */
    public boolean existAppDirectory (File folderApp){
        return folderApp != null && folderApp.exists();
    }

    /* return new directory in external storage  */
    public File createAppDirectory () {
        File externalStorage = Environment.getExternalStorageDirectory();
        File folderApp = new File(externalStorage, "/" + getstr(R.string.app_folder));

        // Returns null when the folder can neither be found nor created, after showing a toast.
        // Callers must check for null.
        if(! folderApp.exists() && ! folderApp.mkdir()){
            Toast.makeText(c, R.string.message_dropbox_04, Toast.LENGTH_LONG).show();
            folderApp = null;
        }
        return folderApp;
    }

    /* return app version */
    public String getAppVersion () {
        String version = "?";
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(c.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.i(TAG, "Error: " + ex.getMessage());
        }
        return version;
    }

    /* return app name and app version */
    public String getAppNameAndVersion () {
        String version = "?";
        String appFolder = getstr(R.string.app_folder);
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(c.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.i(TAG, "Error: " + ex.getMessage());
        }
        return appFolder + " " + version;
    }

    /* return information for device */
    public String getDeviceInfo () {
        String appPackage = isPRO() ? "mic.app.gastosdiarios_licencia" : "mic.app.gastosdiarios";
        String countryID = ((TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

        // On tablets the country comes from the locale instead of the SIM country code.
        if (c.getResources().getBoolean(R.bool.isTablet))
            countryID = c.getResources().getConfiguration().locale.getCountry();

        String information = "Device: " + Build.DEVICE +
                "\nModel: " + Build.MODEL +
                "\nID: " + Build.ID +
                "\nDisplay: " + Build.DISPLAY +
                "\nAndroid: " + Build.VERSION.RELEASE +
                "\nCountry: " + countryID +
                "\nPackage: " + appPackage;

        return information;
    }

    /* return list of strings for api Google */
    public List<String> getListStrings () {
        // Reads every string resource through reflection, skipping the names listed below.
        Field[] fields = R.string.class.getFields();
        List<String> list = new ArrayList<>();
        String value;

        try {
            for (Field field : fields) {
                value = field.getName();
                if (!value.isEmpty() &&
                        !value.equals("about_app_1") &&
                        !value.equals("developer_name") &&
                        !value.equals("about_app_5") &&
                        !value.equals("text_empty") &&
                        !value.equals("language") &&
                        !value.equals("operation_text_5") &&
                        !value.equals("main_number_1") &&
                        !value.equals("main_number_2") &&
                        !value.equals("list_report_text_2") &&
                        !value.equals("datepicker_text") &&
                        !value.equals("timepicker_text") &&
                        !value.equals("main_number_3") &&
                        !value.equals("list_mov_text_2") &&
                        !value.equals("list_mov_text_3") &&
                        !value.equals("list_mov_text_4") &&
                        !value.equals("list_operation_text_08") &&
                        !value.equals("infinite_symbol") &&
                        !value.equals("message_attention_20") &&
                        !value.equals("number") &&
                        !value.equals("development_translator_01") &&
                        !value.equals("development_translator_02") &&
                        !value.equals("development_translator_03")) {
                    value = getstr(field.getInt(R.string.class));

                    /* check for invalid values for Google Api */
                        if (!(value.startsWith("%1")) &&
                                !(value.startsWith("+")) &&
                                !(value.startsWith("0")) &&
                                !(value.startsWith("1")) &&
                                !(value.startsWith("2")) &&
                                !(value.contains("999+")) &&
                                !(value.contains("AIzaSyAK")) &&
                                !(value.startsWith("0")) &&
                                !(value.startsWith("M1")) &&
                                !(value.startsWith("M2")) &&
                                !(value.startsWith("M3")) &&
                                !(value.startsWith("MII")) &&
                                !(value.startsWith("ca-app")) &&
                                !(value.contains("civil-envoy")) &&
                                !(value.startsWith("sans-serif")) &&
                                !(value.contains("UA")) &&
                                !(value.contains("android.")) &&
                                !(value.contains("b9ecc")) &&
                                !(value.contains("cb37a")) &&
                                !(value.contains("robin")))

                            list.add(value);
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "Error: " + ex.getMessage());
        }

        // Removes duplicate texts and sorts them. Any exception during the scan ends it and keeps
        // what was gathered so far.
        HashSet<String> hashSet = new HashSet<>(list);
        list.clear();
        list.addAll(hashSet);
        Collections.sort(list);
        return list;
    }

    /* Open FrequentAskedQuestion */
    public void openFAQ () {
        try {
            Intent browserIntent;
            Uri appUri;
            String language = getstr(R.string.language);
            String website = getstr(R.string.website);
            String link = language.equals("spanish") ? "preguntas-frecuentes/" : "frequent-asked-questions/?lang=en";
            // Portuguese has its own path. Spanish uses its own path, and every other language
            // gets the English path.
            appUri = Uri.parse("https://" + website + "/" + ((language.equals("portuguese")) ? "perguntas-frequentes/?lang=pt-br" : link));
            browserIntent = new Intent(Intent.ACTION_VIEW, appUri);
            c.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(c, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + ex.getMessage());
        }
    }

    /* Open Manual */
    public void openManual () {
        try {
            Intent browserIntent;
            Uri appUri;
            String language = getstr(R.string.language);
            String website = getstr(R.string.website);
            String link = language.equals("spanish") ? "gastos-diarios-2/manual/" : "daily-expenses-2/manual/?lang=en";
            appUri = Uri.parse("https://" + website + "/" + ((language.equals("portuguese")) ? "gastos-diarios-2/manual/?lang=pt-br" : link));
            browserIntent = new Intent(Intent.ACTION_VIEW, appUri);
            c.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(c, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + ex.getMessage());
        }
    }

    /* return animation delay to delete rows */
    public int getAnimationDelay () {
        return c.getResources().getInteger(R.integer.animation_delete_delay);
    }

    /* return list of account */
    public List<ModelAccounts> getListRowAccounts (Database db) {
        int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        List<ModelAccounts> listCuentas = db.getListRowAccounts(true, true);

        // With all accounts selected, only the row whose name equals the all-accounts text is
        // marked as selected.
        if (accountSelection == SELECTION_ALL_ACCOUNTS && ! listCuentas.isEmpty()) {
            for (int counter = 0; counter < listCuentas.size(); counter++) {
                ModelAccounts cuenta = listCuentas.get(counter);

                if (cuenta.getAccount().equals(getstr(R.string.account_all)))
                    cuenta.setSelected(true);
                else
                    cuenta.setSelected(false);
            }
        }

        return  listCuentas;
    }

    /* return allocated accounts, works with accountSelection function */
    public String getSelectedAccounts (Database db) {
        String allocatedAccount = db.getSelectedAccounts();

        if (preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT) == SELECTION_ALL_ACCOUNTS)
            return getstr(R.string.account_all);

        return allocatedAccount;
    }

    /* return sql transfer */
    public String getSqlTransfer (String transfersStr) {
        
        String transfers = "";

        // With all accounts selected, transfers are always left out. Otherwise the preference
        // named by transfersStr decides, and a missing value includes transfers.
        if (preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT) == SELECTION_ALL_ACCOUNTS)
            transfers = "AND transfer='0'";
        else {
            boolean isTransfers = preferences.getBoolean(transfersStr, true);
            if (! isTransfers)
                transfers = "AND transfer='0'"; /* not transfers */
        }

        return transfers;
    }

    /* create 15 random characters */
    public String createCode () {
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(15);
        // 15 characters drawn from 62 symbols give 62^15 possible codes.
        for( int i = 0; i < 15; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }
    
    /* check when connection is available */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /* return the max numbers of characters to edit the description */
    public int getMaxLength () {
        return c.getResources().getInteger(R.integer.max_char);
    }
    
    /* get string from list */
    public String listToString (List<String> list) {
        String cutString = "";
        /* join the elements separated by commas */
        for (String role: list) {
            // Joins with no escaping, so an item that contains a comma splits into extra items in
            // stringToList.
            cutString = cutString + role + ",";
        }
        /* delete the last comma */
        if (! cutString.isEmpty())
            cutString = cutString.substring(0, cutString.length() - 1);
        return cutString;
    }

    /* return an array based on string */
    public List<String> stringToList (String cutString) {
        if (cutString == null)
            return new ArrayList<>();

        if (cutString.isEmpty())
            return new ArrayList<>();
        
        // split drops trailing empty strings, so "a,b," gives [a, b].
        ArrayList<String> list = new ArrayList<>(Arrays.asList(cutString.split(",")));
        
        return list;
    }

    /* return true when the device has camera */
    public boolean hasCamera (){
        return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /* get the rotation angle */
    public int getRotation (String photo) {
        int rotate = 0;
        try {
            ExifInterface exifImg = new ExifInterface(photo);
            int orientation = exifImg.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                default:
                    // Without rotation data, a wider-than-long image is treated as needing 90
                    // degrees. Missing size tags parse as 0, which gives 0 degrees.
                    int imageLength = strToInt(exifImg.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    int imageWidth = strToInt(exifImg.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    if (imageWidth > imageLength)
                        rotate = 90;
                    else
                        rotate = 0;
                    break;
            }
        } catch (IOException ex) {
            Log.i(TAG, "Error: " + ex.getMessage());
        }
        return rotate;
    }

    /* get hour in 24 hrs and determine if it is am o pm */
    public int getAmPm (int hour) {
        // 0 means am and 1 means pm for a 0-23 hour.
        return hour >= 12 ? 1 : 0;
    }

    /* get app package to open developer page */
    public String getPackageApp (){
        return "details?id=mic.app.gastosdiarios_clasico";
    }

    /* get package of license to open developer page */
    public String getPackageLicense (){
        return "details?id=mic.app.gastosdiarios_licencia";
    }
}
