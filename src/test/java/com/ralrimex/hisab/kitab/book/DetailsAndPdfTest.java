/*
 * Drives the entry details screen, its delete, edit and share actions, and the customer-list PDF
 * report through Robolectric. Every test starts from one customer in book "Shop A" with a 500
 * credit and a 200 debit. The details helper finds a ledger row by the text in its debit column,
 * so the credit row is reached as "₹ 0". The static helpers onlyReport and pdfText check that the
 * report folder holds exactly one file and read its text back with iText. ReportsTest reuses both
 * helpers, which is why a test that writes a second report deletes the first one beforehand.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.addEntry;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.back;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.count;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.next;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.row;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailsAndPdfTest {
    /**
     * Controller of the book's customer list, kept so a test can add more customers or return to
     * the list.
     */
    private ActivityController<TransactionsActivity> customers;
    /**
     * Controller of the current customer's ledger; a test may point it at another customer, and
     * details() then searches that ledger instead.
     */
    private ActivityController<ConversationActivity> ledger;

    /** A customer with a 500 credit and a 200 debit, typed in as a user does. */
    @Before
    public void customerWithTwoEntries() throws Exception {
        customers = AppTestSupport.openBook("Shop A");
        ledger = AppTestSupport.newCustomer(customers.get(), "Asha Rao", "98450 11111");
        addEntry(ledger, true, R.id.tv5, R.id.tv00);
        addEntry(ledger, false, R.id.tv2, R.id.tv00);
    }

    /** Opens the details of the ledger row whose debit (or credit) shows the amount. */
    private TransactionDetailsActivity details(String debit) {
        // Rows are scanned in adapter order and the first match wins, so if two rows showed the
        // same debit text the earlier one would always open.
        for (int i = 0; i < count(ledger.get(), R.id.rvConversation); i++) {
            View row = row(ledger.get(), R.id.rvConversation, i);
            if (text(row, R.id.tvDebit).equals(debit)) {
                row.findViewById(R.id.llContact).performClick();
                // Idling the main looper runs the work the click posted, so the started details
                // activity is recorded before next() reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return next(ledger.get(), TransactionDetailsActivity.class);
            }
        }
        throw new AssertionError("no row with debit " + debit);
    }

    /**
     * PdfReader numbers pages from 1, hence the loop bounds; each page's text is followed by a
     * newline so words on different pages stay apart.
     */
    static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    /**
     * listFiles returns null for a folder that does not exist, so that case ends in a
     * NullPointerException rather than in the count assertion.
     */
    static File onlyReport(File dir) {
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void detailsShowTheEntryAndItsBalance() {
        // The 200 debit row shows its amount in red, and its balance of 300 is the 500 credit
        // minus this 200.
        TransactionDetailsActivity details = details("₹ 200");
        assertEquals("₹ 200", text(details, R.id.tvAmount));
        assertEquals(details.getResources().getColor(R.color.red_color), ((TextView) details.findViewById(R.id.tvAmount)).getCurrentTextColor());
        assertEquals("₹ 300", text(details, R.id.tvBalance));
        assertEquals("groceries", text(details, R.id.tvNote));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvEdit).getVisibility());
    }

    @Test
    public void deletingAnEntryRebuildsTheTotals() {
        TransactionDetailsActivity details = details("₹ 200");
        click(details, R.id.tvDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        assertTrue(details.isFinishing());
        back(ledger);
        // With the 200 debit gone only the 500 credit is left, so the ledger balance drops to 500.
        assertEquals("₹ 500", text(ledger.get(), R.id.tvBalance));
        // Each stored entry of the customer carries the running totals, so every one of them must
        // now read 500 credit and 0 debit; the book id comes from the same shared preferences key.
        for (TransactionEntry entry : new TransactionDatabase(details).listByPhone("98450 11111",
                details.getSharedPreferences("khatabook_prefs", 0).getString("current_id", ""))) {
            assertEquals(500.0, Double.parseDouble(entry.getTotalCredit()), 0);
            assertEquals(0.0, Double.parseDouble(entry.getTotalDebit()), 0);
        }
    }

    @Test
    public void noAndCloseKeepTheEntry() {
        TransactionDetailsActivity details = details("₹ 200");
        click(details, R.id.tvDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
        click(details, R.id.tvDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close_dialog).performClick();
        // Neither No nor the close icon finishes the screen, and back on the ledger both rows are
        // still there.
        assertTrue(!details.isFinishing());
        assertEquals(2, count(back(ledger), R.id.rvConversation));
    }

    @Test
    public void editingAnEntryUpdatesTheLedger() {
        // The 500 credit row shows 0 in its debit column, so "₹ 0" selects it.
        TransactionDetailsActivity details = details("₹ 0");
        click(details, R.id.tvEdit);
        AddTransactionActivity edit = next(details, AddTransactionActivity.class);
        assertEquals("500", text(edit, R.id.displayOperationNumber));
        // Three backspaces clear "500", then the keys 4, 5, 0 type 450.
        for (int key : new int[]{R.id.tvBack, R.id.tvBack, R.id.tvBack, R.id.tv4, R.id.tv5, R.id.tv0}) {
            click(edit, key);
        }
        AppTestSupport.type(edit);
        // The note dialog opens prefilled with the note saved on the entry.
        assertEquals("groceries", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.etNote));
        AppTestSupport.saveNote("groceries");
        assertEquals("Transaction updated successfully", ShadowToast.getTextOfLatestToast());
        back(ledger);
        // The new 450 credit minus the 200 debit gives a balance of 250.
        assertEquals("₹ 250", text(ledger.get(), R.id.tvBalance));
    }

    @Test
    public void shareWritesAPdfAndOffersItThroughTheFileProvider() throws Exception {
        TransactionDetailsActivity details = details("₹ 200");
        // The folder is resolved before sharing, so onlyReport can confirm that exactly one PDF
        // was written into it.
        File dir = new File(FileUtils.getReportDirectory(details));
        click(details, R.id.tvShare);
        // Advancing the clock by a second lets the tasks the share click posted, delayed ones
        // included, run before the file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File pdf = onlyReport(dir);
        assertTrue(pdf.getName().startsWith("Transaction Report_"));
        String text = pdfText(pdf);
        assertTrue(text, text.contains("Asha Rao took") && text.contains("Rs. 300"));
        // The file is offered through a chooser that wraps a send intent; its stream is a content
        // URI from the app's FileProvider authority, with read permission granted so the receiving
        // app can open it.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ralrimex.hisab.kitab.book.fileprovider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aSharedPdfKeepsANonLatinName() throws Exception {
        // Switches to a second customer with a single 200 debit, so details() finds the only row
        // of that ledger.
        ledger = AppTestSupport.newCustomer(customers.get(), "Иван Петров", "98450 33333");
        addEntry(ledger, false, R.id.tv2, R.id.tv00);
        TransactionDetailsActivity details = details("₹ 200");
        click(details, R.id.tvShare);
        String text = pdfText(onlyReport(new File(FileUtils.getReportDirectory(details))));
        // Passes only if text extraction gives back the Cyrillic name unchanged.
        assertTrue(text, text.contains("Иван Петров took"));
    }

    @Test
    public void customersReportListsTheSideAndItsTotals() throws Exception {
        // Ravi's 900 debit joins Asha's 500 credit and 200 debit.
        ActivityController<ConversationActivity> ravi = AppTestSupport.newCustomer(customers.get(), "Ravi", "98450 22222");
        addEntry(ravi, false, R.id.tv9, R.id.tv00);
        customers.get().awaitingReturn = true;
        TransactionsActivity list = back(customers);
        File dir = new File(FileUtils.getReportDirectory(list));

        click(list, R.id.tvDownloadPDF);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        String all = pdfText(onlyReport(dir));
        // Credits total 500 from Asha; debits are 200 plus 900, which makes 1100; the final
        // balance is 1100 minus 500, which is 600.
        assertTrue(all, all.contains("Asha Rao") && all.contains("Ravi") && all.contains("Total 500.00 1100.00")
                && all.contains("Final Balance 600.00"));
        // Once written, the report is opened with a view intent on a content URI.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());

        // The first report is removed so that onlyReport again finds a single file after the
        // second download.
        onlyReport(dir).delete();
        // The credit filter keeps Asha, whose 500 minus 200 leaves 300 on the credit side, and
        // drops Ravi, whose 900 is on the debit side.
        click(list, R.id.tvCredit);
        click(list, R.id.tvDownloadPDF);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        String credit = pdfText(onlyReport(dir));
        assertTrue(credit, credit.contains("Asha Rao") && !credit.contains("Ravi") && credit.contains("Final Balance 300.00"));
    }
}
