/*
 * Shows one contact's ledger inside the book whose id is stored in the "current_id" preference: a
 * coloured initial tile, the running balance, and a list of that contact's entries loaded from
 * TransactionDatabase by phone. The contact arrives either through intent extras from the calling
 * screen or, when "isNotification" is set, by looking up a stored entry by "customer_id". onCreate
 * builds the header and list. onResume reloads the entries and recomputes the balance each time
 * the screen comes back, for example after AddTransactionActivity adds an entry. The credit and
 * debit buttons and each list row open other screens once showInterstitialOrProceed reports its ad
 * step finished, and the date button schedules a reminder alarm and writes the chosen date back
 * through updateSummary.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.AlarmReceiver;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConversationActivity extends BaseAdActivity {
    TransactionDatabase dbHelper;
    /**
     * Today's date, captured when the date dialog opens and used as its first selection; the month
     * is the 0-based Calendar value.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    RecyclerView transactionsView;
    ConversationAdapter adapter;
    ArrayList<TransactionEntry> transactions = new ArrayList<>();
    TextView balanceView,payeeNameView,noDataView,dateView;
    TextView titleView;
    TextView nameView;
    TextView numberView;
    TextView creditView;
    TextView debitView;
    TextView circleView;
    /**
     * amount holds the balance as text, e.g. "300.0" from String.valueOf of a double, and is
     * parsed back with Double.parseDouble before it is shown or compared; color must be a string
     * Color.parseColor accepts.
     */
    String amount, name, phone, color;
    /**
     * Set from the "isNotification" extra; it changes how onCreate finds the contact and what
     * onBackPressed does.
     */
    boolean fromNotification = false;
    /**
     * Colour int from the "amount_color" extra, 0 when absent or when opened from a notification;
     * it is compared against green_color to pick the final payee label.
     */
    int amountColor;
    FrameLayout reminderContainer;

    /**
     * Parses sDate with pattern sFormat and prints it with eFormat, both in the default locale; if
     * parsing fails the stack trace is printed and the empty string is returned. With the patterns
     * used below, a day of 7 and month 3 in dd-MM-yyyy come out as "07 Mar" plus the year in an
     * English locale, since single-digit fields still parse.
     */
    public static String formatDate(String sDate, String sFormat, String eFormat) {
        String date = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat(sFormat, Locale.getDefault());
        try {
            Date newDate = inputFormat.parse(sDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat(eFormat, Locale.getDefault());
            date = outputFormat.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * From a reminder, the dashboard is started explicitly and this screen is finished with a
     * slide animation; overridePendingTransition comes after finish so the custom animation
     * applies to that exit. Otherwise normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(fromNotification) {
            startActivity(new Intent(this, DashActivity.class));
            finish();
            ConversationActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversation);
        // The banner is only set up when AppUtils.shouldShowAds allows it.
        if(AppUtils.shouldShowAds(this.getFragmentActivity())) {
            initBannerAd(R.id.adLayout);
        }
        dbHelper = new TransactionDatabase(this);
        titleView = findViewById(R.id.tvTitle);
        nameView = findViewById(R.id.tvName);
        numberView = findViewById(R.id.tvNumber);
        transactionsView = findViewById(R.id.rvConversation);
        creditView = findViewById(R.id.tvCredit);
        debitView = findViewById(R.id.tvDebit);
        circleView = findViewById(R.id.contact_name_circle);
        balanceView =findViewById(R.id.tvBalance);
        payeeNameView =findViewById(R.id.tvPayeeName);
        noDataView = findViewById(R.id.tvNoData);
        dateView = findViewById(R.id.tvDate);
        reminderContainer = findViewById(R.id.layout_reminder);

        // Notification path: the contact is rebuilt from the stored entry (customer_id defaults to
        // 1 when missing) and given a fixed yellow tile. The entry's book id and name are saved as
        // the current book so the later listByPhone call and the title read that book. If no entry
        // matches, onBackPressed sends the user to DashActivity.
        fromNotification = getIntent().getBooleanExtra("isNotification", false);
        TransactionEntry entry = null;
        if (fromNotification) {
            AppLogger.logInfo(logTag,"isNotification true");
            entry = dbHelper.findById(getIntent().getIntExtra("customer_id", 1));
            if(entry != null) {
                name = entry.getName();
                phone = entry.getPhone();
                color = "#F6BF26";
                AppUtils.putStringPref(this, "current_id", entry.getKhatabookId());
                AppUtils.putStringPref(this, "current_name", entry.getKhatabookName());
            }
            else
                onBackPressed();
        } else {
            // Normal path: everything comes from the caller's extras, e.g. CreateContactActivity
            // passes amount "0" and amount_color set to green_color.
            name = getIntent().getStringExtra("name");
            phone = getIntent().getStringExtra("phone");
            color = getIntent().getStringExtra("sel_color");
            amount = getIntent().getStringExtra("amount");
            amountColor = getIntent().getIntExtra("amount_color", 0);
        }
        // Nothing is drawn when the notification lookup failed, since name, phone and color are
        // still null here.
        if(fromNotification && entry == null){
            AppLogger.logInfo(logTag,"isNotification data null");
        }
        else {
            // Rounded rectangle in the contact colour behind the initial; Color.parseColor throws
            // for a null or malformed string, so color must be set on both paths.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(15);
            shape.setColor(Color.parseColor(color));
            circleView.setBackground(shape);

            // The tile shows the upper-cased first character of the name, so name must be
            // non-empty; CreateContactActivity only starts this screen after checking that.
            char firstChar = name.charAt(0);
            Character ch = firstChar;
            circleView.setText(ch.toString().toUpperCase());

            // Entries are filtered by phone and by the current book id; with no stored id the
            // empty string is passed.
            transactions = dbHelper.listByPhone(phone, AppUtils.getStringPref(this, "current_id", ""));
            AppLogger.logInfo("get_conversation==>", transactions.toString());
            if(transactions.size()>0){
                noDataView.setVisibility(View.GONE);
            }else {
                noDataView.setVisibility(View.VISIBLE);
            }

            // The balance comes from the running totals on the first entry only. Credit 500 and
            // debit 200 give amount "300.0" in green, "You will pay <name>" and no reminder.
            // Credit 200 and debit 500 give "300.0" in red, "<name> will pay you" and the reminder
            // row shown. Equal totals give "0.0" in red and leave the reminder row as laid out.
            if(transactions.size()>0){
                Double today_credit = Double.parseDouble(transactions.get(0).getTotalCredit());
                Double today_debit = Double.parseDouble(transactions.get(0).getTotalDebit());
                if (today_credit > today_debit) {
                    amount = String.valueOf(today_credit - today_debit);
                    balanceView.setTextColor(getResources().getColor(R.color.green_color));
                    payeeNameView.setText("You will pay "+name);
                    reminderContainer.setVisibility(View.GONE);
                }
                else{
                    amount = String.valueOf(today_debit - today_credit);
                    balanceView.setTextColor(getResources().getColor(R.color.red_color));
                    payeeNameView.setText(name+" will pay you");

                    if(Double.parseDouble(amount)>0)
                        reminderContainer.setVisibility(View.VISIBLE);
                }
                balanceView.setText(getString(R.string.rupee_symbol)+" "+ AppUtils.formatAmount(Double.valueOf(amount)));
            }else {
                reminderContainer.setVisibility(View.GONE);
                balanceView.setTextColor(getResources().getColor(R.color.red_color));
                balanceView.setText(getString(R.string.rupee_symbol)+" 0");
                payeeNameView.setText("");
            }

            // The title is the current book's name from preferences, which the notification path
            // has just written.
            titleView.setText(AppUtils.getStringPref(ConversationActivity.this, "current_name", ""));
            nameView.setText(name);
            numberView.setText(phone);

            // The label and reminder row are set again from the amount_color extra, replacing the
            // choice made from the totals. Any value other than green_color, including the 0 used
            // for notifications, gives the "will pay you" label and shows the reminder when amount
            // is above zero.
            if (amountColor == getResources().getColor(R.color.green_color)) {
                payeeNameView.setText("You will pay "+name);
                reminderContainer.setVisibility(View.GONE);
            }
            else {
                payeeNameView.setText(name+" will pay you");
                if(Double.parseDouble(amount)>0)
                        reminderContainer.setVisibility(View.VISIBLE);
            }

            // The adapter keeps its own copy of the list via setItems; with nested scrolling off,
            // the list does not start its own nested scroll inside the parent.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            adapter = new ConversationAdapter();
            transactionsView.setLayoutManager(layoutManager);
            transactionsView.setNestedScrollingEnabled(false);
            adapter.setItems(transactions);
            transactionsView.setHasFixedSize(true);
            adapter.setHasStableIds(true);
            transactionsView.setItemAnimator(new DefaultItemAnimator());
            transactionsView.setAdapter(adapter);
        }

        // Opens AddTransactionActivity for a credit, passing the contact's details and the current
        // balance text; the screen only starts once showInterstitialOrProceed calls onAdFinished.
        creditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ConversationActivity.this, AddTransactionActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("name", name);
                intent.putExtra("sel_color", color);
                intent.putExtra("amount", String.valueOf(amount));
                intent.putExtra("isCredit", true);
                intent.putExtra("isEdit", false);
                ConversationActivity.this.showInterstitialOrProceed(getFragmentActivity(), new BaseAdActivity.AdCallback() {
                    @Override
                    public void onAdFinished() {
                        startActivity(intent);
                    }
                });
            }
        });

        // Same as the credit button, but with isCredit false.
        debitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ConversationActivity.this, AddTransactionActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("name", name);
                intent.putExtra("sel_color", color);
                intent.putExtra("amount", String.valueOf(amount));
                intent.putExtra("isCredit", false);
                intent.putExtra("isEdit", false);
                ConversationActivity.this.showInterstitialOrProceed(getFragmentActivity(), new BaseAdActivity.AdCallback() {
                    @Override
                    public void onAdFinished() {
                        startActivity(intent);
                    }
                });
            }
        });

        // Opens a date picker, starting on today, for the repayment date.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                pickYear = c.get(Calendar.YEAR);
                pickMonth = c.get(Calendar.MONTH);
                pickDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog pickerDialog = new DatePickerDialog(ConversationActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // DatePicker months are 0-based, so March arrives as 2 and becomes
                                // 3 in fDate, which is in day-month-year form; monthOfYear-1 below
                                // turns it back for Calendar.
                                monthOfYear++;
                                String eMonth = String.valueOf(monthOfYear);
                                String fDate = String.valueOf(dayOfMonth) + "-" + eMonth + "-" + String.valueOf(year);

                                AppUtils.showToast(ConversationActivity.this, "You will be notified before one day.");
                                Calendar cNow = Calendar.getInstance();
                                cNow.setTimeInMillis(System.currentTimeMillis());
                                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                // reminder fires at 11:00 on the day before the chosen date
                                Calendar cNotify = Calendar.getInstance();
                                cNotify.setTimeInMillis(System.currentTimeMillis());
                                cNotify.set(Calendar.YEAR, year);
                                cNotify.set(Calendar.MONTH, monthOfYear-1);
                                cNotify.set(Calendar.DATE, dayOfMonth);
                                // add rolls across month and year ends, so day 1 moves to the last
                                // day of the previous month.
                                cNotify.add(Calendar.DATE, -1);
                                cNotify.set(Calendar.HOUR_OF_DAY, 11);
                                cNotify.set(Calendar.MINUTE, 0);
                                cNotify.set(Calendar.SECOND, 0);
                                // Only future times are scheduled. Picking today gives 11:00
                                // yesterday, so no alarm is set; picking tomorrow schedules
                                // today's 11:00 only if that time has not passed. The remind date
                                // below is saved either way.
                                if (cNotify.getTime().after(cNow.getTime()) || cNotify.equals(cNow)) {
                                    // The extras use the same "isNotification" and "customer_id"
                                    // keys that onCreate reads on the notification path; the id
                                    // comes from the first entry, so transactions must be
                                    // non-empty here.
                                    Intent notificationIntent = new Intent(ConversationActivity.this, AlarmReceiver.class);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                                    notificationIntent.putExtra("reminder_date", sdf.format(cNotify.getTime()));
                                    notificationIntent.putExtra("msg","You have to receive payment from "+name+" Tomorrow.");
                                    notificationIntent.putExtra("customer_id", transactions.get(0).getId());
                                    notificationIntent.putExtra("isNotification", true);
                                    // The request code varies with the current time, so a new
                                    // reminder does not take over an earlier pending intent that
                                    // had another code; FLAG_ONE_SHOT lets it be sent only once.
                                    PendingIntent pi = PendingIntent.getBroadcast(ConversationActivity.this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                                    // If getSystemService returns no AlarmManager, no alarm is
                                    // set.
                                    if (am != null) {
                                        am.set(AlarmManager.RTC_WAKEUP, cNotify.getTimeInMillis(), pi);
                                    }
                                }

                                // Stores the chosen date as "dd MMM yyyy" text and writes it
                                // through updateSummary for the current book.
                                for (int i=0; i<transactions.size(); i++) {
                                    TransactionEntry entry = transactions.get(0);
                                    entry.setRemindDate(formatDate(fDate, "dd-MM-yyyy", "dd MMM yyyy"));
                                    dbHelper.updateSummary(entry, AppUtils.getStringPref(ConversationActivity.this, "current_id", ""));
                                }
                            }
                        }, pickYear, pickMonth, pickDay);
                // Past days cannot be picked; today is still allowed.
                pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                String line1 = "Set Re-Payment Date";
                String line2 = "A reminder will sent 1 day before this date.";
                StringBuilder titleDatePicker = new StringBuilder();
                titleDatePicker.append(line1).append("\n").append(line2);
                final Spannable spannableStr = new SpannableString(titleDatePicker.toString());
                // Two-line custom title with the first line bold; the span covers exactly line1's
                // characters.
                spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, line1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView customTitle = new TextView(ConversationActivity.this);
                customTitle.setText(spannableStr, TextView.BufferType.SPANNABLE);
                customTitle.setTextSize(13f);
                customTitle.setPadding(8, 5, 5, 5);
                customTitle.setTextColor(getResources().getColor(R.color.text_color));
                pickerDialog.setCustomTitle(customTitle);
                pickerDialog.show();

            }
        });

    }

    /**
     * Runs right after onCreate and on every return, so entries added or edited elsewhere show up.
     * It uses the same totals rules as onCreate but does not repeat the amount_color override.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads for the same phone and current book, replaces the adapter's copy and redraws all
        // rows.
        transactions = dbHelper.listByPhone(phone, AppUtils.getStringPref(this, "current_id", ""));
        adapter.setItems(transactions);
        adapter.notifyDataSetChanged();

        if(transactions.size()>0){
            Double today_credit = Double.parseDouble(transactions.get(0).getTotalCredit());
            Double today_debit = Double.parseDouble(transactions.get(0).getTotalDebit());
            if (today_credit > today_debit) {
                amount = String.valueOf(today_credit - today_debit);
                balanceView.setTextColor(getResources().getColor(R.color.green_color));
                payeeNameView.setText("You will pay "+name);
                reminderContainer.setVisibility(View.GONE);
            }
            else{
                amount = String.valueOf(today_debit - today_credit);
                balanceView.setTextColor(getResources().getColor(R.color.red_color));
                payeeNameView.setText(name+" will pay you");
                if(Double.parseDouble(amount)>0)
                    reminderContainer.setVisibility(View.VISIBLE);
            }
            balanceView.setText(getString(R.string.rupee_symbol)+" "+AppUtils.formatAmount(Double.valueOf(amount)));
        }
        else {
            reminderContainer.setVisibility(View.GONE);
            balanceView.setTextColor(getResources().getColor(R.color.red_color));
            balanceView.setText(getString(R.string.rupee_symbol)+" 0");
            payeeNameView.setText("");
        }

        if(transactions.size()>0){
            noDataView.setVisibility(View.GONE);
        }else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the contact's entries; each row shows credit, debit, date and note and opens
     * TransactionDetailsActivity when tapped.
     */
    public class ConversationAdapter extends RecyclerView.Adapter {
        ArrayList<TransactionEntry> items = new ArrayList<>();
        /**
         * Parent's context, captured in inflateViewHolder and used later for strings and for
         * starting activities.
         */
        Context context;

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returning the position as the view type makes every row its own type, so a holder is
         * only reused for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        /**
         * Amounts are parsed from the entry's text and shown after the rupee symbol through
         * AppUtils.formatAmount, e.g. credit "250" is formatted from 250.0. Tapping the card
         * serialises the entry with Gson into "transaction_info" and opens the details screen as
         * editable after the ad step.
         */
        public void bindItem(ViewHolder holder, final int position) {
            holder.creditView.setText(this.context.getString(R.string.rupee_symbol)+" "+AppUtils.formatAmount(Double.valueOf(items.get(position).getCredit())));
            holder.debitView.setText(this.context.getString(R.string.rupee_symbol)+" "+AppUtils.formatAmount(Double.valueOf(items.get(position).getDebit())));
            holder.dateView.setText(items.get(position).getDate());
            holder.titleView.setText(items.get(position).getNote());
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, TransactionDetailsActivity.class);
                    intent.putExtra("isEditable", true);
                    Gson mapper = new Gson();
                    String json = mapper.toJson(items.get(position));
                    intent.putExtra("transaction_info", json);
                    ConversationActivity.this.showInterstitialOrProceed(getFragmentActivity(), new BaseAdActivity.AdCallback() {
                        @Override
                        public void onAdFinished() {
                            context.startActivity(intent);
                        }
                    });
                }
            });
        }

        /**
         * Copies the entries into this adapter's own list; the caller must notify the change
         * itself, as onResume does.
         */
        public void setItems(ArrayList<TransactionEntry> entries) {
            this.items.clear();
            this.items.addAll(entries);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            this.context = parent.getContext();
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View baseLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_conversation, parent, false);
            return new ViewHolder(baseLayout);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView creditView;
            TextView debitView;
            TextView dateView;
            CardView cardView;
            TextView titleView;

            /**
             * Looks up the row's views once so binding does not search the layout again.
             */
            ViewHolder(View view) {
                super(view);
                creditView = view.findViewById(R.id.tvCredit);
                debitView = view.findViewById(R.id.tvDebit);
                dateView = view.findViewById(R.id.tvDate);
                titleView = view.findViewById(R.id.tvTitle);
                cardView = view.findViewById(R.id.llContact);
            }
        }
    }
}
