/*
 * Shows one ledger entry passed in as JSON and lets the user delete it, share it as a PDF or open
 * it for editing. onCreate parses the entry and stores the entry's credit, debit and overall
 * balance in fields, which createPdf and the edit handler read later. Deleting goes through a
 * confirmation dialog that removes the entry through TransactionDatabase and closes the screen.
 * Sharing writes a PDF and then offers it through a chooser after a short delay. Editing packs the
 * entry into extras for AddTransactionActivity and starts it once the ad callback reports that it
 * has finished.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.FileUtils;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Screen state lives in fields that onCreate fills, so the click handlers and createPdf only work
 * after onCreate has run.
 */
public class TransactionDetailsActivity extends BaseAdActivity {

    /**
     * Built from the "transaction_info" extra. It is serialized back to JSON when the entry is
     * handed to the edit screen.
     */
    TransactionEntry transaction;
    TextView nameView, amountView, dateView, noteView, shareView, deleteView, balanceView, editView;
    TransactionDatabase transactionDao;
    LinearLayout noteLayout;
    Dialog deleteDialog;
    /**
     * balance is the absolute gap between the entry's total credit and total debit, so it is never
     * negative. creditAmount and debitAmount are this entry's own amounts, and a positive
     * creditAmount marks the entry as a credit throughout the class.
     */
    Double balance, creditAmount, debitAmount;

    /**
     * Builds a new dialog on each call. Because setCancelable(false) stops the back key and
     * outside touches from closing it, the key listener below brings back dismissal on back only.
     */
    private void showDeleteDialog() {
        deleteDialog = new Dialog(this, R.style.Theme_Dialog);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setCancelable(false);
        deleteDialog.setContentView(R.layout.dialog_delete_entry);
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView yesView = deleteDialog.findViewById(R.id.tvYes);
        TextView noView = deleteDialog.findViewById(R.id.tvNo);
        ImageView closeView = deleteDialog.findViewById(R.id.iv_close_dialog);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so its window is not left attached to a
                // finishing activity.
                deleteDialog.dismiss();
                // The row is removed using the entry parsed in onCreate, and the screen then
                // closes because it no longer has anything to show.
                transactionDao.deleteEntry(transaction);
                finish();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        if (deleteDialog != null) {
            deleteDialog.show();
        }
        // The listener is attached after show(), but it still handles every key event that comes
        // later. Returning false leaves the event unconsumed.
        deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Overwrites any file at filePath with a one-page summary: a title, "<name> gave/took", the
     * balance, the date and a faint rule. One second after the document is closed, it offers the
     * file through a share chooser.
     */
    public void createPdf(final String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            Document document = new Document();
            PdfWriter.getInstance(document, new FileOutputStream(filePath));
            document.open();
            document.setPageSize(PageSize.A4);
            document.addCreationDate();
            document.addAuthor("Android");
            document.addCreator(getString(R.string.app_name));
            BaseFont urName;
            // Identity-H encoding with the font embedded lets Unicode names render in the PDF
            // without relying on fonts on the reader's device.
            urName = BaseFont.createFont("assets/fonts/free_sans.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            LineSeparator line = new LineSeparator();
            // An alpha of 68 out of 255 makes the separator a light grey line.
            line.setLineColor(new BaseColor(0, 0, 0, 68));
            Font upTextFont = new Font(urName, 36.0f, Font.BOLD | Font.UNDERLINE, BaseColor.BLACK);
            Chunk UpTextChunk = new Chunk("Transaction Details", upTextFont);
            Paragraph UpParagraph = new Paragraph(UpTextChunk);
            UpParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(UpParagraph);
            Chunk newLine = Chunk.NEWLINE;
            document.add(newLine);
            String name = null;
            Font middleName = null;
            // The wording and colour follow this entry's direction. For example, credit 500 gives
            // "Ali gave" with a green amount, while credit 0 gives "took" in red. The amount line
            // itself prints the overall balance, not the entry amount.
            if (creditAmount > 0) {
                name = " gave";
                middleName = new Font(urName, 36.0f, Font.NORMAL, new BaseColor(0, 127, 0));
            } else {
                name = " took";
                middleName = new Font(urName, 36.0f, Font.NORMAL, new BaseColor(255, 0, 0));
            }
            Font name_font = new Font(urName, 26.0f, Font.NORMAL, new BaseColor(61, 61, 61));
            Chunk middleChunk = new Chunk(transaction.getName() + name, name_font);
            Paragraph middleNameParagraph = new Paragraph(middleChunk);
            middleNameParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(middleNameParagraph);

            Chunk middleChunkAmount = new Chunk("Rs. " + AppUtils.formatAmount(balance), middleName);
            Paragraph middleNameParagraphAmount = new Paragraph(middleChunkAmount);
            middleNameParagraphAmount.setAlignment(Element.ALIGN_CENTER);
            document.add(middleNameParagraphAmount);

            // The date is taken from dateView, which onCreate filled from the entry.
            Chunk middleChunkDate = new Chunk("On " + dateView.getText().toString(), name_font);
            Paragraph middleNameParagraphDate = new Paragraph(middleChunkDate);
            middleNameParagraphDate.setAlignment(Element.ALIGN_CENTER);
            document.add(middleNameParagraphDate);

            document.add(new Paragraph(""));
            document.add(new Paragraph(""));
            Chunk linesep = new Chunk(line);
            document.add(linesep);
            document.add(new Paragraph(""));
            // Closing the document flushes and closes the output stream, so the file is complete
            // before the delayed share reads it.
            document.close();
            final File pdfFile = new File(filePath);
            Handler handler = new Handler();
            // The share step is posted to the main thread and runs one second later, after
            // createPdf has already returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The authority is the package name plus ".fileprovider", which has to match a
                    // FileProvider declared for this app, or getUriForFile throws.
                    Uri uri_for_pdf = FileProvider.getUriForFile(
                            TransactionDetailsActivity.this,
                            TransactionDetailsActivity.this.getPackageName() + ".fileprovider",
                            pdfFile);
                    AppLogger.logInfo("share_pdf_file==>", pdfFile.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri_for_pdf);
                    // The read grant lets the receiving app open the content URI without any
                    // storage permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(Intent.createChooser(intent, "share file with"));

                }
            }, 1000);
        } catch (IOException | DocumentException e) {
            // No file is shared; the user is told that the PDF could not be made.
            AppLogger.logInfo("createPdf: Error ", e.getLocalizedMessage());
            AppUtils.showMessage(this, "Unable to create the PDF file.");
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessage(this, "No application found to open this file.");
        }
    }

    /**
     * Any activity result delivered to this screen closes it, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        // The banner is set up only when AppUtils allows ads for this activity.
        if (AppUtils.shouldShowAds(getFragmentActivity())) {
            initBannerAd(R.id.adLayout);
        }
        transactionDao = new TransactionDatabase(this);
        nameView = findViewById(R.id.tvName);
        amountView = findViewById(R.id.tvAmount);
        dateView = findViewById(R.id.tvDate);
        noteView = findViewById(R.id.tvNote);
        shareView = findViewById(R.id.tvShare);
        deleteView = findViewById(R.id.tvDelete);
        balanceView = findViewById(R.id.tvBalance);
        noteLayout = findViewById(R.id.layoutNote);
        editView = findViewById(R.id.tvEdit);

        String transactionInfo = getIntent().getStringExtra("transaction_info");
        transaction = new Gson().fromJson(transactionInfo, TransactionEntry.class);

        // When the extra is absent the entry counts as editable, so the edit button stays visible.
        boolean isEditable = getIntent().getBooleanExtra("isEditable", true);
        if (isEditable) {
            editView.setVisibility(View.VISIBLE);
        } else {
            editView.setVisibility(View.GONE);
        }

        // The totals arrive as strings, and parseDouble throws NumberFormatException if they are
        // not numeric. For example, totals of 1000 credit and 1500 debit give a balance of 500,
        // and which side is larger is not kept.
        Double totalCredit = Double.parseDouble(transaction.getTotalCredit());
        Double totalDebit = Double.parseDouble(transaction.getTotalDebit());

        creditAmount = Double.parseDouble(transaction.getCredit());
        debitAmount = Double.parseDouble(transaction.getDebit());
        if (totalCredit > totalDebit) {
            balance = totalCredit - totalDebit;
        } else {
            balance = totalDebit - totalCredit;
        }

        // An entry with a positive credit shows that credit in green. Otherwise it shows the debit
        // in red, for example credit "0" and debit "250" show "250" in red.
        if (creditAmount > 0) {
            amountView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(creditAmount));
            amountView.setTextColor(getResources().getColor(R.color.green_color));
        } else {
            amountView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(debitAmount));
            amountView.setTextColor(getResources().getColor(R.color.red_color));
        }

        balanceView.setText(getString(R.string.rupee_symbol) + " " + AppUtils.formatAmount(balance));
        nameView.setText(transaction.getName());
        dateView.setText(transaction.getDate());
        noteView.setText(transaction.getNote());

        // The note row is shown only when the note has non-whitespace text.
        if (transaction.getNote().trim().length() > 0) {
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = transaction.getPhone();
                // The current time in milliseconds makes each share write a new file name. The
                // name is appended straight onto the directory string, so any trailing separator
                // comes from that string.
                createPdf(FileUtils.getReportDirectory(TransactionDetailsActivity.this) + "Transaction Report_" + System.currentTimeMillis() + ".pdf");
            }
        });

        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One of these twelve hex colours is picked at random and passed as "sel_color"
                // for the edit screen.
                ArrayList<String> colors = new ArrayList<>();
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

                Random rand = new Random();
                int colorIndex = rand.nextInt(colors.size());
                String randColor = colors.get(colorIndex);

                final Intent intent = new Intent(TransactionDetailsActivity.this, AddTransactionActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("phone", transaction.getPhone());
                intent.putExtra("name", transaction.getName());
                intent.putExtra("note", transaction.getNote());
                intent.putExtra("sel_color", randColor);
                // The amount is passed as a plain double string, so a balance of 500 becomes
                // "500.0".
                intent.putExtra("amount", String.valueOf(balance));
                intent.putExtra("transaction_date", dateView.getText().toString());
                intent.putExtra("transaction_info", new Gson().toJson(transaction));
                if (creditAmount > 0.0) {
                    // Any commas in the formatted amount are stripped so the edit screen receives
                    // a plain number string, for example "1,250" becomes "1250". The "isCredit"
                    // flag carries the direction that the amount itself no longer shows.
                    final String transaction_amount = AppUtils.formatAmount(creditAmount).replace(",", "");
                    AppLogger.logInfo("transaction_amount=>", transaction_amount + "_credit");
                    intent.putExtra("isCredit", true);
                    intent.putExtra("transaction_amount", transaction_amount);
                } else {
                    final String transaction_amount = AppUtils.formatAmount(debitAmount).replace(",", "");
                    AppLogger.logInfo("transaction_amount=>", transaction_amount + "_debit");
                    intent.putExtra("isCredit", false);
                    intent.putExtra("transaction_amount", transaction_amount);
                }

                // The edit screen starts, and this one closes, only when the callback fires, so
                // this screen stays open until the ad step is done.
                showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        startActivity(intent);
                        finish();
                    }
                });

            }
        });
    }
}
