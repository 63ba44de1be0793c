/*
 * Shows a calculator dialog that starts from the amount in a given EditText and writes the final
 * figure back into it when confirmed. The whole expression lives in the string value as left
 * operand, operator symbol and right operand, mirrored in textResult, while action holds the
 * pending operator. Digit and point buttons append to value. Operator buttons call addAction,
 * which first evaluates any complete pending expression, so chained operations run left to right.
 * setCalculation splits value at the operator symbol through getAmount1 and getAmount2. Pressing
 * equals or confirming evaluates what is pending, and clear resets all state.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

public class Calculator {

    private final static String TAG = "CALCULATOR";

    /**
     * Operator codes kept in action; getOperator maps each one to the symbol written into value,
     * and NO_ACTION marks that no operator is pending.
     */
    private final static int ADDITION = 1;
    private final static int SUBTRACTION = 2;
    private final static int MULTIPLICATION = 3;
    private final static int DIVISION = 4;
    private final static int NO_ACTION = -2;

    /**
     * Helper used here to parse value into a double and to format results back into text.
     */
    private Function func;
    private Dialog dlg;

    private TextView textOperator;
    private TextView textResult;

    /**
     * Expression being typed, such as "12x3"; every change is copied to textResult so the display
     * and this string stay equal.
     */
    private String value;

    /**
     * Pending operator code, or NO_ACTION while value holds a plain number.
     */
    private int action = NO_ACTION;
    private double amount1 = 0;
    private double amount2 = 0;
    /**
     * Last computed result; getAmount1 falls back to it when value has no operator symbol.
     */
    private double result = 0;

    public Calculator(final EditText editResult,
                      Context context,
                      Activity activity) {

        // Starts from the amount already in the field, so the user can keep working on it instead
        // of retyping it.
        value = editResult.getText().toString();
        func = new Function(context);

        CustomDialog customDialog = new CustomDialog(context, activity);
        dlg = customDialog.buildDialog(R.layout.dialog_calculator, true);

        // get components from custom dialog
        textOperator = dlg.findViewById(R.id.textOperator);
        textResult = dlg.findViewById(R.id.textResult);

        Button buttonClear = dlg.findViewById(R.id.buttonClear);
        Button buttonResult = dlg.findViewById(R.id.buttonResult);

        ImageView imageDelete = dlg.findViewById(R.id.imageDelete);

        Button buttonSign = customDialog.setCalculatorButtonOperator(R.id.buttonSign);
        Button buttonDivide = customDialog.setCalculatorButtonOperator(R.id.buttonDivide);
        Button buttonMultiply = customDialog.setCalculatorButtonOperator(R.id.buttonMultiply);
        Button buttonAdd = customDialog.setCalculatorButtonOperator(R.id.buttonAdd);
        Button buttonDeduct = customDialog.setCalculatorButtonOperator(R.id.buttonDeduct);

        Button buttonPoint = customDialog.setCalculatorButtonNumber(R.id.buttonPoint);
        Button buttonDigit0 = customDialog.setCalculatorButtonNumber(R.id.button0);
        Button buttonDigit1 = customDialog.setCalculatorButtonNumber(R.id.button1);
        Button buttonDigit2 = customDialog.setCalculatorButtonNumber(R.id.button2);
        Button buttonDigit3 = customDialog.setCalculatorButtonNumber(R.id.button3);
        Button buttonDigit4 = customDialog.setCalculatorButtonNumber(R.id.button4);
        Button buttonDigit5 = customDialog.setCalculatorButtonNumber(R.id.button5);
        Button buttonDigit6 = customDialog.setCalculatorButtonNumber(R.id.button6);
        Button buttonDigit7 = customDialog.setCalculatorButtonNumber(R.id.button7);
        Button buttonDigit8 = customDialog.setCalculatorButtonNumber(R.id.button8);
        Button buttonDigit9 = customDialog.setCalculatorButtonNumber(R.id.button9);

        Button buttonYes = customDialog.setButtonDialog(R.id.buttonYes);
        Button buttonNo = customDialog.setButtonDialog(R.id.buttonNo);

        // initialize components
        textOperator.setText("");
        textResult.setText(value);

        // clear all
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { setClear(); }
        });

        // delete one value
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last character, which may be a digit, the point or the operator
                // symbol; removing the operator symbol also drops the pending action.
                if (! value.isEmpty()) {
                    if (action != NO_ACTION && isEndOperator()) {
                        action = NO_ACTION;
                        textOperator.setText("");
                    }
                    value = value.substring(0, value.length() -1);
                    textResult.setText(value);
                }
            }
        });

        // add action for sign +/-
        buttonSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Negates the whole text as one number and leaves action as it was; amount1 is set
                // here, but setCalculation recomputes it, so only the new text matters, and the
                // "±" mark just tells the user the sign was flipped.
                if (! value.isEmpty()) {
                    amount1 = func.strToDouble(value) * -1d;
                    value = func.roundDouble(amount1);
                    textResult.setText(value);
                    textOperator.setText("\u00B1");
                }
            }
        });

        // division
        buttonDivide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAction(DIVISION);
            }
        });

        // multiplication
        buttonMultiply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAction(MULTIPLICATION);
            }
        });

        // addition
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAction(ADDITION);
            }
        });

        // subtraction
        buttonDeduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAction(SUBTRACTION);
            }
        });

        // equal
        buttonResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Evaluation must come before action is cleared, because setCalculation does
                // nothing without a pending operator; afterwards value holds only the result, so
                // "5+3" then equals gives the rounded 8, and a following x appends "x" to that
                // text.
                setCalculation();
                action = NO_ACTION;
            }
        });

        // decimal point
        buttonPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A point right after an operator symbol is ignored, so "5+" cannot become "5+.";
                // addNumber also refuses a point on empty text.
                if (! isEndOperator()) {
                    addNumber(".");
                }
            }
        });

        // digit 0
        buttonDigit0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("0");
            }
        });

        // digit 1
        buttonDigit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("1");
            }
        });

        // digit 2
        buttonDigit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("2");
            }
        });

        // digit 3
        buttonDigit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("3");
            }
        });

        // digit 4
        buttonDigit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("4");
            }
        });

        // digit 5
        buttonDigit5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("5");
            }
        });

        // digit 6
        buttonDigit6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("6");
            }
        });

        // digit 7
        buttonDigit7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("7");
            }
        });

        // digit 8
        buttonDigit8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("8");
            }
        });

        // digit 9
        buttonDigit9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNumber("9");
            }
        });

        // button for yes
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending expression is evaluated first, so "7-2" is written back as the rounded
                // 5 rather than as the raw text; with no pending operator the displayed number is
                // copied as it is.
                if (action != NO_ACTION) setCalculation();
                editResult.setText(textResult.getText().toString());
                dlg.dismiss();
            }
        });

        // button for no
        buttonNo.setOnClickListener(new View.OnClickListener() {
            // Closes without touching the field, so it keeps its original amount and whatever was
            // typed is dropped.
            @Override
            public void onClick(View view) { dlg.dismiss(); }
        });
    }

    /**
     * Evaluates value as "amount1 operator amount2". With no pending operator there is nothing to
     * evaluate, and the number typed stays as it is.
     */
    private void setCalculation() {
        if (! value.isEmpty() && action != NO_ACTION) {
            // With value "12x3" and MULTIPLICATION, getAmount1 returns 12 and getAmount2 returns
            // 3, so result becomes 36.
            amount1 = getAmount1();
            amount2 = getAmount2();
            switch (action) {
                case ADDITION:
                    result = amount1 + amount2;
                    break;
                case SUBTRACTION:
                    result = amount1 - amount2;
                    break;
                case MULTIPLICATION:
                    result = amount1 * amount2;
                    break;
                case DIVISION:
                    // Plain double division: a zero right operand gives Infinity or NaN instead of
                    // an exception.
                    result = amount1 / amount2;
                    break;
                default:
                    break;
            }
            Log.i(TAG, "setCalculation(): "
                    + amount1 + " "
                    + getOperator(action) + " "
                    + amount2 + " = " + result);

            // The rounded text replaces the expression, so a following operator press treats it as
            // the new left operand.
            value = func.roundDouble(result);
            textResult.setText(value);
            textOperator.setText("=");
        }
    }

    private void addNumber(String num) {
        // A leading point on empty text is refused and the display is just cleared; every other
        // character is appended without checks.
        if (value.isEmpty() && num.equals(".")) {
            textResult.setText("");
        } else {
            value = value + num;
            textResult.setText(value);
        }
    }

    private void addAction(int act) {
        // Does nothing on empty text, so an expression cannot begin with an operator.
        if (! value.isEmpty()) {
            Log.i(TAG, "addAction() > this action: " + getOperator(act));

            // Pressing an operator right after another replaces the symbol: "5+" then x gives
            // "5x".
            if (action != NO_ACTION && isEndOperator()) {
                value = value.substring(0, value.length() - 1);
            } else if (action == ADDITION || action == SUBTRACTION ||
                    action == MULTIPLICATION || action == DIVISION) {
                Log.i(TAG, "addAction() > last action: " + getOperator(action));
                // A complete pending expression is evaluated first, so "5+3" then minus becomes
                // the rounded 8 followed by "-"; this relies on the old action, so it must run
                // before action is overwritten.
                setCalculation();
            }
            action = act;
            value = value + getOperator(action);
            textResult.setText(value);
            textOperator.setText(getOperator(action));
        }
    }

    /**
     * Left operand is the text before the pending operator symbol. If the symbol is missing, the
     * previous result is used instead.
     */
    private double getAmount1() {
        double value = 0;
        if (! this.value.isEmpty()) {

            // The search starts after the first character, so the minus of a negative left side
            // such as "-5-2" is not taken for the operator.
            int index = this.value.indexOf(getOperator(action), 1);
            // index is either at least 1 or -1 here, so this only asks whether the symbol was
            // found.
            if (index > 0) {
                String number = this.value.substring(0, index);
                value = func.strToDouble(number);
            } else {
                Log.i(TAG, "getAmount1() > value: " + this.value + ", index: " + index);
                value = result;
            }
        }
        return value;
    }

    /**
     * Right operand is everything after the pending operator symbol, searched from the second
     * character as in getAmount1; with "-5-2" and SUBTRACTION the symbol is found at index 2 and
     * "2" is parsed. A missing symbol gives 0, and a symbol in last place passes an empty string
     * to strToDouble.
     */
    private double getAmount2() {
        double value = 0;

        if (! this.value.isEmpty()) {

            int index = this.value.indexOf(getOperator(action), 1);
            int len = this.value.length();
            // len is always positive here because value was checked non-empty, so only the index
            // test matters.
            if (index > 0 && len > 0) {
                String number = this.value.substring(index + 1, len);
                value = func.strToDouble(number);
            } else {
                Log.i(TAG, "getAmount2() > value: " + this.value + ", index: " + index);
            }
        }
        return value;
    }

    /**
     * True when the last character is one of the four symbols getOperator writes: "+", "-", "x" or
     * the division sign.
     */
    private boolean isEndOperator() {
        boolean operator = false;
        if (! value.isEmpty()) {
            int len = value.length();
            String end = value.substring(len-1, len);
            if (end.equals("+") || end.equals("-") || end.equals("x") || end.equals("\u00F7")) {
                operator = true;
            }
        }
        return operator;
    }

    /**
     * Resets both operands, the result and the pending operator along with the text, so the next
     * entry starts from nothing rather than from the amount taken from the field.
     */
    private void setClear() {
        Log.i(TAG, "setClear() > Clear all!");
        action = NO_ACTION;
        amount1 = 0;
        amount2 = 0;
        result = 0;
        value = "";

        textResult.setText("");
        textOperator.setText("");
    }

    /**
     * Maps an action code to the symbol used inside value; any other code, NO_ACTION included,
     * gives an empty string, which is why evaluation only searches for the symbol while an
     * operator is pending.
     */
    private String getOperator(int action) {
        String operator = "";
        switch (action) {
            case ADDITION:
                operator = "+";
                break;
            case SUBTRACTION:
                operator = "-";
                break;
            case MULTIPLICATION:
                operator = "x";
                break;
            case DIVISION:
                operator = "\u00F7";
                break;
            default:
                operator = "";
                break;
        }
        return operator;
    }

}
