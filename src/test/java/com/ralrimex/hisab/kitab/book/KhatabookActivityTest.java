/*
 * Checks adding, listing, opening and deleting books from the dash screen. Each test grants all
 * permissions and launches the dash first. addBook goes through the add screen, which must finish
 * and open the new book's customer list. Stored books are read back through AppUtils to confirm
 * what was saved. Books are listed in the order they were added, so the second book sits at row 1.
 */
package com.ralrimex.hisab.kitab.book;

import static com.ralrimex.hisab.kitab.book.AppTestSupport.click;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.next;
import static com.ralrimex.hisab.kitab.book.AppTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KhatabookActivityTest {
    private Activity dash;

    @Before
    public void start() throws Exception {
        AppTestSupport.grantAll();
        dash = AppTestSupport.launch().get();
    }

    /**
     * Types the name and saves; the add screen must finish and hand over to the new book's
     * customer list, which is returned.
     */
    private TransactionsActivity addBook(String name) {
        click(dash, R.id.khatabooks);
        AddKhatabookActivity add = next(dash, AddKhatabookActivity.class);
        ((EditText) add.findViewById(R.id.etName)).setText(name);
        click(add, R.id.tvSave);
        assertTrue(add.isFinishing());
        return next(add, TransactionsActivity.class);
    }

    @Test
    public void addedBooksAreListedAndEachOpensItsOwnCustomers() {
        // The customer list of the new book shows its name as the title.
        assertEquals("Shop A", ((TextView) addBook("Shop A").findViewById(R.id.tvTitle)).getText().toString());
        addBook("Shop B");

        click(dash, R.id.lets_start);
        KhatabookActivity list = next(dash, KhatabookActivity.class);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rvKhatabooks)).getAdapter().getItemCount());
        assertEquals("Shop B", ((TextView) row(list, R.id.rvKhatabooks, 1).findViewById(R.id.tvName)).getText().toString());

        row(list, R.id.rvKhatabooks, 1).findViewById(R.id.llKhatabook).performClick();
        TransactionsActivity customers = next(list, TransactionsActivity.class);
        assertEquals("Shop B", ((TextView) customers.findViewById(R.id.tvTitle)).getText().toString());
        // A fresh book has no customers, so the empty view is shown and the count reads 0.
        assertEquals(View.VISIBLE, customers.findViewById(R.id.tvNoData).getVisibility());
        assertEquals("Total 0 Customers.", ((TextView) customers.findViewById(R.id.tvTotal)).getText().toString());
    }

    @Test
    public void deletingABookRemovesItsEntriesAndTheBook() {
        addBook("Shop A");
        addBook("Shop B");
        // The store keeps insertion order, so index 0 is Shop A and index 1 is Shop B.
        String idA = AppUtils.getKhatabookStore(dash).loadKhatabooks().get(0).getId();
        String idB = AppUtils.getKhatabookStore(dash).loadKhatabooks().get(1).getId();
        TransactionDatabase db = new TransactionDatabase(dash);
        // Each book gets one entry written straight to the database, so the delete can be checked
        // book by book.
        db.insertEntry(idA, "Shop A", "111", "500", "0", "", "Asha", "01 Dec 2026");
        db.insertEntry(idB, "Shop B", "222", "0", "200", "", "Ravi", "01 Dec 2026");

        click(dash, R.id.lets_start);
        KhatabookActivity list = next(dash, KhatabookActivity.class);
        // Deleting row 0 removes Shop A; the confirmation text is checked before Yes is pressed.
        row(list, R.id.rvKhatabooks, 0).findViewById(R.id.ivDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete this Khata?", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.tvYes).performClick();
        // Idling lets the work that Yes posted, and its toast, run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Khata deleted successfully.", ShadowToast.getTextOfLatestToast());
        // Shop B has moved up to row 0, and opening it makes it the current book in preferences.
        row(list, R.id.rvKhatabooks, 0).findViewById(R.id.llKhatabook).performClick();
        assertEquals(idB, AppUtils.getStringPref(dash, "current_id", ""));
        // Shop A's entry is gone while Shop B's single entry remains.
        assertEquals(0, db.listByKhatabook(idA).size());
        assertEquals(1, db.listByKhatabook(idB).size());
        click(dash, R.id.lets_start);
        KhatabookActivity reopened = next(dash, KhatabookActivity.class);
        assertEquals(1, ((RecyclerView) reopened.findViewById(R.id.rvKhatabooks)).getAdapter().getItemCount());
        assertEquals(idB, AppUtils.getKhatabookStore(dash).loadKhatabooks().get(0).getId());
    }

    @Test
    public void noAndCloseOnlyDismissTheDeleteDialog() {
        addBook("Shop A");
        click(dash, R.id.lets_start);
        KhatabookActivity list = next(dash, KhatabookActivity.class);
        row(list, R.id.rvKhatabooks, 0).findViewById(R.id.ivDelete).performClick();
        // No is pressed on the first dialog and the close icon on a second one; both only dismiss.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvNo).performClick();
        row(list, R.id.rvKhatabooks, 0).findViewById(R.id.ivDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(1, AppUtils.getKhatabookStore(dash).loadKhatabooks().size());
    }

    @Test
    public void anEmptyNameIsRefused() {
        click(dash, R.id.khatabooks);
        AddKhatabookActivity add = next(dash, AddKhatabookActivity.class);
        click(add, R.id.tvSave);
        // Saving with an empty name shows an alert with this message, stores no book and starts no
        // screen.
        android.support.v7.app.AlertDialog message = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter khatabook name first.",
                ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, AppUtils.getKhatabookStore(dash).loadKhatabooks().size());
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }
}
