package com.taltario.router.model;

import java.util.ArrayList;

/**
 * One parental control profile. The lists are kept as given, not copied, so changes made through
 * them are visible here.
 */
public class ParentalProfile
{
    public String               name        = "";
    public int                  state       = 0;
    public String               timezone    = "";
    public ArrayList<TimeSlot>  timeLimits;
    public ArrayList<String>    urls;
    public ArrayList<String>    macs;

    public ParentalProfile( String name, int state, String timezone, ArrayList<TimeSlot> timeLimits,
            ArrayList<String> urls, ArrayList<String> macs )
    {
        this.name       = name;
        this.state      = state;
        this.timezone   = timezone;
        this.timeLimits = timeLimits;
        this.urls       = urls;
        this.macs       = macs;
    }
}
