package com.taltario.router.model;

/**
 * One location sample: latitude and longitude in degrees, the time it was taken and its accuracy.
 */
public class LocationFix
{
    private double latitude;
    private double longitude;
    private long   timestamp;
    private int    accuracy;

    /**
     * Latitude comes before longitude, as in PostLocationRequest.
     */
    public LocationFix( double latitude, double longitude, long timestamp, int accuracy )
    {
        this.latitude   = latitude;
        this.longitude  = longitude;
        this.timestamp  = timestamp;
        this.accuracy   = accuracy;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public int getAccuracy()
    {
        return accuracy;
    }
}
