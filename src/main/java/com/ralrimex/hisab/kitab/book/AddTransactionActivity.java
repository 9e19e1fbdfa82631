/*
 * Builds one credit or debit entry for a contact on an on-screen calculator keypad, then saves it
 * with a date and a note and recomputes the contact's running totals. Two views share the input:
 * operationField holds the whole expression, while displayNumberView holds only the operand being
 * typed and caps its length. The flags digitEntered and dotCount, plus lastResult and the scratch
 * string currentText, are shared by every key handler and steer which keys are accepted. The flow
 * is: keypad input, then the done key evaluates the expression and opens the note dialog, and its
 * save button writes the entry, rebuilds the totals and closes the activity.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import calculator.expression.parser.Expression;
import calculator.expression.parser.ExpressionParser;

import com.google.gson.Gson;
import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Works in one of two modes set by the "isEdit" extra: it either inserts a new entry or updates
 * the entry passed in as JSON.
 */
public class AddTransactionActivity extends BaseAdActivity {
    /**
     * True when the last character added to operationField is a digit, or ")" after a backspace;
     * the dot and equals keys do nothing while it is false.
     */
    boolean digitEntered = false;
    boolean isCredit;
    String amountText;
    /**
     * currentText is a scratch string reused by the key handlers and syncOperationWithDisplay; it
     * holds no state between clicks.
     */
    String contactName, contactPhone, expression, currentText;
    TextView dateView, doubleZeroView, equalsView;
    TextView digit1View, digit2View, digit3View;
    TextView digit4View, digit5View, digit6View;
    TextView digit7View, digit8View, digit9View, digit0View;
    EditText operationField;
    TextView minusView, plusView, dotView;
    TextView multiplyView, divideView, displayNumberView;
    ImageView backspaceView;
    /**
     * Counts dots in the current operand, 0 or 1; operator keys and backspacing over a dot reset
     * it to 0, so each operand can get one decimal point.
     */
    int dotCount = 0;
    /**
     * Result of the last successful evaluation; it starts at 0, which syncOperationWithDisplay
     * compares as "0.0".
     */
    double lastResult = 0;
    Dialog noteDialog;
    ImageView doneView;
    TextView nameView, amountView, nameCircleView;
    TransactionDatabase transactionDatabase;
    String selectedColor;
    Expression parsedExpression;
    /**
     * Set to today's date each time the picker opens and passed to it as the starting day.
     */
    private int pickerYear, pickerMonth, pickerDay;
    /**
     * elapsedRealtime of the last length-limit toast, used to show that toast at most once per
     * second across all digit keys.
     */
    private long lastLimitToastTime = 0L;
    boolean isEditMode;
    String note;
    TransactionEntry transaction;

    /**
     * Defaults for a new entry; transaction is replaced in onCreate by the value decoded from the
     * intent.
     */
    public AddTransactionActivity() {
        isEditMode = false;
        note = "";
        transaction = new TransactionEntry();
    }

    /**
     * Parses dateText with the first pattern and formats it with the second, both in the default
     * locale. If parsing throws, the stack trace is printed and an empty string is returned, so
     * the caller then shows a blank date.
     */
    public static String convertDateFormat(String dateText, String fromDateFormat, String toDateFormat) {
        SimpleDateFormat fromDate = new SimpleDateFormat(fromDateFormat, Locale.getDefault());
        String toDateString = "";
        Date date;
        try {
            date = fromDate.parse(dateText);
            SimpleDateFormat toDate = new SimpleDateFormat(toDateFormat, Locale.getDefault());
            toDateString = toDate.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return toDateString;
    }

    /**
     * Binds the views, reads the intent extras, fills in the header and date, and wires up every
     * keypad key.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_transaction);
        // The banner ad is loaded only while a network connection is present; otherwise the ad
        // layout is left as it is.
        if (AppUtils.isNetworkAvailable(getFragmentActivity())) {
            initBannerAd(R.id.adLayout);
        }
        transactionDatabase = new TransactionDatabase(this);
        displayNumberView = findViewById(R.id.displayNumber);
        operationField = findViewById(R.id.displayOperationNumber);
        nameView = findViewById(R.id.tvName);
        dateView = findViewById(R.id.tvDate);
        amountView = findViewById(R.id.tvAmount);
        nameCircleView = findViewById(R.id.contact_name_circle);
        doneView = findViewById(R.id.ivDone);
        digit1View = findViewById(R.id.tv1);
        digit2View = findViewById(R.id.tv2);
        digit3View = findViewById(R.id.tv3);
        digit4View = findViewById(R.id.tv4);
        digit5View = findViewById(R.id.tv5);
        digit6View = findViewById(R.id.tv6);
        digit7View = findViewById(R.id.tv7);
        digit8View = findViewById(R.id.tv8);
        digit9View = findViewById(R.id.tv9);
        digit0View = findViewById(R.id.tv0);
        doubleZeroView = findViewById(R.id.tv00);
        backspaceView = findViewById(R.id.tvBack);
        multiplyView = findViewById(R.id.tvMultiply);
        divideView = findViewById(R.id.tvDivide);
        minusView = findViewById(R.id.tvMinus);
        plusView = findViewById(R.id.tvPlus);
        equalsView = findViewById(R.id.tvEql);
        dotView = findViewById(R.id.tvDot);
        // Focus stays on operationField so its cursor is visible; the keys write to it directly,
        // not through the keyboard.
        operationField.requestFocus();
        contactName = getIntent().getStringExtra("name");
        contactPhone = getIntent().getStringExtra("phone");
        isCredit = getIntent().getBooleanExtra("isCredit", false);
        selectedColor = getIntent().getStringExtra("sel_color");
        amountText = getIntent().getStringExtra("amount");
        isEditMode = getIntent().getBooleanExtra("isEdit", false);
        // The JSON in "transaction_info" is decoded into the entry that saveTransaction updates in
        // edit mode.
        transaction = new Gson().fromJson(getIntent().getStringExtra("transaction_info"), TransactionEntry.class);

        // In edit mode both fields start with the stored amount, so that amount is both the first
        // operand and the whole expression.
        if (isEditMode) {
            note = getIntent().getStringExtra("note");
            String amountExtra = getIntent().getStringExtra("transaction_amount");
            operationField.setText(amountExtra);
            displayNumberView.setText(amountExtra);
            dateView.setText(getIntent().getStringExtra("transaction_date"));
        } else {
            // A new entry defaults to today, in the same "dd MMM yyyy" pattern the date picker
            // produces, so saved dates share one format.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            String date = sdf.format(cal.getTime());
            dateView.setText(date);
        }
        // Moves the cursor to the end so the next appended key lands after any prefilled amount.
        operationField.setSelection(operationField.getText().length());
        nameView.setText(contactName);
        // The avatar is a rectangle with 15px rounded corners, filled with the "sel_color" extra;
        // Color.parseColor throws on text it cannot parse.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(15);
        gd.setColor(Color.parseColor(selectedColor));
        nameCircleView.setBackground(gd);
        // Shows the contact's first letter in upper case; charAt(0) requires the "name" extra to
        // be non-empty.
        Character firstChar = contactName.charAt(0);
        nameCircleView.setText(firstChar.toString().toUpperCase());
        // The "amount" extra must parse as a double; it is shown after the rupee symbol, formatted
        // by AppUtils.formatAmount.
        amountView.setText(getResources().getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(Double.valueOf(amountText)));
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at today's date, not at the date shown in dateView.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                AppLogger.logInfo("current_date==>", System.currentTimeMillis() + "");
                pickerYear = cal.get(Calendar.YEAR);
                pickerMonth = cal.get(Calendar.MONTH);
                pickerDay = cal.get(Calendar.DAY_OF_MONTH);
                AppLogger.logInfo("add_transaction_date=>", pickerDay + "__" + pickerMonth + "__" + pickerYear);
                final DatePickerDialog dialog = new DatePickerDialog(AddTransactionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added before the text is
                        // parsed with "dd-MM-yyyy" and reformatted to "dd MMM yyyy".
                        String month = String.valueOf(monthOfYear + 1);
                        String day = String.valueOf(dayOfMonth);
                        String Year = String.valueOf(year);
                        String finalDate = day + "-" + month + "-" + Year;
                        dateView.setText(convertDateFormat(finalDate, "dd-MM-yyyy", "dd MMM yyyy"));
                    }
                }, pickerYear, pickerMonth, pickerDay);
                dialog.show();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Evaluates the expression, writes the result into both fields, then
                // opens the note dialog. Saving happens only from that dialog.
                if (!operationField.getText().toString().trim().isEmpty()) {
                    // Unlike the equals key, done does not need digitEntered; any non-blank
                    // expression is parsed and evaluated.
                    expression = operationField.getText().toString();
                    ExpressionParser ep = new ExpressionParser(expression);
                    parsedExpression = ep.parse();
                    try {
                        lastResult = parsedExpression.evaluate();
                        // The fraction is kept and trailing zeros dropped: 12.75 is stored as
                        // "12.75" and 15.0 as "15".
                        displayNumberView.setText(BigDecimal.valueOf(lastResult).stripTrailingZeros().toPlainString());
                        operationField.setText(BigDecimal.valueOf(lastResult).stripTrailingZeros().toPlainString());
                        operationField.setSelection(operationField.getText().length());
                        showNoteDialog();
                    } catch (ArithmeticException e) {
                        e.printStackTrace();
                        // When evaluation throws ArithmeticException, the dialog is not opened and
                        // a toast reports invalid input.
                        operationField.setText(operationField.getText().toString().substring(0, displayNumberView.getText().toString().length()));
                        operationField.setSelection(operationField.getText().length());
                        AppUtils.showToast(AddTransactionActivity.this, "Invalid input.");
                    }
                } else {
                    AppUtils.showToast(AddTransactionActivity.this, "Please add amount value.");
                }
            }
        });
        // All ten digit keys share one pattern: the digit is appended to both fields only while
        // the current operand is under 8 characters, and digitEntered is set so the dot and equals
        // keys become usable.
        digit1View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The limit is checked on displayNumberView, so it caps each operand, not the
                // whole expression. With "1234567" shown, one more digit gives 8 characters, and
                // the next press shows the limit toast.
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "1");
                    operationField.setText(operationField.getText() + "1");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit2View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "2");
                    operationField.setText(operationField.getText() + "2");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit3View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "3");
                    operationField.setText(operationField.getText() + "3");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit4View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "4");
                    operationField.setText(operationField.getText() + "4");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit5View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "5");
                    operationField.setText(operationField.getText() + "5");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit6View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "6");
                    operationField.setText(operationField.getText() + "6");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit7View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "7");
                    operationField.setText(operationField.getText() + "7");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit8View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "8");
                    operationField.setText(operationField.getText() + "8");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit9View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "9");
                    operationField.setText(operationField.getText() + "9");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        digit0View.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (displayNumberView.getText().length() < 8) {
                    displayNumberView.setText(displayNumberView.getText() + "0");
                    operationField.setText(operationField.getText() + "0");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });
        doubleZeroView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // "00" adds two characters, so it needs fewer than 7 to keep the operand within 8;
                // at 7 characters it is refused even though one more single digit would fit.
                if (displayNumberView.getText().length() < 7) {
                    displayNumberView.setText(displayNumberView.getText() + "00");
                    operationField.setText(operationField.getText() + "00");
                    operationField.setSelection(operationField.getText().length());
                    digitEntered = true;
                } else if (SystemClock.elapsedRealtime() - lastLimitToastTime >= 1000L) {
                    lastLimitToastTime = SystemClock.elapsedRealtime();
                    AppUtils.showToast(AddTransactionActivity.this, getResources().getString(R.string.limit_msg));
                }
            }
        });


        backspaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Backspace edits the two fields independently: one character is removed from the
                // expression, then one from the operand display, each only if it is non-empty.
                currentText = operationField.getText().toString();
                if (!currentText.isEmpty()) {
                    // Removing a dot resets dotCount so the operand can take a new dot;
                    // digitEntered is left as it was, since the character before a dot was a
                    // digit.
                    if (currentText.endsWith(".")) {
                        dotCount = 0;
                        currentText = currentText.substring(0, currentText.length() - 1);
                        operationField.setText(currentText);
                        operationField.setSelection(operationField.getText().length());
                    } else {

                        // After any other character is removed, digitEntered is recomputed from
                        // the new last character: a digit or ")" sets it. For example, "12+"
                        // becomes "12" and sets it, while "12+3" becomes "12+" and clears it.
                        currentText = currentText.substring(0, currentText.length() - 1);
                        operationField.setText(currentText);
                        operationField.setSelection(operationField.getText().length());
                        digitEntered = false;
                        if (currentText.endsWith("1") || currentText.endsWith("2") || currentText.endsWith("3")
                                || currentText.endsWith("4") || currentText.endsWith("5")
                                || currentText.endsWith("6") || currentText.endsWith("7")
                                || currentText.endsWith("8") || currentText.endsWith("9")
                                || currentText.endsWith("0") || currentText.endsWith(")")) {
                            digitEntered = true;
                        }
                    }
                }
                // The display loses its last character too, so an operand "45" becomes "4" along
                // with the expression.
                currentText = displayNumberView.getText().toString();
                if (!currentText.isEmpty()) {

                    currentText = currentText.substring(0, currentText.length() - 1);
                    displayNumberView.setText(currentText);
                }
            }
        });
        dotView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                currentText = operationField.getText().toString();
                // A dot is refused before any digit, right after an operator or "(", and when the
                // operand already has one dot. In each case only a log line is written.
                if (!digitEntered) {
                    AppLogger.logInfo("calculate=>", "num not clicked");
                } else if (currentText.endsWith("(") || currentText.endsWith("+") || currentText.endsWith("-") || currentText.endsWith("*") || currentText.endsWith("/")) {
                    AppLogger.logInfo("calculate=>", "ends with operator");
                } else {

                    if (dotCount == 1) {
                        AppLogger.logInfo("calculate=>", "dotcount 1");
                    } else {
                        //display number
                        dotCount++;
                        operationField.setText(operationField.getText() + ".");
                        operationField.setSelection(operationField.getText().length());
                        currentText = displayNumberView.getText().toString();
                        // The display gets the dot only if it has none yet; dotCount guards the
                        // expression, and this check guards the operand.
                        if (!currentText.contains(".")) {
                            displayNumberView.setText(displayNumberView.getText() + ".");

                        }
                    }
                }
            }
        });
        plusView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Before any operator key acts, syncOperationWithDisplay may replace the
                // expression with the last result shown.
                syncOperationWithDisplay();
                currentText = operationField.getText().toString();
                // Plus is refused on an empty expression or right after another operator, so
                // operators never stack, for example "5+" stays "5+".
                if (currentText.isEmpty()) {
                    AppLogger.logInfo("calculate=>", "string empty");
                } else if (currentText.charAt(currentText.length() - 1) == '+' || currentText.charAt(currentText.length() - 1) == '-' || currentText.charAt(currentText.length() - 1) == '*' || currentText.charAt(currentText.length() - 1) == '/') {
                    AppLogger.logInfo("calculate=>", " is an operator");
                } else {

                    operationField.setText(operationField.getText() + "+");
                    operationField.setSelection(operationField.getText().length());
                    // Clearing the display starts a new operand, which resets the 8-character
                    // limit, and both flags reset for that operand.
                    displayNumberView.setText(null);
                    digitEntered = false;
                    dotCount = 0;
                }
            }
        });
        minusView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                syncOperationWithDisplay();
                currentText = operationField.getText().toString();
                // Minus has no guard, so it can start the expression as a negative sign or follow
                // another operator, for example "5*-3". The display shows "-", which counts toward
                // the 8-character operand limit.
                operationField.setText(operationField.getText() + "-");
                operationField.setSelection(operationField.getText().length());
                displayNumberView.setText("-");
                digitEntered = false;
                dotCount = 0;
            }
        });
        multiplyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                syncOperationWithDisplay();
                currentText = operationField.getText().toString();
                // Multiply needs a non-empty expression that does not end in "(" or an operator;
                // otherwise the click is ignored.
                if (!currentText.isEmpty() && currentText.charAt(currentText.length() - 1) != '(' && currentText.charAt(currentText.length() - 1) != '+'
                        && currentText.charAt(currentText.length() - 1) != '-' && currentText.charAt(currentText.length() - 1) != '*' && currentText.charAt(currentText.length() - 1) != '/') {

                    operationField.setText(operationField.getText() + "*");
                    operationField.setSelection(operationField.getText().length());
                    displayNumberView.setText(null);
                    digitEntered = false;
                    dotCount = 0;
                }


            }
        });
        divideView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                syncOperationWithDisplay();
                currentText = operationField.getText().toString();
                // Divide is accepted under the same rule as multiply.
                if (!currentText.isEmpty() && currentText.charAt(currentText.length() - 1) != '(' && currentText.charAt(currentText.length() - 1) != '+'
                        && currentText.charAt(currentText.length() - 1) != '-' && currentText.charAt(currentText.length() - 1) != '*' && currentText.charAt(currentText.length() - 1) != '/') {
                    digitEntered = false;

                    operationField.setText(operationField.getText() + "/");
                    operationField.setSelection(operationField.getText().length());
                    displayNumberView.setText(null);
                    digitEntered = false;
                    dotCount = 0;
                }
            }
        });
        equalsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Equals acts only when the expression ends in a digit or ")", then replaces both
                // fields with the result in the same trailing-zero-free form the done key uses.
                if (digitEntered) {
                    expression = operationField.getText().toString();
                    ExpressionParser ep = new ExpressionParser(expression);
                    parsedExpression = ep.parse();
                    try {
                        lastResult = parsedExpression.evaluate();
                        displayNumberView.setText(BigDecimal.valueOf(lastResult).stripTrailingZeros().toPlainString());
                        operationField.setText(BigDecimal.valueOf(lastResult).stripTrailingZeros().toPlainString());
                        operationField.setSelection(operationField.getText().length());
                    } catch (ArithmeticException e) {
                        e.printStackTrace();
                        operationField.setText(operationField.getText().toString().substring(0, displayNumberView.getText().toString().length()));
                        operationField.setSelection(operationField.getText().length());
                        AppUtils.showToast(AddTransactionActivity.this, "Invalid input.");
                    }
                }
            }
        });

    }

    /**
     * Saves the evaluated amount from operationField as credit or debit according to isCredit,
     * then recomputes the contact's totals from storage. Each database call is keyed by the
     * "current_id" preference, which defaults to an empty string.
     */
    private void saveTransaction(String note) {
        if (isEditMode) {
            if (isCredit) {
                // In edit mode only the side matching isCredit is set; the other side keeps the
                // value decoded from the intent.
                transaction.setCredit(operationField.getText().toString());
            } else {
                transaction.setDebit(operationField.getText().toString());
            }
            transaction.setNote(note);
            transaction.setDate(dateView.getText().toString());
            transactionDatabase.updateEntry(transaction, AppUtils.getStringPref(AddTransactionActivity.this, "current_id", ""));
        } else {
            // A new entry puts the amount in one of the two amount slots and "0" in the other,
            // chosen by isCredit, so both sides always hold numeric text for the totals below.
            if (isCredit) {
                transactionDatabase.insertEntry(AppUtils.getStringPref(AddTransactionActivity.this, "current_id", ""),
                        AppUtils.getStringPref(AddTransactionActivity.this, "current_name", ""), contactPhone,
                        operationField.getText().toString(), "0", note, contactName, dateView.getText().toString());
            } else {
                transactionDatabase.insertEntry(AppUtils.getStringPref(AddTransactionActivity.this, "current_id", ""),
                        AppUtils.getStringPref(AddTransactionActivity.this, "current_name", ""), contactPhone,
                        "0", operationField.getText().toString(), note, contactName, dateView.getText().toString());
            }
        }
        // The totals are rebuilt from the entries stored under the same phone as above.
        ArrayList<TransactionEntry> transactionList = transactionDatabase.listByPhone(contactPhone, AppUtils.getStringPref(AddTransactionActivity.this, "current_id", ""));
        // Totals are summed as doubles from every stored entry for this phone. For example,
        // credits "100" and "50.5" give 150.5, which is stored as the text "150.5".
        Double debitTotal = 0.0, creditTotal = 0.0;
        TransactionEntry transactionEntry = new TransactionEntry();
        // The loop also takes the first listed entry as the record that carries the totals; if the
        // list is empty, a new TransactionEntry is used with both totals at 0.0.
        for (int i = 0; i < transactionList.size(); i++) {
            creditTotal += Double.parseDouble(transactionList.get(i).getCredit());
            debitTotal += Double.parseDouble(transactionList.get(i).getDebit());
            if (i == 0)
                transactionEntry = transactionList.get(0);
        }
        // String.valueOf on a Double always keeps a fraction part, so a total of 150 is written as
        // "150.0".
        transactionEntry.setTotalDebit(String.valueOf(debitTotal));
        transactionEntry.setTotalCredit(String.valueOf(creditTotal));
        AppLogger.logInfo("total_credit_debit==>", creditTotal + "___" + debitTotal);
        transactionDatabase.updateSummary(transactionEntry, AppUtils.getStringPref(AddTransactionActivity.this, "current_id", ""));

        if (isEditMode)
            AppUtils.showToast(AddTransactionActivity.this, "Transaction updated successfully");
        else
            AppUtils.showToast(AddTransactionActivity.this, "Transaction added successfully");
        // The activity closes only after the save and the totals update, so the note dialog's save
        // button is the one path that both stores and exits.
        finish();
    }

    /**
     * Builds a new note dialog on each call and stores it in noteDialog. Save dismisses it and
     * then calls saveTransaction; close and back only dismiss it, so the evaluated amount stays in
     * the fields for another try.
     */
    private void showNoteDialog() {

        noteDialog = new Dialog(AddTransactionActivity.this, R.style.Theme_Dialog);
        noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable off, a touch outside does not close the dialog; the back key is handled
        // by the key listener below.
        noteDialog.setCancelable(false);
        noteDialog.setContentView(R.layout.dialog_note);
        noteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
        noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText noteEditText = noteDialog.findViewById(R.id.etNote);
        TextView btnSave = noteDialog.findViewById(R.id.tvSave);
        ImageView ivClose = noteDialog.findViewById(R.id.iv_close_dialog);
        // In edit mode the stored note is prefilled with the cursor at its end; a new entry starts
        // with an empty note.
        if (isEditMode) {
            noteEditText.setText(note);
            noteEditText.setSelection(noteEditText.getText().length());
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before saving because saveTransaction ends by finishing
                // the activity.
                noteDialog.dismiss();
                saveTransaction(noteEditText.getText().toString());
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing saves nothing; the activity stays open with the evaluated amount still
                // in place.
                noteDialog.dismiss();
            }
        });
        if (noteDialog != null)
            noteDialog.show();
        // The listener is attached after show, which still works because keys are delivered only
        // after the dialog is visible.
        noteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                // Returning false lets each key, back included, continue its normal handling after
                // this listener runs.
                return false;
            }
        });

    }

    /**
     * If the display text equals Double.toString(lastResult), the expression is replaced by it.
     * For example, a result of 12.75 shows "12.75", which matches, so the expression becomes
     * "12.75". A result of 15.0 shows "15", which does not match "15.0", so the expression is left
     * unchanged.
     */
    public void syncOperationWithDisplay() {
        currentText = displayNumberView.getText().toString();
        if (Double.toString(lastResult).equals(currentText)) {
            operationField.setText(currentText);
            operationField.setSelection(operationField.getText().length());
        }
    }

    /**
     * Each resume schedules showing the keyboard and attaching the touch listener.
     */
    protected void onResume() {

        super.onResume();

        // The Handler is created on the main thread, so the runnable runs there 50 ms after
        // onResume returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                AppUtils.showKeyboard(AddTransactionActivity.this, operationField);

                // The touch listener is attached inside the delayed runnable, so it is not active
                // until that first delay has passed.
                operationField.setOnTouchListener(touchListener);

            }
        }, 50);

    }

    /**
     * Hides the soft keyboard on every touch of the field and returns true, which consumes the
     * event. The field therefore never moves its cursor on a touch, and input comes only from the
     * keypad keys.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS lets the input method keep the keyboard up if it was shown
            // explicitly by the user.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (v.equals(operationField)) {
                operationField.requestFocus();
            }
            // Consuming the event keeps the EditText from handling it itself, so focus comes only
            // from the requestFocus call above.
            return true;
        }
    };
}
