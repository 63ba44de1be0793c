/*
 * Maps a saved theme name, stored as a string under the preference key color_app, to colours and
 * drawables, and applies them to views found under one root view. The constructor reads that name
 * once into the color field, with gradient_black as the default. Most getters then compare it
 * against up to sixteen names, eight gradient_ and eight solid_, and return the match or a
 * fallback. Each set* method finds a widget by id under the root view, applies a text colour
 * and/or a background from those getters, and usually returns the widget. setNewTheme and update
 * change color, so views must be styled again afterwards to show the change.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

/**
 * Holds one theme name and one root view. Create one per inflated screen or dialog root, then call
 * its set* methods, since every lookup goes through view.findViewById. The getters return three
 * kinds of int that must not be mixed up: resolved ARGB colours (for setTextColor), color resource
 * ids and drawable ids (both for setBackgroundResource).
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Theme {
    // Used to resolve resources, to build the RecyclerView layout manager and to convert dp to
    // pixels.
    private Context context;
    // Root searched by every set* method; a view outside this subtree is never found.
    private View view;
    // Source of the theme name; setNewTheme also writes the new name back here.
    private SharedPreferences preferences;
    // Opaque dark grey kept as an ARGB int, not a resource id. It replaces pure black as a text
    // colour on the gradient_white and solid_white themes.
    private int darkBlack = Color.rgb(40, 40, 40);

    // Current theme name, read by every theme-dependent getter on each call. It is public and
    // non-final, so writing it directly changes later lookups without touching the stored
    // preference.
    public String color;

    // Reads the stored theme only here. A later change to the preference is seen only after
    // update() or setNewTheme().
    public Theme(Context context, View view) {
        this.view = view;
        this.context = context;
        this.preferences = new Function(context).getSharedPreferences();
        // A missing key yields gradient_black. A stored value that matches none of the known names
        // is kept as it is, and each getter then returns its own initial fallback value.
        this.color = this.preferences.getString("color_app", "gradient_black");

        // Each branch assigns the same string it tested, so after the chain color still holds
        // exactly what was read. solid_ names and any other value pass through unchanged.
        if (color.equals("gradient_black")) color = "gradient_black";
        if (color.equals("gradient_blue")) color = "gradient_blue";
        if (color.equals("gradient_green")) color = "gradient_green";
        if (color.equals("gradient_pink")) color = "gradient_pink";
        if (color.equals("gradient_purple")) color = "gradient_purple";
        if (color.equals("gradient_red")) color = "gradient_red";
        if (color.equals("gradient_white")) color = "gradient_white";
        if (color.equals("gradient_yellow")) color = "gradient_yellow";
    }

    // Re-reads the theme name from preferences, picking up a value written there after this object
    // was built.
    public void update() {
        this.color = this.preferences.getString("color_app", "gradient_black");
        // invalidate only schedules a redraw. Backgrounds and text colours already applied by the
        // set* methods stay as they were until those methods are called again.
        this.view.invalidate();
    }

    // Persists the new name and switches this instance to it at once. The string is not checked,
    // so an unknown name makes every theme-dependent getter return its fallback.
    public void setNewTheme(String newTheme) {
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, so the call does not block on storage.
        this.preferences.edit().putString("color_app", newTheme).apply();
        // Set directly instead of re-read, so this instance does not depend on the disk write
        // having finished.
        this.color = newTheme;
        this.view.invalidate();
    }

    public String getColor() {
        return color;
    }

    // Styles a toolbar title with getHeaderTextColor (black only on the two white themes) and the
    // toolbar drawable. Precondition: the id must exist under view, because the result is
    // dereferenced with no null check.
    public TextView setToolbarTitle(int id) {
        TextView cTextView = view.findViewById(id);
        cTextView.setTextColor(getHeaderTextColor());
        cTextView.setBackgroundResource(getToolBarBackground());
        return cTextView;
    }

    // Sets the back-arrow image and the toolbar background on an image button. The image becomes
    // image_black_back on the two white themes. Same precondition as setToolbarTitle: a missing id
    // fails on the first call.
    public ImageButton setToolbarImage(int id) {
        ImageButton cImageButton = this.view.findViewById(id);
        cImageButton.setImageResource(getImageToolBar());
        cImageButton.setBackgroundResource(getToolBarBackground());
        return cImageButton;
    }

    // Header style for a text view. It uses the same text colour as the toolbar title but the
    // header drawable, so headers and the toolbar can differ for one theme.
    public TextView setHeaderText(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getHeaderTextColor());
        cTextView.setBackgroundResource(getHeaderBackgroundResource());
        return cTextView;
    }

    // Header background for a RelativeLayout; unlike the text-view variant it returns nothing.
    public void setHeaderRelativeLayout(int id) {
        RelativeLayout cRelativeLayout = this.view.findViewById(id);
        cRelativeLayout.setBackgroundResource(getHeaderBackgroundResource());
    }

    // Uses the cell Sunday drawable instead of the header background, matching setImageButton and
    // setImageButtonOperator rather than setHeaderImage.
    public ImageButton setHeaderImageButton(int id) {
        int colorResource = getCellSundayResource();
        ImageButton cImageButton = this.view.findViewById(id);
        cImageButton.setBackgroundResource(colorResource);
        return cImageButton;
    }

    // Sets only the background; the image content is left unchanged.
    public ImageView setHeaderImage(int id) {
        ImageView cImageView = this.view.findViewById(id);
        cImageView.setBackgroundResource(getHeaderBackgroundResource());
        return cImageView;
    }

    // Main text colour, resolved per theme from a color resource by getTextColor; for example,
    // gradient_blue gives blue_200.
    public TextView setTextView(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getTextColor());
        return cTextView;
    }

    // Dialog text colour is white on every known theme except gradient_white and solid_white,
    // which give black.
    public TextView setTextDialog(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getDialogTextColor());
        return cTextView;
    }

    // Applies the same dialog text colour as setTextDialog to a radio button. It returns nothing,
    // so a caller that needs the button must find it again.
    public void setRadioButtonDialog(int id) {
        RadioButton cRadioButton = this.view.findViewById(id);
        cRadioButton.setTextColor(getDialogTextColor());
    }

    // Dialog variant of the checkbox style; setCheckBoxNormal uses the screen text colour instead.
    public CheckBox setCheckBoxDialog(int id) {
        CheckBox cCheckBox = this.view.findViewById(id);
        cCheckBox.setTextColor(getDialogTextColor());
        return cCheckBox;
    }

    // Screen text colour from getTextColor, the same one setTextView uses.
    public CheckBox setCheckBoxNormal(int id) {
        CheckBox cCheckBox = this.view.findViewById(id);
        cCheckBox.setTextColor(getTextColor());
        return cCheckBox;
    }

    // Normal cell: row text colour (black, or darkBlack on white themes) over
    // getCellNormalResource. setButtonNumber uses the same background but a different text colour.
    public TextView setCellNormal(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getRowTextColor());
        cTextView.setBackgroundResource(getCellNormalResource());
        return cTextView;
    }

    // Highlighted cell style, shared with the operator buttons. Text is white, except magenta on
    // both purple themes and darkBlack on both white themes, over getCellSundayResource.
    public TextView setCellSunday(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getCellSundayTextColor());
        cTextView.setBackgroundResource(getCellSundayResource());
        return cTextView;
    }

    // Row text over the row drawable. setRowLayout, setRowRelativeLayout and setRowFrameLayout put
    // the same drawable on containers, so a row and its text match.
    public TextView setRowText(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getRowTextColor());
        cTextView.setBackgroundResource(getRowBackgroundResource());
        return cTextView;
    }

    // Secondary row text uses grey_800 on every theme; its background is left untouched.
    public TextView setRowTextDiscrete(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getRowTextDiscreteColor());
        return cTextView;
    }

    // Row drawable on a LinearLayout. Fails on a missing id, unlike setRowFrameLayout.
    public LinearLayout setRowLayout(int id) {
        LinearLayout linearLayout = view.findViewById(id);
        linearLayout.setBackgroundResource(getRowBackgroundResource());
        return linearLayout;
    }

    // Row drawable on a RelativeLayout. This one also has no null check.
    public void setRowRelativeLayout(int id) {
        RelativeLayout cRelativeLayout = this.view.findViewById(id);
        cRelativeLayout.setBackgroundResource(getRowBackgroundResource());
    }

    // Unlike most setters, this tolerates a missing id: it returns null instead of failing, so
    // callers must null-check the result.
    public FrameLayout setRowFrameLayout(int id) {
        FrameLayout cFrameLayout = null;
        // findViewById runs twice, once for the check and once for the assignment. Both search the
        // same tree and give the same view.
        if (this.view.findViewById(id) != null) {
            cFrameLayout = this.view.findViewById(id);
            cFrameLayout.setBackgroundResource(getRowBackgroundResource());
        }
        return cFrameLayout;
    }

    // Screen background from getColorBackground, a color resource id. For example, solid_yellow
    // gives end_yellow while gradient_yellow gives start_yellow. Returns null when the id is
    // missing.
    public LinearLayout setLayoutMain(int id) {
        LinearLayout cLinearLayout = null;
        if (this.view.findViewById(id) != null) {
            cLinearLayout = this.view.findViewById(id);
            cLinearLayout.setBackgroundResource(getColorBackground());
        }
        return cLinearLayout;
    }

    // Same guarded screen background as setLayoutMain, for a RelativeLayout root; a missing id is
    // ignored.
    public void setRelativeLayoutMain(int id) {
        if (this.view.findViewById(id) != null) {
            RelativeLayout cRelativeLayout = this.view.findViewById(id);
            cRelativeLayout.setBackgroundResource(getColorBackground());
        }
    }

    // Same guarded screen background for a ScrollView; a missing id is ignored.
    public void setScrollMain(int id) {
        if (this.view.findViewById(id) != null) {
            ScrollView cScrollView = this.view.findViewById(id);
            cScrollView.setBackgroundResource(getColorBackground());
        }
    }

    // Plain lookup with no styling; the result is null when the id is missing.
    public EditText setEditText(int id) {
        EditText cEditText = this.view.findViewById(id);
        return cEditText;
    }

    // Plain lookup with no styling; the result is null when the id is missing.
    public ListView setListView(int id) {
        ListView cListView = this.view.findViewById(id);
        return cListView;
    }

    // Installs a LinearLayoutManager, which lays items out as a vertical list by default. A
    // RecyclerView shows no items until it has a layout manager, and calling this again replaces
    // the manager.
    public RecyclerView setRecyclerView(int id) {
        RecyclerView cRecyclerView = this.view.findViewById(id);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        return cRecyclerView;
    }

    // Standard button: button text colour and the theme button drawable, with 5 dp of padding on
    // every side.
    public Button setButton(int id) {
        Button cButton = this.view.findViewById(id);
        cButton.setTextColor(getButtonTextColor());
        cButton.setBackgroundResource(getButtonBackground());
        // Padding comes after the background because setting a background whose drawable carries
        // its own padding replaces the view's padding. In the reverse order the 5 dp could be
        // lost.
        cButton.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        return cButton;
    }

    // Dialog button: same colours as setButton but 20 dp of horizontal padding, for example 40 px
    // left and right at density 2.0.
    public Button setButtonDialog(int id) {
        Button cButton = this.view.findViewById(id);
        cButton.setTextColor(getButtonTextColor());
        cButton.setBackgroundResource(getButtonBackground());
        cButton.setPadding(getDP(20), getDP(5), getDP(20), getDP(5));
        return cButton;
    }

    // Plain lookup with no styling; the result is null when the id is missing.
    public GridView setGridView(int id) {
        GridView cGridView = this.view.findViewById(id);
        return cGridView;
    }

    // Styles a Button as a spinner: black text (darkBlack on white themes) over
    // getSpinnerBackground. For example, gradient_green gets the light yellow button drawable.
    public  Button setSpinner(int id) {
        Button cSpinner = this.view.findViewById(id);
        cSpinner.setTextColor(getSpinnerTextColor());
        cSpinner.setBackgroundResource(getSpinnerBackground());
        return cSpinner;
    }

    // Totals share the spinner text rule. Their background differs from the spinner's only on the
    // two white themes (light blue) and solid_yellow (light green).
    public TextView setTotalText(int id) {
        TextView cTextView = this.view.findViewById(id);
        cTextView.setTextColor(getTotalTextColor());
        cTextView.setBackgroundResource(getTotalBackground());
        return cTextView;
    }

    // Dialog title: header text colour over the plain theme colour from getBackgroundColor, a
    // color resource id. Returns null, with no styling, when the id is missing.
    public TextView setTitleDialog(int id) {
        TextView cTextView = null;
        if (this.view.findViewById(id) != null) {
            cTextView = this.view.findViewById(id);
            cTextView.setTextColor(getHeaderTextColor());
            cTextView.setBackgroundResource(getBackgroundColor());
        }
        return cTextView;
    }

    // Puts a freshly loaded dialog drawable on a LinearLayout. setBackgroundDrawable takes the
    // Drawable object itself, not an id. A missing id is ignored.
    public void setDialogLayout(int id) {
        if (this.view.findViewById(id) != null) {
            LinearLayout cLinearLayout = this.view.findViewById(id);
            cLinearLayout.setBackgroundDrawable(getDialogBackgroundDrawable());
        }
    }

    // RelativeLayout version of setDialogLayout; each call asks Resources for the drawable again.
    public void setDialogRelativeLayout(int id) {
        if (this.view.findViewById(id) != null) {
            RelativeLayout cRelativeLayout = this.view.findViewById(id);
            cRelativeLayout.setBackgroundDrawable(getDialogBackgroundDrawable());
        }
    }

    // Clears the scroll view's background, so the dialog drawable on the container behind it shows
    // through.
    public void setDialogScrollView(int id) {
        if (this.view.findViewById(id) != null) {
            ScrollView cScrollView = this.view.findViewById(id);
            cScrollView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // Dialog image background matches setTitleDialog's plain theme colour; the result is null when
    // the id is missing.
    public ImageView setImageDialog(int id) {
        ImageView cImageView = null;
        if (this.view.findViewById(id) != null) {
            cImageView = this.view.findViewById(id);
            cImageView.setBackgroundResource(getBackgroundColor());
        }
        return cImageView;
    }

    // Guarded twin of setImageButtonOperator: the same cell Sunday background, but it returns null
    // instead of failing when the id is missing.
    public ImageButton setImageButton(int id) {
        ImageButton cImageButton = null;
        if (this.view.findViewById(id) != null) {
            cImageButton = this.view.findViewById(id);
            cImageButton.setBackgroundResource(getCellSundayResource());
        }
        return cImageButton;
    }

    // Button-style image button: the theme button drawable plus 5 dp of padding, set after the
    // background for the reason given in setButton. Returns null when the id is missing.
    public ImageButton setImageButton2(int id) {
        ImageButton cImageButton = null;
        if (this.view.findViewById(id) != null) {
            cImageButton = this.view.findViewById(id);
            cImageButton.setBackgroundResource(getButtonBackground());
            cImageButton.setPadding(getDP(5), getDP(5), getDP(5), getDP(5));
        }
        return cImageButton;
    }

    // Number key: normal cell background with the screen text colour from getTextColor.
    // setCellNormal uses the row text colour instead.
    public Button setButtonNumber(int id) {
        Button cButton = view.findViewById(id);
        cButton.setTextColor(getTextColor());
        cButton.setBackgroundResource(getCellNormalResource());
        return cButton;
    }

    // Operator key: same text colour and background as setCellSunday.
    public Button setButtonOperator(int id) {
        Button cButton = view.findViewById(id);
        cButton.setTextColor(getCellSundayTextColor());
        cButton.setBackgroundResource(getCellSundayResource());
        return cButton;
    }

    // Image operator key; only the background is set, and the icon is left as it is.
    public ImageButton setImageButtonOperator(int id) {
        ImageButton cImageButton = view.findViewById(id);
        cImageButton.setBackgroundResource(getCellSundayResource());
        return cImageButton;
    }

    // The two white themes get the dark back arrow. Every other name, including unknown ones, gets
    // the white arrow.
    public int getImageToolBar() {
        int resource = R.drawable.image_white_back;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.image_black_back;
        return resource;
    }

    // Same drawable on every theme. Only the disabled icons switch to their black variants.
    public int getIncomeEnabled() {
        return R.drawable.simple_income_enabled;
    }

    // Pattern shared by this and the icon getters below: the plain icon by default, and its _black
    // variant for gradient_white and solid_white.
    public int getIncomeDisabled() {
        int resource = R.drawable.simple_income;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_income_black;
        return resource;
    }

    public int getExpenseEnabled() {
        return R.drawable.simple_expense_enabled;
    }

    // Disabled expense icon follows the same default-or-black rule as getIncomeDisabled.
    public int getExpenseDisabled() {
        int resource = R.drawable.simple_expense;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_expense_black;
        return resource;
    }

    public int getSearch() {
        int resource = R.drawable.simple_search;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_search_black;
        return resource;
    }

    public int getShare() {
        int resource = R.drawable.simple_share;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_share_black;
        return resource;
    }

    public int getOrder1() {
        int resource = R.drawable.simple_order_1;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_order_1_black;
        return resource;
    }

    public int getOrder2() {
        int resource = R.drawable.simple_order_2;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_order_2_black;
        return resource;
    }

    // Both agenda icons follow the same default-or-black rule as the other icon getters.
    public int getAgenda() {
        int resource = R.drawable.simple_agenda;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_agenda_black;
        return resource;
    }

    public int getAgendaList() {
        int resource = R.drawable.simple_agenda_list;
        if (color.equals("gradient_white") || color.equals("solid_white")) resource = R.drawable.simple_agenda_list_black;
        return resource;
    }

    // Replaces a progress bar's drawable with the given drawable resource, keeping the area it
    // draws in. Fails if the id is missing.
    public ProgressBar setProgressDrawable(int id, int resource) {
        ProgressBar cProgressBar = view.findViewById(id);
        Drawable newDrawable = context.getResources().getDrawable(resource);
        // Bounds are read before the swap and put on the new drawable after it, so the replacement
        // covers the same rectangle as the old one.
        Rect bounds = cProgressBar.getProgressDrawable().getBounds();
        cProgressBar.setProgressDrawable(newDrawable);
        cProgressBar.getProgressDrawable().setBounds(bounds);
        return cProgressBar;
    }

    // Colours a budget name and its progress bar by the ratio of the two amounts. budgetDouble
    // becomes the bar's progress and expenseDouble its max; the same ratio picks green, yellow,
    // orange or red.
    public void setProgressBudget(TextView budgetName, ProgressBar progressBar, double budgetDouble, double expenseDouble) {
        // Both values are truncated to int for the bar, so 79.9 becomes 79. The percentage below
        // still uses the exact doubles.
        int progress = (int) budgetDouble;
        int total = (int) expenseDouble;
        // Worked values with expenseDouble 100: 50 gives 50.0 and green, 80 gives yellow, 95 gives
        // orange, and 100 or more gives red.
        double percentage = budgetDouble / expenseDouble * 100;
        String colorType = "green";
        int colorId = R.color.green_700;

        // Red covers budgetDouble equal to or above expenseDouble. This includes expenseDouble of
        // zero with a non-negative budgetDouble, where the percentage is infinite or NaN but is
        // never looked at.
        if (budgetDouble < expenseDouble) {
            // Below 70 stays green, and 70 to 90 inclusive is yellow. Because this test comes
            // first, exactly 90 is yellow, not orange.
            if (percentage >= 70 && percentage <= 90) {
                colorType = "yellow";
                colorId = R.color.yellow_700;
            } else if (percentage >= 90 && percentage <= 100) {
                colorType = "orange";
                colorId = R.color.orange_700;
            }
        } else {
            colorType = "red";
            colorId = R.color.red_700;
        }

        // The colour word picks the bar drawable here, and colorId picks the name's text colour,
        // so the two match.
        int resource = getProgressBarResource(colorType);
        budgetName.setTextColor(context.getResources().getColor(colorId));
        Drawable drawable = context.getResources().getDrawable(resource);
        // Same bounds-keeping swap as in setProgressDrawable.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(drawable);
        progressBar.getProgressDrawable().setBounds(bounds);
        // Max is set before progress because ProgressBar clamps progress to the current max; the
        // reverse order could cut progress at the old max. In the red case, progress above max
        // shows as a full bar.
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    // Maps a colour word to a bar drawable. Any word other than the four known ones falls back to
    // progressbar_green.
    private int getProgressBarResource(String colorType) {
        int resource = R.drawable.progressbar_green;

        if(colorType.equals("green")) {
            resource = R.drawable.progressbar_green;
        }
        if(colorType.equals("yellow")) {
            resource = R.drawable.progressbar_yellow;
        }
        if(colorType.equals("orange")) {
            resource = R.drawable.progressbar_orange;
        }
        if(colorType.equals("red")) {
            resource = R.drawable.progressbar_red;
        }

        return resource;
    }

    // Returns ARGB ints from Color, not resource ids: black for gradient_white and solid_white,
    // and white otherwise, including unknown names.
    public int getDialogTextColor() {
        int colorId = Color.WHITE;
        if(color.equals("gradient_black")) colorId = Color.WHITE;
        if(color.equals("gradient_blue")) colorId = Color.WHITE;
        if(color.equals("gradient_green")) colorId = Color.WHITE;
        if(color.equals("gradient_pink")) colorId = Color.WHITE;
        if(color.equals("gradient_purple")) colorId = Color.WHITE;
        if(color.equals("gradient_red")) colorId = Color.WHITE;
        if(color.equals("gradient_white")) colorId = Color.BLACK;
        if(color.equals("gradient_yellow")) colorId = Color.WHITE;

        if(color.equals("solid_black")) colorId = Color.WHITE;
        if(color.equals("solid_blue")) colorId = Color.WHITE;
        if(color.equals("solid_green")) colorId = Color.WHITE;
        if(color.equals("solid_pink")) colorId = Color.WHITE;
        if(color.equals("solid_purple")) colorId = Color.WHITE;
        if(color.equals("solid_red")) colorId = Color.WHITE;
        if(color.equals("solid_white")) colorId = Color.BLACK;
        if(color.equals("solid_yellow")) colorId = Color.WHITE;
        return colorId;
    }

    // Same table as getDialogTextColor. It is used for toolbar titles, headers and dialog titles,
    // so a change here affects all three.
    public int getHeaderTextColor() {
        int colorId = Color.WHITE;
        if(color.equals("gradient_black")) colorId = Color.WHITE;
        if(color.equals("gradient_blue")) colorId = Color.WHITE;
        if(color.equals("gradient_green")) colorId = Color.WHITE;
        if(color.equals("gradient_pink")) colorId = Color.WHITE;
        if(color.equals("gradient_purple")) colorId = Color.WHITE;
        if(color.equals("gradient_red")) colorId = Color.WHITE;
        if(color.equals("gradient_white")) colorId = Color.BLACK;
        if(color.equals("gradient_yellow")) colorId = Color.WHITE;

        if(color.equals("solid_black")) colorId = Color.WHITE;
        if(color.equals("solid_blue")) colorId = Color.WHITE;
        if(color.equals("solid_green")) colorId = Color.WHITE;
        if(color.equals("solid_pink")) colorId = Color.WHITE;
        if(color.equals("solid_purple")) colorId = Color.WHITE;
        if(color.equals("solid_red")) colorId = Color.WHITE;
        if(color.equals("solid_white")) colorId = Color.BLACK;
        if(color.equals("solid_yellow")) colorId = Color.WHITE;
        return colorId;
    }

    // Returns a resolved colour. Unknown names fall back to black, while gradient_black maps to
    // grey_500, so an unknown name does not match the default theme here.
    public int getTitleTextColor() {
        int colorId = R.color.black;
        if(color.equals("gradient_black")) colorId = R.color.grey_500;
        if(color.equals("gradient_blue")) colorId = R.color.blue_500;
        if(color.equals("gradient_green")) colorId = R.color.green_500;
        if(color.equals("gradient_pink")) colorId = R.color.pink_500;
        if(color.equals("gradient_purple")) colorId = R.color.purple_500;
        if(color.equals("gradient_red")) colorId = R.color.red_500;
        if(color.equals("gradient_white")) colorId = R.color.grey_900;
        if(color.equals("gradient_yellow")) colorId = R.color.yellow_500;

        if(color.equals("solid_black")) colorId = R.color.grey_500;
        if(color.equals("solid_blue")) colorId = R.color.blue_500;
        if(color.equals("solid_green")) colorId = R.color.green_500;
        if(color.equals("solid_pink")) colorId = R.color.pink_500;
        if(color.equals("solid_purple")) colorId = R.color.purple_500;
        if(color.equals("solid_red")) colorId = R.color.red_500;
        if(color.equals("solid_white")) colorId = R.color.grey_900;
        if(color.equals("solid_yellow")) colorId = R.color.yellow_500;
        return getColor(colorId);
    }

    // ARGB result, black or darkBlack on the two white themes; it is shared by setCellNormal and
    // setRowText.
    public int getRowTextColor() {
        int colorId = Color.BLACK;
        if(color.equals("gradient_white")) colorId = darkBlack;
        if(color.equals("solid_white")) colorId = darkBlack;
        return colorId;
    }

    // Theme-independent grey, used for less prominent row text.
    public int getRowTextDiscreteColor() {
        return getColor(R.color.grey_800);
    }

    // Button text is white, or black on the two white themes; unlike the row colours it never uses
    // darkBlack.
    public int getButtonTextColor() {
        int colorId = Color.WHITE;
        if(color.equals("gradient_white")) colorId = Color.BLACK;
        if(color.equals("solid_white")) colorId = Color.BLACK;
        return colorId;
    }

    // Same rule as getRowTextColor; getTotalTextColor repeats it again below.
    public int getSpinnerTextColor() {
        int colorId = Color.BLACK;
        if(color.equals("gradient_white")) colorId = darkBlack;
        if(color.equals("solid_white")) colorId = darkBlack;
        return colorId;
    }

    public int getTotalTextColor() {
        int colorId = Color.BLACK;
        if(color.equals("gradient_white")) colorId = darkBlack;
        if(color.equals("solid_white")) colorId = darkBlack;
        return colorId;
    }

    // Highlighted cell text: white, magenta on both purple themes, darkBlack on both white themes;
    // it is returned as an ARGB int.
    public int getCellSundayTextColor() {
        int colorId = Color.WHITE;
        if(color.equals("gradient_purple")) colorId = Color.MAGENTA;
        if(color.equals("gradient_white")) colorId = darkBlack;
        if(color.equals("solid_purple")) colorId = Color.MAGENTA;
        if(color.equals("solid_white")) colorId = darkBlack;
        return colorId;
    }

    // Looks up a color resource per theme and resolves it. gradient_white uses grey_700 while
    // solid_white uses grey_800, so the two white themes differ slightly.
    public int getTextColor() {
        int colorId = R.color.white;
        if(color.equals("gradient_black")) colorId = R.color.white;
        if(color.equals("gradient_blue")) colorId = R.color.blue_200;
        if(color.equals("gradient_green")) colorId = R.color.green_900;
        if(color.equals("gradient_pink")) colorId = R.color.purple_600;
        if(color.equals("gradient_purple")) colorId = R.color.pink_200;
        if(color.equals("gradient_red")) colorId = R.color.red_200;
        if(color.equals("gradient_white")) colorId = R.color.grey_700;
        if(color.equals("gradient_yellow")) colorId = R.color.yellow_900;

        if(color.equals("solid_black")) colorId = R.color.white;
        if(color.equals("solid_blue")) colorId = R.color.blue_200;
        if(color.equals("solid_green")) colorId = R.color.green_900;
        if(color.equals("solid_pink")) colorId = R.color.purple_600;
        if(color.equals("solid_purple")) colorId = R.color.pink_200;
        if(color.equals("solid_red")) colorId = R.color.red_200;
        if(color.equals("solid_white")) colorId = R.color.grey_800;
        if(color.equals("solid_yellow")) colorId = R.color.yellow_900;
        return getColor(colorId);
    }

    // Returns a color resource id, not a resolved colour, for use with setBackgroundResource.
    // Gradient and solid names give the same ids except for yellow: gradient_yellow gives
    // start_yellow and solid_yellow gives end_yellow.
    public int getColorBackground() {
        int colorId = R.color.end_black;
        if(color.equals("gradient_black")) colorId = R.color.end_black;
        if(color.equals("gradient_blue")) colorId = R.color.end_blue;
        if(color.equals("gradient_green")) colorId = R.color.light_green;
        if(color.equals("gradient_pink")) colorId = R.color.start_pink;
        if(color.equals("gradient_purple")) colorId = R.color.end_purple;
        if(color.equals("gradient_red")) colorId = R.color.end_red;
        if(color.equals("gradient_white")) colorId = R.color.end_white;
        if(color.equals("gradient_yellow")) colorId = R.color.start_yellow;

        if(color.equals("solid_black")) colorId = R.color.end_black;
        if(color.equals("solid_blue")) colorId = R.color.end_blue;
        if(color.equals("solid_green")) colorId = R.color.light_green;
        if(color.equals("solid_pink")) colorId = R.color.start_pink;
        if(color.equals("solid_purple")) colorId = R.color.end_purple;
        if(color.equals("solid_red")) colorId = R.color.end_red;
        if(color.equals("solid_white")) colorId = R.color.end_white;
        if(color.equals("solid_yellow")) colorId = R.color.end_yellow;
        return colorId;
    }

    // Color resource id. Unlike getColorBackground, solid themes get their own light_ ids; for
    // example, solid_blue gives light_blue while gradient_blue gives navyBlue.
    public int getColorLine() {
        int colorId = R.color.lightGrey;
        if(color.equals("gradient_black")) colorId = R.color.lightGrey;
        if(color.equals("gradient_blue")) colorId = R.color.navyBlue;
        if(color.equals("gradient_green")) colorId = R.color.green;
        if(color.equals("gradient_pink")) colorId = R.color.pink;
        if(color.equals("gradient_purple")) colorId = R.color.purple;
        if(color.equals("gradient_red")) colorId = R.color.red;
        if(color.equals("gradient_white")) colorId = R.color.white;
        if(color.equals("gradient_yellow")) colorId = R.color.brown;

        if(color.equals("solid_black")) colorId = R.color.black;
        if(color.equals("solid_blue")) colorId = R.color.light_blue;
        if(color.equals("solid_green")) colorId = R.color.light_green;
        if(color.equals("solid_pink")) colorId = R.color.light_pink;
        if(color.equals("solid_purple")) colorId = R.color.light_purple;
        if(color.equals("solid_red")) colorId = R.color.light_red;
        if(color.equals("solid_white")) colorId = R.color.light_white;
        if(color.equals("solid_yellow")) colorId = R.color.light_yellow;
        return colorId;
    }

    // Resolved income colour: lightGreen on most themes, darkGreen for gradient_pink only, and
    // green_900 on the white and yellow themes.
    public int getIncomeTextColor() {
        int colorId = R.color.lightGreen;
        if(color.equals("gradient_black")) colorId = R.color.lightGreen;
        if(color.equals("gradient_blue")) colorId = R.color.lightGreen;
        if(color.equals("gradient_green")) colorId = R.color.lightGreen;
        if(color.equals("gradient_pink")) colorId = R.color.darkGreen;
        if(color.equals("gradient_purple")) colorId = R.color.lightGreen;
        if(color.equals("gradient_red")) colorId = R.color.lightGreen;
        if(color.equals("gradient_white")) colorId = R.color.green_900;
        if(color.equals("gradient_yellow")) colorId = R.color.green_900;

        if(color.equals("solid_black")) colorId = R.color.lightGreen;
        if(color.equals("solid_blue")) colorId = R.color.lightGreen;
        if(color.equals("solid_green")) colorId = R.color.lightGreen;
        if(color.equals("solid_pink")) colorId = R.color.lightGreen;
        if(color.equals("solid_purple")) colorId = R.color.lightGreen;
        if(color.equals("solid_red")) colorId = R.color.lightGreen;
        if(color.equals("solid_white")) colorId = R.color.green_900;
        if(color.equals("solid_yellow")) colorId = R.color.green_900;
        return getColor(colorId);
    }

    // Mirrors the income rule with reds: lightRed by default, darkRed on both red themes, and
    // red_900 on the white and yellow themes.
    public int getExpenseTextColor() {
        int colorId = R.color.lightRed;
        if(color.equals("gradient_black")) colorId = R.color.lightRed;
        if(color.equals("gradient_blue")) colorId = R.color.lightRed;
        if(color.equals("gradient_green")) colorId = R.color.lightRed;
        if(color.equals("gradient_pink")) colorId = R.color.lightRed;
        if(color.equals("gradient_purple")) colorId = R.color.lightRed;
        if(color.equals("gradient_red")) colorId = R.color.darkRed;
        if(color.equals("gradient_white")) colorId = R.color.red_900;
        if(color.equals("gradient_yellow")) colorId = R.color.red_900;

        if(color.equals("solid_black")) colorId = R.color.lightRed;
        if(color.equals("solid_blue")) colorId = R.color.lightRed;
        if(color.equals("solid_green")) colorId = R.color.lightRed;
        if(color.equals("solid_pink")) colorId = R.color.lightRed;
        if(color.equals("solid_purple")) colorId = R.color.lightRed;
        if(color.equals("solid_red")) colorId = R.color.darkRed;
        if(color.equals("solid_white")) colorId = R.color.red_900;
        if(color.equals("solid_yellow")) colorId = R.color.red_900;
        return getColor(colorId);
    }

    // White on every theme except gradient_white, solid_white and solid_yellow, which resolve
    // grey_900; gradient_yellow stays white.
    public int getBalanceTextColor() {
        int colorId = R.color.white;
        if(color.equals("gradient_black")) colorId = R.color.white;
        if(color.equals("gradient_blue")) colorId = R.color.white;
        if(color.equals("gradient_green")) colorId = R.color.white;
        if(color.equals("gradient_pink")) colorId = R.color.white;
        if(color.equals("gradient_purple")) colorId = R.color.white;
        if(color.equals("gradient_red")) colorId = R.color.white;
        if(color.equals("gradient_white")) colorId = R.color.grey_900;
        if(color.equals("gradient_yellow")) colorId = R.color.white;

        if(color.equals("solid_black")) colorId = R.color.white;
        if(color.equals("solid_blue")) colorId = R.color.white;
        if(color.equals("solid_green")) colorId = R.color.white;
        if(color.equals("solid_pink")) colorId = R.color.white;
        if(color.equals("solid_purple")) colorId = R.color.white;
        if(color.equals("solid_red")) colorId = R.color.white;
        if(color.equals("solid_white")) colorId = R.color.grey_900;
        if(color.equals("solid_yellow")) colorId = R.color.grey_900;
        return getColor(colorId);
    }

    // The fallback is black, not the gradient_black value grey_300. Most names give the 300 shade
    // of their hue, but gradient_pink gives pink_600 where solid_pink gives pink_300.
    public int getSettingsHeaderTextColor() {
        int colorId = R.color.black;
        if(color.equals("gradient_black")) colorId = R.color.grey_300;
        if(color.equals("gradient_blue")) colorId = R.color.blue_300;
        if(color.equals("gradient_green")) colorId = R.color.green_300;
        if(color.equals("gradient_pink")) colorId = R.color.pink_600;
        if(color.equals("gradient_purple")) colorId = R.color.purple_300;
        if(color.equals("gradient_red")) colorId = R.color.red_300;
        if(color.equals("gradient_white")) colorId = R.color.grey_900;
        if(color.equals("gradient_yellow")) colorId = R.color.yellow_300;

        if(color.equals("solid_black")) colorId = R.color.grey_300;
        if(color.equals("solid_blue")) colorId = R.color.blue_300;
        if(color.equals("solid_green")) colorId = R.color.green_300;
        if(color.equals("solid_pink")) colorId = R.color.pink_300;
        if(color.equals("solid_purple")) colorId = R.color.purple_300;
        if(color.equals("solid_red")) colorId = R.color.red_300;
        if(color.equals("solid_white")) colorId = R.color.grey_900;
        if(color.equals("solid_yellow")) colorId = R.color.yellow_300;
        return getColor(colorId);
    }

    // Green and pink themes and gradient_yellow get dark shades, white themes get black, and the
    // rest get white, including solid_yellow.
    public int getSettingsTitleTextColor() {
        int colorId = R.color.white;
        if(color.equals("gradient_black")) colorId = R.color.white;
        if(color.equals("gradient_blue")) colorId = R.color.white;
        if(color.equals("gradient_green")) colorId = R.color.green_900;
        if(color.equals("gradient_pink")) colorId = R.color.pink_900;
        if(color.equals("gradient_purple")) colorId = R.color.white;
        if(color.equals("gradient_red")) colorId = R.color.white;
        if(color.equals("gradient_white")) colorId = R.color.black;
        if(color.equals("gradient_yellow")) colorId = R.color.grey_900;

        if(color.equals("solid_black")) colorId = R.color.white;
        if(color.equals("solid_blue")) colorId = R.color.white;
        if(color.equals("solid_green")) colorId = R.color.green_900;
        if(color.equals("solid_pink")) colorId = R.color.pink_900;
        if(color.equals("solid_purple")) colorId = R.color.white;
        if(color.equals("solid_red")) colorId = R.color.white;
        if(color.equals("solid_white")) colorId = R.color.black;
        if(color.equals("solid_yellow")) colorId = R.color.white;
        return getColor(colorId);
    }

    // Mostly the theme hue at 300 or 700. solid_yellow gives yellow_400, against gradient_yellow's
    // yellow_900.
    public int getSettingsCommentTextColor() {
        int colorId = R.color.black;
        if(color.equals("gradient_black")) colorId = R.color.grey_300;
        if(color.equals("gradient_blue")) colorId = R.color.blue_300;
        if(color.equals("gradient_green")) colorId = R.color.green_700;
        if(color.equals("gradient_pink")) colorId = R.color.pink_700;
        if(color.equals("gradient_purple")) colorId = R.color.purple_300;
        if(color.equals("gradient_red")) colorId = R.color.red_700;
        if(color.equals("gradient_white")) colorId = R.color.grey_900;
        if(color.equals("gradient_yellow")) colorId = R.color.yellow_900;

        if(color.equals("solid_black")) colorId = R.color.grey_300;
        if(color.equals("solid_blue")) colorId = R.color.blue_300;
        if(color.equals("solid_green")) colorId = R.color.green_700;
        if(color.equals("solid_pink")) colorId = R.color.pink_700;
        if(color.equals("solid_purple")) colorId = R.color.purple_300;
        if(color.equals("solid_red")) colorId = R.color.red_700;
        if(color.equals("solid_white")) colorId = R.color.grey_900;
        if(color.equals("solid_yellow")) colorId = R.color.yellow_400;
        return getColor(colorId);
    }

    // Mixes id kinds: gradient names give header drawables, while solid names and the fallback
    // give color resource ids. setBackgroundResource accepts both kinds.
    public int getSettingsHeaderBackground() {
        int colorId = R.color.end_black;
        if(color.equals("gradient_black")) colorId = R.drawable.header_gradient_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.header_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.header_gradient_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.header_gradient_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.header_gradient_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.header_gradient_red;
        if(color.equals("gradient_white")) colorId = R.drawable.header_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.header_gradient_yellow;

        // Solid themes use the 900 shade of their hue, except solid_white, which uses grey_400.
        if(color.equals("solid_black")) colorId = R.color.grey_900;
        if(color.equals("solid_blue")) colorId = R.color.blue_900;
        if(color.equals("solid_green")) colorId = R.color.green_900;
        if(color.equals("solid_pink")) colorId = R.color.pink_900;
        if(color.equals("solid_purple")) colorId = R.color.purple_900;
        if(color.equals("solid_red")) colorId = R.color.red_900;
        if(color.equals("solid_white")) colorId = R.color.grey_400;
        if(color.equals("solid_yellow")) colorId = R.color.yellow_900;
        return colorId;
    }

    // Returns a light button drawable id. Each gradient name and its solid counterpart pick the
    // same light colour, from the gradient_ and solid_ families.
    public int getDateTime() {
        int colorId = R.drawable.button_gradient_light_blue;
        if(color.equals("gradient_black")) colorId = R.drawable.button_gradient_light_blue;
        if(color.equals("gradient_blue")) colorId = R.drawable.button_gradient_light_black;
        if(color.equals("gradient_green")) colorId = R.drawable.button_gradient_light_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.button_gradient_light_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.button_gradient_light_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.button_gradient_light_yellow;
        if(color.equals("gradient_white")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.button_gradient_light_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.button_solid_light_blue;
        if(color.equals("solid_blue")) colorId = R.drawable.button_solid_light_black;
        if(color.equals("solid_green")) colorId = R.drawable.button_solid_light_green;
        if(color.equals("solid_pink")) colorId = R.drawable.button_solid_light_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.button_solid_light_purple;
        if(color.equals("solid_red")) colorId = R.drawable.button_solid_light_yellow;
        if(color.equals("solid_white")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.button_solid_light_yellow;
        return colorId;
    }

    // Light button drawable, with the light white gradient drawable as the fallback.
    // gradient_yellow gets light green while solid_yellow gets light white.
    public int getSpinnerBackground() {
        int colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_black")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_blue")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_green")) colorId = R.drawable.button_gradient_light_yellow;
        if(color.equals("gradient_pink")) colorId = R.drawable.button_gradient_light_purple;
        if(color.equals("gradient_purple")) colorId = R.drawable.button_gradient_light_pink;
        if(color.equals("gradient_red")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_white")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.button_gradient_light_green;

        if(color.equals("solid_black")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_blue")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_green")) colorId = R.drawable.button_solid_light_yellow;
        if(color.equals("solid_pink")) colorId = R.drawable.button_solid_light_purple;
        if(color.equals("solid_purple")) colorId = R.drawable.button_solid_light_pink;
        if(color.equals("solid_red")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_white")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.button_solid_light_white;
        return colorId;
    }

    // Same as getSpinnerBackground except for the two white themes (light blue) and solid_yellow
    // (light green).
    public int getTotalBackground() {
        int colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_black")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_blue")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_green")) colorId = R.drawable.button_gradient_light_yellow;
        if(color.equals("gradient_pink")) colorId = R.drawable.button_gradient_light_purple;
        if(color.equals("gradient_purple")) colorId = R.drawable.button_gradient_light_pink;
        if(color.equals("gradient_red")) colorId = R.drawable.button_gradient_light_white;
        if(color.equals("gradient_white")) colorId = R.drawable.button_gradient_light_blue;
        if(color.equals("gradient_yellow")) colorId = R.drawable.button_gradient_light_green;

        if(color.equals("solid_black")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_blue")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_green")) colorId = R.drawable.button_solid_light_yellow;
        if(color.equals("solid_pink")) colorId = R.drawable.button_solid_light_purple;
        if(color.equals("solid_purple")) colorId = R.drawable.button_solid_light_pink;
        if(color.equals("solid_red")) colorId = R.drawable.button_solid_light_white;
        if(color.equals("solid_white")) colorId = R.drawable.button_solid_light_blue;
        if(color.equals("solid_yellow")) colorId = R.drawable.button_solid_light_green;
        return colorId;
    }

    // Drawable for ordinary cells. The fallback for unknown names is cell_gradient_grey, the same
    // drawable gradient_black gets.
    public int getCellNormalResource() {
        int colorId = R.drawable.cell_gradient_grey;
        if(color.equals("gradient_black")) colorId = R.drawable.cell_gradient_grey;
        if(color.equals("gradient_blue")) colorId = R.drawable.cell_gradient_light_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.cell_gradient_light_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.cell_gradient_light_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.cell_gradient_light_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.cell_gradient_light_red;
        if(color.equals("gradient_white")) colorId = R.drawable.cell_gradient_light_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.cell_gradient_light_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.cell_solid_grey;
        if(color.equals("solid_blue")) colorId = R.drawable.cell_solid_light_blue;
        if(color.equals("solid_green")) colorId = R.drawable.cell_solid_light_green;
        if(color.equals("solid_pink")) colorId = R.drawable.cell_solid_purple;
        if(color.equals("solid_purple")) colorId = R.drawable.cell_solid_pink;
        if(color.equals("solid_red")) colorId = R.drawable.cell_solid_light_red;
        if(color.equals("solid_white")) colorId = R.drawable.cell_solid_light_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.cell_solid_light_yellow;
        return colorId;
    }

    // Stronger cell drawable, also used by the operator and image buttons; each known name maps to
    // the cell drawable of its own colour and style.
    public int getCellSundayResource() {
        int colorId = R.drawable.cell_gradient_black;
        if(color.equals("gradient_black")) colorId = R.drawable.cell_gradient_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.cell_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.cell_gradient_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.cell_gradient_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.cell_gradient_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.cell_gradient_red;
        if(color.equals("gradient_white")) colorId = R.drawable.cell_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.cell_gradient_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.cell_solid_black;
        if(color.equals("solid_blue")) colorId = R.drawable.cell_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.cell_solid_green;
        if(color.equals("solid_pink")) colorId = R.drawable.cell_solid_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.cell_solid_purple;
        if(color.equals("solid_red")) colorId = R.drawable.cell_solid_red;
        if(color.equals("solid_white")) colorId = R.drawable.cell_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.cell_solid_yellow;
        return colorId;
    }

    // Focused cell drawable: gradient themes have one per colour, while every solid theme shares
    // cell_focused.
    public int getCellFocusedResource() {
        int colorId = R.drawable.cell_focused_black;
        if(color.equals("gradient_black")) colorId = R.drawable.cell_focused_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.cell_focused_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.cell_focused_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.cell_focused_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.cell_focused_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.cell_focused_red;
        if(color.equals("gradient_white")) colorId = R.drawable.cell_focused_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.cell_focused_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_blue")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_green")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_pink")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_purple")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_red")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_white")) colorId = R.drawable.cell_focused;
        if(color.equals("solid_yellow")) colorId = R.drawable.cell_focused;
        return colorId;
    }

    // Several themes borrow another hue here: both black themes use the blue row and both green
    // themes the yellow one. solid_yellow differs from gradient_yellow by using the white row.
    public int getRowBackgroundResource() {
        int colorId = R.drawable.row_gradient_blue;
        if(color.equals("gradient_black")) colorId = R.drawable.row_gradient_blue;
        if(color.equals("gradient_blue")) colorId = R.drawable.row_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.row_gradient_yellow;
        if(color.equals("gradient_pink")) colorId = R.drawable.row_gradient_purple;
        if(color.equals("gradient_purple")) colorId = R.drawable.row_gradient_pink;
        if(color.equals("gradient_red")) colorId = R.drawable.row_gradient_yellow;
        if(color.equals("gradient_white")) colorId = R.drawable.row_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.row_gradient_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.row_solid_blue;
        if(color.equals("solid_blue")) colorId = R.drawable.row_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.row_solid_yellow;
        if(color.equals("solid_pink")) colorId = R.drawable.row_solid_purple;
        if(color.equals("solid_purple")) colorId = R.drawable.row_solid_pink;
        if(color.equals("solid_red")) colorId = R.drawable.row_solid_yellow;
        if(color.equals("solid_white")) colorId = R.drawable.row_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.row_solid_white;
        return colorId;
    }

    // Resolved row colour at the 600 shade of the theme hue, grey_300 on white themes and
    // orange_600 on yellow ones. Unknown names fall back to black, not the gradient_black
    // grey_600.
    public int getRowBackgroundColor() {
        int colorId = R.color.black;
        if(color.equals("gradient_black")) colorId = R.color.grey_600;
        if(color.equals("gradient_blue")) colorId = R.color.blue_600;
        if(color.equals("gradient_green")) colorId = R.color.green_600;
        if(color.equals("gradient_pink")) colorId = R.color.pink_600;
        if(color.equals("gradient_purple")) colorId = R.color.purple_600;
        if(color.equals("gradient_red")) colorId = R.color.red_600;
        if(color.equals("gradient_white")) colorId = R.color.grey_300;
        if(color.equals("gradient_yellow")) colorId = R.color.orange_600;

        if(color.equals("solid_black")) colorId = R.color.grey_600;
        if(color.equals("solid_blue")) colorId = R.color.blue_600;
        if(color.equals("solid_green")) colorId = R.color.green_600;
        if(color.equals("solid_pink")) colorId = R.color.pink_600;
        if(color.equals("solid_purple")) colorId = R.color.purple_600;
        if(color.equals("solid_red")) colorId = R.color.red_600;
        if(color.equals("solid_white")) colorId = R.color.grey_300;
        if(color.equals("solid_yellow")) colorId = R.color.orange_600;
        return getColor(colorId);
    }

    // Color resource id for dialog titles and images. The white and yellow pairs differ by style;
    // for example, gradient_white gives end_white and solid_white gives grey.
    public int getBackgroundColor() {
        int colorId = R.color.black;
        if(color.equals("gradient_black")) colorId = R.color.black;
        if(color.equals("gradient_blue")) colorId = R.color.navyBlue;
        if(color.equals("gradient_green")) colorId = R.color.green;
        if(color.equals("gradient_pink")) colorId = R.color.pink;
        if(color.equals("gradient_purple")) colorId = R.color.purple;
        if(color.equals("gradient_red")) colorId = R.color.red;
        if(color.equals("gradient_white")) colorId = R.color.end_white;
        if(color.equals("gradient_yellow")) colorId = R.color.end_yellow;

        if(color.equals("solid_black")) colorId = R.color.black;
        if(color.equals("solid_blue")) colorId = R.color.navyBlue;
        if(color.equals("solid_green")) colorId = R.color.green;
        if(color.equals("solid_pink")) colorId = R.color.pink;
        if(color.equals("solid_purple")) colorId = R.color.purple;
        if(color.equals("solid_red")) colorId = R.color.red;
        if(color.equals("solid_white")) colorId = R.color.grey;
        if(color.equals("solid_yellow")) colorId = R.color.middle_yellow;
        return colorId;
    }

    // Drawable id for full backgrounds: textures for gradient names and background_solid_
    // drawables for solid ones.
    public int getBackgroundResource() {
        int colorId = R.drawable.texture_black;
        if(color.equals("gradient_black")) colorId = R.drawable.texture_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.texture_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.texture_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.texture_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.texture_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.texture_red;
        if(color.equals("gradient_white")) colorId = R.drawable.texture_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.texture_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.background_solid_black;
        if(color.equals("solid_blue")) colorId = R.drawable.background_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.background_solid_green;
        if(color.equals("solid_pink")) colorId = R.drawable.background_solid_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.background_solid_purple;
        if(color.equals("solid_red")) colorId = R.drawable.background_solid_red;
        if(color.equals("solid_white")) colorId = R.drawable.background_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.background_solid_yellow;
        return colorId;
    }

    // Unlike the other background getters, this returns a loaded Drawable, as setDialogLayout and
    // setDialogRelativeLayout need an object for setBackgroundDrawable.
    public Drawable getDialogBackgroundDrawable() {
        int colorId = R.drawable.dialog_gradient_black;
        if(color.equals("gradient_black")) colorId = R.drawable.dialog_gradient_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.dialog_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.dialog_gradient_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.dialog_gradient_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.dialog_gradient_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.dialog_gradient_red;
        if(color.equals("gradient_white")) colorId = R.drawable.dialog_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.dialog_gradient_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.dialog_solid_black;
        if(color.equals("solid_blue")) colorId = R.drawable.dialog_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.dialog_solid_green;
        if(color.equals("solid_pink")) colorId = R.drawable.dialog_solid_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.dialog_solid_purple;
        if(color.equals("solid_red")) colorId = R.drawable.dialog_solid_red;
        if(color.equals("solid_white")) colorId = R.drawable.dialog_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.dialog_solid_yellow;
        return getDrawable(colorId);
    }

    // Each known name maps to the button drawable of its own colour and style; used by setButton,
    // setButtonDialog and setImageButton2.
    public int getButtonBackground() {
        int colorId = R.drawable.button_gradient_black;
        if(color.equals("gradient_black")) colorId = R.drawable.button_gradient_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.button_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.button_gradient_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.button_gradient_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.button_gradient_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.button_gradient_red;
        if(color.equals("gradient_white")) colorId = R.drawable.button_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.button_gradient_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.button_solid_black;
        if(color.equals("solid_blue")) colorId = R.drawable.button_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.button_solid_green;
        if(color.equals("solid_pink")) colorId = R.drawable.button_solid_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.button_solid_purple;
        if(color.equals("solid_red")) colorId = R.drawable.button_solid_red;
        if(color.equals("solid_white")) colorId = R.drawable.button_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.button_solid_yellow;
        return colorId;
    }

    // One header drawable per colour and style; for solid themes, getSettingsHeaderBackground uses
    // plain colours instead.
    public int getHeaderBackgroundResource() {
        int colorId = R.drawable.header_gradient_black;
        if(color.equals("gradient_black")) colorId = R.drawable.header_gradient_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.header_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.header_gradient_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.header_gradient_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.header_gradient_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.header_gradient_red;
        if(color.equals("gradient_white")) colorId = R.drawable.header_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.header_gradient_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.header_solid_black;
        if(color.equals("solid_blue")) colorId = R.drawable.header_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.header_solid_green;
        if(color.equals("solid_pink")) colorId = R.drawable.header_solid_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.header_solid_purple;
        if(color.equals("solid_red")) colorId = R.drawable.header_solid_red;
        if(color.equals("solid_white")) colorId = R.drawable.header_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.header_solid_yellow;
        return colorId;
    }

    // For unknown names the fallback is header_gradient_black, a header drawable, not the toolbar
    // drawable that gradient_black gets.
    public int getToolBarBackground() {
        int colorId = R.drawable.header_gradient_black;
        if(color.equals("gradient_black")) colorId = R.drawable.toolbar_gradient_black;
        if(color.equals("gradient_blue")) colorId = R.drawable.toolbar_gradient_blue;
        if(color.equals("gradient_green")) colorId = R.drawable.toolbar_gradient_green;
        if(color.equals("gradient_pink")) colorId = R.drawable.toolbar_gradient_pink;
        if(color.equals("gradient_purple")) colorId = R.drawable.toolbar_gradient_purple;
        if(color.equals("gradient_red")) colorId = R.drawable.toolbar_gradient_red;
        if(color.equals("gradient_white")) colorId = R.drawable.toolbar_gradient_white;
        if(color.equals("gradient_yellow")) colorId = R.drawable.toolbar_gradient_yellow;

        if(color.equals("solid_black")) colorId = R.drawable.toolbar_solid_black;
        if(color.equals("solid_blue")) colorId = R.drawable.toolbar_solid_blue;
        if(color.equals("solid_green")) colorId = R.drawable.toolbar_solid_green;
        if(color.equals("solid_pink")) colorId = R.drawable.toolbar_solid_pink;
        if(color.equals("solid_purple")) colorId = R.drawable.toolbar_solid_purple;
        if(color.equals("solid_red")) colorId = R.drawable.toolbar_solid_red;
        if(color.equals("solid_white")) colorId = R.drawable.toolbar_solid_white;
        if(color.equals("solid_yellow")) colorId = R.drawable.toolbar_solid_yellow;
        return colorId;
    }

    // Tints the image's current drawable. SRC_ATOP paints the colour only where the image has
    // pixels and keeps their alpha, so the icon shape stays. The parameter color hides the field
    // of the same name here, and the method fails if the ImageView has no drawable.
    public void changeDrawableColor(ImageView imageView, int color) {
        Drawable mDrawable = imageView.getDrawable();
        mDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        imageView.setImageDrawable(mDrawable);
    }

    // Converts dp to pixels with the display density and truncates: 5 dp is 10 px at 2.0, and 7 px
    // at 1.5 (7.5 cut down).
    public int getDP(int size) {
        return (int) (size * context.getResources().getDisplayMetrics().density);
    }

    // Turns a color resource id into an ARGB int. Getters that end with getColor(colorId) return
    // this resolved form, ready for setTextColor.
    public int getColor(int resource) {
        return context.getResources().getColor(resource);
    }

    // Same orange on every theme; color is not consulted.
    public int getAccentColor() {
        return context.getResources().getColor(R.color.middle_orange);
    }

    // Loads a drawable by id for getDialogBackgroundDrawable; each call asks Resources again.
    private Drawable getDrawable(int resource) {
        return context.getResources().getDrawable(resource);
    }
}
