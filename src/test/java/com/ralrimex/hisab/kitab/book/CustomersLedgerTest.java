/*
 * Walks one book's customer screens, starting from a fresh book opened through the dash. The tests
 * choose or type in a customer, enter amounts on the calculator, and read balances back from the
 * ledger and the customer list. Contacts come from FakeContactsProvider, registered under the
 * contacts authority before each test. Entries are read back through TransactionDatabase by phone
 * and by the current_id preference. The AppTestSupport helpers drain the main looper after each
 * click, so assertions follow each step directly.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.addEntry;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.back;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.side;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.type;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.count;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.next;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.row;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.start;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomersLedgerTest {
    /**
     * The book's customer list, kept so tests can resume it with back() after a ledger changes.
     */
    private ActivityController<TransactionsActivity> customers;

    @Before
    public void openABook() throws Exception {
        // Each row is id, name and number. The row with an empty number is left out of the picker,
        // so two rows show and position 1 is the third contact.
        FakeContactsProvider.contacts = new String[][]{{"1", "Asha Rao", "98450 11111"}, {"2", "No Number", ""}, {"3", "Ravi", "98450 22222"}};
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        customers = AppTestSupport.openBook("Shop A");
    }

    private ActivityController<ConversationActivity> pickFromContacts(int position) {
        click(customers.get(), R.id.add_customer);
        AddCustomerActivity picker = next(customers.get(), AddCustomerActivity.class);
        row(picker, R.id.rvContacts, position).findViewById(R.id.llContact).performClick();
        // Picking a row closes the picker and starts that contact's ledger, which start() then
        // builds.
        assertTrue(picker.isFinishing());
        return start(picker, ConversationActivity.class);
    }

    @Test
    public void contactsWithANumberAreListedAndSearchable() {
        click(customers.get(), R.id.add_customer);
        ActivityController<AddCustomerActivity> picker = start(customers.get(), AddCustomerActivity.class);
        assertEquals(2, count(picker.get(), R.id.rvContacts));
        SearchView search = picker.get().findViewById(R.id.search_view);
        search.setIconified(false);
        // The query matches on the number, not only the name; these digits occur in one number, so
        // one row is left.
        search.setQuery("22222", false);
        assertEquals(1, count(picker.get(), R.id.rvContacts));
        assertEquals("Ravi", text(row(picker.get(), R.id.rvContacts, 0), R.id.tvName));
        // With the search open, back clears the query rather than leaving: the full list returns
        // and the picker is not finishing.
        picker.get().onBackPressed();
        assertEquals(2, count(picker.get(), R.id.rvContacts));
        assertTrue(!picker.get().isFinishing());
    }

    @Test
    public void creditAndDebitEntriesMakeTheBalance() {
        ActivityController<ConversationActivity> ledger = pickFromContacts(0);
        assertEquals("Shop A", text(ledger.get(), R.id.tvTitle));
        assertEquals("Asha Rao", text(ledger.get(), R.id.tvName));
        assertEquals(View.VISIBLE, ledger.get().findViewById(R.id.tvNoData).getVisibility());

        // Credit 250 + 250 = 500, then a debit of 2 and 00 = 200, giving 500 − 200 = 300.
        addEntry(ledger, true, R.id.tv2, R.id.tv5, R.id.tv0, R.id.tvPlus, R.id.tv2, R.id.tv5, R.id.tv0);
        assertEquals("Transaction added successfully", ShadowToast.getTextOfLatestToast());
        addEntry(ledger, false, R.id.tv2, R.id.tv00);

        // The balance is shown unsigned, and the payee line gives the direction, here with credit
        // the larger side.
        assertEquals("₹ 300", text(ledger.get(), R.id.tvBalance));
        assertEquals("You will pay Asha Rao", text(ledger.get(), R.id.tvPayeeName));
        assertEquals(2, count(ledger.get(), R.id.rvConversation));
        // Compared as a set because the test fixes no row order; the debit row's debit column
        // shows 200 and the credit row's shows 0.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("₹ 200", "₹ 0")), new java.util.HashSet<>(java.util.Arrays.asList(
                text(row(ledger.get(), R.id.rvConversation, 0), R.id.tvDebit), text(row(ledger.get(), R.id.rvConversation, 1), R.id.tvDebit))));

        // Resuming the list reloads it with the one customer and the same 300.
        back(customers);
        assertEquals("Total 1 Customers.", text(customers.get(), R.id.tvTotal));
        assertEquals("₹ 300", text(row(customers.get(), R.id.rvTransactions, 0), R.id.tvAmount));
    }

    @Test
    public void aTypedInContactNeedsNameAndPhone() {
        click(customers.get(), R.id.add_customer);
        AddCustomerActivity picker = next(customers.get(), AddCustomerActivity.class);
        click(picker, R.id.create_contact);
        CreateContactActivity create = next(picker, CreateContactActivity.class);
        click(create, R.id.tvSave);
        assertEquals("Please add Contact Name first.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etUserName)).setText("Meena");
        click(create, R.id.tvSave);
        assertEquals("Please add Contact Phone Number first.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.etPhone)).setText("98450 33333");
        click(create, R.id.tvSave);
        ConversationActivity ledger = next(create, ConversationActivity.class);
        assertEquals("Meena", text(ledger, R.id.tvName));
        assertEquals("₹ 0", text(ledger, R.id.tvBalance));
    }

    @Test
    public void aPhoneTypedWithATrailingSpaceGetsTheBalanceOfItsEntries() {
        // The number keeps its trailing space, and both the ledger and the list must still find
        // the 60 entered under it.
        ActivityController<ConversationActivity> ledger = AppTestSupport.newCustomer(customers.get(), "Sameer", "98111 22233 ");
        addEntry(ledger, true, R.id.tv6, R.id.tv0);
        assertEquals("₹ 60", text(ledger.get(), R.id.tvBalance));
        back(customers);
        assertEquals("₹ 60", text(row(customers.get(), R.id.rvTransactions, 0), R.id.tvAmount));
    }

    @Test
    public void emptyAmountsAndDivisionByZeroAreRefused() {
        ActivityController<ConversationActivity> ledger = pickFromContacts(1);
        side(ledger.get(), true);
        AddTransactionActivity entry = next(ledger.get(), AddTransactionActivity.class);
        type(entry);
        assertEquals("Please add amount value.", ShadowToast.getTextOfLatestToast());
        // 12 ÷ 0 must be refused before the note dialog opens, so no dialog exists and nothing is
        // stored.
        type(entry, R.id.tv1, R.id.tv2, R.id.tvDivide, R.id.tv0);
        assertEquals("Invalid input.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Looks up the third contact's number in the current book; zero rows means neither attempt
        // was saved.
        assertEquals(0, new TransactionDatabase(entry).listByPhone("98450 22222",
                AppUtils.getStringPref(entry, "current_id", "")).size());
    }

    /** Two customers stored the way a save stores them: entries, then the rebuilt totals. */
    static void storeCustomers(Activity screen) {
        TransactionDatabase db = new TransactionDatabase(screen);
        String book = AppUtils.getStringPref(screen, "current_id", "");
        // The third and fourth values match the credit and debit totals set below, so one customer
        // is only on the credit side and one only on the debit side.
        db.insertEntry(book, "Shop A", "111", "500", "0", "", "Asha Rao", "01 Dec 2026");
        db.insertEntry(book, "Shop A", "222", "0", "700", "", "Ravi", "01 Dec 2026");
        for (String[] totals : new String[][]{{"111", "500", "0"}, {"222", "0", "700"}}) {
            com.ralrimex.hisab.kitab.book.data.TransactionEntry entry = db.findByPhone(totals[0], book);
            entry.setTotalCredit(totals[1]);
            entry.setTotalDebit(totals[2]);
            db.updateSummary(entry, book);
        }
    }

    @Test
    public void customerListSearchesAndFiltersBySide() {
        storeCustomers(customers.get());
        // Set before back(); the test relies on it for the resumed list to show the two stored
        // customers.
        customers.get().awaitingReturn = true;
        TransactionsActivity list = back(customers);
        assertEquals("Total 2 Customers.", text(list, R.id.tvTotal));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvDownloadPDF).getVisibility());

        // The side filters leave only the 500 credit customer, then only the 700 debit one.
        click(list, R.id.tvCredit);
        assertEquals(1, count(list, R.id.rvTransactions));
        assertEquals("Asha Rao", text(row(list, R.id.rvTransactions, 0), R.id.tvName));
        click(list, R.id.tvDebit);
        assertEquals("Ravi", text(row(list, R.id.rvTransactions, 0), R.id.tvName));
        assertEquals("₹ 700", text(row(list, R.id.rvTransactions, 0), R.id.tvAmount));
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("asha", false);
        // The search runs inside the debit filter and the name belongs to the credit customer, so
        // nothing remains and the empty view shows.
        assertEquals("Total 0 Customers.", text(list, R.id.tvTotal));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoData).getVisibility());
        click(list, R.id.tvAll);
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("111", false);
        assertEquals(1, count(list, R.id.rvTransactions));
    }

    @Test
    public void keypadGuardsOperatorsDotsAndLength() {
        ActivityController<ConversationActivity> ledger = pickFromContacts(1);
        side(ledger.get(), false);
        AddTransactionActivity entry = next(ledger.get(), AddTransactionActivity.class);
        // Moves the main looper clock 2 s ahead so delayed work posted by the entry screen runs
        // before typing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The leading + and first dot are ignored and the dot after 1 is taken. The dot after 5 is
        // refused, as the number has one, and / right after * is refused, leaving 1.5*2.
        for (int key : new int[]{R.id.tvPlus, R.id.tvDot, R.id.tv1, R.id.tvDot, R.id.tv5, R.id.tvDot,
                R.id.tvMultiply, R.id.tvDivide, R.id.tv2}) {
            click(entry, key);
        }
        assertEquals("1.5*2", text(entry, R.id.displayOperationNumber));
        // Back removes the 2, leaving 1.5*.
        click(entry, R.id.tvBack);
        // Three 00 keys give six digits and two 9s make eight. The third 9 and the last 00 are
        // refused, so 00000099 shows along with the length toast.
        for (int key : new int[]{R.id.tv00, R.id.tv00, R.id.tv00, R.id.tv9, R.id.tv9, R.id.tv9, R.id.tv00}) {
            click(entry, key);
        }
        assertEquals("00000099", text(entry, R.id.displayNumber));
        assertEquals("At most 8 digits can be entered.", ShadowToast.getTextOfLatestToast());
        // Equals evaluates 1.5 × 99 = 148.5.
        click(entry, R.id.tvEql);
        assertEquals("148.5", text(entry, R.id.displayOperationNumber));
        // Done saves the evaluated 148.5, and an empty note is accepted.
        type(entry);
        AppTestSupport.saveNote("");
        back(ledger);
        assertEquals("₹ 148.5", text(ledger.get(), R.id.tvBalance));
    }
}
