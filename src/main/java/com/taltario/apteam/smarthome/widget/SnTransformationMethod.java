package com.taltario.apteam.smarthome.widget;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows a typed serial number in capitals, as it is printed on the device. Display only: the
 * field's text stays as typed (REQRcodeTypeFragment upper-cases it itself after its length check).
 */
public class SnTransformationMethod extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
