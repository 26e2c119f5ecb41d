package com.taltario.router.sdk.api.model;

/**
 * A device the account knows about: its MAC, group, type ("cap" or "re") and state ("on" or
 * "off").
 */
public class KnownDevice
{
    public String mac      = "";
    public String group    = "";
    public String type     = "";
    public String state    = "";

    public String getMac()
    {
        return mac;
    }
}
