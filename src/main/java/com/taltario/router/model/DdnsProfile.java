package com.taltario.router.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds either the DDNS services parsed from a reply or the JSON built for a request. The scalar
 * fields double as per-entry scratch and keep the last entry's values.
 */
public class DdnsProfile
{
    public String profile       = "";
    public String serviceName   = "";
    public String extra         = "";
    public String username      = "";
    public String password      = "";
    public String reserved1     = "";
    public String reserved2     = "";
    public String domain        = "";
    public String action        = "TransDDNS";
    public String json;
    public int    enable;
    public int    result;

    ArrayList<DdnsService> services = new ArrayList<>();

    public DdnsProfile()
    {
    }
    
    public DdnsProfile(String message)
    {
        try 
        {
            org.a.d json = new org.a.d(message);
            result          = json.j("result");
            if(result == 0)
            {
                // profile arrives as a string that contains an array, so it is parsed a second
                // time.
                profile = json.n("profile");
                org.a.b ddnsServices = new org.a.b(profile);
                for (int i = 0; i < ddnsServices.a(); i++)
                {
                    DdnsService service;
                    org.a.d oj = ddnsServices.l(i);
                    serviceName = oj.n("service_name");
                    username    = oj.n("username");
                    password    = oj.n("password");
                    domain      = oj.n("domain");
                    enable      = oj.j("enable");
                    service     = new DdnsService( serviceName, username, password, domain, enable );
                    services.add(service);
                }
            }
        }
        catch (org.a.c e) 
        {
            // Parse failures reach the caller as an unchecked RuntimeException, so no partial
            // object is handed back.
            throw new RuntimeException();
        }
    }
    
    /**
     * Builds a request. json receives the given action plus every service, while services and the
     * parsed fields stay empty.
     */
    public DdnsProfile(String action, List<DdnsService> services)
    {       
        try 
        {
            org.a.b data = new org.a.b();
            org.a.d obj = new org.a.d();
            for (int i = 0; i < services.size(); i++)
            {
                org.a.d oj = new org.a.d();
                oj.a("service_name", services.get(i).serviceName); 
                oj.a("username",     services.get(i).username); 
                oj.a("password",     services.get(i).password); 
                oj.a("domain",       services.get(i).domain); 
                oj.a("enable",       services.get(i).enable); 
                data.a(oj);
            }
            obj.a("action", action);
            obj.a("profile", data);
            json = obj.toString();
        }
        catch (org.a.c e) 
        {
            throw new RuntimeException();
        }             
    }
    
    public ArrayList<DdnsService> getServices()
    {
        return services;
    }
    
    public String getJson()
    {
        return json;
    }

    /**
     * Unlike the request constructor, this writes only the profile array, with no action, and
     * overwrites json.
     */
    public String toJson( ArrayList<DdnsService> services )
    {
        try 
        {
            org.a.b data = new org.a.b();
            org.a.d obj = new org.a.d();
            for (int i = 0; i < services.size(); i++)
            {
                org.a.d oj = new org.a.d();
                oj.a("service_name", services.get(i).serviceName); 
                oj.a("username",     services.get(i).username); 
                oj.a("password",     services.get(i).password); 
                oj.a("domain",       services.get(i).domain); 
                oj.a("enable",       services.get(i).enable); 
                data.a(oj);
            }
            obj.a("profile", data);
            json = obj.toString();
        }
        catch (org.a.c e) 
        {
            throw new RuntimeException();
        }             
        return json;
    }
    
    /**
     * Appends to the existing services list, so calling it twice, or after the parsing
     * constructor, duplicates entries. A null or empty message leaves the list unchanged.
     */
    public ArrayList<DdnsService> parseServices(String message)
    {
        try 
        {
            if (message != null && !message.isEmpty())
            {
                org.a.d obj = new org.a.d(message);
                profile = obj.n("profile");
                org.a.b ddnsServices = new org.a.b(profile);
                for (int i = 0; i < ddnsServices.a(); i++)
                {
                    DdnsService service;
                    org.a.d oj = ddnsServices.l(i);
                    serviceName = oj.n("service_name");
                    username    = oj.n("username");
                    password    = oj.n("password");
                    domain      = oj.n("domain");
                    enable      = oj.j("enable");
                    service     = new DdnsService( serviceName, username, password, domain, enable );
                    services.add(service);
                }
            }
        }
        catch (org.a.c e) 
        {
            // malformed input: return the services parsed so far
        }
        return services;
    }
}
