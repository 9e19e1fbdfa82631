/*
 * Collects a new contact's name and phone and, when both are non-empty, opens ConversationActivity
 * for that contact; nothing is stored here. The extras set the starting balance text to "0" and a
 * random tile colour from a fixed list of twelve. They also set amount_color to green, so the
 * conversation shows the "You will pay" label and hides the reminder row. The conversation starts
 * after showInterstitialOrProceed finishes its ad step, and this form is then finished so back
 * does not return to it.
 */
package com.ralrimex.hisab.kitab.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrimex.hisab.kitab.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class CreateContactActivity extends BaseAdActivity {
    EditText nameInput;
    EditText phoneInput;
    TextView saveView;
    /**
     * Hex colour strings for the tile; each must be in a form Color.parseColor accepts, since
     * ConversationActivity parses the one chosen.
     */
    ArrayList<String> colors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_contact);
        if(AppUtils.shouldShowAds(this.getFragmentActivity())) {
            initBannerAd(R.id.adLayout);
        }
        nameInput = findViewById(R.id.etUserName);
        phoneInput = findViewById(R.id.etPhone);
        saveView = findViewById(R.id.tvSave);

        colors = new ArrayList<>();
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

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString();
                String number = phoneInput.getText().toString();

                // The name is checked before the phone, so an empty form reports the missing name
                // first; input made only of spaces counts as filled.
                if (name.length() > 0) {
                    if (number.length() > 0) {
                        final Intent intent = new Intent(CreateContactActivity.this, ConversationActivity.class);
                        intent.putExtra("phone", number);
                        intent.putExtra("name", name);
                        intent.putExtra("amount", "0");
                        // With isNotification false, ConversationActivity takes its extras path
                        // rather than the database lookup.
                        intent.putExtra("isNotification", false);
                        Random rand = new Random();
                        // Any index of the list, the last colour included.
                        int index = rand.nextInt(colors.size());
                        intent.putExtra("sel_color", colors.get(index));
                        // Green here makes ConversationActivity show "You will pay <name>" and
                        // hide the reminder row, whatever the totals.
                        intent.putExtra("amount_color", CreateContactActivity.this.getResources().getColor(R.color.green_color));
                        CreateContactActivity.this.showInterstitialOrProceed(getFragmentActivity(), new BaseAdActivity.AdCallback() {
                            @Override
                            public void onAdFinished() {
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        AppUtils.showToast(CreateContactActivity.this, "Please add Contact Phone Number first.");
                    }
                } else {
                    AppUtils.showToast(CreateContactActivity.this, "Please add Contact Name first.");
                }
            }
        });
    }

}
