package com.taltario.router.model;

/**
 * One time limit of a parental control profile. week, start and stop are kept as the strings the
 * router sends, and enable is 0 or 1.
 */
public class TimeSlot
{
    public String week     = "";
    public String start    = "";
    public String stop     = "";
    public int    enable   = 0;

    public TimeSlot( String week, String start, String stop, int enable )
    {
        this.week   = week;
        this.start  = start;
        this.stop   = stop;
        this.enable = enable;
    }
}
