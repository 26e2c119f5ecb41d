/*
 * Caches a row's name label and checkbox so reused rows skip view lookups.
 */
package com.taltario.apteam.smarthome.router;

import android.widget.CheckBox;
import android.widget.TextView;

public class DeviceViewHolder {
    public TextView nameText;
    public CheckBox checkBox;
}
