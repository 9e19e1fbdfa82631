/*
 * Covers repayment reminders: the date picked on a ledger, the alarm set for 11:00 on the day
 * before, the notification the alarm receiver posts, and the reminders screen with its late, today
 * and upcoming tabs. Setup leaves one customer, Ravi, owing 300 from a 400 debit and a 100 credit,
 * and records the current book id. Dates are built from the real clock with inDays and turned into
 * labels with ReportsTest.label, so the expected values follow the day the tests run. page() finds
 * a tab by its message text rather than by child position, and reminderRow needs the list that
 * page() laid out.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.addEntry;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.count;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.next;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.row;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.AlarmReceiver;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * Ravi's ledger, which holds two entries after setup.
     */
    private ActivityController<ConversationActivity> ledger;
    /**
     * Book id that was current when setup ran; used to look up Ravi's entries and to check that
     * the notification switches back to this book.
     */
    private String book;

    /** A customer who owes 300 (two entries). */
    @Before
    public void customerWhoOwes() throws Exception {
        ActivityController<TransactionsActivity> customers = AppTestSupport.openBook("Shop A");
        ledger = AppTestSupport.newCustomer(customers.get(), "Ravi", "98450 22222");
        addEntry(ledger, false, R.id.tv4, R.id.tv00);
        addEntry(ledger, true, R.id.tv1, R.id.tv00);
        book = AppUtils.getStringPref(ledger.get(), "current_id", "");
    }

    /**
     * Today moved by the given number of days, keeping the current time of day; a negative count
     * goes back in time.
     */
    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /**
     * The next alarm recorded by Robolectric's AlarmManager shadow, or null if none is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getNextScheduledAlarm();
    }

    /**
     * Launches a fresh dash and goes through Reminders and then the first book, so each call
     * rebuilds the screen from stored data.
     */
    private RemindersActivity openReminders() throws Exception {
        Activity dash = AppTestSupport.launch().get();
        click(dash, R.id.reminders);
        KhatabookActivity books = next(dash, KhatabookActivity.class);
        row(books, R.id.rvKhatabooks, 0).findViewById(R.id.llKhatabook).performClick();
        return next(books, RemindersActivity.class);
    }

    /** The page of the tab whose message is given, laid out. */
    static View page(RemindersActivity reminders, int message) {
        ViewPager pager = reminders.findViewById(R.id.viewPager);
        // Allowing two offscreen pages keeps all three tab pages attached, so each of them can be
        // found among the pager's children.
        pager.setOffscreenPageLimit(2);
        AppTestSupport.layOut(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.tvMsg).equals(reminders.getString(message))) {
                // Laying out the page's list creates view holders, which reminderRow needs to find
                // rows.
                AppTestSupport.layOut(page.findViewById(R.id.rvReminders));
                return page;
            }
        }
        throw new AssertionError("no page " + reminders.getString(message));
    }

    static int rows(View page) {
        // Counts adapter items, so rows that are not laid out are counted as well.
        return ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.rvReminders)).getAdapter().getItemCount();
    }

    @Test
    public void aRepaymentDateSetsTheAlarmForTheDayBefore() {
        // The reminder bar is shown on the ledger of a customer who owes.
        assertEquals(View.VISIBLE, ledger.get().findViewById(R.id.layout_reminder).getVisibility());
        ReportsTest.pick(ledger.get(), R.id.tvDate, inDays(3));
        // The picked date is saved on every one of Ravi's entries.
        for (TransactionEntry entry : new TransactionDatabase(ledger.get()).listByPhone("98450 22222", book)) {
            assertEquals(ReportsTest.label(inDays(3)), entry.getRemindDate());
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        // The alarm fires at 11:00:00 on the day before the chosen date; for a date 3 days ahead
        // that is 2 days ahead. Comparing whole seconds ignores the milliseconds left over from
        // Calendar.getInstance.
        Calendar expected = inDays(2);
        expected.set(Calendar.HOUR_OF_DAY, 11);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        assertEquals(expected.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // The alarm's pending intent targets AlarmReceiver and carries the alarm day, not the
        // repayment day, as reminder_date.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(ReportsTest.label(inDays(2)), fired.getStringExtra("reminder_date"));
    }

    @Test
    public void theAlarmPostsANotificationThatOpensTheLedger() throws Exception {
        ReportsTest.pick(ledger.get(), R.id.tvDate, inDays(3));
        Intent fired = shadowOf(alarm().operation).getSavedIntent();
        Context context = RuntimeEnvironment.getApplication();
        // Another book is made current so that the final checks show opening the notification
        // switches back to Ravi's book.
        AppUtils.putStringPref(context, "current_id", "another book");
        // The receiver is called directly with the intent saved in the alarm.
        new AlarmReceiver().onReceive(context, fired);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("khatabook_channel", notification.getChannelId());
        // The text names the customer and says Tomorrow, because the alarm day is the day before
        // the repayment date.
        assertEquals("You have to receive payment from Ravi Tomorrow.", shadowOf(notification).getContentText());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The ledger is built only from the notification's saved intent and the stored data.
        ConversationActivity fromNotification = org.robolectric.Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        assertEquals("Ravi", text(fromNotification, R.id.tvName));
        assertEquals("₹ 300", text(fromNotification, R.id.tvBalance));
        assertEquals(book, AppUtils.getStringPref(context, "current_id", ""));
        fromNotification.onBackPressed();
        // Pressing back on a ledger opened this way starts the dash screen.
        assertEquals(DashActivity.class.getName(), shadowOf(fromNotification).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPastReminderDatePostsNothing() {
        // A reminder dated yesterday posts nothing, while the same intent dated today posts one,
        // so exactly one notification exists at the end.
        Intent fired = new Intent().putExtra("reminder_date", ReportsTest.label(inDays(-1))).putExtra("msg", "late");
        Context context = RuntimeEnvironment.getApplication();
        new AlarmReceiver().onReceive(context, fired);
        fired.putExtra("reminder_date", ReportsTest.label(inDays(0)));
        new AlarmReceiver().onReceive(context, fired);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void tabsSortRemindersIntoLateTodayAndUpcoming() throws Exception {
        ReportsTest.pick(ledger.get(), R.id.tvDate, inDays(3));
        RemindersActivity reminders = openReminders();
        // Upcoming holds two rows, one for each of Ravi's entries, since both carry the date three
        // days ahead.
        assertEquals(2, rows(page(reminders, R.string.upcoming_pay_msg)));
        assertEquals(View.VISIBLE, page(reminders, R.string.late_pay_msg).findViewById(R.id.tvNoData).getVisibility());
        assertEquals("Ravi", text(reminderRow(page(reminders, R.string.upcoming_pay_msg), 0), R.id.tvName));

        TransactionDatabase db = new TransactionDatabase(reminders);
        TransactionEntry entry = db.listByPhone("98450 22222", book).get(0);
        // Only the first entry's date is moved four days back, yet after reopening both rows land
        // in Late, as the count of 2 shows, and Today stays empty.
        entry.setRemindDate(ReportsTest.label(inDays(-4)));
        db.updateSummary(entry, book);
        reminders = openReminders();
        assertEquals(2, rows(page(reminders, R.string.late_pay_msg)));
        assertEquals(0, rows(page(reminders, R.string.today_pay_msg)));
    }

    static View reminderRow(View page, int position) {
        // The holder is null unless page() has laid out the list first.
        return ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.rvReminders))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aDateSetFromTheTabsIsKeptForAllTheCustomersEntries() throws Exception {
        ReportsTest.pick(ledger.get(), R.id.tvDate, inDays(3));
        RemindersActivity reminders = openReminders();
        ViewPager pager = reminders.findViewById(R.id.viewPager);
        // Item 2 is selected so the test can check that picking a date does not move the pager
        // away from it.
        pager.setCurrentItem(2);
        View upcoming = page(reminders, R.string.upcoming_pay_msg);
        // The alarm icon of the first upcoming row opens a date picker; the date six days ahead is
        // confirmed, and idling lets the lists refresh.
        reminderRow(upcoming, 0).findViewById(R.id.ivReminder).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Calendar day = inDays(6);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Both of Ravi's rows take the new date, not just the row that was tapped.
        assertEquals(ReportsTest.label(inDays(6)), text(reminderRow(page(reminders, R.string.upcoming_pay_msg), 0), R.id.tvDate));
        assertEquals(ReportsTest.label(inDays(6)), text(reminderRow(page(reminders, R.string.upcoming_pay_msg), 1), R.id.tvDate));

        // A freshly opened screen shows the same date, so it was stored, and an alarm is still
        // scheduled.
        RemindersActivity reopened = openReminders();
        for (int i = 0; i < 2; i++) {
            assertEquals(ReportsTest.label(inDays(6)), text(reminderRow(page(reopened, R.string.upcoming_pay_msg), i), R.id.tvDate));
        }
        assertNotNull(alarm());
    }

    @Test
    public void callMessageAndOpenFromARow() throws Exception {
        ReportsTest.pick(ledger.get(), R.id.tvDate, inDays(3));
        // With CALL_PHONE denied, the call icon has to request the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        RemindersActivity reminders = openReminders();
        View row = reminderRow(page(reminders, R.string.upcoming_pay_msg), 0);
        row.findViewById(R.id.ivCall).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(reminders).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Feeding the grant back with request code 1 makes the screen place the call, using the
        // number as stored, space included.
        reminders.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(reminders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:98450 22222", call.getData().toString());

        row.findViewById(R.id.ivMessage).performClick();
        Intent sms = shadowOf(reminders).getNextStartedActivity();
        assertEquals("sms", sms.getData().getScheme());

        // Tapping the contact part of the row opens Ravi's ledger, and his two entries are left as
        // they were.
        row.findViewById(R.id.llContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ravi", text(next(reminders, ConversationActivity.class), R.id.tvName));
        assertTrue(count(ledger.get(), R.id.rvConversation) == 2);
    }
}
