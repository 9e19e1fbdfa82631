/*
 * Tests the reports screen's date filter, its totals, its read-only details and its PDF export.
 * Setup enters three entries through the UI on different days, picking each entry's date before
 * typing its amount, then opens Reports from the dash and chooses the first book. With no date
 * picked, the screen lists only today's entries. daysAgo, label and pick are static so that the
 * other tests can set and read dates the same way.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.back;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.count;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.next;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.row;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralrimex.hisab.kitab.book.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Activity dash;
    private ReportsActivity reports;

    /**
     * Today minus the given number of days, keeping the current time of day.
     */
    static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }

    /**
     * Formats a day with the dd MMM yyyy pattern in the default locale; the tests compare date
     * texts on screens and in PDFs against it.
     */
    static String label(Calendar day) {
        return new SimpleDateFormat("dd MMM yyyy").format(day.getTime());
    }

    /** Picks a day in the date picker that a tap opened. */
    static void pick(Activity screen, int dateView, Calendar day) {
        // The tap must open a DatePickerDialog, taken as the latest dialog; after the positive
        // button, idling runs the work that setting the date posted.
        click(screen, dateView);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses the side on the ledger, sets the date before typing the amount, saves with an empty
     * note and returns to the ledger for the next entry.
     */
    private void entry(ActivityController<ConversationActivity> ledger, boolean credit, int daysAgo, int... keys) {
        AppTestSupport.side(ledger.get(), credit);
        AddTransactionActivity add = next(ledger.get(), AddTransactionActivity.class);
        pick(add, R.id.tvDate, daysAgo(daysAgo));
        AppTestSupport.type(add, keys);
        AppTestSupport.saveNote("");
        back(ledger);
    }

    /** Entries on three days (today 100 credit, 2 days ago 40 debit, 5 days ago 70 credit); reports opened from the dash. */
    @Before
    public void entriesOnThreeDays() throws Exception {
        ActivityController<TransactionsActivity> customers = AppTestSupport.openBook("Shop A");
        ActivityController<ConversationActivity> ledger = AppTestSupport.newCustomer(customers.get(), "Asha Rao", "98450 11111");
        entry(ledger, true, 0, R.id.tv1, R.id.tv00);
        entry(ledger, false, 2, R.id.tv4, R.id.tv0);
        entry(ledger, true, 5, R.id.tv7, R.id.tv0);
        dash = AppTestSupport.launch().get();
        click(dash, R.id.reports);
        KhatabookActivity books = next(dash, KhatabookActivity.class);
        // When the book list is reached from Reports, it hides the add-book button.
        assertEquals(View.GONE, books.findViewById(R.id.add_khatabook).getVisibility());
        row(books, R.id.rvKhatabooks, 0).findViewById(R.id.llKhatabook).performClick();
        reports = next(books, ReportsActivity.class);
    }

    @Test
    public void oneDayListsThatDaysEntriesAndTotals() {
        // By default only today is shown: one entry, the 100 credit.
        assertEquals(1, count(reports, R.id.rvTransactions));
        assertEquals("₹ 100", text(reports, R.id.tvTotalCredit));
        assertEquals("₹ 0", text(reports, R.id.tvTotalDebit));
        // Two days ago holds only the 40 debit.
        pick(reports, R.id.tvFromDate, daysAgo(2));
        assertEquals(1, count(reports, R.id.rvTransactions));
        assertEquals("₹ 0", text(reports, R.id.tvTotalCredit));
        assertEquals("₹ 40", text(reports, R.id.tvTotalDebit));
        // Three days ago has no entries, so the empty view shows and the PDF download is hidden.
        pick(reports, R.id.tvFromDate, daysAgo(3));
        assertEquals(View.VISIBLE, reports.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, reports.findViewById(R.id.tvDownloadPDF).getVisibility());
    }

    @Test
    public void aRangeIncludesBothEnds() {
        click(reports, R.id.rbMultipleDays);
        assertEquals(View.VISIBLE, reports.findViewById(R.id.tvToDate).getVisibility());
        // The range from five to two days ago includes both end days, giving the 70 credit and the
        // 40 debit; extending it to today adds the 100 credit, for a credit total of 170.
        pick(reports, R.id.tvFromDate, daysAgo(5));
        pick(reports, R.id.tvToDate, daysAgo(2));
        assertEquals(2, count(reports, R.id.rvTransactions));
        assertEquals("₹ 70", text(reports, R.id.tvTotalCredit));
        assertEquals("₹ 40", text(reports, R.id.tvTotalDebit));
        pick(reports, R.id.tvToDate, daysAgo(0));
        assertEquals(3, count(reports, R.id.rvTransactions));
        assertEquals("₹ 170", text(reports, R.id.tvTotalCredit));
    }

    @Test
    public void detailsOpenReadOnly() {
        // Row 0 is today's 100 credit; details opened from a report hide Edit.
        row(reports, R.id.rvTransactions, 0).findViewById(R.id.llReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransactionDetailsActivity details = next(reports, TransactionDetailsActivity.class);
        assertEquals(View.GONE, details.findViewById(R.id.tvEdit).getVisibility());
        assertEquals("₹ 100", text(details, R.id.tvAmount));
    }

    @Test
    public void pdfListsTheShownRowsAndTheirTotals() throws Exception {
        click(reports, R.id.rbMultipleDays);
        pick(reports, R.id.tvFromDate, daysAgo(5));
        pick(reports, R.id.tvToDate, daysAgo(2));
        // The folder is taken before the download so that onlyReport can check for a single new
        // file.
        File dir = new File(FileUtils.getReportDirectory(reports));
        click(reports, R.id.tvDownloadPDF);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        File pdf = DetailsAndPdfTest.onlyReport(dir);
        assertTrue(pdf.getName().startsWith("Transaction Report_"));
        String text = DetailsAndPdfTest.pdfText(pdf);
        // The PDF carries the range as "from - to" labels, the book name, column totals of 70.00
        // and 40.00, and a final balance of 70 minus 40.
        assertTrue(text, text.contains(label(daysAgo(5)) + " - " + label(daysAgo(2))) && text.contains("Shop A")
                && text.contains("Total 70.00 40.00") && text.contains("Final Balance 30.00")
                && !text.contains("100103"));
        // After it is saved, the PDF is opened with a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(reports).getNextStartedActivity().getAction());
    }
}
