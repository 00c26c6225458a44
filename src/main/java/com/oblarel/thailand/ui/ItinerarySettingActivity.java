/*
 * Loads the plan from the local database by the id in the intent and, if it is found, shows its
 * name as the title and in an edit box. Save writes the edited name through the database and
 * returns the changed plan; back finishes with no result set.
 */
package com.oblarel.thailand.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarel.thailand.R;
import com.oblarel.thailand.data.ItineraryPlan;
import com.oblarel.thailand.database.ThailandDatabase;
import com.oblarel.thailand.ui.base.BaseActivity;

/**
 * The settings of the plan "plan_id" (its local id): its name. Save stores the new name and gives
 * the plan back as "plan".
 */
public class ItinerarySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itin_plain);
        final ThailandDatabase database = new ThailandDatabase(this);
        // A missing extra gives -1. When no plan is found, the screen closes at once, before any
        // view is filled.
        final ItineraryPlan plan = database.getPlanById(getIntent().getLongExtra("plan_id", -1));
        if (plan == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.itin_title)).setText(plan.name);
        final EditText name = (EditText) findViewById(R.id.itin_edit);
        name.setVisibility(View.VISIBLE);
        name.setText(plan.name);
        Button save = (Button) findViewById(R.id.itin_button);
        save.setText(R.string.itin_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is taken exactly as typed, untrimmed and possibly empty. It is set on
                // the plan object before the update so that the returned plan carries it.
                plan.name = name.getText().toString();
                database.updatePlanName(plan);
                setResult(Activity.RESULT_OK, new Intent().putExtra("plan", plan));
                finish();
            }
        });
        findViewById(R.id.itin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
