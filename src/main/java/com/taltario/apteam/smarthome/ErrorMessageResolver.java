/*
 * Turns an error code of the form "prefix-suffix" into a title, a message from string resources
 * and a numeric error type for display. The constructor checks the code and context, then
 * parseCode splits the code and runs updateFlags, resolveMessage and resolveErrorType in turn.
 * Each resolver is an ordered if/else chain where the first matching rule wins, built on helpers
 * that compare fullCode, modelPrefix or variantSuffix without regard to case. Callers read the
 * results through the getters after construction, or after another parseCode call.
 */
package com.taltario.apteam.smarthome;

import android.content.Context;

public class ErrorMessageResolver
{
    /**
     * Every path of resolveErrorType assigns a value from 0 to 7, and the constructor always
     * parses, so this initial 0 never survives to a getter.
     */
    private int errorType = 0;
    /**
     * While it holds the sentinel -999999, updateFlags judges fatality from variantSuffix instead
     * of from its list of negative codes.
     */
    private int errorCode = -999999;
    private boolean isFatal = false;
    private boolean isLegacyModel = false;

    /**
     * Stays empty when no branch of resolveMessage sets it, so callers of getTitle and getMessage
     * must handle empty strings.
     */
    private String title = "";
    private String message = "";

    /**
     * Kept exactly as passed in and used for the whole-code endsWith and equalsIgnoreCase tests;
     * parseCode replaces it only after the split has succeeded.
     */
    private String fullCode;
    /**
     * Read only by resolveMessage to look up string resources, so it must be set before parseCode
     * runs.
     */
    private Context context = null;
    private String tag = "ErrorHandler";

    // Parsed error code
    private String modelPrefix;

    /**
     * Text after the dash, for example "9" in "54-9"; matchesVariant compares it whole, while
     * updateFlags tests it by substring.
     */
    private String variantSuffix;

    public ErrorMessageResolver(Context context, String fullCode)
    {
        // A null fullCode fails at isEmpty with a NullPointerException rather than this exception;
        // the dash test only requires at least one dash, and parseCode enforces exactly two parts.
        if (fullCode.isEmpty() || !fullCode.contains("-") || context == null)
        {
            throw new IllegalArgumentException();
        }

        this.fullCode = fullCode;
        this.context = context;

        // Must follow the context assignment, because resolveMessage calls context.getResources()
        // and would throw on a null context.
        parseCode(fullCode);
    }

    /**
     * Public, so an existing instance can be reused for a new code with the stored context; if the
     * split fails it throws before changing any field, leaving the earlier results in place.
     */
    public void parseCode(String code)
    {
        // split drops trailing empty parts: "54-9" gives two parts and is accepted, "54-" gives
        // one and "54-9-1" gives three, and both are rejected, while "-9" passes with an empty
        // prefix.
        String[] codeArray = code.split("-");
        if (codeArray.length != 2) {
            throw new IllegalArgumentException();
        }

        this.fullCode = code;
        this.modelPrefix = codeArray[0];
        this.variantSuffix = codeArray[1];

        // The three calls read fullCode, modelPrefix and variantSuffix, so those assignments above
        // have to come first.
        updateFlags();

        resolveMessage();
        resolveErrorType();
    }

    public static String join(String modelPrefix, String variantSuffix)
    {
        // Rebuilds the form that matchesCode compares against: join("58", "7") gives "58-7".
        return new StringBuffer(modelPrefix).append("-").append(variantSuffix).toString();
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getMessage()
    {
        return this.message;
    }

    public int getErrorType() {
        return errorType;
    }

    private void updateFlags()
    {
        // isFatal is recomputed from scratch on every parse.
        isFatal = false;

        if (errorCode != -999999)
        {
            if (errorCode == -1
                    || errorCode == -2
                    || errorCode == -20
                    || errorCode == -26
                    || errorCode == -30)
                isFatal = true;
        }
        else
        {
            // contains matches anywhere in the suffix, so "G12" or "XG3" also count, unlike the
            // exact matchesVariant tests in the resolvers.
            if (variantSuffix.contains("G1")
                    || variantSuffix.contains("G2")
                    || variantSuffix.contains("G3")
                    || variantSuffix.contains("G4")
                    || variantSuffix.contains("G5"))
            {
                isFatal = true;
            }

            // An exact match ignoring case, so "5" counts here but "15" does not.
            if (variantSuffix.equalsIgnoreCase("5")
                    || variantSuffix.equalsIgnoreCase("6")
                    || variantSuffix.equalsIgnoreCase("7")
                    || variantSuffix.equalsIgnoreCase("8")
                    || variantSuffix.equalsIgnoreCase("G5"))
            {
                isLegacyModel = true;
            }
        }
    }

    private void resolveMessage()
    {
        // Both title and message are cleared. title stays empty when no branch runs or when the
        // branch sets only message, as for "58-7". The G1 and G2/G3 branches set only title,
        // leaving message empty.
        title = "";
        message = "";

        // Of the five codes, only "53-14" gets the not-ready title; the other four get the
        // updating title, and all five share the same message.
        if (matchesCode("54", "9") || matchesCode("54", "10")
                || matchesCode("53", "10") || matchesCode("58", "10")
                || matchesCode("53", "14")) {
            if (matchesCode("53", "14")) {
                title = context.getResources().getString(R.string.ota_system_not_ready_title);
            } else {
                title = context.getResources().getString(R.string.ota_updating_error_title);
            }
            message = context.getResources().getString(R.string.ota_updating_error_msg);
        } else if (fullCode.equalsIgnoreCase(join("58", "7"))) {
            message = context.getResources().getString(R.string.ota_history_nohave);
        } else if (matchesAnyOf("41", "5", "6", "7", "8")
                || matchesAnyOf("42", "5", "6")
                || matchesAnyOf("53", "5", "6", "7", "8"))
        {
            title = context.getResources().getString(R.string.setting_wifi_fail_title);
            message = context.getResources().getString(R.string.setting_wifi_fail_msg);
        } else
            if ((matchesModel("58")
                    || matchesModel("51")
                    || matchesModel("31")
                    || matchesModel("33")
                    || matchesModel("34")
                    || matchesModel("36")
                    || matchesModel("37")
                    || matchesModel("50")
                    || matchesModel("59")
                    || matchesModel("60")
                    || matchesModel("61")
                    || matchesModel("63")
                    || matchesModel("30")
                    || matchesModel("74")
                    || matchesModel("52")
                    || matchesModel("25")
                    || matchesModel("47")
                    || matchesModel("27")
                    || matchesModel("80")
                    || matchesModel("75")
                    || matchesModel("39")
                    || matchesModel("43")
                    || matchesModel("42")
                    || matchesModel("46")
                    || matchesModel("44")
                    || matchesModel("26")
                    || matchesModel("79")
                    || matchesModel("41")
                    || matchesModel("45"))
                    // Suffix
                    && (matchesVariant("5")
                    || matchesVariant("6")
                    || matchesVariant("7")
                    || matchesVariant("8"))) {
            title = context.getResources().getString(R.string.setting_wifi_fail_title);
            message = context.getResources().getString(R.string.setting_wifi_fail_msg);
        } else if (matchesCode("42", "9"))
        {
            title = context.getResources().getString(R.string.setting_internet_fail_title);
            message = context.getResources().getString(R.string.setting_ipv4_fail_msg);
        } else if (matchesCode("46", "9"))
        {
            title = context.getResources().getString(R.string.setting_internet_fail_title);
            message = context.getResources().getString(R.string.setting_ipv6_fail_msg);
        } else if (matchesVariant("1"))
        {
            title = context.getResources().getString(R.string.setting_internet_fail_title);
            message = context.getResources().getString(R.string.setting_internet_fail_msg);
        } else if (matchesVariant("2"))
        {
            // MQTT Timeout
            title = context.getResources().getString(R.string.setting_mqtt_timeout_title);
            message = context.getResources().getString(R.string.setting_mqtt_timeout_msg);
        } else if (matchesCode("27", "9"))
        {
            title = context.getResources().getString(R.string.setting_wifi_fail_title);
            message = context.getResources().getString(R.string.pair_wrong_msg_cant_connect_gosetting);
        } else if (matchesCode("22", "9"))
        {
            // Verify failed
            title = context.getResources().getString(R.string.pair_wrong_title_verify_fail);
            message = context.getResources().getString(R.string.pair_wrong_msg_verify_fail);
        } else if (matchesVariant("31") || matchesCode("27", "4") || matchesCode("27", "10")
                || matchesCode("37", "4") || matchesCode("59", "4")
                || matchesCode("80", "4")|| matchesCode("75", "4"))
        {
            // Change failed
            title = context.getResources().getString(R.string.setting_change_fail_title);
            message = context.getResources().getString(R.string.setting_change_fail_msg);
        } else if (matchesVariant("32") || matchesCode("53", "9") || matchesCode("58", "9"))
        {
            // Sync failed
            title = context.getResources().getString(R.string.setting_sync_fail_title);
            message = context.getResources().getString(R.string.setting_sync_fail_msg);
        } else if (matchesVariant("G1"))
        {
            title = context.getResources().getString(R.string.setting_global1_title);
        } else if (matchesVariant("G2") || matchesVariant("G3"))
        {
            title = context.getResources().getString(R.string.setting_global2_title);
        } else if (matchesVariant("G4") || fullCode.endsWith("G6"))
        {
            title = context.getResources().getString(R.string.setting_global4_title);
            message = context.getResources().getString(R.string.setting_global4_msg);
        }else if (fullCode.endsWith("G5"))
        {
            // Socket SerialNo is verify failed
            title = context.getResources().getString(R.string.setting_socket_sn_verify_fail_title);
            message = context.getResources().getString(R.string.setting_socket_sn_verify_fail_msg);
        }
    }

    private void resolveErrorType()
    {
        // The first matching rule decides the type: "60-1" hits the type-5 model list before the
        // type-0 list, which also names 60.
        if (fullCode.endsWith("G1") || fullCode.endsWith("G4") || fullCode.endsWith("G6"))
        {
            errorType = 1;
        }
        else if (fullCode.endsWith("G5"))
        {
            // Socket SerialNo is verify failed
            errorType = 2;
        }
        else if (matchesVariant("G2") || matchesVariant("G3"))
        {
            errorType = 3;
        }
        else if (matchesCode("20", "1"))
        {
            errorType = 4;
        }
        else if (matchesCode("22", "9"))
        {
            errorType = 2;
        }
        else if (matchesAnyOf("27", "1", "2", "32", "4", "9", "10")
                || matchesModel("27")
                || matchesModel("80")
                || matchesModel("26")
                || matchesModel("79")
                || matchesModel("61")
                || matchesModel("60"))
        {
            errorType = 5;
        }
        else if (matchesAnyOf("31", "1", "2", "32", "5", "6", "7", "8")
                || matchesModel("75")
                || matchesModel("74"))
        {
            errorType = 5;
        }
        else if (matchesAnyOf("36", "1", "5", "6", "7", "8")
                || matchesAnyOf("37", "1", "2", "4", "32", "5", "6", "7", "8")
                || matchesAnyOf("59", "1", "2", "4", "32", "5", "6", "7", "8")
                || matchesAnyOf("50", "1", "5", "6", "7", "8")
                || fullCode.equalsIgnoreCase(join("58", "6")))
        {
            errorType = 6;
        }
        else if (matchesAnyOf("21", "1", "2", "3")
                || matchesAnyOf("51", "1", "2")
                || matchesAnyOf("54", "1", "2", "9", "10")
                || matchesModel("58")
                || matchesModel("53")
                || matchesModel("25")
                || matchesModel("34")
                || matchesModel("39")
                || matchesModel("41")
                || matchesModel("42")
                || matchesModel("43")
                || matchesModel("44")
                || matchesModel("45")
                || matchesModel("46")
                || matchesModel("47")
                || matchesModel("52")
                || matchesModel("60")
                || matchesModel("63")
                || matchesModel("82"))
        {
            errorType = 0;
        }
        else {
            // A code that no rule names, such as "99-1", falls back to type 7.
            errorType = 7;
        }
    }

    private boolean matchesCode(String modelPrefix, String variantSuffix)
    {
        // Ignores case, so a stored "54-g1" equals join("54", "G1").
        return this.fullCode.equalsIgnoreCase(join(modelPrefix, variantSuffix));
    }

    private boolean matchesModel(String prefix)
    {
        return this.modelPrefix.equalsIgnoreCase(prefix);
    }

    private boolean matchesVariant(String suffix)
    {
        return this.variantSuffix.equalsIgnoreCase(suffix);
    }

    /**
     * Returns true at the first suffix that forms fullCode together with prefix, and false when
     * none does or no suffixes are given; matchesAnyOf("54", "1", "2", "9", "10") is true for
     * "54-9".
     */
    private boolean matchesAnyOf(String prefix, String... suffixList)
    {
        boolean result = false;

        // Is an array
        if (suffixList.getClass() == String[].class)
        {
            for (String suffix : suffixList)
            {
                if (matchesCode(prefix, suffix))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
