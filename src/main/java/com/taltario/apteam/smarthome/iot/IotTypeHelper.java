/*
 * Maps device type codes, held as fixed strings, to a localized type name and a drawable resource
 * id.
 */
package com.taltario.apteam.smarthome.iot;

import android.content.Context;

import com.taltario.apteam.smarthome.R;

public class IotTypeHelper {

    /**
     * Codes are compared with equals, so case and exact formatting must match.
     */
    public final static String SOCKET ="0x0002";
    public final static String MI_SOCKET ="0x0051";
    public final static String LIGHTBULB ="0x0210";
    public final static String SENSOR ="0x0402";

    /**
     * An unknown code returns ""; a null type throws NullPointerException.
     */
    public String getTypeName(String type, Context context) {
        String typeName = "";
        if (type.equals(LIGHTBULB)) {
            typeName = context.getResources().getString(R.string.iot_type_bulb);
        } else if (type.equals(SENSOR)) {
            typeName = context.getResources().getString(R.string.iot_type_sensor);
        } else if (type.equals(SOCKET)) {
            typeName = context.getResources().getString(R.string.iot_type_outlet);
        } else if (type.equals(MI_SOCKET)) {
            typeName = context.getResources().getString(R.string.iot_type_mi);
        }
        return typeName;
    }

    /**
     * SOCKET and MI_SOCKET share the outlet icon; an unknown code returns 0, which is not a valid
     * resource id.
     */
    public int getTypeIcon(String type) {
        int resIcon = 0;

        if (type.equals(LIGHTBULB)) {
            resIcon = R.drawable.ic_light_bulb;
        } else if (type.equals(SENSOR)) {
            resIcon = R.drawable.ic_motion_sensor;
        } else if (type.equals(SOCKET) || type.equals(MI_SOCKET)) {
            resIcon = R.drawable.ic_outlet;
        }

        return resIcon;
    }
}
