/*
 * Shows the current book's customers that have a reminder date and splits them across three
 * swipeable pages: late, due today and upcoming. It also lets the user reschedule, call, text or
 * open each customer. onCreate loads every transaction for the book id in the "current_id"
 * preference into the shared transactions list, and each pager page filters that list against
 * today's date when the page is created. Picking a new date writes it for the row and for every
 * entry with the same phone, schedules an alarm for 11:00 the day before, reloads the list and
 * reattaches the adapter so the pages rebuild. A call first checks the call permission, and
 * phoneNumber holds the number until the permission result arrives.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.AlarmReceiver;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Uses initBannerAd, showInterstitialOrProceed, getFragmentActivity and logTag from BaseAdActivity
 * for its ads, navigation and logging.
 */
public class RemindersActivity extends BaseAdActivity {
    ViewPager viewPager;
    TabLayout tabLayout;
    TransactionDatabase transactionDao;
    /**
     * Today's date as "dd MMM yyyy", fixed when onCreate runs; the pages parse it back to compare
     * against remind dates.
     */
    String todayDate;
    /**
     * Hex palette for the letter badge behind each row; the chosen entry is also passed to the
     * conversation screen as "sel_color".
     */
    ArrayList<String> colors;
    ReminderPagerAdapter pagerAdapter;
    /**
     * Every transaction of the current book. It is loaded in onCreate and reloaded after a remind
     * date changes, and filterByDate reads it each time a page is built.
     */
    ArrayList<TransactionEntry> transactions = new ArrayList<>();
    /**
     * Same pattern the remind dates are stored in, so a stored date and todayDate both parse to
     * midnight of their day and can be compared with before, equals and after.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Page order, page titles and the page count all come from this array; index 0, 1 and 2 map to
     * filter modes 1, 2 and 3.
     */
    String[] tabTitles = {"Late", "Today", "Upcoming"};

    /**
     * Reparses date from fromPattern into toPattern, both in the default locale. For example,
     * "5-3-2030" read with "dd-MM-yyyy" and written with "dd MMM yyyy" gives "05 Mar 2030" in
     * English. It returns "" when date does not parse.
     */
    public static String convertDate(String date, String fromPattern, String toPattern) {
        String result = "";
        SimpleDateFormat fromFormat = new SimpleDateFormat(fromPattern, Locale.getDefault());
        try {
            Date parsed = fromFormat.parse(date);
            SimpleDateFormat toFormat = new SimpleDateFormat(toPattern, Locale.getDefault());
            result = toFormat.format(parsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // mode: 1 = reminder before date, 2 = on date, 3 = after date
    private ArrayList<TransactionEntry> filterByDate(Date date, int mode) {
        AppLogger.logInfo("filterDate_start==>", date.toString());
        // Builds a new list on each call and never changes transactions. Example with date 10 Mar
        // 2030: "09 Mar 2030" goes to mode 1, "10 Mar 2030" to mode 2 and "11 Mar 2030" to mode 3.
        ArrayList<TransactionEntry> filtered = new ArrayList<>();
        for (int index = 0; index < transactions.size(); index++) {
            try {
                // Entries with a blank remind date are left off every page.
                if (transactions.get(index).getRemindDate().trim().length() > 0) {
                    AppLogger.logInfo("filterDate==>", dateFormat.parse(transactions.get(index).getRemindDate()).toString() + "__" + date.toString());
                    if (mode == 1 && dateFormat.parse(transactions.get(index).getRemindDate()).before(date)) {
                        filtered.add(transactions.get(index));
                    }
                    // Exact Date equality works here only because both sides are midnight values
                    // parsed with the same pattern.
                    if (mode == 2 && dateFormat.parse(transactions.get(index).getRemindDate()).equals(date)) {
                        filtered.add(transactions.get(index));
                    }
                    if (mode == 3 && dateFormat.parse(transactions.get(index).getRemindDate()).after(date)) {
                        filtered.add(transactions.get(index));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return filtered;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reminders);
        // The banner is set up only when AppUtils says ads should be shown for this activity.
        if (AppUtils.shouldShowAds(getFragmentActivity()))
            initBannerAd(R.id.adLayout);
        colors = new ArrayList<>();
        colors.add("#5E97F6");
        colors.add("#9CCC65");
        colors.add("#FF8A65");
        colors.add("#9E9E9E");
        colors.add("#9FA8DA");
        colors.add("#90A4AE");
        colors.add("#AED581");
        colors.add("#F6BF26");
        colors.add("#FFA726");
        colors.add("#4DD0E1");
        colors.add("#BA68C8");
        colors.add("#A1887F");
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Formats today with the same pattern as dateFormat, so parsing it back gives midnight of
        // today.
        todayDate = new SimpleDateFormat("dd MMM yyyy").format(Calendar.getInstance().getTime());
        transactionDao = new TransactionDatabase(this);
        // An empty string is the fallback when no "current_id" preference is stored.
        transactions = transactionDao.listByKhatabook(AppUtils.getStringPref(this, "current_id", ""));
        AppLogger.logInfo("get_all_data==>", transactions.toString());
        // The adapter builds pages from transactions, so the list must be loaded before the
        // adapter is attached.
        pagerAdapter = new ReminderPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Takes tab titles from the adapter's getPageTitle, so the tabs read Late, Today and
        // Upcoming.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }

            // Moves the pager to the tapped tab: position 1 and 2 go to those pages, and any other
            // position goes to page 0.
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 1) {
                    viewPager.setCurrentItem(1);
                } else if (tab.getPosition() == 2) {
                    viewPager.setCurrentItem(2);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Builds each page from scratch in instantiateItem, so setting this adapter on the pager again
     * makes every page refilter the current transactions.
     */
    public class ReminderPagerAdapter extends PagerAdapter {
        private Context context;

        public ReminderPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated page view is itself the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; it is added to the container once it is filled.
            ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_reminders, container, false);
            try {
                // Page index position becomes filter mode position + 1, so page 0 shows late, 1 today and 2
                // upcoming, matching tabTitles. todayDate goes through the same pattern both ways,
                // so it parses back to midnight of today.
                ArrayList<TransactionEntry> entries = filterByDate(dateFormat.parse(todayDate.trim()), position + 1);
                RecyclerView recyclerView = page.findViewById(R.id.rvReminders);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                ReminderAdapter reminderAdapter = new ReminderAdapter();
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                reminderAdapter.setItems(entries);
                recyclerView.setHasFixedSize(true);
                reminderAdapter.setHasStableIds(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(reminderAdapter);
                TextView messageText = page.findViewById(R.id.tvMsg);

                // The header message follows the page: 0 late, 1 today, any other position
                // upcoming.
                if (position == 0) {
                    messageText.setText(context.getString(R.string.late_pay_msg));
                } else if (position == 1) {
                    messageText.setText(context.getString(R.string.today_pay_msg));
                } else {
                    messageText.setText(context.getString(R.string.upcoming_pay_msg));
                }

                TextView noDataText = page.findViewById(R.id.tvNoData);
                // The empty-state text shows only when the filter returned no entries.
                if (entries.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The page must be added to the container here, because destroyItem later removes this
            // same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Shows one row per reminder entry, with a name badge and a colored amount. Each row has four
     * actions: reschedule, open the conversation, call or text.
     */
    public class ReminderAdapter extends RecyclerView.Adapter {
        Context context;
        /**
         * Today's date, captured when the reminder icon is tapped and used as the date picker's
         * starting value.
         */
        private int day;
        ArrayList<TransactionEntry> items = new ArrayList<>();
        private int month;
        private int year;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so a holder is only reused
            // for the same position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindView((ReminderViewHolder) viewHolder, position);
        }

        /**
         * Relies on context, which inflateViewHolder sets before RecyclerView binds any holder.
         */
        public void bindView(ReminderViewHolder reminderViewHolder, final int position) {
            reminderViewHolder.nameText.setText(items.get(position).getName());
            // Totals are stored as decimal strings and parsed here.
            Double total_credit = Double.parseDouble(items.get(position).getTotalCredit());
            Double total_debit = Double.parseDouble(items.get(position).getTotalDebit());
            AppLogger.logInfo("Credit__Debit==>", total_credit + "__" + total_debit);
            // Shows the larger of the two totals, not their difference. With credit 500 and debit
            // 200 the row shows 500 in green; equal totals take the else branch and show red.
            if (total_credit > total_debit) {
                reminderViewHolder.amountText.setText(context.getResources().getString(R.string.rupee_symbol)+" " + AppUtils.formatAmount(total_credit));
                reminderViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.green_color));
            } else {
                reminderViewHolder.amountText.setText(context.getResources().getString(R.string.rupee_symbol)+" " + AppUtils.formatAmount(total_debit));
                reminderViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.red_color));
            }
            // The badge letter is the first character of the name, upper-cased, so "abc" shows
            // "A".
            reminderViewHolder.nameCircle.setText(String.valueOf(items.get(position).getName().charAt(0)).toUpperCase());
            GradientDrawable gradientDrawable = new GradientDrawable();
            // The corner radius rounds the rectangle.
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(15.0f);
            // Picks an index from 0 to 10 each time the row is bound, so the badge color can
            // change when the row is bound again. The contact click below reuses this same index.
            final int colorIndex = new Random().nextInt(11);
            gradientDrawable.setColor(Color.parseColor(colors.get(colorIndex)));
            reminderViewHolder.nameCircle.setBackground(gradientDrawable);
            // Shows the stored remind date as is, in "dd MMM yyyy" form.
            reminderViewHolder.dateText.setText(items.get(position).getRemindDate());
            reminderViewHolder.reminderIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Today's date, read when the icon is tapped and used as the picker's starting
                    // selection.
                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(System.currentTimeMillis());
                    year = now.get(Calendar.YEAR);
                    month = now.get(Calendar.MONTH);
                    day = now.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                            // The picker's month is zero-based, hence the +1. Picking 5 March 2030
                            // gives "5-3-2030", which convertDate turns into "05 Mar 2030".
                            String monthText = String.valueOf(pickedMonth + 1);
                            String pickedDate = String.valueOf(pickedDay) + "-" + monthText + "-" + String.valueOf(pickedYear);
                            AppUtils.showToast(RemindersActivity.this, "You will be notified before one day.");
                            TransactionEntry entry = items.get(position);
                            entry.setRemindDate(convertDate(pickedDate, "dd-MM-yyyy", "dd MMM yyyy"));
                            // Saves the new date for this entry under the current book id.
                            transactionDao.updateEntry(entry, AppUtils.getStringPref(context, "current_id", ""));
                            Calendar now = Calendar.getInstance();
                            now.setTimeInMillis(System.currentTimeMillis());
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            // Alarm fires at 11:00 on the day before the chosen date
                            Calendar alarmTime = Calendar.getInstance();
                            alarmTime.setTimeInMillis(System.currentTimeMillis());
                            alarmTime.set(Calendar.YEAR, pickedYear);
                            alarmTime.set(Calendar.MONTH, pickedMonth);
                            alarmTime.set(Calendar.DAY_OF_MONTH, pickedDay);
                            alarmTime.add(Calendar.DAY_OF_MONTH, -1);
                            alarmTime.set(Calendar.HOUR_OF_DAY, 11);
                            alarmTime.set(Calendar.MINUTE, 0);
                            alarmTime.set(Calendar.SECOND, 0);
                            // Schedules only when the computed time is not in the past. Picking
                            // tomorrow gives an alarm for today at 11:00, so after 11:00 no alarm
                            // is set; picking today gives yesterday and is always skipped.
                            if (alarmTime.getTime().after(now.getTime()) || alarmTime.equals(now)) {
                                Intent intent = new Intent(context, AlarmReceiver.class);
                                // reminder_date carries the alarm's own day, which is the day
                                // before the picked date.
                                intent.putExtra("reminder_date", new SimpleDateFormat("dd MMM yyyy").format(alarmTime.getTime()));
                                intent.putExtra("msg", "You have to receive payment from " + items.get(position).getName() + " Tomorrow.");
                                intent.putExtra("customer_id", items.get(position).getId());
                                intent.putExtra("isNotification", true);
                                // The current time cast to int is the request code, so each
                                // reminder gets its own PendingIntent instead of replacing an
                                // earlier one.
                                PendingIntent broadcast = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                AppLogger.logInfo("reminder_time=>", "" + alarmTime.getTimeInMillis());
                                if (alarmManager != null) {
                                    // The time is wall-clock and the alarm wakes the device.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), broadcast);
                                }
                            }
                            String currentId = AppUtils.getStringPref(RemindersActivity.this, "current_id", "");
                            // Every entry in the book with the same phone also gets the new date,
                            // written through updateSummary.
                            ArrayList<TransactionEntry> entries = transactionDao.listByPhone(items.get(position).getPhone(), currentId);
                            for (int index = 0; index < entries.size(); index++) {
                                TransactionEntry transactionEntry = entries.get(index);
                                transactionEntry.setRemindDate(convertDate(pickedDate, "dd-MM-yyyy", "dd MMM yyyy"));
                                transactionDao.updateSummary(transactionEntry, currentId);
                            }
                            // Remembers the open page, because setting the adapter again resets
                            // the pager.
                            int currentItem = viewPager.getCurrentItem();
                            // Reloads from the database so the rebuilt pages sort the changed
                            // entry into its new tab.
                            transactions = transactionDao.listByKhatabook(AppUtils.getStringPref(RemindersActivity.this, "current_id", ""));
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(currentItem);
                        }
                    }, year, month, day);
                    // Days before today can't be picked; today itself still can.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

                    String title = "Set Re-Payment Date" + "\n" + "A reminder will sent 1 day before this date.";
                    Spannable newSpannable = new SpannableString(title);
                    // The bold span covers only the first title line.
                    int length = "Set Re-Payment Date".length();
                    newSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView textView = new TextView(context);
                    textView.setText(newSpannable, TextView.BufferType.SPANNABLE);
                    textView.setTextSize(13);
                    textView.setPadding(8, 5, 5, 5);
                    textView.setTextColor(context.getResources().getColor(R.color.text_color));
                    datePickerDialog.setCustomTitle(textView);
                    datePickerDialog.show();
                }
            });
            reminderViewHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(context, ConversationActivity.class);
                    // Reparses the totals at click time and sends the difference with its sign
                    // color. With credit 500 and debit 200 the amount is 300.0 in green.
                    Double total_credit = Double.parseDouble(items.get(position).getTotalCredit());
                    Double total_debit = Double.parseDouble(items.get(position).getTotalDebit());
                    Double amount;
                    if (total_credit > total_debit) {
                        amount = total_credit - total_debit;
                        intent.putExtra("amount_color", getResources().getColor(R.color.green_color));

                    } else {
                        amount = total_debit - total_credit;
                        intent.putExtra("amount_color", getResources().getColor(R.color.red_color));
                    }
                    intent.putExtra("phone", items.get(position).getPhone());
                    intent.putExtra("name", items.get(position).getName());
                    intent.putExtra("amount", String.valueOf(amount));
                    intent.putExtra("sel_color", colors.get(colorIndex));
                    intent.putExtra("isNotification", false);

                    // The conversation screen opens only after any interstitial ad has finished.
                    showInterstitialOrProceed(RemindersActivity.this.getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            context.startActivity(intent);
                        }
                    });
                }
            });
            reminderViewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Kept in the activity field so onRequestPermissionsResult can dial this
                    // number once permission is granted.
                    phoneNumber = items.get(position).getPhone();
                    // When permission has to be requested, nothing is dialed here; the call
                    // happens in the permission callback.
                    if (hasCallPermission()) {
                        AppLogger.logInfo(logTag, "call permission granted");
                        String uri = "tel:" + items.get(position).getPhone().trim();
                        // ACTION_CALL dials straight away instead of opening the dialer.
                        Intent intent = new Intent("android.intent.action.CALL");
                        intent.setData(Uri.parse(uri));
                        if (ActivityCompat.checkSelfPermission(context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                            context.startActivity(intent);
                        }
                    }
                }
            });
            reminderViewHolder.messageIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String phone = items.get(position).getPhone();
                    // The "sms" URI opens a messaging app addressed to this phone number.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.fromParts("sms", phone, null)));
                }
            });
        }

        public void setItems(ArrayList<TransactionEntry> entries) {
            // Copies the entries into this adapter's own list and drops any earlier items.
            items.clear();
            items.addAll(entries);
        }

        public ReminderViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            // Stores the parent's context for bindView to use with resources, dialogs and starting
            // activities.
            context = viewGroup.getContext();
            return new ReminderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_reminder, viewGroup, false));
        }

        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        class ReminderViewHolder extends RecyclerView.ViewHolder {
            TextView amountText,nameCircle;
            ImageView callIcon;
            LinearLayout contactLayout;
            TextView dateText,nameText;
            ImageView messageIcon;
            ImageView reminderIcon;

            ReminderViewHolder(View view) {
                super(view);
                nameCircle = view.findViewById(R.id.contact_name_circle);
                nameText = view.findViewById(R.id.tvName);
                amountText = view.findViewById(R.id.tvAmount);
                reminderIcon = view.findViewById(R.id.ivReminder);
                callIcon = view.findViewById(R.id.ivCall);
                messageIcon = view.findViewById(R.id.ivMessage);
                contactLayout = view.findViewById(R.id.llContact);
                dateText = view.findViewById(R.id.tvDate);
            }
        }
    }

    /**
     * Number waiting to be dialed while the call permission request is pending; the call icon sets
     * it.
     */
    String phoneNumber = "";

    /**
     * Below Android 6.0 the permission is granted at install, so this returns true. Otherwise,
     * when the permission is missing, it starts an asynchronous request and returns false, and the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean hasCallPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AppLogger.logInfo("TAG", "Permission is granted");
            return true;
        }
        if (checkSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
            AppLogger.logInfo("TAG", "Permission is granted");
            return true;
        }
        AppLogger.logInfo("TAG", "Permission is revoked");
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CALL_PHONE"}, callPermissionRequestCode);
        return false;
    }

    /**
     * Request code that ties the permission answer back to the call request.
     */
    private int callPermissionRequestCode = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLogger.logInfo(logTag, "call permission req result");
        // An empty result array, as when the request is interrupted, does nothing.
        if (grantResults.length > 0) {
            // Only the first result is checked. The toast shows when it is not a grant or when the
            // request code differs.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == callPermissionRequestCode) {
                AppLogger.logInfo(logTag, "CALL PERMISSION req result success");
                // Dials the number saved in phoneNumber when the call icon was tapped.
                String uri = "tel:" + phoneNumber.trim();
                Intent intent = new Intent("android.intent.action.CALL");
                intent.setData(Uri.parse(uri));
                if (ActivityCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }  else
                AppUtils.showToast(getApplicationContext(), "You denied permission.");
        }
    }

}
