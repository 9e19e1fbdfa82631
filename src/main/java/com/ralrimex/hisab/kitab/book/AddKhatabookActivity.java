/*
 * Creates a khatabook from the typed name. It gives the new book an id built from the current time
 * and the list size, appends it to the list loaded in onCreate, and saves the whole list. It then
 * stores the id and name under "current_id" and "current_name" and opens TransactionsActivity once
 * the ad callback fires; an empty name shows a message instead.
 */
package com.ralrimex.hisab.kitab.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.model.KhatabookList;
import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.util.ArrayList;

/**
 * Activity for adding a new khatabook
 */
public class AddKhatabookActivity extends BaseAdActivity {
    EditText nameInput;
    TextView saveButton;
    /**
     * Loaded once in onCreate; each save appends to it and rewrites the full list.
     */
    ArrayList<KhatabookList.Khatabook> khatabooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_khatabook);
        if (AppUtils.shouldShowAds(getFragmentActivity()))
            // Initial Banner Ads
            initBannerAd(R.id.adLayout);
        nameInput = findViewById(R.id.etName);
        saveButton = findViewById(R.id.tvSave);
        nameInput.requestFocus();
        khatabooks = AppUtils.getKhatabookStore(this).loadKhatabooks();
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = nameInput.getText().toString();
                if (name.length() > 0) {
                    // "1" is appended as text, not added: time 123456 with two books gives
                    // "123456_21".
                    final String id = System.currentTimeMillis() + "_" + khatabooks.size() + "1";
                    KhatabookList.Khatabook khatabook = new KhatabookList.Khatabook();
                    khatabook.setId(id);
                    khatabook.setName(name);
                    khatabooks.add(khatabook);
                    KhatabookList khatabookStore = new KhatabookList();
                    khatabookStore.setKhatabooks(khatabooks);
                    AppUtils.saveKhatabooks(AddKhatabookActivity.this, khatabookStore);
                    // These preferences mark the new book as the one in use; AddCustomerActivity
                    // reads "current_id" for ledger lookups.
                    AppUtils.putStringPref(AddKhatabookActivity.this, "current_id", id);
                    AppUtils.putStringPref(AddKhatabookActivity.this, "current_name", name);

                    final Intent i = new Intent(AddKhatabookActivity.this, TransactionsActivity.class);

                    showInterstitialOrProceed(getFragmentActivity(), new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            // Opening TransactionsActivity and finishing wait until the
                            // interstitial closes or is skipped.
                            startActivity(i);
                            finish();
                        }
                    });
                } else {
                    AppUtils.showMessage(AddKhatabookActivity.this, "Please enter khatabook name first.");
                }
            }
        });
    }


}
