/*
 * Shows a radio button for each wall type the server enabled, checks the one stored in
 * Preferences, and saves the label of any newly checked button as the stored wall type. The stored
 * value is the button's text, so screens that read getWallType compare against those same strings.
 */
package com.selnemex.cuties.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.selnemex.cuties.R;
import com.selnemex.cuties.utils.AppState;
import com.selnemex.cuties.utils.Preferences;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Lets the user pick the wall type among the enabled types
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Preferences settingsStore = new Preferences(this);
        RadioGroup wallTypeGroup = findViewById(R.id.rg_wall_type);
        // Indexed by child position: the i-th button follows the i-th flag. The layout must hold
        // exactly these three buttons in this order, or the loop runs past the array.
        boolean[] enabled = {AppState.portraitEnabled, AppState.landscapeEnabled, AppState.squareEnabled};

        // the buttons read "Portrait", "Landscape" and "Square", the values the wall type takes
        for (int i = 0; i < wallTypeGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) wallTypeGroup.getChildAt(i);
            button.setVisibility(enabled[i] ? View.VISIBLE : View.GONE);
            button.setChecked(button.getText().toString().equals(settingsStore.getWallType()));
        }

        // Attached only after the loop, so the initial setChecked calls don't write the stored
        // type back. If the stored type matches no label, no button starts checked.
        wallTypeGroup.setOnCheckedChangeListener((group, checkedId) ->
                settingsStore.setWallType(((RadioButton) findViewById(checkedId)).getText().toString()));
    }
}
