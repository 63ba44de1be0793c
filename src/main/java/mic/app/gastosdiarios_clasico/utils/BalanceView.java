/*
 * Builds and refreshes a balance panel that shows income, expense, an optional amount carried from
 * earlier periods, and the resulting balance, inside either the top or the bottom container. Mode
 * and position are read from SharedPreferences at construction and written back whenever they
 * change. update calls setBalancePosition, which inflates a fresh view into the chosen group, then
 * setBalanceMode, which sets the title and visibility on that new view, then updateBalance, which
 * reads balanceMode and titleBalance to fill in the amounts. Tapping the title opens a dialog
 * whose radio groups change mode or position and refresh the panel at once.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

public class BalanceView {
	/**
	 * Values stored under "balance_mode": SIMPLE filters totals to the current month and year,
	 * REMAININGS does the same and adds the carried amount, and ALL_MONTHS sums with no month or
	 * year filter.
	 */
	private static final int BALANCE_SIMPLE = 0;
	private static final int BALANCE_REMAININGS = 1;
	private static final int BALANCE_ALL_MONTHS = 2;

	/**
	 * Values stored under "balance_position"; they choose which of groupTop and groupBottom is
	 * visible and receives the view.
	 */
	private static final int POSITION_TOP = 0;
	private static final int POSITION_BOTTOM = 1;
	/**
	 * Values of the "account_selection" preference read by getSum; only SELECTION_ALL_ACCOUNTS
	 * leaves out the transfer clause there.
	 */
	private static final int SELECTION_ONE_ACCOUNT = 1;
	private static final int SELECTION_ALL_ACCOUNTS = 3;

	private Context context;
	private Database database;
	private Function func;
	private Activity activity;
	private SharedPreferences preferences;
	private CustomDialog dialog;
	private Currency currency;

	private TextView textTitle;
	private TextView textIncome;
	private TextView textRemaining;
	private TextView textExpense;
	private TextView textBalance;
	private TextView textCurrencyUsed;
	private LinearLayout layoutRemaining;
	/**
	 * Holds the last inflated view so that inflate can detach it before it adds a new one.
	 */
	private View balanceView;

	private ViewGroup groupTop;
	private ViewGroup groupBottom;

	private int balanceMode;
	private int balancePosition;
	/**
	 * Set by setBalanceMode and shown by updateBalance, so a mode must be applied before the first
	 * update.
	 */
	private String titleBalance;

	public BalanceView(Activity activity, Context context, ViewGroup groupTop, ViewGroup groupBottom) {
		this.activity = activity;
		this.context = context;
		this.groupTop = groupTop;
		this.groupBottom = groupBottom;
		this.database = new Database(context);
		this.func = new Function(context);
		this.dialog = new CustomDialog(context, activity);
		this.preferences = func.getSharedPreferences();
		this.currency = new Currency(context);

		// REMAININGS and BOTTOM are used when nothing has been saved yet.
		this.balanceMode = preferences.getInt("balance_mode", BALANCE_REMAININGS);
		this.balancePosition = preferences.getInt("balance_position", POSITION_BOTTOM);

		// Runs here so the text fields exist before any listener or caller touches them.
		update();
	}

	/**
	 * Reloads the balance view with the current settings
	 */

	public void update() {
		// Order matters: setBalancePosition reassigns every view field to a newly inflated view,
		// and setBalanceMode then writes to layoutRemaining and textBalance of that view; in the
		// reverse order, the first call would find those fields still null.
		setBalancePosition(balancePosition);
		setBalanceMode(balanceMode);
		updateBalance();
	}

	/**
	 * Load view
	 *
	 * @param parent parent ViewGroup
	 */

	private void inflate(ViewGroup parent) {
		// Each call removes the earlier balance view, if any, before adding a new one to the parent.
		if (balanceView != null && balanceView.getParent() != null)
			((ViewGroup) balanceView.getParent()).removeView(balanceView);
		// Inflated with no root and then added explicitly, so the layout is attached only to the
		// chosen parent.
		View view = activity.getLayoutInflater().inflate(R.layout.balance, null);
		parent.addView(view);
		balanceView = view;

		Theme t = new Theme(activity, view);
		LinearLayout layoutBalance = (LinearLayout) view.findViewById(R.id.layoutBalance);
		layoutBalance.setBackgroundResource(t.getColorLine());

		t.setTextView(R.id.textBalance1);
		t.setTextView(R.id.textBalance2);
		t.setTextView(R.id.textBalance3);
		t.setTextView(R.id.textBalance4);

		t.setLayoutMain(R.id.layoutIncome);
		t.setLayoutMain(R.id.layoutExpense);
		t.setLayoutMain(R.id.layoutResult);
		// Kept so setBalanceMode can show or hide the remaining row.
		layoutRemaining = t.setLayoutMain(R.id.layoutRemaining);

		textTitle = t.setCellSunday(R.id.textTitle);
		textIncome = t.setTextView(R.id.textIncome);
		textRemaining = t.setTextView(R.id.textRemaining);
		textExpense = t.setTextView(R.id.textExpense);
		textBalance = t.setTextView(R.id.textBalance);
		textCurrencyUsed = t.setTextView(R.id.textCurrencyUsed);

		textTitle.setClickable(true);
		textTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBalanceMode();
			}
		});
	}

	/**
	 * Show dialog of settings to the user
	 */

	private void setBalanceMode() {
		final Dialog customDialog = dialog.buildDialog(R.layout.dialog_balance_mode, true);
		final RadioGroup radioGroupBalance = (RadioGroup) customDialog.findViewById(R.id.radioBalanceMode);
		final RadioGroup radioGroupPosition = (RadioGroup) customDialog.findViewById(R.id.radioBalancePosition);

		Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
		dialog.setTitleDialog(R.id.titleDialog2);
		dialog.setRadioButtonDialog(R.id.radioBalance1);
		dialog.setRadioButtonDialog(R.id.radioBalance2);
		dialog.setRadioButtonDialog(R.id.radioBalance3);
		dialog.setRadioButtonDialog(R.id.radioPosition1);
		dialog.setRadioButtonDialog(R.id.radioPosition2);

		// The radio buttons are checked before any listener is attached, so marking the current
		// state does not fire the listeners or save anything.
		switch (balanceMode) {
			case BALANCE_SIMPLE:
				radioGroupBalance.check(R.id.radioBalance1);
				break;
			case BALANCE_REMAININGS:
				radioGroupBalance.check(R.id.radioBalance2);
				break;
			case BALANCE_ALL_MONTHS:
				radioGroupBalance.check(R.id.radioBalance3);
				break;
		}

		switch (balancePosition) {
			case POSITION_TOP:
				radioGroupPosition.check(R.id.radioPosition1);
				break;
			case POSITION_BOTTOM:
				radioGroupPosition.check(R.id.radioPosition2);
				break;
		}

		radioGroupBalance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radioBalance1:
						setBalanceMode(BALANCE_SIMPLE);
						break;
					case R.id.radioBalance2:
						setBalanceMode(BALANCE_REMAININGS);
						break;
					case R.id.radioBalance3:
						setBalanceMode(BALANCE_ALL_MONTHS);
						break;
				}

				// The totals are recomputed because getTotal and updateBalance both branch on
				// balanceMode.
				updateBalance();
			}
		});

		radioGroupPosition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.radioPosition1:
						setBalancePosition(POSITION_TOP);
						break;
					case R.id.radioPosition2:
						setBalancePosition(POSITION_BOTTOM);
						break;
				}

				// Changing position inflates a fresh view with the layout's default texts and
				// visibility, so the mode is applied again before the amounts are refilled.
				setBalanceMode(balanceMode);
				updateBalance();
			}
		});

		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
	}

	/**
	 * Save balance mode in SharedPreferences
	 *
	 * @param mode mode for balance
	 */

	private void setBalanceMode(int mode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("balance_mode", mode).apply();
		balanceMode = mode;

		// A mode outside these three is still saved but leaves titleBalance and the remaining row
		// unchanged.
		switch (mode) {
			case BALANCE_SIMPLE:
				titleBalance = func.getMonthName(func.getDate());
				layoutRemaining.setVisibility(View.GONE);
				textBalance.setText(R.string.add_balance);
				break;
			case BALANCE_REMAININGS:
				titleBalance = func.getMonthName(func.getDate()) + " + " + func.getstr(R.string.remainings);
				layoutRemaining.setVisibility(View.VISIBLE);
				textBalance.setText(R.string.add_balance_current);
				break;
			case BALANCE_ALL_MONTHS:
				titleBalance = func.getstr(R.string.balance_text_3);
				layoutRemaining.setVisibility(View.GONE);
				textBalance.setText(R.string.add_balance_current);
				break;
		}
	}

	/**
	 * Save balance position in SharedPreferences
	 *
	 * @param position top or bottom
	 */

	private void setBalancePosition(int position) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("balance_position", position).apply();
		balancePosition = position;

		// Any value other than POSITION_TOP is treated as bottom.
		if (position == POSITION_TOP) {
			groupTop.setVisibility(View.VISIBLE);
			groupBottom.setVisibility(View.GONE);
			inflate(groupTop);
		} else {
			groupTop.setVisibility(View.GONE);
			groupBottom.setVisibility(View.VISIBLE);
			inflate(groupBottom);
		}
	}

	/**
	 * Updates balance
	 */

	private void updateBalance() {
		// The remaining amount stays 0 outside REMAININGS mode, so it does not affect the balance
		// while its row is hidden.
		double amountRemaining = 0;
		double amountIncomes = getTotal("+");
		double amountExpenses = getTotal("-");

		if (balanceMode == BALANCE_REMAININGS)
			amountRemaining += getRemaining();

		// Example: income 500, remaining 120, expense 300 gives 320, shown in green; only a result
		// below zero is shown in red, so exactly 0 is green.
		double balance = amountIncomes + amountRemaining - amountExpenses;
		textTitle.setText(titleBalance);
		textIncome.setText(currency.format(amountIncomes));
		textRemaining.setText(currency.format(amountRemaining));
		textExpense.setText(currency.format(amountExpenses));
		textBalance.setText(currency.format(balance));

		// When the currency is hidden from the formatted amounts, its ISO code is shown on a
		// separate line instead.
		if (currency.isCurrencyHidden()) {
			String currencyUsed = func.getstr(R.string.currency_used) + " " + currency.getIsoCode();
			textCurrencyUsed.setText(currencyUsed);
			textCurrencyUsed.setVisibility(View.VISIBLE);
		} else
			textCurrencyUsed.setVisibility(View.GONE);

		if (balance < 0)
			textBalance.setTextColor(context.getResources().getColor(R.color.red));
		else
			textBalance.setTextColor(context.getResources().getColor(R.color.green));
	}

	/**
	 * Gets total income or expense
	 *
	 * @param sign "+" or "-"
	 * @return total income or expense
	 */

	private double getTotal(String sign) {
		// The sign clause always applies; the month and year filter is added only in SIMPLE and
		// REMAININGS modes, and the transfer clause is always appended.
		String condition = "sign='" + sign + "' ";
		int month = func.getMonthNumber(func.getDate());
		int year = func.getYearNumber(func.getDate());

		if (balanceMode == BALANCE_SIMPLE || balanceMode == BALANCE_REMAININGS)
			condition += "AND month='" + month + "' AND year='" + year + "'";

		String transfers = " " + func.getSqlTransfer("transfers_summaries");
		return database.getSumMultiCurrency(sign, condition + transfers, this.getClass().getSimpleName() + " (227)");
	}

	/**
	 * Get remaining from last months
	 *
	 * @return remaining from last months
	 */

	private double getRemaining() {
		StringBuilder builder = new StringBuilder();
		String date = func.getDate();
		int month = func.getMonthNumber(date);
		int year = func.getYearNumber(date);

		// Earlier years are summed in full; the current year is added below, limited to the months
		// before the current one.
		double sumIncome = getSum("+", "year<'" + year + "'");
		double sumExpense = getSum("-", "year<'" + year + "'");
		Log.i("DATABASE_SUM", "total of last years: " + currency.format(sumIncome) + " - " + currency.format(sumExpense) + " = " + currency.format(sumIncome -sumExpense));

		// Example: in month 3 the builder holds "month='1' OR month='2' OR ", and trimming the
		// final four characters " OR " gives "(month='1' OR month='2')".
		for (int i = 1; i <= 12; i++) {
			if (i < month)
				builder.append("month='").append(i).append("' OR ");
		}

		// In month 1 the builder stays empty, so only earlier years count.
		if (builder.length() > 4) {
			builder = new StringBuilder("(" + builder.substring(0, builder.length() - 4) + ")");
			sumIncome += getSum("+", "year='" + year + "' AND " + builder);
			sumExpense += getSum("-", "year='" + year + "' AND " + builder);
		}

		// The initial balance is added once, on top of the net of all earlier periods.
		return (sumIncome - sumExpense) + database.getInitialBalance();
	}

	/**
	 * Get sum of income and expenses
	 *
	 * @param sign      "+" or "-"
	 * @param condition condition for the query
	 * @return the sum of income and expenses
	 */

	private double getSum(String sign, String condition) {
		int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
		String transfers = func.getSqlTransfer("transfers_summaries");

		// Unlike getTotal, the transfer clause is dropped here when all accounts are selected.
		if (accountSelection == SELECTION_ALL_ACCOUNTS)
			return database.getSumMultiCurrency(sign, condition, this.getClass().getSimpleName() + " (632)");
		else
			return database.getSumMultiCurrency(sign, condition + " " + transfers, this.getClass().getSimpleName() + " (634)");
	}
}
