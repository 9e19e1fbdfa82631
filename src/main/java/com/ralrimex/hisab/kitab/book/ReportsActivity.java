/*
 * Shows the current book's transactions for one day or an inclusive date range, with credit and
 * debit totals, and exports the rows on screen to a PDF. onResume loads every entry for the book
 * id stored in preferences. One of the two filter methods then rebuilds filteredTransactions, the
 * adapter's copy, the totals and the empty-state views; the radio buttons and date pickers call
 * the same filters. Chosen dates live as "dd MMM yyyy" text in the two date views and are parsed
 * back with the shared dateFormat, so those views hold the filter state. The download dialog
 * passes filteredTransactions to generatePdf, which builds an iText document and then opens the
 * finished file.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Report screen that calls initBannerAd, showInterstitialOrProceed, getFragmentActivity and logTag
 * without declaring them, so they come from the base class.
 */
public class ReportsActivity extends BaseAdActivity {

    RecyclerView transactionsList;
    RadioButton singleDayRadio, multipleDaysRadio;
    /**
     * Every entry of the current book, replaced on each onResume; both filter methods read it and
     * never change it.
     */
    ArrayList<TransactionEntry> transactions = new ArrayList<>();
    /**
     * Result of the latest filter, cleared and refilled in place by both filter methods; the
     * adapter gets a copy and the PDF export reads this list directly, so the export matches what
     * the list shows.
     */
    ArrayList<TransactionEntry> filteredTransactions = new ArrayList<>();
    ReportAdapter adapter;
    TransactionDatabase database;
    TextView downloadPdfView,fromDateView, toDateView, totalCreditView, totalDebitView,noDataView;
    /**
     * Sums of the filtered entries' credit and debit amounts, reset to zero and recomputed by each
     * filter call.
     */
    Double totalCredit = 0.0, totalDebit = 0.0;
    /**
     * Initial day for both date pickers; each click resets them to today before its dialog opens.
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * Download dialog, held in a field so its button listeners can dismiss it.
     */
    Dialog dialog;
    /**
     * Pattern shared by the date views and the stored entry dates; it has no time part, so parsed
     * values fall at midnight and the filters can compare days with equals, before and after.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * From date as epoch milliseconds, set when a from date is picked and used as the to-date
     * picker's minimum; it stays 0, the epoch itself, until then.
     */
    long fromDateMillis = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so entries changed on another screen show up; the book id comes
        // from the "current_id" preference, with an empty string as default.
        transactions = database.listByKhatabook(AppUtils.getStringPref(ReportsActivity.this, "current_id", ""));

        // Set from the unfiltered list here; the filter call below sets both views again from the
        // filtered result.
        if (transactions.size() > 0) {
            noDataView.setVisibility(View.GONE);
            downloadPdfView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            downloadPdfView.setVisibility(View.GONE);
        }
        if (singleDayRadio.isChecked()) {
            Calendar c = Calendar.getInstance();
            // Formatting today and parsing the text back drops the time of day, so the filter gets
            // today's midnight and can match entries by equals.
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
            String formattedDate = df.format(c.getTime());
            fromDateView.setText(formattedDate);
            try {
                filterByDate(dateFormat.parse(fromDateView.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // In range mode the to-date view may still hold its "End Date" placeholder, which
            // fails to parse; the catch then filters by the from date alone.
            try {
                filterByDateRange(dateFormat.parse(fromDateView.getText().toString().trim()), dateFormat.parse(toDateView.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    filterByDate(dateFormat.parse(fromDateView.getText().toString().trim()));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // The filter calls above already wrote these totals; if both parses fail, the fields still
        // hold the previous filter's sums.
        totalCreditView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(totalCredit));
        totalDebitView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(totalDebit));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        // The banner goes into R.id.adLayout only when AppUtils.shouldShowAds allows it.
        if(AppUtils.shouldShowAds(getFragmentActivity()))initBannerAd(R.id.adLayout);

        // Must exist before onResume, which queries it.
        database = new TransactionDatabase(this);

        downloadPdfView = findViewById(R.id.tvDownloadPDF);
        fromDateView = findViewById(R.id.tvFromDate);
        toDateView = findViewById(R.id.tvToDate);
        totalDebitView = findViewById(R.id.tvTotalDebit);
        totalCreditView = findViewById(R.id.tvTotalCredit);
        singleDayRadio = findViewById(R.id.rbSingleDay);
        multipleDaysRadio = findViewById(R.id.rbMultipleDays);
        transactionsList = findViewById(R.id.rvTransactions);
        noDataView = findViewById(R.id.tvNoData);

        LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new ReportAdapter();
        transactionsList.setLayoutManager(staggeredGridLayoutManager);
        transactionsList.setNestedScrollingEnabled(false);
        // Still empty here, because entries load in onResume, which runs after onCreate.
        adapter.setItems(transactions);
        transactionsList.setHasFixedSize(true);
        adapter.setHasStableIds(true);
        transactionsList.setItemAnimator(new DefaultItemAnimator());
        transactionsList.setAdapter(adapter);

        // The two radios clear each other in their listeners, so the one being unchecked gets a
        // callback with isChecked false and does nothing; only the newly checked one filters.
        singleDayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The to-date text is left as it was but ignored while single-day mode is on.
                    toDateView.setVisibility(View.INVISIBLE);
                    multipleDaysRadio.setChecked(false);
                    try {
                        filterByDate(dateFormat.parse(fromDateView.getText().toString().trim()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        multipleDaysRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toDateView.setVisibility(View.VISIBLE);
                    singleDayRadio.setChecked(false);
                    try {
                        // The placeholder does not match dd MMM yyyy, so range filtering fails
                        // until an end date is picked; meanwhile the list is filtered by the from
                        // date only.
                        toDateView.setText("End Date");
                        filterByDate(dateFormat.parse(fromDateView.getText().toString().trim()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the date currently shown.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(ReportsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                        String day = String.valueOf(pickedDay);
                        // DatePicker months are zero-based, so pickedMonth = 2 is shown as month 3.
                        String month = String.valueOf(pickedMonth + 1);
                        String year = String.valueOf(pickedYear);

                        // Builds the picked day as d-M-yyyy text and reformats it: day 5 and month
                        // index 2 give "5-3-" plus the year, which convertDate turns into "05 Mar"
                        // plus the year in an English locale; one-digit fields still parse against
                        // the dd-MM pattern.
                        String formattedDate = day + "-" + month + "-" + year;
                        fromDateView.setText(convertDate(formattedDate, "dd-MM-yyyy","dd MMM yyyy"));
                        // Only the date fields are replaced and the current time of day is kept,
                        // so fromDateMillis lies within the picked day, which is all setMinDate
                        // needs.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, pickedYear);
                        c.set(Calendar.MONTH, pickedMonth);
                        c.set(Calendar.DAY_OF_MONTH, pickedDay);
                        fromDateMillis = c.getTimeInMillis();
                        AppLogger.logInfo(logTag,"set_from_date==>"+fromDateMillis);
                        try {
                            // The mode is read at pick time: single day filters by the new from
                            // date, range mode uses both views.
                            if (singleDayRadio.isChecked()) {
                                filterByDate(dateFormat.parse(fromDateView.getText().toString().trim()));
                            } else {
                                filterByDateRange(dateFormat.parse(fromDateView.getText().toString().trim()), dateFormat.parse(toDateView.getText().toString().trim()));
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                            // The end date still holds its placeholder: as on resume, the from
                            // date alone filters.
                            try {
                                filterByDate(dateFormat.parse(fromDateView.getText().toString().trim()));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                        }

                    }
                }, selectedYear, selectedMonth, selectedDay);

                dialog.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(ReportsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                        String day = String.valueOf(pickedDay);
                        String month = String.valueOf(pickedMonth + 1);
                        String year = String.valueOf(pickedYear);

                        String formattedDate = day + "-" + month + "-" + year;
                        // Same reformatting as for the from date; the range filter then reads both
                        // views, and if the from-date text does not parse the exception is only
                        // logged and the list stays as it was.
                        toDateView.setText(convertDate(formattedDate, "dd-MM-yyyy", "dd MMM yyyy"));
                        try {
                            filterByDateRange(dateFormat.parse(fromDateView.getText().toString().trim()), dateFormat.parse(toDateView.getText().toString().trim()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, selectedYear, selectedMonth, selectedDay);
                AppLogger.logInfo(logTag,"set_min_date==>"+fromDateMillis);
                // Keeps end dates from going before the picked from date; while fromDateMillis is
                // still 0 there is no practical lower limit.
                dialog.getDatePicker().setMinDate(fromDateMillis);

                dialog.show();
            }
        });

        downloadPdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadDialog();

            }
        });
    }

    /**
     * Keeps the entries whose stored date falls on the given day. Each entry date is parsed with
     * dateFormat and compared by equals, which works because every caller passes a parsed date and
     * both sides are midnight; an entry whose date does not parse is logged and skipped. Then it
     * shows or hides the empty-state and download views, hands the adapter a copy and recomputes
     * both totals.
     */
    private void filterByDate(Date d) {
        AppLogger.logInfo("filterDate_start==>", d.toString());
        filteredTransactions.clear();
        for (int i = 0; i < transactions.size(); i++) {
            try {
                AppLogger.logInfo("filterDate==>", dateFormat.parse(transactions.get(i).getDate()).toString() + "__" + d.toString());
                if (dateFormat.parse(transactions.get(i).getDate()).equals(d)) {
                    filteredTransactions.add(transactions.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (filteredTransactions.size() > 0) {
            noDataView.setVisibility(View.GONE);
            downloadPdfView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            downloadPdfView.setVisibility(View.GONE);
        }
        // setItems copies, so the adapter keeps its rows even when filteredTransactions is cleared
        // at the start of the next filter.
        adapter.setItems(filteredTransactions);
        adapter.notifyDataSetChanged();
        totalCredit = 0.0;
        totalDebit = 0.0;
        // Credit and debit are stored as text and must parse as numbers, since Double.parseDouble
        // throws otherwise and nothing here catches it; credits "100" and "50.5" give totalCredit
        // 150.5.
        for (int i = 0; i < filteredTransactions.size(); i++) {
            totalCredit += Double.parseDouble(filteredTransactions.get(i).getCredit());
            totalDebit += Double.parseDouble(filteredTransactions.get(i).getDebit());
        }
        totalCreditView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(totalCredit));
        totalDebitView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(totalDebit));
    }

    /**
     * Same steps as filterByDate, but keeps entries dated from start_date to end_date with both
     * ends included.
     */
    private void filterByDateRange(Date start_date, Date end_date) {
        AppLogger.logInfo("filterDateRange==>", start_date.toString() + "__" + end_date.toString());
        filteredTransactions.clear();
        for (int i = 0; i < transactions.size(); i++) {
            try {
                AppLogger.logInfo("filterDateRange==>", dateFormat.parse(transactions.get(i).getDate()).toString());
                // Dates strictly between the ends pass the first test and the ends themselves pass
                // equals: for 1 Mar to 3 Mar, 2 Mar passes the first, 1 Mar and 3 Mar the second,
                // 4 Mar neither; when end_date is before start_date only exact matches on either
                // end pass.
                if (dateFormat.parse(transactions.get(i).getDate()).after(start_date) && dateFormat.parse(transactions.get(i).getDate()).before(end_date)) {
                    filteredTransactions.add(transactions.get(i));
                } else if (dateFormat.parse(transactions.get(i).getDate()).equals(start_date) || dateFormat.parse(transactions.get(i).getDate()).equals(end_date)) {
                    filteredTransactions.add(transactions.get(i));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (filteredTransactions.size() > 0) {
            noDataView.setVisibility(View.GONE);
            downloadPdfView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            downloadPdfView.setVisibility(View.GONE);
        }
        adapter.setItems(filteredTransactions);
        adapter.notifyDataSetChanged();
        totalCredit = 0.0;
        totalDebit = 0.0;
        for (int i = 0; i < filteredTransactions.size(); i++) {
            totalCredit += Double.parseDouble(filteredTransactions.get(i).getCredit());
            totalDebit += Double.parseDouble(filteredTransactions.get(i).getDebit());
        }
        totalCreditView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(totalCredit));
        totalDebitView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(totalDebit));
    }

    /**
     * Row adapter for the filtered entries; it holds its own copy of the list and takes its
     * context from the parent when inflating.
     */
    public class ReportAdapter extends RecyclerView.Adapter {
        ArrayList<TransactionEntry> items = new ArrayList<>();
        Context context;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder created for one position is only
            // reused for that position; onCreateViewHolder ignores the type and inflates the same
            // layout.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ReportViewHolder) holder, position);
        }

        /**
         * Fills one row: amounts go through Double.valueOf and AppUtils.formatAmount after the
         * currency symbol, and the stored dd MMM yyyy date is shown as dd/MM/yyyy, or as an empty
         * string if it does not parse.
         */
        public void bindViewHolder(ReportViewHolder holder, final int position) {
            holder.nameView.setText(items.get(position).getName());
            holder.creditView.setText(context.getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(Double.valueOf(items.get(position).getCredit())));
            holder.debitView.setText(context.getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(Double.valueOf(items.get(position).getDebit())));
            holder.dateView.setText(convertDate(items.get(position).getDate(), "dd MMM yyyy", "dd/MM/yyyy"));

            // Opens the read-only details screen for this entry, serialized to JSON with Gson; the
            // activity starts only from the ad callback, after any interstitial, and uses the
            // position captured at bind time.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(context, TransactionDetailsActivity.class);
                    intent.putExtra("isEditable", false);
                    intent.putExtra("transaction_info", new Gson().toJson(items.get(position)));
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                          context.startActivity(intent);
                        }
                    });
                }
            });
        }

        /**
         * Copies the entries into the adapter's own list; the caller must still call
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<TransactionEntry> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public ReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // The context is captured here and used in bindViewHolder, which RecyclerView only
            // calls on holders it created through this method.
            context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_report, parent, false);
            return new ReportViewHolder(view);
        }


        class ReportViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, creditView, debitView, dateView;
            LinearLayout rowLayout;

            ReportViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvName);
                dateView = itemView.findViewById(R.id.tvDate);
                debitView = itemView.findViewById(R.id.tvDebit);
                creditView = itemView.findViewById(R.id.tvCredit);
                rowLayout = itemView.findViewById(R.id.llReport);
            }


        }

    }

    /**
     * Parses the first argument as text in the input pattern and formats it in the output pattern,
     * both in the default locale; any failure, such as text that does not match the input pattern,
     * is logged and yields an empty string.
     */
    public static String convertDate(String dateInMilliseconds, String dateFormat, String outputFormat) {
        String get_date="";
        SimpleDateFormat input = new SimpleDateFormat(dateFormat, Locale.getDefault());
        try {
            Date date = input.parse(dateInMilliseconds);
            get_date = new SimpleDateFormat(outputFormat, Locale.getDefault()).format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return get_date;
    }

    /**
     * Adds a cell whose border is drawn white, so the heading rows show no grid on a white page;
     * blank text gets a 10 point minimum height so its row does not collapse.
     */
    private void addBorderedCell(PdfPTable table, String text, int align, int span, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text.trim(), font));
        cell.setHorizontalAlignment(align);
        cell.setBorderColor(BaseColor.WHITE);
        cell.setColspan(span);
        if (text.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        table.addCell(cell);

    }

    /**
     * Same as addBorderedCell but keeps the default border, which draws the grid of the main
     * table.
     */
    private void addPlainCell(PdfPTable table, String text, int align, int span, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text.trim(), font));
        cell.setHorizontalAlignment(align);
        cell.setColspan(span);
        if (text.trim().equalsIgnoreCase("")) {
            cell.setMinimumHeight(10f);
        }
        table.addCell(cell);
    }

    /**
     * Asks for confirmation before export, reusing the dialog_delete_entry layout with a new title
     * and message.
     */
    private void showDownloadDialog() {
        dialog = new Dialog(ReportsActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside taps do nothing by default; the key listener below
        // dismisses on back instead.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_entry);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //initializing the views of the dialog.
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMsg = dialog.findViewById(R.id.msg);
        TextView tvYes = dialog.findViewById(R.id.tvYes);
        TextView tvNo = dialog.findViewById(R.id.tvNo);
        ImageView ivClose = dialog.findViewById(R.id.iv_close_dialog);

        tvTitle.setText("Download");
        tvMsg.setText("Do you want to download PDF Report?");

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exports whatever the current filter holds; the file name carries the current
                // time in milliseconds and is appended directly to the directory string from
                // FileUtils.getReportDirectory.
                generatePdf(FileUtils.getReportDirectory(ReportsActivity.this)+"Transaction Report_"+ System.currentTimeMillis()+".pdf",filteredTransactions);

            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (dialog != null) {
            dialog.show();
        }
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Returning false leaves the key event unconsumed after the dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                }
                return false;
            }
        });
    }
    /**
     * Writes the given entries to a PDF at pdfFilePath as one paragraph: a heading naming the
     * shown date or range, a borderless table with book name, generation time and entry count,
     * then a six-column entry table with totals and a final balance. On success it opens the file;
     * on any exception it shows a message and returns without opening it.
     */
    public void generatePdf(String pdfFilePath,ArrayList<TransactionEntry> transactionEntries){

        Document document = new Document();
        PdfWriter writer = null;

        // Two fixed decimals for the PDF totals, so 150.5 becomes "150.50".
        DecimalFormat numberFormat = new DecimalFormat("0.00");

        try
        {
            Font normalBlackFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, new BaseColor(0, 0, 0));
            Font normalFont = new Font(Font.FontFamily.TIMES_ROMAN, 12);
            Font greenBoldFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, new BaseColor(0, 127, 0));
            Font redBoldFont = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.BOLD, new BaseColor(255, 0, 0));

            // Opens the output stream on the path; a failure here lands in the generic catch
            // below.
            writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFilePath));
            document.addCreationDate();
            document.addAuthor("Android");
            document.addCreator(getString(R.string.app_name));
            // Set before open so that the first page is already A4.
            document.setPageSize(PageSize.A4);
            document.open();

            String headingText;
            // In range mode without a picked end date, the heading shows the to-date view's
            // placeholder text.
            if(multipleDaysRadio.isChecked()){
                headingText="Customer Transaction Details ("+fromDateView.getText().toString()+" - "+toDateView.getText().toString()+")";
            }else{
                headingText="Customer Transaction Details ("+fromDateView.getText().toString()+")";
            }
            Paragraph paragraph = new Paragraph(headingText);

            paragraph.add(Chunk.NEWLINE);
            // Two columns in a 4:6 width ratio, filling 90 percent of the page width.
            PdfPTable headingTable = new PdfPTable(new float[]{4,6});
            headingTable.setWidthPercentage(90);

            addBorderedCell(headingTable, "Khata Book Name :", Element.ALIGN_LEFT, 1, normalBlackFont);
            addBorderedCell(headingTable, AppUtils.getStringPref(this,"current_name",""),  Element.ALIGN_LEFT, 1, normalFont);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            String reportGeneratedAt = format.format(calendar.getTime());

            addBorderedCell(headingTable, "Report Generated At :", Element.ALIGN_LEFT, 1, normalBlackFont);
            addBorderedCell(headingTable, reportGeneratedAt, Element.ALIGN_LEFT, 1, normalFont);

            addBorderedCell(headingTable, "Total Customers :", Element.ALIGN_LEFT, 1, normalBlackFont);
            // Counts the entries passed in, not distinct customers.
            addBorderedCell(headingTable, transactionEntries.size()+"", Element.ALIGN_LEFT, 1, normalFont);

            paragraph.add(headingTable);
            paragraph.add(Chunk.NEWLINE);
            paragraph.add(Chunk.NEWLINE);

            // Six columns; the first, for the serial number, is half as wide as each of the
            // others.
            PdfPTable mainTable = new PdfPTable(new float[]{1.5f,3f,3,3,3,3});
            mainTable.setWidthPercentage(90);

            addPlainCell(mainTable, "Ser.No", Element.ALIGN_RIGHT, 1, normalBlackFont);
            addPlainCell(mainTable, "Name", Element.ALIGN_RIGHT, 1, normalBlackFont);
            addPlainCell(mainTable, "Phone No.", Element.ALIGN_RIGHT, 1, normalBlackFont);
            addPlainCell(mainTable, "Date", Element.ALIGN_RIGHT, 1, normalBlackFont);
            addPlainCell(mainTable, "Credit Amount(Rs.)", Element.ALIGN_RIGHT, 1, normalBlackFont);
            addPlainCell(mainTable, "Debit Amount(Rs.)", Element.ALIGN_RIGHT, 1, normalBlackFont);

            // Repeats the column heading row on every page the table spans.
            mainTable.setHeaderRows(1);

            // Locals that shadow the fields: the PDF totals are summed here from
            // transactionEntries, apart from the on-screen values.
            double totalCredit=00,totalDebit=00;

            for(int i=0;i<transactionEntries.size();i++){
                // String concatenation, not addition: row 1 is "100101" and row 10 is "1001010".
                addPlainCell(mainTable, "10010"+(i+1), Element.ALIGN_RIGHT, 1, normalFont);
                addPlainCell(mainTable, transactionEntries.get(i).getName(), Element.ALIGN_RIGHT, 1, normalFont);
                addPlainCell(mainTable, transactionEntries.get(i).getPhone(), Element.ALIGN_RIGHT, 1, normalFont);
                addPlainCell(mainTable, transactionEntries.get(i).getDate(), Element.ALIGN_RIGHT, 1, normalFont);
                addPlainCell(mainTable, transactionEntries.get(i).getCredit(), Element.ALIGN_RIGHT, 1, normalFont);
                addPlainCell(mainTable, transactionEntries.get(i).getDebit(), Element.ALIGN_RIGHT, 1, normalFont);

                totalCredit+=Double.parseDouble(transactionEntries.get(i).getCredit());
                totalDebit+=Double.parseDouble(transactionEntries.get(i).getDebit());

            }
            // Spans four columns so that, with the two totals, the row fills all six; the final
            // balance row below spans five plus one.
            addPlainCell(mainTable, "Total ", Element.ALIGN_RIGHT, 4, normalBlackFont);
            addPlainCell(mainTable,numberFormat.format(totalCredit), Element.ALIGN_RIGHT, 1, greenBoldFont);
            addPlainCell(mainTable,numberFormat.format(totalDebit), Element.ALIGN_RIGHT, 1, redBoldFont);
            addPlainCell(mainTable, "Final Balance ", Element.ALIGN_RIGHT, 5, normalBlackFont);

            // A positive balance prints green as credit minus debit, anything else red as debit
            // minus credit, so equal totals print red "0.00"; credit 150 and debit 200 give red
            // "50.00".
            if(totalCredit>totalDebit){
                addPlainCell(mainTable,numberFormat.format(totalCredit-totalDebit), Element.ALIGN_RIGHT, 1, greenBoldFont);
            }else{
                addPlainCell(mainTable,numberFormat.format(totalDebit-totalCredit), Element.ALIGN_RIGHT, 1, redBoldFont);

            }
            paragraph.add(mainTable);
            document.add(paragraph);
        }
        catch(DocumentException e)
        {
            e.printStackTrace();
            AppUtils.showMessage(this, "Unable to create the report.");
            return;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AppUtils.showMessage(this, "Unable to create the report.");
            return;
        }
        finally
        {
            // Runs after success and after the early returns in the catches, so the document and
            // writer are closed before the file is opened.
            if (document != null) {
                document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }

        // Reached only when the whole report was written.
        try {
            FileUtils.openFile(this,new File(pdfFilePath));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
