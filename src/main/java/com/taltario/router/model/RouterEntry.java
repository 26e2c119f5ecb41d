package com.taltario.router.model;

/**
 * One router of a router list reply. The entries are only collected by RouterList and nothing
 * reads them, so the values are accepted but not kept.
 */
public class RouterEntry
{
    public RouterEntry( String mac, String ip, String type, String status )
    {
    }
}
