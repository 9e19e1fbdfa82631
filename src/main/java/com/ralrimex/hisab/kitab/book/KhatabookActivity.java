/*
 * Lists the stored khatabooks in a RecyclerView and sends a tap on one to the transactions,
 * reports or reminders screen, chosen by the "type" intent extra. The list is loaded from the
 * khatabook store in onCreate and again in onResume, so books added in AddKhatabookActivity appear
 * on return. The inner adapter keeps its own copy of the list. For each row it paints the initial
 * with a color looked up through colorIndices at the same position. Deleting calls
 * deleteByKhatabook with the book's id, removes the row and saves the shorter list back to the
 * store. Navigation goes through showInterstitialOrProceed, which starts the next activity from
 * its callback.
 */
package com.ralrimex.hisab.kitab.book;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.model.KhatabookList;
import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class KhatabookActivity extends BaseAdActivity {

    TextView addButton, noDataView;
    RecyclerView khatabooksView;
    KhatabookActivity.KhatabookAdapter adapter;
    ArrayList<KhatabookList.Khatabook> khatabooks = new ArrayList<KhatabookList.Khatabook>();
    /**
     * Background colors for the initial badge, as hex strings parsed with Color.parseColor;
     * onCreate fills it with twelve entries.
     */
    ArrayList<String> colors;
    /**
     * One index into colors per list position; bindKhatabook reads it by adapter position, so it
     * needs at least as many entries as there are rows.
     */
    ArrayList<Integer> colorIndices = new ArrayList<Integer>();
    TransactionDatabase khatabookDb;
    /**
     * Screen mode from the "type" extra: 2 opens reports and 3 opens reminders, and both hide add
     * and delete; any other value opens transactions.
     */
    int type = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khatabook);

        // The banner ad goes into R.id.adLayout only when AppUtils.shouldShowAds returns true.
        if (AppUtils.shouldShowAds(getFragmentActivity()))
            initBannerAd(R.id.adLayout);
        type = getIntent().getIntExtra("type", 1);

        khatabookDb = new TransactionDatabase(this);
        khatabooksView = findViewById(R.id.rvKhatabooks);
        addButton = findViewById(R.id.add_khatabook);
        noDataView = findViewById(R.id.tvNoData);
        colors = new ArrayList<String>();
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
        // Replaces the empty list from the field initializer with the stored khatabooks; the
        // adapter later copies this list instead of sharing it.
        khatabooks = AppUtils.getKhatabookStore(this).loadKhatabooks();

        if (khatabooks.size() > 0) {
            noDataView.setVisibility(View.GONE);
            // In report and reminder mode the add button is hidden only when the list is
            // non-empty; with no books it stays visible.
            if (type == 2 || type == 3) {
                addButton.setVisibility(View.GONE);
            }

        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        AppLogger.logInfo("khatabook_list==>", khatabooks.toString());

        // Logs each book's database entries, one query per book, with no effect on the screen.
        for (int i = 0; i < khatabooks.size(); i++) {
            AppLogger.logInfo("khatabook_list_data==>", khatabookDb.listByKhatabook(khatabooks.get(i).getId()).toString());
        }

        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager manager = new LinearLayoutManager(this, 1, false);
        adapter = new KhatabookAdapter();
        khatabooksView.setLayoutManager(manager);
        khatabooksView.setNestedScrollingEnabled(false);
        adapter.setKhatabooks(khatabooks);

        khatabooksView.setHasFixedSize(true);

        adapter.setHasStableIds(true);

        khatabooksView.setItemAnimator(new DefaultItemAnimator());

        // one random background color index per khatabook
        for (int i = 0; i < khatabooks.size(); i++) {
            Random rand = new Random();
            // Random.nextInt(11) yields 0 to 10; for example 4 paints the badge "#9FA8DA".
            int randomNum = rand.nextInt(11);
            colorIndices.add(randomNum);
        }
        // Set after colorIndices is filled, since binding reads an index for every visible
        // position.
        khatabooksView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(KhatabookActivity.this, AddKhatabookActivity.class);
                // The activity starts only from onAdFinished, so navigation waits until
                // showInterstitialOrProceed reports the ad step done.
                showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        startActivity(intent);
                    }});

            }
        });
    }

    /**
     * Rows read their book by position from the adapter's own list, while colors, colorIndices and
     * type come from the enclosing activity.
     */
    public class KhatabookAdapter extends RecyclerView.Adapter {

        ArrayList<KhatabookList.Khatabook> khatabooks = new ArrayList<KhatabookList.Khatabook>();
        Context context;
        Dialog deleteDialog;

        @Override
        public int getItemCount() {
            return khatabooks.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so holders are not reused
            // between positions; inflateViewHolder ignores the value.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindKhatabook(((KhatabookViewHolder) holder), position);
        }


        public void bindKhatabook(KhatabookViewHolder holder, final int position) {
            holder.nameView.setText(khatabooks.get(position).getName());
            // charAt(0) needs a non-empty name; the badge shows that character uppercased, e.g.
            // "shop" shows "S".
            Character c = khatabooks.get(position).getName().charAt(0);
            holder.initialView.setText(c.toString().toUpperCase());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // A radius of 15 px rounds the corners of the badge square, filled with colors at
            // colorIndices at this position.
            shape.setCornerRadius(15);
            shape.setColor(Color.parseColor(colors.get(colorIndices.get(position))));
            if (type == 2 || type == 3)
                holder.deleteButton.setVisibility(View.GONE);
            else
                holder.deleteButton.setVisibility(View.VISIBLE);

            holder.initialView.setBackground(shape);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the chosen book's id and name to preferences under current_id and
                    // current_name before the next activity starts.
                    AppUtils.putStringPref(context, "current_id", khatabooks.get(position).getId());
                    AppUtils.putStringPref(context, "current_name", khatabooks.get(position).getName());
                    final Intent intent;
                    if (type == 2) {
                        intent = new Intent(KhatabookActivity.this, ReportsActivity.class);
                    } else if (type == 3) {
                        intent = new Intent(KhatabookActivity.this, RemindersActivity.class);
                    } else {
                        intent = new Intent(KhatabookActivity.this, TransactionsActivity.class);
                    }
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            startActivity(intent);
                        }});


                }
            });
            // position is captured when the row binds, so the dialog acts on the index the row had
            // at that time.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
        }

        public void setKhatabooks(ArrayList<KhatabookList.Khatabook> khats) {
            khatabooks.clear();
            khatabooks.addAll(khats);
        }

        public KhatabookViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // context is taken from the parent on each inflation and later used for preferences,
            // the delete dialog and toasts.
            context = parent.getContext();
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_khatabook, parent, false);
            return new KhatabookViewHolder(itemView);
        }

        /**
         * Builds a new dialog on every call; it closes through Yes, No, the close icon or the back
         * key handled below.
         */
        private void showDeleteDialog(final int position) {
            deleteDialog = new Dialog(context, R.style.Theme_Dialog);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setCancelable(false);
            deleteDialog.setContentView(R.layout.dialog_delete_entry);

            //dialog animation actions
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView msg = deleteDialog.findViewById(R.id.msg);

            TextView yes = deleteDialog.findViewById(R.id.tvYes);
            TextView no = deleteDialog.findViewById(R.id.tvNo);
            ImageView iv_close_dialog = deleteDialog.findViewById(R.id.iv_close_dialog);

            msg.setText("Are you sure to delete this Khata?");
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read before the row is removed and the adapter is told of that
                    // single removal. The remaining list is then wrapped in a KhatabookList and
                    // saved, so onResume reloads it without the deleted book.
                    deleteDialog.dismiss();
                    String id = khatabooks.get(position).getId();
                    khatabookDb.deleteByKhatabook(id);
                    AppLogger.logInfo("delete_khatabook==>", position + "___" + khatabooks.get(position).getName());
                    khatabooks.remove(position);
                    notifyItemRemoved(position);
                    AppLogger.logInfo("delete_khatabook_data==>", khatabooks.toString());
                    KhatabookList book = new KhatabookList();
                    book.setKhatabooks(khatabooks);
                    AppUtils.saveKhatabooks(KhatabookActivity.this, book);
                    AppUtils.showToast(context, "Khata deleted successfully.");

                    // Only the empty case is handled here: the no-data view appears once the last
                    // book is gone.
                    if (khatabooks.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            if (null != deleteDialog) {
                deleteDialog.show();
            }

            // setCancelable(false) stops back from closing the dialog by default, so this listener
            // dismisses on back; returning false leaves the key event unconsumed.
            deleteDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
        }

        class KhatabookViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView initialView;
            ImageView deleteButton;
            LinearLayout itemLayout;

            KhatabookViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.tvName);
                initialView = v.findViewById(R.id.contact_name_circle);
                deleteButton = v.findViewById(R.id.ivDelete);
                itemLayout = v.findViewById(R.id.llKhatabook);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so at first start the list is loaded a second
        // time and another index per book is appended to colorIndices; binding reads indices from
        // the front by position.
        khatabooks = AppUtils.getKhatabookStore(this).loadKhatabooks();
        for (int i = 0; i < khatabooks.size(); i++) {
            Random rand = new Random();
            int randomNum = rand.nextInt(11);
            colorIndices.add(randomNum);
        }
        adapter.setKhatabooks(khatabooks);
        // Rebinds every row, since the whole list was replaced rather than changed item by item.
        adapter.notifyDataSetChanged();
        if (khatabooks.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);

        }
    }
}
