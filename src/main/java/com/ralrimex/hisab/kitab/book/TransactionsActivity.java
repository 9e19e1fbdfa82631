/*
 * Shows the customers of the current book as a scrolling list with each customer's net balance.
 * The user can narrow the list by search text and by whether credit or debit is larger, and can
 * export the chosen category as an A4 PDF report. The full list is loaded from TransactionDatabase
 * into customers, and each view change copies a subset into the inner CustomerAdapter, whose own
 * list is what RecyclerView shows. filterMode (1 all, 2 credit, 3 debit) is shared state that
 * search, resume and download all read, so they stay in the chosen category. awaitingReturn is set
 * just before another screen opens, so that onResume reloads the data once on the way back.
 */
package com.ralrimex.hisab.kitab.book;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;
import com.ralrimex.hisab.kitab.book.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class TransactionsActivity extends BaseAdActivity {
    SearchView searchView;
    RecyclerView recyclerView;
    CustomerAdapter adapter;
    TransactionDatabase customerDao;
    TextView titleText;
    /**
     * Scratch list reused by filterByQuery and filterCustomers; the adapter copies its elements,
     * so clearing it later does not change the rows already shown.
     */
    ArrayList<TransactionEntry> filteredCustomers = new ArrayList<>();
    /**
     * One random palette index per display position; bindContact reads it by adapter position, so
     * it needs at least as many entries as the adapter has rows.
     */
    ArrayList<Integer> colorIndexes = new ArrayList<>();
    /**
     * Full, unfiltered summaries for the current book; replaced on each reload in onResume.
     */
    ArrayList<TransactionEntry> customers;
    FloatingActionButton addCustomerButton;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts permission
     * request.
     */
    private int permissionRequestCode = 1;
    ArrayList<String> colorPalette;
    TextView totalText, allButton, debitButton, creditButton, downloadButton, noDataText;
    Dialog dialog;
    /**
     * 1 shows all customers, 2 those whose credit exceeds debit, 3 those whose debit exceeds
     * credit; search, resume and download each branch on it.
     */
    int filterMode = 1;
    /**
     * Set to true just before AddCustomerActivity or ConversationActivity starts; onResume
     * consumes it to reload once and then clears it.
     */
    boolean awaitingReturn = false;

    /**
     * Builds the screen, loads the book's customers and wires the add, search, filter and download
     * controls; the screen starts in mode 1, showing everyone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transactions);
        // The banner is set up only when AppUtils decides ads apply to this user.
        if (AppUtils.shouldShowAds(getFragmentActivity())) {
            initBannerAd(R.id.adLayout);
        }

        titleText = findViewById(R.id.tvTitle);
        searchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.rvTransactions);
        addCustomerButton = findViewById(R.id.add_customer);
        totalText = findViewById(R.id.tvTotal);
        allButton = findViewById(R.id.tvAll);
        debitButton = findViewById(R.id.tvDebit);
        creditButton = findViewById(R.id.tvCredit);
        downloadButton = findViewById(R.id.tvDownloadPDF);
        noDataText = findViewById(R.id.tvNoData);
        titleText.setText(AppUtils.getStringPref(TransactionsActivity.this, "current_name", ""));
        customerDao = new TransactionDatabase(TransactionsActivity.this);
        // Only the book whose id is held in the "current_id" preference is listed; the title above
        // shows the matching "current_name" preference.
        customers = customerDao.listSummaries(AppUtils.getStringPref(TransactionsActivity.this, "current_id", ""));
        AppLogger.logInfo("get_customers_list=>", customers.toString());
        // With no customers the no-data text shows and download is hidden, since there would be
        // nothing to put in a report.
        if (customers.size() > 0) {
            noDataText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        }
        // Twelve hex colours used for the rounded badge behind each customer's first letter.
        colorPalette = new ArrayList<>();
        colorPalette.add("#5E97F6");
        colorPalette.add("#9CCC65");
        colorPalette.add("#FF8A65");
        colorPalette.add("#9E9E9E");
        colorPalette.add("#9FA8DA");
        colorPalette.add("#90A4AE");
        colorPalette.add("#AED581");
        colorPalette.add("#F6BF26");
        colorPalette.add("#FFA726");
        colorPalette.add("#4DD0E1");
        colorPalette.add("#BA68C8");
        colorPalette.add("#A1887F");
        // nextInt(11) yields an index from 0 through 10 inclusive, giving one entry per loaded
        // customer.
        for (int i = 0; i < customers.size(); i++) {
            Random randomGenerator = new Random();
            int index = randomGenerator.nextInt(11);
            colorIndexes.add(index);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(TransactionsActivity.this, LinearLayoutManager.VERTICAL, false);
        adapter = new CustomerAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // setCustomers copies the list into the adapter's own list before the adapter is attached.
        adapter.setCustomers(customers);
        recyclerView.setHasFixedSize(true);
        adapter.setHasStableIds(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        totalText.setText("Total " + customers.size() + " Customers.");
        recyclerView.setAdapter(adapter);
        // Opening the add screen needs READ_CONTACTS; without it a request is made, and the screen
        // opens from onRequestPermissionsResult once the permission is granted.
        addCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPermission(Manifest.permission.READ_CONTACTS)) {
                    awaitingReturn = true;
                    Intent i = new Intent(TransactionsActivity.this, AddCustomerActivity.class);
                    startActivity(i);
                } else {
                    requestPermission(Manifest.permission.READ_CONTACTS, permissionRequestCode);
                }
            }
        });
        // Every change to the text refilters at once; submitting does nothing extra, and returning
        // false leaves SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterByQuery(query);
                return false;
            }
        });
        // All restores the full list directly instead of going through filterByQuery, so text
        // already typed in the search box is not applied until it changes again.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMode = 1;
                allButton.setBackgroundResource(R.drawable.selected_bkg);
                creditButton.setBackgroundResource(R.drawable.unselected_bkg);
                debitButton.setBackgroundResource(R.drawable.unselected_bkg);
                adapter.setCustomers(customers);
                adapter.notifyDataSetChanged();
                totalText.setText("Total " + customers.size() + " Customers.");
                if (customers.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                }
            }
        });
        // Sets mode 2 and shows customers whose credit is strictly greater than their debit.
        creditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMode = 2;
                allButton.setBackgroundResource(R.drawable.unselected_bkg);
                creditButton.setBackgroundResource(R.drawable.selected_bkg);
                debitButton.setBackgroundResource(R.drawable.unselected_bkg);
                filterCustomers(true);
            }
        });
        // Sets mode 3 and shows customers whose debit is strictly greater; a customer with equal
        // totals appears in neither category, only under All.
        debitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMode = 3;
                allButton.setBackgroundResource(R.drawable.unselected_bkg);
                creditButton.setBackgroundResource(R.drawable.unselected_bkg);
                debitButton.setBackgroundResource(R.drawable.selected_bkg);
                filterCustomers(false);
            }
        });
        // The report is built only after the user confirms in the dialog.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadDialog();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!awaitingReturn) {
            awaitingReturn = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which happens when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            // Only the first result is checked, which matches the single permission that
            // requestPermission asks for. On a grant the add screen opens with awaitingReturn set;
            // otherwise a toast is shown.
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (requestCode == permissionRequestCode)) {
                awaitingReturn = true;
                startActivity(new Intent(TransactionsActivity.this, AddCustomerActivity.class));
            } else {
                AppUtils.showToast(getApplicationContext(), "You denied permission.");
            }
        }
    }

    /**
     * After a launched screen returns, clears the search, reloads the summaries and reapplies the
     * current mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logInfo("onResume==>", "" + awaitingReturn);
        if (awaitingReturn) {
            awaitingReturn = false;
            // Setting an empty query with submit fires onQueryTextChange, so filterByQuery("")
            // runs on the old data before the reload below replaces it.
            searchView.setQuery("", true);
            searchView.setIconified(true);
            customers = customerDao.listSummaries(AppUtils.getStringPref(TransactionsActivity.this, "current_id", ""));
            // Indexes are appended to the existing list rather than replacing it, so each position
            // keeps the colour it already had and only new positions get fresh ones.
            for (int i = 0; i < customers.size(); i++) {
                Random randomGenerator = new Random();
                int index = randomGenerator.nextInt(11);
                colorIndexes.add(index);
            }
            if (filterMode == 2) {
                filterCustomers(true);
            } else if (filterMode == 3) {
                filterCustomers(false);
            } else {
                adapter.setCustomers(customers);
                adapter.notifyDataSetChanged();
                totalText.setText("Total " + customers.size() + " Customers.");
                if (customers.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                }
            }
        }
        // Runs on every resume, so the count text always reflects whatever the adapter currently
        // holds.
        totalText.setText("Total " + adapter.getItemCount() + " Customers.");
    }

    private boolean hasPermission(String permission) {
        // Below API level M, permissions are granted at install time, so the check returns true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }


    private void requestPermission(String permission, int permissionCode) {
        // The user's answer arrives later in onRequestPermissionsResult with permissionCode as the
        // request code.
        ActivityCompat.requestPermissions(TransactionsActivity.this, new String[]{permission}, permissionCode);
    }

    /**
     * Displays a copy of whichever list it was last given; the context it captures when creating a
     * view holder is used later for strings, colours and launching screens.
     */
    public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ContactViewHolder> {
        Context context;
        /**
         * Independent of the activity's lists, because setCustomers copies elements into it.
         */
        ArrayList<TransactionEntry> customers = new ArrayList<>();

        @Override
        public int getItemCount() {
            return customers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, final int position) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            bindContact(contactViewHolder, position);
        }

        /**
         * Fills one row with name, phone, an upper-cased initial on a colour from colorIndexes at
         * this position, and the net balance.
         */
        public void bindContact(ContactViewHolder holder, final int position) {
            holder.nameText.setText(customers.get(position).getName());
            holder.phoneText.setText(customers.get(position).getPhone());
            // Assumes a non-empty name, since charAt(0) is taken directly.
            Character circleName = customers.get(position).getName().charAt(0);
            holder.circleText.setText(circleName.toString().toUpperCase());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(15);
            gradientDrawable.setColor(Color.parseColor(colorPalette.get(colorIndexes.get(position))));
            holder.circleText.setBackground(gradientDrawable);
            // Totals are stored as strings and parsed on each bind. Credit "500" and debit "200"
            // show 300 in green with tag "1"; credit "100" and debit "250" show 150 in red with
            // tag "2"; equal totals fall into the else branch and show 0 in red.
            Double totalCredit = Double.parseDouble(customers.get(position).getTotalCredit());
            Double totalDebit = Double.parseDouble(customers.get(position).getTotalDebit());
            if (totalCredit > totalDebit) {
                Double total_amount = totalCredit - totalDebit;
                holder.amountText.setText(context.getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(total_amount));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.green_color));
                holder.amountText.setTag("1");
            } else {
                Double total_amount = totalDebit - totalCredit;
                holder.amountText.setText(context.getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(total_amount));
                holder.amountText.setTextColor(context.getResources().getColor(R.color.red_color));
                holder.amountText.setTag("2");
            }
            AppLogger.logInfo("user_tag==>", String.valueOf(circleName));
            // The click recomputes the same balance and colour and passes them, with the name,
            // phone and badge colour, to ConversationActivity.
            holder.contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent i = new Intent(context, ConversationActivity.class);
                    Double totalCredit = Double.parseDouble(customers.get(position).getTotalCredit());
                    Double totalDebit = Double.parseDouble(customers.get(position).getTotalDebit());
                    Double amount;
                    if (totalCredit > totalDebit) {
                        amount = totalCredit - totalDebit;
                        i.putExtra("amount_color", getResources().getColor(R.color.green_color));
                    } else {
                        amount = totalDebit - totalCredit;
                        i.putExtra("amount_color", getResources().getColor(R.color.red_color));
                    }
                    i.putExtra("phone", customers.get(position).getPhone());
                    i.putExtra("name", customers.get(position).getName());
                    i.putExtra("amount", String.valueOf(amount));
                    i.putExtra("sel_color", colorPalette.get(colorIndexes.get(position)));
                    i.putExtra("isNotification", false);
                    // The launch waits until the interstitial finishes or is skipped;
                    // awaitingReturn is set only then, so the list reloads when the user comes
                    // back.
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            awaitingReturn = true;
                            context.startActivity(i);
                        }
                    });
                }
            });
        }

        /**
         * Clears and then copies, so the caller can reuse or clear its own list afterwards without
         * touching the rows; the caller must still call notifyDataSetChanged.
         */
        public void setCustomers(ArrayList<TransactionEntry> itemList) {
            customers.clear();
            customers.addAll(itemList);
        }

        public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Stores the context that bindContact relies on; RecyclerView always creates a holder
            // before binding one, so the context is set by the first bind.
            context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact, parent, false);
            return new ContactViewHolder(view);
        }

        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, phoneText, amountText, circleText;
            LinearLayout contactLayout;

            ContactViewHolder(View itemView) {
                // Row views are looked up once per holder here rather than on every bind.
                super(itemView);
                nameText = itemView.findViewById(R.id.tvName);
                phoneText = itemView.findViewById(R.id.tvNumber);
                circleText = itemView.findViewById(R.id.contact_name_circle);
                contactLayout = itemView.findViewById(R.id.llContact);
                amountText = itemView.findViewById(R.id.tvAmount);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search, clearing its text and so restoring the category
        // list, and leaves the screen only when the search is already closed.
        if (searchView.isIconified()) {
            super.onBackPressed();
        } else {
            searchView.setQuery("", true);
            searchView.setIconified(true);
        }
    }

    //filtering by user name and contact number via searchview
    public void filterByQuery(String query) {
        // Keeps entries whose name or phone contains the query, ignoring case, then narrows them
        // by filterMode. For example, query "98" in mode 2 keeps customers whose name or phone
        // contains "98" and whose credit exceeds their debit.
        AppLogger.logInfo("filter_contact=>", query);
        if (query.length() > 0) {
            filteredCustomers.clear();
            for (int i = 0; i < customers.size(); i++) {
                TransactionEntry data = customers.get(i);
                if (data.getName().toLowerCase().contains(query.toLowerCase())
                        || data.getPhone().toLowerCase().contains(query.toLowerCase())) {
                    filteredCustomers.add(data);
                }
            }
            if (filterMode == 2) {
                // The second stage builds a fresh list, so filteredCustomers still holds every
                // text match.
                ArrayList<TransactionEntry> filteredData = new ArrayList<>();
                for (int i = 0; i < filteredCustomers.size(); i++) {
                    TransactionEntry data = filteredCustomers.get(i);
                    Double totalCredit = Double.parseDouble(filteredCustomers.get(i).getTotalCredit());
                    Double totalDebit = Double.parseDouble(filteredCustomers.get(i).getTotalDebit());
                    if (totalCredit > totalDebit) {
                        filteredData.add(data);
                    }
                }
                adapter.setCustomers(filteredData);
                adapter.notifyDataSetChanged();
                totalText.setText("Total " + filteredData.size() + " Customers.");
            } else if (filterMode == 3) {
                ArrayList<TransactionEntry> filteredData = new ArrayList<>();
                for (int i = 0; i < filteredCustomers.size(); i++) {
                    TransactionEntry data = filteredCustomers.get(i);
                    Double totalCredit = Double.parseDouble(filteredCustomers.get(i).getTotalCredit());
                    Double totalDebit = Double.parseDouble(filteredCustomers.get(i).getTotalDebit());
                    if (totalCredit < totalDebit) {
                        filteredData.add(data);
                    }
                }
                adapter.setCustomers(filteredData);
                adapter.notifyDataSetChanged();
                totalText.setText("Total " + filteredData.size() + " Customers.");
                AppLogger.logInfo("filter_contact_found=>", "" + filteredData.size());
            } else {
                adapter.setCustomers(filteredCustomers);
                adapter.notifyDataSetChanged();
                totalText.setText("Total " + filteredCustomers.size() + " Customers.");
            }
            // Visibility follows the adapter count, which is the list after both stages.
            if (adapter.getItemCount() > 0) {
                noDataText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            }
            AppLogger.logInfo("filter_contact_found=>", "" + filteredCustomers.size());
        } else {
            // An empty query, whether cleared or collapsed, shows the current category again with
            // no text filtering.
            if (filterMode == 2) {
                filterCustomers(true);
            } else if (filterMode == 3) {
                filterCustomers(false);
            } else {
                adapter.setCustomers(customers);
                adapter.notifyDataSetChanged();
                totalText.setText("Total " + customers.size() + " Customers.");
                if (customers.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                }
            }
        }
    }

    //generating PDF Document
    public void generatePdf(String filePath, ArrayList<TransactionEntry> transactionData) {
        // Writes a header table with the book name, time and customer count, then one row per
        // entry with credit and debit, totals and the final balance. If every step succeeds, the
        // file is opened afterwards.
        Document document = null;
        PdfWriter writer = null;
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            document = new Document();
            Font headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    new BaseColor(0, 0, 0));
            Font subHeadingFont = new Font(Font.FontFamily.TIMES_ROMAN, 12);
            Font totalCreditFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    new BaseColor(0, 127, 0));
            Font totalDebitFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD,
                    new BaseColor(255, 0, 0));
            // The writer streams into filePath, so the file is created here even if a later step
            // fails.
            writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.addCreationDate();
            document.addAuthor("Android");
            document.addCreator(getString(R.string.app_name));
            document.setPageSize(PageSize.A4);
            document.open();
            // All content goes into one Paragraph that is added to the document as a single step
            // near the end.
            Paragraph docRef = new Paragraph("All Customers Transaction Report");
            docRef.add(Chunk.NEWLINE);
            // Two columns in a 4:6 ratio, with a label on the left and its value on the right.
            PdfPTable headerTable = new PdfPTable(new float[]{4, 6});
            headerTable.setWidthPercentage(90);
            addCellWithWhiteBorder(headerTable, "Khata Book Name :", Element.ALIGN_LEFT, 1, headingFont);
            addCellWithWhiteBorder(headerTable, AppUtils.getStringPref(this, "current_name", ""), Element.ALIGN_LEFT, 1, subHeadingFont);
            Calendar calendar = Calendar.getInstance();
            // Twelve-hour clock with an AM/PM marker, in the device's default locale.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String dateStr = dateFormat.format(calendar.getTime());
            addCellWithWhiteBorder(headerTable, "Report Generated At :", Element.ALIGN_LEFT, 1, headingFont);
            addCellWithWhiteBorder(headerTable, dateStr, Element.ALIGN_LEFT, 1, subHeadingFont);
            addCellWithWhiteBorder(headerTable, "Total Customers :", Element.ALIGN_LEFT, 1, headingFont);
            addCellWithWhiteBorder(headerTable, "" + transactionData.size(), Element.ALIGN_LEFT, 1, subHeadingFont);
            docRef.add(headerTable);
            docRef.add(Chunk.NEWLINE);
            docRef.add(Chunk.NEWLINE);
            // Six columns; the serial column is half as wide as each of the others (1.5 against
            // 3).
            PdfPTable reportTable = new PdfPTable(new float[]{1.5f, 3, 3, 3, 3, 3});
            reportTable.setWidthPercentage(90);
            addCell(reportTable, "Ser.No", Element.ALIGN_RIGHT, 1, headingFont);
            addCell(reportTable, "Name", Element.ALIGN_RIGHT, 1, headingFont);
            addCell(reportTable, "Phone No.", Element.ALIGN_RIGHT, 1, headingFont);
            addCell(reportTable, "Date", Element.ALIGN_RIGHT, 1, headingFont);
            addCell(reportTable, "Credit Amount(Rs.)", Element.ALIGN_RIGHT, 1, headingFont);
            addCell(reportTable, "Debit Amount(Rs.)", Element.ALIGN_RIGHT, 1, headingFont);
            // The first row is marked as the header, so iText repeats it on each page when the
            // table splits.
            reportTable.setHeaderRows(1);
            double totalDebit = 0;
            double totalCredit = 0;
            for (int i = 0; i < transactionData.size(); i++) {
                // The serial is "10010" joined as text with the 1-based index: the first row gets
                // "100101" and the tenth gets "1001010".
                addCell(reportTable, "10010" + (i + 1), Element.ALIGN_RIGHT, 1, subHeadingFont);
                addCell(reportTable, transactionData.get(i).getName(), Element.ALIGN_RIGHT, 1, subHeadingFont);
                addCell(reportTable, transactionData.get(i).getPhone(), Element.ALIGN_RIGHT, 1, subHeadingFont);
                addCell(reportTable, transactionData.get(i).getDate(), Element.ALIGN_RIGHT, 1, subHeadingFont);
                addCell(reportTable, transactionData.get(i).getTotalCredit(), Element.ALIGN_RIGHT, 1, subHeadingFont);
                addCell(reportTable, transactionData.get(i).getTotalDebit(), Element.ALIGN_RIGHT, 1, subHeadingFont);
                // Any parse failure here ends the loop. The catch below abandons the rest of the
                // document and tells the user; finally still closes it, and the file is not opened.
                totalCredit = totalCredit + Double.parseDouble(transactionData.get(i).getTotalCredit());
                totalDebit = totalDebit + Double.parseDouble(transactionData.get(i).getTotalDebit());
            }
            // A span of 4 plus two single cells fills the six columns; the balance row below uses
            // 5 plus 1.
            addCell(reportTable, "Total ", Element.ALIGN_RIGHT, 4, headingFont);
            addCell(reportTable, df.format(totalCredit), Element.ALIGN_RIGHT, 1, totalCreditFont);
            addCell(reportTable, df.format(totalDebit), Element.ALIGN_RIGHT, 1, totalDebitFont);
            addCell(reportTable, "Final Balance ", Element.ALIGN_RIGHT, 5, headingFont);
            // Totals of 1200.5 credit and 800 debit give "400.50" in green; equal totals take the
            // else branch and print "0.00" in red.
            if (totalCredit > totalDebit) {
                addCell(reportTable, df.format((totalCredit - totalDebit)), Element.ALIGN_RIGHT, 1, totalCreditFont);
            } else {
                addCell(reportTable, df.format((totalDebit - totalCredit)), Element.ALIGN_RIGHT, 1, totalDebitFont);
            }
            docRef.add(reportTable);
            document.add(docRef);
        } catch (DocumentException e) {
            e.printStackTrace();
            AppUtils.showMessage(this, "Unable to create the report.");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessage(this, "Unable to create the report.");
            return;
        } finally {
            // The document is closed before the writer, and both are closed whether the report
            // finished or not.
            if (document != null) {
                document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
        // Reached only when the block above wrote the whole report.
        try {
            // A failure to open the file is only logged; the report stays on disk.
            FileUtils.openFile(this, new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addCell(PdfPTable table, String title, int alignment, int colspan, Font font) {
        // Text is trimmed, and blank text gets a minimum height of 10 so the cell still takes up
        // room; colspan lets one cell cover several columns.
        PdfPCell cell = new PdfPCell(new Phrase(title.trim(), font));
        cell.setHorizontalAlignment(alignment);
        cell.setColspan(colspan);
        if (title.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        table.addCell(cell);
    }

    //adding cell with white border
    private void addCellWithWhiteBorder(PdfPTable table, String title, int alignment, int colspan, Font font) {
        // Same as addCell but with the border drawn in white.
        PdfPCell cell = new PdfPCell(new Phrase(title.trim(), font));
        cell.setHorizontalAlignment(alignment);
        cell.setBorderColor(BaseColor.WHITE);
        cell.setColspan(colspan);
        if (title.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        table.addCell(cell);
    }

    //showing confirmation dialog
    private void showDownloadDialog() {
        // Builds a confirmation dialog from the delete-entry layout with download text; Yes
        // dismisses it and writes the report.
        dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so outside taps do not close it; the key listener below dismisses it
        // explicitly on back.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_entry);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMsg = dialog.findViewById(R.id.msg);
        TextView okText = dialog.findViewById(R.id.tvYes);
        TextView cancelText = dialog.findViewById(R.id.tvNo);
        ImageView closeDialog = dialog.findViewById(R.id.iv_close_dialog);
        tvTitle.setText("Download");
        tvMsg.setText("Do you want to download PDF Report?");
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Modes 2 and 3 rebuild the category from the full list before export, so the
                // report holds the whole category even if a search had narrowed the screen; the
                // list shown is refreshed to match.
                if (filterMode == 2) {
                    filterCustomers(true);
                    // The name is the report directory, then the book name, an underscore, the
                    // current time in milliseconds and ".pdf", so each tap makes a new file.
                    generatePdf((FileUtils.getReportDirectory(TransactionsActivity.this) + AppUtils.getStringPref(TransactionsActivity.this, "current_name", "") + "_" + System.currentTimeMillis() + ".pdf"), filteredCustomers);
                } else if (filterMode == 3) {
                    filterCustomers(false);
                    generatePdf((FileUtils.getReportDirectory(TransactionsActivity.this) + AppUtils.getStringPref(TransactionsActivity.this, "current_name", "") + "_" + System.currentTimeMillis() + ".pdf"), filteredCustomers);
                } else {
                    // Mode 1 exports the full list, regardless of any search text.
                    generatePdf((FileUtils.getReportDirectory(TransactionsActivity.this) + AppUtils.getStringPref(TransactionsActivity.this, "current_name", "") + "_" + System.currentTimeMillis() + ".pdf"), customers);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (dialog != null) {
            dialog.show();
        }
        // After dismissing on back, the listener returns false, leaving the key event unconsumed.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });
    }

    //loading filtered data based on customer credit or debit values
    public void filterCustomers(boolean isCredit) {
        // Rebuilds filteredCustomers from the full list, keeping those with strictly larger credit
        // or strictly larger debit, then updates the adapter, the count and the empty-state views.
        // A customer with credit 300 and debit 300 is dropped in both modes.
        filteredCustomers.clear();
        if (isCredit) {
            for (int i = 0; i < customers.size(); i++) {
                TransactionEntry data = customers.get(i);
                Double totalCredit = Double.parseDouble(customers.get(i).getTotalCredit());
                Double totalDebit = Double.parseDouble(customers.get(i).getTotalDebit());
                if (totalCredit > totalDebit) {
                    filteredCustomers.add(data);
                }
            }
            AppLogger.logInfo("filter_contact_found=>", "" + filteredCustomers.size());
        } else {
            for (int i = 0; i < customers.size(); i++) {
                TransactionEntry data = customers.get(i);
                Double totalCredit = Double.parseDouble(customers.get(i).getTotalCredit());
                Double totalDebit = Double.parseDouble(customers.get(i).getTotalDebit());
                if (totalCredit < totalDebit) {
                    filteredCustomers.add(data);
                }
            }
        }
        // The adapter copies the list, so later clearing of filteredCustomers does not change the
        // rows shown.
        adapter.setCustomers(filteredCustomers);
        adapter.notifyDataSetChanged();
        totalText.setText("Total " + filteredCustomers.size() + " Customers.");
        // With no matches the no-data text shows and download is hidden, so an empty category
        // cannot be exported from here.
        if (filteredCustomers.size() > 0) {
            noDataText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
        }
    }
}
