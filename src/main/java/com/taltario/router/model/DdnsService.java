/*
 * Holds one dynamic DNS entry; DdnsProfile creates these when parsing and reads the public fields
 * back when building JSON, where enable is written as a number.
 */
package com.taltario.router.model;

public class DdnsService
{
    public String serviceName  = "";
    public String username     = "";
    public String password     = "";
    public String domain       = "";
    public int    enable       = 0;
    
    public DdnsService(String name, String username, String password, String domain, int enable)
    {
        this.serviceName = name;
        this.username    = username;
        this.password    = password;
        this.domain      = domain;
        this.enable      = enable;
    }
}
