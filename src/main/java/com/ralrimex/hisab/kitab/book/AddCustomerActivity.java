/*
 * Loads the device contacts that have both a name and a phone number, lists them with a colored
 * initial badge, and filters the list live from the search view. Tapping a row looks up that
 * phone's ledger entry in the khatabook stored under the "current_id" preference and works out the
 * net balance and its color. It then opens ConversationActivity once showInterstitialOrProceed
 * calls back, and the create button opens CreateContactActivity the same way. The full list and
 * colorIndexes are built once in onCreate, while the adapter keeps its own copy of whichever list
 * (full or filtered) is showing.
 */
package com.ralrimex.hisab.kitab.book;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.data.TransactionDatabase;
import com.ralrimex.hisab.kitab.book.data.TransactionEntry;
import com.ralrimex.hisab.kitab.book.model.Contact;
import com.ralrimex.hisab.kitab.book.utils.AppLogger;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Activity showing the contacts of the device so the user can pick a customer
 */
public class AddCustomerActivity extends BaseAdActivity {
    /**
     * Used only when a row is tapped, to fetch the credit and debit totals stored for that phone.
     */
    TransactionDatabase ledgerDatabase;
    RecyclerView recyclerView;
    SearchView searchView;
    ContactAdapter adapter;
    TextView noDataView, createContactButton;
    /**
     * Palette of twelve hex colors filled in onCreate, picked per row through colorIndexes.
     */
    ArrayList<String> colorHexes;
    /**
     * contacts holds the full result of loadContacts; allContacts is reused as the filter buffer
     * and cleared on each non-empty query.
     */
    ArrayList<Contact> contacts, allContacts = new ArrayList<>();
    /**
     * One random palette index per loaded contact, read by adapter row position in bindContact and
     * for the sel_color extra.
     */
    ArrayList<Integer> colorIndexes = new ArrayList<>();
    private int layoutMode = 1;


    /**
     * Method to load all contacts in device
     *
     * @return All contacts
     */
    private ArrayList<Contact> loadContacts() {
        // Empty list is returned when the cursor is null or has no rows.
        ArrayList<Contact> contactList = new ArrayList<>();
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        if ((cur != null ? cur.getCount() : 0) > 0) {
            while (cur != null && cur.moveToNext()) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));
                Contact contact = new Contact();
                contact.setName(name);

                // Only contacts flagged as having a number get the second query; the rest keep a
                // null phone and are dropped by the check below.
                if (cur.getInt(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    if (pCur != null) {
                        // Each row overwrites the phone, so for a contact with two numbers the
                        // second one returned is kept.
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contact.setPhone(phoneNo);
                        }
                        pCur.close();
                    }
                }
                String fullName = contact.getName();
                String mobileNumber = contact.getPhone();
                // Null checks come before trim, which would throw on null; blank names or numbers
                // are skipped too.
                if (fullName != null && mobileNumber != null) {
                    if (fullName.trim().length() > 0 && mobileNumber.trim().length() > 0) {
                        contactList.add(contact);
                    }
                }
            }
        }
        // Closing sits outside the count check so an empty cursor is closed as well.
        if (cur != null) {
            cur.close();
        }
        return contactList;
    }


    /**
     * Filter query for the search view at top
     *
     * @param query User query for searching
     */
    public void filterContacts(String query) {
        // Matches case-insensitively by substring on name or phone, so "ra" finds "Rahul" and "98"
        // finds any number containing it; an empty query restores the full list.
        AppLogger.logInfo("filter_contact=>", query);
        if (query.length() > 0) {
            // Reusing this buffer does not disturb the adapter, because setContacts copies the
            // elements into the adapter's own list.
            allContacts.clear();
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                // getName and getPhone are non-null here since loadContacts keeps only contacts
                // with both.
                if (contact.getName().toLowerCase().contains(query.toLowerCase()) ||
                        contact.getPhone().toLowerCase().contains(query.toLowerCase())) {
                    allContacts.add(contact);
                }
            }
            if (allContacts.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
            adapter.setContacts(allContacts);
            adapter.notifyDataSetChanged();
            AppLogger.logInfo("filter_contact_found=>", "" + allContacts.size());
        } else {
            // Empty query: show every loaded contact again.
            adapter.setContacts(contacts);
            adapter.notifyDataSetChanged();
            if (contacts.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Closes an open search view first, otherwise goes back
     */
    @Override
    public void onBackPressed() {
        // When the search view is collapsed, back works normally; otherwise back clears the query,
        // which fires the change listener and restores the full list, then collapses the view.
        if (searchView.isIconified()) {
            super.onBackPressed();
        } else {
            searchView.setQuery("", true);
            searchView.setIconified(true);
        }
    }


    /**
     * Wires views, fills the palette, loads contacts and sets up the list, search and create
     * button. colorIndexes is filled after setAdapter, which still works because rows are bound
     * only after onCreate returns and layout runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        // Banner appears only when shouldShowAds allows it.
        if (AppUtils.shouldShowAds(getFragmentActivity()))
            // Initial Banner Ads
            initBannerAd(R.id.adLayout);
        recyclerView = findViewById(R.id.rvContacts);
        searchView = findViewById(R.id.search_view);
        createContactButton = findViewById(R.id.create_contact);
        noDataView = findViewById(R.id.tvNoData);
        ledgerDatabase = new TransactionDatabase(this);
        colorHexes = new ArrayList<>();
        colorHexes.add("#5E97F6");
        colorHexes.add("#9CCC65");
        colorHexes.add("#FF8A65");
        colorHexes.add("#9E9E9E");
        colorHexes.add("#9FA8DA");
        colorHexes.add("#90A4AE");
        colorHexes.add("#AED581");
        colorHexes.add("#F6BF26");
        colorHexes.add("#FFA726");
        colorHexes.add("#4DD0E1");
        colorHexes.add("#BA68C8");
        colorHexes.add("#A1887F");

        // Reads the device contacts provider, which needs the read contacts permission to be
        // granted.
        contacts = loadContacts();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        adapter = new ContactAdapter();


        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setContacts(contacts);
        recyclerView.setHasFixedSize(true);
        adapter.setHasStableIds(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        if (contacts.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        // nextInt(11) yields 0 through 10, used as an index into colorHexes.
        for (int i = 0; i < contacts.size(); i++) {
            Random r = new Random();
            int randomNumber = r.nextInt(11);
            colorIndexes.add(randomNumber);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filtering happens on every keystroke; submit returns false so the search view keeps
            // its default handling.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterContacts(newText);
                return false;
            }
        });
        // Finishes this screen after starting CreateContactActivity, both deferred until the ad
        // callback.
        createContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent i = new Intent(AddCustomerActivity.this, CreateContactActivity.class);
                showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                    @Override
                    public void onAdFinished() {
                        startActivity(i);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Contact Adapter for populating the all contacts in device
     */
    public class ContactAdapter extends RecyclerView.Adapter {


        /**
         * Adapter's own copy of the rows on screen, replaced only through setContacts.
         */
        ArrayList<Contact> contacts = new ArrayList<>();
        /**
         * Captured in inflateViewHolder and used by row clicks to start ConversationActivity.
         */
        Context context;


        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindContact((ContactViewHolder) holder, position);
        }

        /**
         * Binds the contact to the row layout
         *
         * @param holder   viewHolder
         * @param position Position on list
         */

        public void bindContact(ContactViewHolder holder, final int position) {
            // Fills name and number, draws a rounded badge with the uppercased first letter, and
            // sets the click action for the row.
            holder.nameView.setText(contacts.get(position).getName());
            holder.numberView.setText(contacts.get(position).getPhone());
            // charAt(0) cannot fail here because loadContacts drops names whose trimmed length is
            // zero.
            Character ch = contacts.get(position).getName().charAt(0);
            holder.circleView.setText(ch.toString().toUpperCase());
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(15);
            // Color comes from the palette index stored at this row position in colorIndexes.
            gradientDrawable.setColor(Color.parseColor(colorHexes.get(colorIndexes.get(position))));
            holder.circleView.setBackground(gradientDrawable);

            holder.contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent i = new Intent(context, ConversationActivity.class);
                    double bal = 0;
                    // The khatabook id comes from the "current_id" preference, with "" when none
                    // is stored.
                    TransactionEntry transactionEntry = ledgerDatabase.findByPhone(contacts.get(position).getPhone()
                            , AppUtils.getStringPref(AddCustomerActivity.this, "current_id", ""));
                    double totalDebit=0, totalCredit=0;
                    if (transactionEntry != null) {
                        // Totals are stored as strings; a non-numeric value would throw
                        // NumberFormatException here.
                        totalCredit = Double.parseDouble(transactionEntry.getTotalCredit());
                        totalDebit = Double.parseDouble(transactionEntry.getTotalDebit());

                    }

                    // Net balance between credit and debit
                    if (totalCredit > totalDebit) {
                        bal = totalCredit - totalDebit;
                       i.putExtra("amount_color", getResources().getColor(R.color.green_color));

                    } else {
                        bal = totalDebit - totalCredit;
                        i.putExtra("amount_color", getResources().getColor(R.color.red_color));

                    }
                    i.putExtra("phone", contacts.get(position).getPhone());
                    i.putExtra("name", contacts.get(position).getName());
                    // Passed as text, e.g. 300.0 becomes "300.0".
                    i.putExtra("amount", String.valueOf(bal));
                    i.putExtra("sel_color", colorHexes.get(colorIndexes.get(position)));

                    i.putExtra("isNotification", false);

                    // Both the start and finish wait for the interstitial to close or be skipped.
                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            context.startActivity(i);
                            finish();

                        }
                    });
                }
            });

        }

        public void setContacts(ArrayList<Contact> contacts) {
            // Copies rather than keeps the caller's list, so later changes to the caller's list do
            // not reach the adapter.
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }


        /**
         * Function for initializing the viewHolder.
         *
         * @param parent   Parent View
         * @param viewType Type of ViewHolder  (Unused)
         * @return ViewHolder to be attached
         */
        public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Stores the parent's context for use by click handlers.
            context = parent.getContext();
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact, parent, false);

            return new ContactViewHolder(itemView);
        }


        /**
         * ViewHolder for keeping the view objects for contact rows
         */
        class ContactViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, numberView, circleView;
            LinearLayout contactLayout;

            ContactViewHolder(View row) {
                super(row);
                this.nameView = row.findViewById(R.id.tvName);
                this.numberView = row.findViewById(R.id.tvNumber);
                this.circleView = row.findViewById(R.id.contact_name_circle);
                this.contactLayout = row.findViewById(R.id.llContact);
            }

        }


    }


}
