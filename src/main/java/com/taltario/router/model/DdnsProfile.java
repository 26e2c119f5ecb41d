/*
 * Converts dynamic DNS settings between router JSON and DdnsService objects. The message
 * constructor and parseServices both read a "profile" value as text, reparse it as an array and
 * append one DdnsService per entry to services. The action constructor and toJson go the other
 * way: they write the entries as a nested "profile" array and store the text in json, which
 * getJson returns. The scalar fields serve as per-entry scratch, so after parsing they hold the
 * last service's values.
 */
package com.taltario.router.model;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * Set only by the action constructor and toJson; on instances built any other way it stays
     * null until toJson runs.
     */
    public String json;
    public int    enable;
    public int    result;

    ArrayList<DdnsService> services = new ArrayList<>();

    public DdnsProfile()
    {
    }
    
    /**
     * Parses a reply; entries are read only when "result" is 0. Every entry needs all five keys,
     * so one missing key aborts the whole parse with a RuntimeException that carries no message or
     * cause.
     */
    public DdnsProfile(String message)
    {
        try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
            result          = json.getInt("result");
            if(result == 0)
            {
                profile = json.getString("profile");
                org.json.JSONArray ddnsServices = new org.json.JSONArray(profile);
                for (int i = 0; i < ddnsServices.length(); i++)
                {
                    DdnsService service;
                    org.json.JSONObject oj = ddnsServices.getJSONObject(i);
                    serviceName = oj.getString("service_name");
                    username    = oj.getString("username");
                    password    = oj.getString("password");
                    domain      = oj.getString("domain");
                    enable      = oj.getInt("enable");
                    service     = new DdnsService( serviceName, username, password, domain, enable );
                    services.add(service);
                }
            }
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }
    }
    
    /**
     * Builds a request shaped as {"action":...,"profile":[{...}]} from the given services. The
     * action argument is written into the JSON, while the action field keeps "TransDDNS". An empty
     * list yields an empty "profile" array.
     */
    public DdnsProfile(String action, List<DdnsService> services)
    {       
        try 
        {
            org.json.JSONArray data = new org.json.JSONArray();
            org.json.JSONObject obj = new org.json.JSONObject();
            for (int i = 0; i < services.size(); i++)
            {
                org.json.JSONObject oj = new org.json.JSONObject();
                oj.put("service_name", services.get(i).serviceName); 
                oj.put("username",     services.get(i).username); 
                oj.put("password",     services.get(i).password); 
                oj.put("domain",       services.get(i).domain); 
                oj.put("enable",       services.get(i).enable); 
                data.put(oj);
            }
            obj.put("action", action);
            obj.put("profile", data);
            json = obj.toString();
        }
        catch (org.json.JSONException e) 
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
     * Uses the same layout as the action constructor but adds no "action" key. The text also
     * replaces json, so a later getJson returns it.
     */
    public String toJson( ArrayList<DdnsService> services )
    {
        try 
        {
            org.json.JSONArray data = new org.json.JSONArray();
            org.json.JSONObject obj = new org.json.JSONObject();
            for (int i = 0; i < services.size(); i++)
            {
                org.json.JSONObject oj = new org.json.JSONObject();
                oj.put("service_name", services.get(i).serviceName); 
                oj.put("username",     services.get(i).username); 
                oj.put("password",     services.get(i).password); 
                oj.put("domain",       services.get(i).domain); 
                oj.put("enable",       services.get(i).enable); 
                data.put(oj);
            }
            obj.put("profile", data);
            json = obj.toString();
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }             
        return json;
    }
    
    /**
     * Unlike the message constructor, this skips the "result" check and appends to the existing
     * services list, so calling it twice with the same message lists each service twice. Null or
     * empty input returns the list unchanged.
     */
    public ArrayList<DdnsService> parseServices(String message)
    {
        try 
        {
            if (message != null && !message.isEmpty())
            {
                org.json.JSONObject obj = new org.json.JSONObject(message);
                profile = obj.getString("profile");
                org.json.JSONArray ddnsServices = new org.json.JSONArray(profile);
                for (int i = 0; i < ddnsServices.length(); i++)
                {
                    DdnsService service;
                    org.json.JSONObject oj = ddnsServices.getJSONObject(i);
                    serviceName = oj.getString("service_name");
                    username    = oj.getString("username");
                    password    = oj.getString("password");
                    domain      = oj.getString("domain");
                    enable      = oj.getInt("enable");
                    service     = new DdnsService( serviceName, username, password, domain, enable );
                    services.add(service);
                }
            }
        }
        catch (org.json.JSONException e) 
        {
            // malformed input: return the services parsed so far
        }
        return services;
    }
}
