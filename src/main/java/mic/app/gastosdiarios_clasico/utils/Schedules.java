/*
 * Generates movement records from the enabled rows of table_automatics and advances each row's
 * next date and repetition counter. updateSchedules replays every day from the stored
 * last_schedule_date preference through today, and for each day createRecordsFromAllOperations
 * writes at most one movement per due operation. createRecordsFromOperation instead rebuilds all
 * occurrences of one operation from its initial date. Dates travel as day/month/year strings and
 * are turned into integers by strDateToInt for ordering. readOperation loads a row into instance
 * fields that meetConditions and writeRecord then read, so it must run first for each row, and
 * each caller sets the counter field itself.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

import mic.app.gastosdiarios_clasico.files.Database;

public class Schedules {

    private static final String TAG = "SCHEDULE_RECORDS";
    /**
     * A repeat column value of 0 means the operation has no repetition limit.
     */
    private static final int REPEAT_FOREVER=0;
    /**
     * Values of the period column; getNextDate picks the step from them, and any other value
     * leaves the date unchanged.
     */
    private static final int PERIOD_DAILY = 0;
    private static final int PERIOD_WEEKLY = 1;
    private static final int PERIOD_FORTNIGHTLY = 2;
    private static final int PERIOD_MONTHLY = 3;
    private static final int PERIOD_BIMONTHLY = 4;
    private static final int PERIOD_QUARTERLY = 5;
    private static final int PERIOD_BIANNUAL = 6;
    private static final int PERIOD_ANNUALLY = 7;

    private Database database;
    private Function fn;
    private SharedPreferences preferences;

    /**
     * Columns of the row being processed, filled by readOperation; fieldCounter is set by the
     * caller and raised by writeRecord.
     */
    private int fieldId;
    private String fieldCode;
    private String fieldNextDate;
    private int fieldRepeat;
    private int fieldPeriod;
    private int fieldEach;
    private int fieldCounter;

    /**
     * Values derived from that row: fieldForever when repeat is 0, and the initial and next dates
     * as integers for comparison.
     */
    private boolean fieldForever;
    private int intInitial;
    private int intNextDate;
    private int intToday;

    public Schedules(Context context){
        database=new Database(context);
        fn=new Function(context);
        preferences=fn.getSharedPreferences();
        // Today is fixed once here, so an instance kept past midnight still compares against the
        // earlier day.
        intToday=strDateToInt(fn.getDate());
    }

    public void updateSchedules(){
        // With no stored date the default is today, so a first run processes only the current day.
        String date=preferences.getString("last_schedule_date",fn.getDate());
        Log.i(TAG,"updateSchedules() => last :"+date);

        int intDate=strDateToInt(date);
        Calendar calendar=stringToCalendar(date);
        // The stored date is the next day to process, so only a date after today means today is done.
        if(intDate>intToday){
            /* Nothing else to do */
            Log.i(TAG,"App had already executed this function today, it's not necessary to update!");

        }else{
            // The do-while processes the current day at least once; after the loop the calendar
            // sits on the day after today, and that is the value saved below.
            do{
                createRecordsFromAllOperations(calendar);
                calendar.add(Calendar.DATE,1);//updated to next day

            }while(calendarToInt(calendar)<=intToday);
        }

        /* Update preferences */
        preferences.edit().putString("last_schedule_date",calendarToString(calendar)).apply();
    }

    /*
     * Creates the records of all enabled operations that are due on the given day
     */
    private void createRecordsFromAllOperations(Calendar calendar){
        Log.i(TAG,"createRecordsFromAllOperations() - "+calendarToString(calendar));

        // Rows come ordered by _id.
        String query="enabled='1'";
        Cursor cursor=database.getCursorWhere("table_automatics","*",query,"_id");

        if(cursor.moveToFirst()){
            do{
                /*
                 * Read operation data
                 */
                readOperation(cursor);

                // readOperation does not read the counter, so it is loaded here; writeRecord
                // raises it before it is saved.
                fieldCounter=database.getInteger(cursor,"counter");

                /*
                 * Conditions to add a new movement
                 */
                if( meetConditions(calendarToInt(calendar)) ){
                    // The movement is dated at the operation's stored next date, not at the day
                    // being processed, and at most one occurrence per operation is written per
                    // processed day.
                    writeRecord(cursor,fieldNextDate);

                    /*
                     * Update schedule
                     */
                    String newDate=getNextDate(fieldNextDate,fieldPeriod,fieldEach);
                    // Saving the new date and counter keeps the operation from being due again
                    // until the processed day reaches newDate.
                    database.updateOperation(fieldId,newDate,fieldCounter);
                }

            }while(cursor.moveToNext());

        }

        cursor.close();
    }

    /**
     * True when the day is on or after both the initial and next dates and repetitions remain. For
     * example with repeat 3, a counter of 2 passes and a counter of 3 fails; with repeat 0 the
     * counter is ignored.
     */
    private boolean meetConditions(int intCurrentDate){
        if(intCurrentDate>= intInitial){
            if(intCurrentDate>= intNextDate){
                printLog("intCurrentDate", "intNextDate", intCurrentDate, intNextDate);

                if(fieldForever){
                    Log.i(TAG,"Operation will repeat forever");
                    return true;
                }

                if(fieldCounter< fieldRepeat){
                    Log.i(TAG,"The operation counter is below the maximum number of repetitions");
                    return true;
                }
                Log.i(TAG,"The counter of the operation has exceeded the maximum number of repetitions");
            }
        }

        return false;
    }

    /*
     * Creates all records of one operation from its initial date up to today
     */
    public void createRecordsFromOperation(String code){
        Log.i(TAG,"createRecordsFromOperation()");
        // Single quotes in code are doubled so the value stays one SQL string literal; only the
        // first matching row is used.
        String query="enabled='1' AND code='"+String.valueOf(code).replace("'","''")+"'";
        Cursor cursor=database.getCursorWhere("table_automatics","*",query,"_id");

        if(cursor.moveToFirst()){

            /*
             * Read operation data
             */
            readOperation(cursor);
            // The replay starts from initial_date rather than next_date and the counter restarts
            // at 0, so every occurrence up to today is recounted while exist() keeps already
            // written ones from being duplicated.
            String nextDate=database.getString(cursor,"initial_date");
            fieldCounter=0;

            // If the operation starts after today nothing is written, and the initial date is
            // saved as the next date with a counter of 0.
            if(intInitial<=intToday){
                do{
                    writeRecord(cursor,nextDate);
                    nextDate=getNextDate(nextDate,fieldPeriod,fieldEach);
                    intNextDate=strDateToInt(nextDate);

                    // writeRecord() counts existing movements too, so the counter holds every
                    // occurrence since initial_date.
                    if(!fieldForever && fieldCounter>=fieldRepeat){
                        Log.i(TAG,"The maximum number of repetitions was reached.");
                        break;
                    }

                }while(intNextDate<=intToday);
            }

            // nextDate now holds the first occurrence after today, or the one after the last
            // allowed repetition.
            database.updateOperation(fieldId,nextDate,fieldCounter);

        }

        cursor.close();

    }

    /**
     * Loads the shared fields from the cursor's current row; fieldCounter is left untouched.
     */
    private void readOperation(Cursor cursor){
        fieldId=database.getInteger(cursor,"_id");
        fieldCode=database.getString(cursor,"code");
        fieldNextDate=database.getString(cursor,"next_date");
        fieldPeriod=database.getInteger(cursor,"period");
        fieldRepeat=database.getInteger(cursor,"repeat");
        fieldEach=database.getInteger(cursor,"each");

        fieldForever=(fieldRepeat==REPEAT_FOREVER);
        intInitial=strDateToInt(database.getString(cursor,"initial_date"));

        intNextDate=strDateToInt(fieldNextDate);
    }

    private void writeRecord(Cursor cursor,String date){
        // A movement with the same code and date is never written twice, but it still counts as
        // one of the repetitions.
        fieldCounter=fieldCounter+1;
        if(!exist(fieldCode,date)){
            String account=database.getString(cursor,"account");
            String category=database.getString(cursor,"category");
            String amount=database.getString(cursor,"amount");
            String sign=database.getString(cursor,"sign");
            String detail=database.getString(cursor,"detail");

            // Limited operations get a position suffix; for example counter 2 with repeat 5 turns
            // the detail Rent into Rent [2/5], and an empty detail becomes just [2/5].
            if(!fieldForever){
                if(!detail.isEmpty()){ detail=detail+" "; }
                detail=detail+"["+fieldCounter+"/"+fieldRepeat+"]";
            }

            database.writeMovement(0, account, category, amount, sign, detail, date, fn.getTime(), fieldCode);
            Log.i(TAG,"writeRecord() => "+category+sign+amount+", nextDate: "+date+", counter: "+fieldCounter);
        }
    }

    /**
     * The day, month and year are read from positions 0-2, 3-5 and 6-10, so the string must follow
     * that day/month/year layout; an empty string starts from the current date. Calendar months
     * are zero-based, hence the minus one.
     */
    public String getNextDate(String date, int period, int each){
        Calendar calendar = Calendar.getInstance();

        if(!date.isEmpty()){
            int day=fn.strToInt(date.substring(0,2));
            int month=fn.strToInt(date.substring(3,5))-1;
            int year=fn.strToInt(date.substring(6,10));
            calendar.set(year,month,day);
        }

        // Daily, fortnightly and annual steps ignore each; weekly treats each as a Calendar day of
        // week, and the monthly family treats it as a day of month with 1, 2, 3 or 6 months per
        // step.
        switch(period){
            case PERIOD_DAILY:
                return addDays(calendar,1);
            case PERIOD_FORTNIGHTLY:
                return addDays(calendar,15);
            case PERIOD_WEEKLY:
                return addWeek(calendar,each);
            case PERIOD_MONTHLY:
                return addMonth(calendar,each,1);
            case PERIOD_BIMONTHLY:
                return addMonth(calendar,each,2);
            case PERIOD_QUARTERLY:
                return addMonth(calendar,each,3);
            case PERIOD_BIANNUAL:
                return addMonth(calendar,each,6);
            case PERIOD_ANNUALLY:
                return addYear(calendar);
            default:
                return date;
        }
    }

    /**
     * Counts occurrences from date through today, stopping early at maxElements when it is
     * positive. For example a daily period starting two days ago counts that day, yesterday and
     * today, giving 3; a start after today gives 0.
     */
    public int getMatches(String date, int period, int daysOfWeek, int maxElements){
        /*
         * Count all possible operations from initial date to today
         */
        int intNext,counter=0;
        int intCurrent=strDateToInt(date);

        if(intCurrent<=intToday){
            do{
                counter=counter+1;
                date=getNextDate(date,period,daysOfWeek);
                intNext=strDateToInt(date);

                if(maxElements>0 && counter>=maxElements){
                    break;
                }

            }while(intNext<=intToday);
        }

        return counter;
    }

    /**
     * Steps date forward by the period until it passes today; a date already after today is
     * returned as it is.
     */
    public String getFinalDate(String date, int period, int daysOfWeek){
        /*
         * Get the first scheduled date after today
         */
        int intNext;
        int intCurrent=strDateToInt(date);

        if(intCurrent<=intToday){
            do{
                date=getNextDate(date,period,daysOfWeek);
                intNext=strDateToInt(date);
            }while(intNext<=intToday);
        }

        return date;
    }

    /**
     * An empty string gives today's value. Calendar is lenient by default, so a day such as 32
     * rolls into the next month first. The integer joins year, month and day in that order, and
     * callers compare these integers to order dates.
     */
    public int strDateToInt(String date){
        Calendar calendar = Calendar.getInstance();

        if(!date.isEmpty()){
            int day=fn.strToInt(date.substring(0,2));
            int month=fn.strToInt(date.substring(3,5))-1;
            int year=fn.strToInt(date.substring(6,10));
            calendar.set(year,month,day);
        }

        return fn.strToInt(String.valueOf(calendar.get(Calendar.YEAR))
                            + fn.doubleDigit(calendar.get(Calendar.MONTH)+1)
                            + fn.doubleDigit(calendar.get(Calendar.DATE)));
    }

    /**
     * Calendar.add carries into the next month or year, so adding 15 to day 20 of a 30-day month
     * lands on day 5 of the next.
     */
    private String addDays(Calendar calendar, int days){
        calendar.add(Calendar.DATE,days);
        return calendarToString(calendar);
    }

    /**
     * each is a Calendar.DAY_OF_WEEK value, 1 for Sunday to 7 for Saturday. Both days are mapped
     * to Monday-first positions and the date moves to the next such weekday, or a full week ahead
     * when it already falls on it. For example from Wednesday (position 3) to Monday (position 1)
     * adds 7-3+1 = 5 days; to Friday (position 5) it adds 2.
     */
    private String addWeek(Calendar calendar, int each){
        int currentD=calendar.get(Calendar.DAY_OF_WEEK);

        if(each!=currentD){
            int currentP=getDayPosition(currentD);
            int nextP=getDayPosition(each);
            if(nextP<currentP){
                calendar.add(Calendar.DATE,7-currentP+nextP);
            }else{
                calendar.add(Calendar.DATE,nextP-currentP);
            }
        }else{
            calendar.add(Calendar.DATE,7);
        }
        return calendarToString(calendar);
    }

    private String addMonth(Calendar calendar, int each, int month){
        int currentD=calendar.get(Calendar.DAY_OF_MONTH);

        // If each is later in the current month, the date moves forward within the month.
        // Otherwise it moves on by the period and then sets the day to each, or to the last day of
        // a shorter month. For example, from the 20th with each 5 and a monthly period, it adds one
        // month and then sets the 5th.
        if(each!=currentD){
            if(each>currentD && each<=calendar.getActualMaximum(Calendar.DAY_OF_MONTH)){
                calendar.add(Calendar.DATE,each-currentD);
            }else{
                calendar.add(Calendar.MONTH,month);
                // Math.min stops day 31 from rolling into the following month when the target
                // month is shorter; for example each 31 with a 30-day target month sets the 30th.
                calendar.set(Calendar.DATE,Math.min(each,calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        }else{
            // Calendar.add clamps to the last day of shorter months; the next step goes back to
            // each.
            calendar.add(Calendar.MONTH,month);
        }
        return calendarToString(calendar);
    }

    /**
     * Calendar.add clamps the 29th of February to the 28th when the next year is not a leap year.
     */
    private String addYear(Calendar calendar){
        calendar.add(Calendar.YEAR,1);
        return calendarToString(calendar);
    }

    /**
     * Calendar months are zero-based, so one is added; the parsers read this string back by fixed
     * positions.
     */
    private String calendarToString(Calendar calendar){
        int day=calendar.get(Calendar.DATE);
        int month=calendar.get(Calendar.MONTH)+1;
        int year=calendar.get(Calendar.YEAR);
        return fn.doubleDigit(day)+"/"+fn.doubleDigit(month)+"/"+String.valueOf(year);
    }

    /**
     * Going through the string form makes the result match strDateToInt for the same day.
     */
    private int calendarToInt(Calendar calendar){
        return strDateToInt(calendarToString(calendar));
    }

    /**
     * The time of day stays that of the current instant, which the integer comparisons ignore.
     */
    private Calendar stringToCalendar(String date){
        int day=fn.strToInt(date.substring(0,2));
        int month=fn.strToInt(date.substring(3,5))-1;
        int year=fn.strToInt(date.substring(6,10));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        calendar.set(Calendar.DATE,day);
        return calendar;
    }

    /**
     * True when any movement already has this code and date; writeRecord uses it to keep one
     * occurrence from being written twice.
     */
    private boolean exist(String code, String date){
        String query="code='"+String.valueOf(code).replace("'","''")+"' AND date='"+date+"'";
        Cursor cursor=database.getCursorWhere("table_movements","*",query,"");
        boolean result=false;

        if(cursor.moveToFirst()){ result=true; }
        cursor.close();

        return result;
    }

    /**
     * Logs the two values with the operator that holds between them, such as a: 5 < b: 7.
     */
    private void printLog(String variable1, String variable2, int value1, int value2){
        String operator="<";
        if(value1==value2){ operator="=="; }else if(value1>value2){ operator=">"; }
        Log.i(TAG,variable1+": "+value1+" "+operator+" "+variable2+": "+value2);
    }

    /*
     * Maps Calendar.DAY_OF_WEEK to a Monday-first position (1..7)
     */
    private int getDayPosition(int dayOfWeek){
        switch(dayOfWeek){
            case 1:
                return 7;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            default:
                return 0;
        }
    }

}
