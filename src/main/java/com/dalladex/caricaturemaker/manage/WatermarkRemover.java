/*
 * On any broadcast, resets MainActivity's watermark button image and text to the remove state and
 * stores false under a fixed key in private shared preferences.
 */
package com.dalladex.caricaturemaker.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalladex.caricaturemaker.MainActivity;
import com.dalladex.caricaturemaker.R;

public class WatermarkRemover extends BroadcastReceiver {

    Context context;

    public void saveWatermarkPref(boolean value){
        SharedPreferences appSharedPref =
                context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref_editor = appSharedPref.edit();
        pref_editor.putBoolean("key_name", value);
        // commit writes to storage synchronously on the receiving thread.
        pref_editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This must be assigned before saveWatermarkPref runs, because that method reaches the
        // preferences through this field.
        this.context = context;
        MainActivity.watermarkButton.setImageResource(R.drawable.watermark);
        MainActivity.watermarkText.setText("Remove Watermark");
        saveWatermarkPref(false);
    }
}
