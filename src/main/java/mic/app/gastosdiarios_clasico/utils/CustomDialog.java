package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityAboutPRO;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;

/**
 * Builds the app's themed dialogs. buildDialog shows a new Dialog and keeps it as the current
 * one; every set*(id) call after it looks the id up in that dialog's content and styles it
 * through Theme. The constructor only stores references, so it may run before setContentView.
 */
public class CustomDialog {

    private static final String TAG = "CUSTOM_DIALOG";

    private Context context;
    private Activity activity;
    private Function func;
    private SharedPreferences preferences;
    /**
     * The current dialog. It is null until buildDialog runs and is replaced by each later call, so
     * set*(id) only reaches the newest one.
     */
    private Dialog dialog;

    // Date handed to the calendar (dd/MM/yyyy). The same value is stored under "real_date",
    // which the save handlers read back.
    private String realDate;

    // Calendar state: month and year are the page shown, current* is the selected day.
    private int month, year, currentDay, currentMonth, currentYear;
    private String currentDate;
    /**
     * textLastCell is the highlighted day cell; picking another day turns it back to normal.
     */
    private TextView textCompleteDate, textMonth, textLastCell;

    public CustomDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.func = new Function(context);
        this.preferences = func.getSharedPreferences();
        // Starts from func.getDate(), not from the stored "real_date"; updateRealDate sets both.
        this.realDate = func.getDate();
    }

    /**
     * Builds and shows a dialog without title. It becomes the dialog the set*(id) methods work
     * on. The boolean tells whether back and a touch outside close it.
     */
    public Dialog buildDialog(int layout, boolean cancelable) {
        // A Dialog needs an Activity to get a window; a plain Context is not enough.
        dialog = new Dialog(activity);
        // Must precede setContentView; Android refuses window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Shown before styling; getTheme looks the ids up in the live content view.
        dialog.show();
        // Both ids are optional: each layout carries the one its root has.
        Theme theme = getTheme();
        theme.setDialogLayout(R.id.layoutMain);
        theme.setDialogRelativeLayout(R.id.relativeLayoutMain);
        return dialog;
    }

    // A new Theme on each call, over the live content, so views inflated into the dialog after
    // buildDialog are found too.
    private Theme getTheme() {
        // Needs buildDialog to have run first; dialog is null before that.
        View view = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        return new Theme(context, view);
    }

    /**
     * Message dialog (dialog_attention or dialog_information): the message on the first line,
     * the detail on the second one, hidden when there is no detail.
     */
    public void createDialog(int message, String detail, int layout) {
        // Kept in a local, so OK dismisses this dialog even if another one has been built since.
        final Dialog messageDialog = buildDialog(layout, true);
        setTitleDialog(R.id.titleDialog);
        setTextDialog(R.id.textLine1).setText(message);
        TextView textLine2 = setTextDialog(R.id.textLine2);
        // dialogPermission passes "", which hides the second line.
        if (detail == null || detail.isEmpty()) {
            textLine2.setVisibility(View.GONE);
        } else {
            textLine2.setText(detail);
        }
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }

    /*---------------------------- views of the current dialog ----------------------------------*/

    public TextView setTextDialog(int id) {
        return getTheme().setTextDialog(id);
    }

    public Button setButtonDialog(int id) {
        return getTheme().setButtonDialog(id);
    }

    // Returns null when the layout has no such id.
    public TextView setTitleDialog(int id) {
        return getTheme().setTitleDialog(id);
    }

    public ListView setListViewDialog(int id) {
        return getTheme().setListView(id);
    }

    // The "spinners" are Buttons.
    public Button setSpinnerDialog(int id) {
        return getTheme().setSpinner(id);
    }

    public EditText setEditDialog(int id) {
        return getTheme().setEditText(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return getTheme().setCheckBoxDialog(id);
    }

    public void setRadioButtonDialog(int id) {
        getTheme().setRadioButtonDialog(id);
    }

    public ImageView setImageDialog(int id) {
        return getTheme().setImageDialog(id);
    }

    // Same look as the camera and gallery buttons of the add screen.
    public ImageButton setImageButtonDialog(int id) {
        return getTheme().setImageButton2(id);
    }

    public RecyclerView setRecyclerViewDialog(int id) {
        return getTheme().setRecyclerView(id);
    }

    public TextView setTotalText(int id) {
        return getTheme().setTotalText(id);
    }

    public TextView setCellDialog(int id) {
        return getTheme().setCellNormal(id);
    }

    public TextView setHeaderDialog(int id) {
        return getTheme().setHeaderText(id);
    }

    public ImageButton setHeaderImageButton(int id) {
        return getTheme().setHeaderImageButton(id);
    }

    public TextView setCellSunday(int id) {
        return getTheme().setCellSunday(id);
    }

    public ProgressBar setProgress(int id, int drawable) {
        return getTheme().setProgressDrawable(id, drawable);
    }

    public Button setCalculatorButtonNumber(int id) {
        return getTheme().setButtonNumber(id);
    }

    public Button setCalculatorButtonOperator(int id) {
        return getTheme().setButtonOperator(id);
    }

    /*---------------------------- date and time ------------------------------------------------*/

    /**
     * Sets the date (dd/MM/yyyy) the calendar opens on and stores it under "real_date", the
     * date the save handlers use.
     */
    public void updateRealDate(String date) {
        realDate = date;
        preferences.edit().putString("real_date", date).apply();
    }

    /**
     * Calendar dialog on the stored date. OK (or a click on the complete date) stores the chosen
     * day through updateRealDate and shows it in the target.
     */
    public void Calendar(final TextView target) {
        // Each opening starts from realDate, whatever page was browsed last time.
        currentDate = realDate;
        currentDay = func.getDayNumber(currentDate);
        // Months here run from 1 to 12; updateCalendar subtracts 1 for java.util.Calendar.
        currentMonth = month = func.getMonthNumber(currentDate);
        currentYear = year = func.getYearNumber(currentDate);
        Log.i(TAG, "Calendar: " + currentDate);

        final List<TextView> dayCells = new ArrayList<>();
        List<String> weekDays = func.getListFromResource(R.array.week_days);
        // There are 42 cells, row by row, 6 rows of 7. The list index is the cell number
        // updateCalendar uses.
        List<Integer> ids = Arrays.asList(
                R.id.r1c1, R.id.r1c2, R.id.r1c3, R.id.r1c4, R.id.r1c5, R.id.r1c6, R.id.r1c7,
                R.id.r2c1, R.id.r2c2, R.id.r2c3, R.id.r2c4, R.id.r2c5, R.id.r2c6, R.id.r2c7,
                R.id.r3c1, R.id.r3c2, R.id.r3c3, R.id.r3c4, R.id.r3c5, R.id.r3c6, R.id.r3c7,
                R.id.r4c1, R.id.r4c2, R.id.r4c3, R.id.r4c4, R.id.r4c5, R.id.r4c6, R.id.r4c7,
                R.id.r5c1, R.id.r5c2, R.id.r5c3, R.id.r5c4, R.id.r5c5, R.id.r5c6, R.id.r5c7,
                R.id.r6c1, R.id.r6c2, R.id.r6c3, R.id.r6c4, R.id.r6c5, R.id.r6c6, R.id.r6c7
        );
        List<Integer> headers = Arrays.asList(R.id.h1, R.id.h2, R.id.h3, R.id.h4, R.id.h5, R.id.h6, R.id.h7);

        final Dialog calendarDialog = buildDialog(R.layout.dialog_calendar, true);
        final Theme theme = getTheme();
        ImageButton buttonLeft = setHeaderImageButton(R.id.buttonLeft);
        ImageButton buttonRight = setHeaderImageButton(R.id.buttonRight);
        textCompleteDate = setCellSunday(R.id.textDate);
        textMonth = setHeaderDialog(R.id.textMonth);

        // Week day headers, starting on Sunday or, with "week_start_day" = "monday", on Monday.
        int first = preferences.getString("week_start_day", "sunday").equals("monday") ? 1 : 0;
        // With first = 1, header i shows week_days[(i + 1) % 7], so the last header takes entry 0.
        for (int i = 0; i < headers.size(); i++) {
            setHeaderDialog(headers.get(i)).setText(shortDay(weekDays.get((i + first) % 7)));
        }
        for (int i = 0; i < ids.size(); i++) {
            dayCells.add(setCellDialog(ids.get(i)));
        }
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        // Previous month: January goes back to December of the year before.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (month > 1) {
                    month = month - 1;
                } else {
                    month = 12;
                    year = year - 1;
                }
                // Only the page changes; the selected day and currentDate stay until a cell is
                // clicked.
                updateCalendar(dayCells, theme);
            }
        });
        // Next month: December goes on to January of the year after.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (month < 12) {
                    month = month + 1;
                } else {
                    month = 1;
                    year = year + 1;
                }
                updateCalendar(dayCells, theme);
            }
        });

        View.OnClickListener accept = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no cell was clicked, currentDate is still the date the dialog opened on, so
                // OK stores that date again.
                updateRealDate(currentDate);
                target.setText(func.getDateToDisplay(currentDate));
                calendarDialog.dismiss();
            }
        };
        textCompleteDate.setOnClickListener(accept);
        buttonOk.setOnClickListener(accept);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarDialog.dismiss();
            }
        });
        // First fill, on the page of the stored date.
        updateCalendar(dayCells, theme);
    }

    /**
     * Fills the 42 cells with the days of month/year. Cells before the first day and after the
     * last one are hidden, so the grid keeps its shape.
     */
    private void updateCalendar(List<TextView> cells, final Theme theme) {
        Calendar calendar = Calendar.getInstance();
        // java.util.Calendar months start at 0, so month 3 is passed as 2.
        calendar.set(year, month - 1, 1);
        // 28 to 31, leap years included.
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 1 = Sunday up to 7 = Saturday.
        int startDay = calendar.get(Calendar.DAY_OF_WEEK);

        // The months array is read with an index from 0 to 11.
        textMonth.setText(func.getElementFromResource(month - 1, R.array.months) + ", " + year);

        // Cell i shows a day once i + offset reaches the week day of the 1st (1 = Sunday).
        int offset = 1;
        if (preferences.getString("week_start_day", "sunday").equals("monday")) {
            // Monday start: a 1st on Wednesday (4) first shows in cell 2, a 1st on Sunday (1) in
            // cell 6, the last column.
            offset = startDay == Calendar.SUNDAY ? -5 : 2;
        }

        int counterDay = 1;
        for (int i = 0; i < cells.size(); i++) {
            final TextView cell = cells.get(i);
            // Sunday start with the 1st on Wednesday: cells 0 to 2 stay hidden and day 1 lands in
            // cell 3. The latest a 31-day month can end is cell 36, so 42 cells always suffice.
            if ((i + offset) >= startDay && counterDay <= lastDay) {
                cell.setVisibility(View.VISIBLE);
                cell.setText(String.valueOf(counterDay));
                // Cells are reused across pages, so the focused look is reset first.
                cell.setBackgroundResource(theme.getCellNormalResource());
                // Highlighted only on the page of the selected month and year.
                if (counterDay == currentDay && month == currentMonth && year == currentYear) {
                    textCompleteDate.setText(func.getCompleteDate(currentDate));
                    cell.setBackgroundResource(theme.getCellFocusedResource());
                    textLastCell = cell;
                }
                // Each refresh puts a new listener on the cell, replacing the one from the page
                // before.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The day is read back from the cell text.
                        currentDay = func.strToInt(cell.getText().toString());
                        currentMonth = month;
                        currentYear = year;
                        // Two-digit day and month: day 5 of month 3 gives "05/03/" followed by the
                        // year.
                        currentDate = func.doubleDigit(currentDay) + "/"
                                + func.doubleDigit(currentMonth) + "/" + currentYear;
                        textCompleteDate.setText(func.getCompleteDate(currentDate));
                        if (textLastCell != null) {
                            textLastCell.setBackgroundResource(theme.getCellNormalResource());
                        }
                        cell.setBackgroundResource(theme.getCellFocusedResource());
                        textLastCell = cell;
                    }
                });
                counterDay++;
            } else {
                cell.setText("");
                // An invisible cell takes no touches, so its old listener cannot fire.
                cell.setVisibility(View.INVISIBLE);
            }
        }
    }

    // First 3 letters of a week day name.
    private String shortDay(String value) {
        // Names shorter than three letters are kept whole; "Sunday" gives "Sun".
        return value.length() >= 3 ? value.substring(0, 3) : value;
    }

    /**
     * Time picker starting on the target's time. The chosen time goes back into the target in
     * the format of the "time_format" preference.
     */
    public void dialogTime(final TextView target) {
        // Now is the fallback when the target text cannot be read as a time.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        try {
            // getTimeApp gives "hh:mm am"; time12to24 turns it into "HH:mm hrs".
            String time = func.time12to24(func.getTimeApp(target.getText().toString()));
            // Fixed positions: "07:45 hrs" gives hour 7 and minute 45.
            hour = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(3, 5));
        } catch (RuntimeException e) {
            Log.i(TAG, "dialogTime: " + e.getMessage());
        }
        TimePickerDialog timeDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // func.getTime chooses the written format; the picker's own style comes from
                // is24HoursMode.
                target.setText(func.getTime(hourOfDay, minute));
            }
        }, hour, minute, func.is24HoursMode());
        timeDialog.show();
    }

    /*---------------------------- other dialogs ------------------------------------------------*/

    public void dialogAbout() {
        final Dialog aboutDialog = buildDialog(R.layout.dialog_information, true);
        TextView title = setTitleDialog(R.id.titleDialog);
        if (title != null) {
            title.setText(R.string.dialog_about);
        }
        setTextDialog(R.id.textLine1).setText(func.getAppNameAndVersion());
        setTextDialog(R.id.textLine2).setText(R.string.website);
        setButtonDialog(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutDialog.dismiss();
            }
        });
    }

    /**
     * The job needs the PRO licence. The benefits link opens the PRO screen; nothing is
     * unlocked here. No rewarded video in this dialog.
     */
    public void dialogLicenseRequired() {
        // Not cancelable: back and outside touches do nothing; only Close or the benefits link
        // leave it.
        final Dialog licenseDialog = buildDialog(R.layout.dialog_license_require, false);
        setTitleDialog(R.id.titleDialog);
        setTextDialog(R.id.textMessage1);
        setTextDialog(R.id.textMessage2);
        // Not styled through Theme; it keeps the look from the layout.
        TextView textBenefits = licenseDialog.findViewById(R.id.textBenefits);
        // Hidden; setTextDialog still styles it first.
        setTextDialog(R.id.textWatchVideo).setVisibility(View.GONE);

        textBenefits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed before the PRO screen opens, so it is gone on return.
                licenseDialog.dismiss();
                activity.startActivity(new Intent(context, ActivityAboutPRO.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        setButtonDialog(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                licenseDialog.dismiss();
            }
        });
    }

    /**
     * The account has no categories for this kind of movement: says so and offers to open the
     * categories screen.
     */
    public void dialogCreateCategories(String account) {
        final Dialog confirmDialog = buildDialog(R.layout.dialog_confirm, true);
        // The account name fills the placeholder of message_no_categories.
        setTextDialog(R.id.textBody).setText(context.getString(R.string.message_no_categories, account));
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);
        // OK is relabelled as the new category action.
        buttonOk.setText(R.string.category_new);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Same start as the categories option of the settings.
                preferences.edit().putBoolean("hide_tab_layout", false).apply();
                activity.startActivity(new Intent(activity, ActivityEditCategories.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * A permission was denied: tells what it is needed for. 1000 and 1003 storage (backups,
     * files), 1001 camera, 1002 gallery, 1004 accounts (Gmail).
     */
    public void dialogPermission(int code) {
        int message;
        // Codes 1000, 1003 and any unknown code fall to the storage message.
        switch (code) {
            case 1001: message = R.string.message_permission_camera; break;
            case 1002: message = R.string.message_permission_gallery; break;
            case 1004: message = R.string.message_permission_accounts; break;
            default: message = R.string.message_permission_storage;
        }
        Log.i(TAG, "dialogPermission: " + code);
        // Empty detail, so the dialog shows the message line only.
        createDialog(message, "", R.layout.dialog_attention);
    }
}
