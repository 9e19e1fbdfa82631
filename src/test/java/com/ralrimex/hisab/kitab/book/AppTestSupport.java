/*
 * Drives the app for Robolectric tests. launch resolves the launcher activity, and next and start
 * take the intent an activity last fired and build its target. The click, type and saveNote
 * helpers act on views, then drain the main looper so posted work has run before a test asserts.
 * startServer runs a Python config server as its own process on port 8765; it reads CONFIG and
 * appends error reports to REPORTS. The reports file is never cleared, so tests count reports
 * before and after. addEntry, openBook and newCustomer chain these steps in the order the screens
 * appear.
 */
package com.ralrimex.hisab.kitab.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/**
 * Test helpers: the app started as its launcher starts it, the config server stand-in on this
 * machine (port 8765, as the config_server_url setting says), and waits on the main looper.
 */
public class AppTestSupport {
    static final File SERVER_DIR = new File("target/stub-server");
    static final File CONFIG = new File(SERVER_DIR, "config.json");
    static final File REPORTS = new File(SERVER_DIR, "error_reports.log");
    /**
     * The process started by this JVM; it stays null while another process already answers on the
     * port.
     */
    private static Process server;

    /** Starts the stand-in once per run; CONFIG is reset to a copy of the shipped data file. */
    static synchronized void startServer() throws Exception {
        // Runs before the alive check, so every test starts from the shipped config even when the
        // server is already up; tests that need other data call writeConfig after this.
        useDefaultConfig();
        // && binds tighter than ||, so this returns when this JVM's process is alive or when
        // anything at all already answers on the port.
        if (server != null && server.isAlive() || listening()) {
            return;
        }
        // inheritIO sends the server's output to the test console, and the shutdown hook below
        // ends the process when the JVM exits.
        server = new ProcessBuilder("python3", "stubs/server/config_server.py", "--port", "8765",
                "--config", CONFIG.getPath(), "--store", REPORTS.getPath()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 100 × 50 ms = 5 s for the port to accept connections and returns either way;
        // if nothing listens by then, the later fetch waits time out instead.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
    }

    static void useDefaultConfig() throws IOException {
        SERVER_DIR.mkdirs();
        Files.copy(new File("stubs/server/config.json").toPath(), CONFIG.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    static void writeConfig(String json) throws IOException {
        Files.write(CONFIG.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Gives an empty string before the first report; split on an empty string yields one piece, so
     * a count taken before any report is 1.
     */
    static String reports() throws IOException {
        return REPORTS.exists() ? new String(Files.readAllBytes(REPORTS.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static boolean listening() {
        // The socket is closed at once; any IOException, including a refused connection, counts as
        // not listening.
        try (Socket ignored = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the manifest's launcher intent and starts that activity. */
    static ActivityController<? extends Activity> launch() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own files folder.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // getLaunchIntentForPackage follows the manifest's launcher entry; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launch).setup();
    }

    /** The activity that the given one started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(from, expected).get();
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // following start and a start can be consumed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // Built with the received intent so its extras reach the new activity; the idle then runs
        // work posted during creation.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The user comes back to a screen. */
    static <T extends Activity> T back(ActivityController<T> controller) {
        // Mirrors the lifecycle of returning from another screen, so onResume runs again; the idle
        // delivers what it posted.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays a list out and returns its row at the position. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = layOut(activity.findViewById(listId));
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so a
        // position past the last row throws a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Measures and lays a view out on a 480 x 4000 screen, so its pages or rows exist. */
    static <V extends View> V layOut(V view) {
        // EXACTLY specs force this size whatever the layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    static int count(Activity activity, int listId) {
        // Counts the adapter's items, not laid-out rows, so it reflects filtering without a layout
        // pass.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with short real pauses for background work, until done or 10 s. */
    static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // 200 rounds of idling plus a 50 ms real sleep make the 10 s bound. The idle comes first,
        // so results posted from other threads are delivered before done is checked.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Types keys on the calculator, then the done tick. */
    static void type(Activity screen, int... keys) {
        for (int key : keys) {
            click(screen, key);
        }
        // With no keys, only the done tick is pressed; tests use this for an empty amount.
        click(screen, R.id.ivDone);
    }

    static void saveNote(String note) {
        // The latest dialog is the note dialog that the done tick opened; with no dialog this gets
        // null and the next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNote)).setText(note);
        dialog.findViewById(R.id.tvSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Credit or debit button of the ledger (rows hold views of the same ids). */
    static void side(ConversationActivity ledger, boolean credit) {
        (credit ? ledger.creditView : ledger.debitView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addEntry(ActivityController<ConversationActivity> ledger, boolean credit, int... keys) {
        // The side button starts the entry screen and the note save closes it. back() then resumes
        // the ledger so it shows the new entry.
        side(ledger.get(), credit);
        AddTransactionActivity entry = next(ledger.get(), AddTransactionActivity.class);
        type(entry, keys);
        saveNote("groceries");
        // Confirms the save closed the entry screen before the ledger is resumed.
        assertTrue(entry.isFinishing());
        back(ledger);
    }

    /** A new book opened from the dash, as the user adds one. */
    static ActivityController<TransactionsActivity> openBook(String name) throws Exception {
        // Permissions are granted before the dash starts, so the flow runs as for a user who
        // already allowed them.
        grantAll();
        Activity dash = launch().get();
        click(dash, R.id.khatabooks);
        AddKhatabookActivity add = next(dash, AddKhatabookActivity.class);
        ((EditText) add.findViewById(R.id.etName)).setText(name);
        click(add, R.id.tvSave);
        // Uses start rather than next, so the caller gets a controller that back() can resume.
        return start(add, TransactionsActivity.class);
    }

    /** The ledger of a customer typed in from the customer list. */
    static ActivityController<ConversationActivity> newCustomer(Activity customers, String name, String phone) {
        // Uses the picker's create button rather than a listed contact; the returned controller
        // lets addEntry resume the ledger.
        click(customers, R.id.add_customer);
        AddCustomerActivity picker = next(customers, AddCustomerActivity.class);
        click(picker, R.id.create_contact);
        CreateContactActivity create = next(picker, CreateContactActivity.class);
        ((EditText) create.findViewById(R.id.etUserName)).setText(name);
        ((EditText) create.findViewById(R.id.etPhone)).setText(phone);
        click(create, R.id.tvSave);
        return start(create, ConversationActivity.class);
    }
}
