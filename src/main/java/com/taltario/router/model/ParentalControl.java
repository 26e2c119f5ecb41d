/*
 * Converts parental-control profiles between router JSON and ParentalProfile objects. The message
 * constructor and parseProfiles read a "profile" list; each entry carries a name, state, optional
 * timezone and three nested lists of MAC addresses, URLs and weekly time slots, and becomes one
 * ParentalProfile. The array constructor builds a single add, update or remove request into json,
 * and toJson writes a list of profiles back. The scalar fields are per-entry scratch, so after
 * parsing they hold the last entry's or time slot's values.
 */
package com.taltario.router.model;

import java.util.ArrayList;

public class ParentalControl
{
    public String profile   = "";
    public String name      = "";
    public String reserved  = "";
    public int    result    = 0;
    public String reserved2 = "";
    public String startTime = "";
    public String stopTime  = "";
    public String macInfo   = "";
    public String url       = "";
    public String reserved3 = "";
    public String action    = "TransParentalControl";
    public String json;
    public String week;
    public String timezone;
    public String timelimit;
    public int    enable;
    public int    state;

    /**
     * Filled by the message constructor and by parseProfiles. Both append, so using both on one
     * instance accumulates entries.
     */
    ArrayList<ParentalProfile> profiles = new ArrayList<>();

    public ParentalControl()
    {}
    
    /**
     * Entries are read only when "result" is 0. Any missing required key or malformed nested list
     * aborts the whole parse with a RuntimeException that has no message or cause.
     */
    public ParentalControl(String message)
    {
        try 
        {
            org.json.JSONObject obj = new org.json.JSONObject(message);
            result      = obj.getInt("result");
            if(result == 0)
            {
                profile = obj.getString("profile");
                org.json.JSONArray profiles = new org.json.JSONArray(profile);
                for (int i = 0; i < profiles.length(); i++)
                {
                    ArrayList<String> macInfo;
                    ArrayList<TimeSlot> timeLimit;
                    ArrayList<String> url;
                    org.json.JSONArray macs;
                    org.json.JSONArray urls;
                    org.json.JSONArray times;
                    ParentalProfile profile;
                    org.json.JSONObject oj = profiles.getJSONObject(i);
                    name    = oj.getString("name");
                    state   = oj.getInt("state");
                    // timezone is the only optional key in an entry, so a profile without it gets
                    // null instead of failing the parse.
                    timezone = oj.has("timezone") ? oj.getString("timezone") : null;
                    // New lists for each entry keep one profile's MACs, URLs and slots out of the
                    // next profile.
                    macInfo = new ArrayList<>();
                    timeLimit = new ArrayList<>();
                    url = new ArrayList<>();
                    timelimit = oj.getString("timelimit");
                    // macInfo, url and timelimit are read as text and parsed again as arrays, so
                    // each arrives as a nested value under its key.
                    this.macInfo = oj.getString("macInfo");
                    this.url     = oj.getString("url");
                    macs  = new org.json.JSONArray(this.macInfo);
                    urls  = new org.json.JSONArray(this.url);
                    times = new org.json.JSONArray(timelimit);

                    for (int j = 0; j < macs.length(); j++)
                    {
                        // Elements are stored via toString, so a number in the list becomes its
                        // text form.
                        macInfo.add( macs.get(j).toString() );
                    }
                    for (int j = 0; j < urls.length(); j++)
                    {
                        url.add( urls.get(j).toString() );
                    }
                    for (int j = 0; j < times.length(); j++)
                    {
                        // Each slot needs week, start, stop and enable, with enable read as an
                        // int; one bad slot fails the whole parse.
                        org.json.JSONObject time = times.getJSONObject(j);
                        week       = time.getString("week");
                        startTime  = time.getString("start");
                        stopTime   = time.getString("stop");
                        enable     = time.getInt("enable");
                        timeLimit.add( new TimeSlot(week, startTime, stopTime, enable) );
                    }
                    profile = new ParentalProfile( name, state, timezone, timeLimit, url, macInfo  );
                    this.profiles.add(profile);
                }
            }
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }    
    }
    
    /**
     * Builds a request for the given action, compared without regard to case. For
     * "parentalcontrol" or "updateparentalcontrol", the week, startTime, stopTime and enable
     * arrays are parallel and indexed by week's length, so the other three must be at least as
     * long. With two week entries, startTime[1], stopTime[1] and enable[1] are read. urls and macs
     * become plain string lists, and any other action leaves json null.
     */
    public ParentalControl(String action, String name, String oldname, int state, String timezone, String week[],
            String startTime[], String stopTime[], int enable[], String urls[], String macs[] )
    {
        if( action.equalsIgnoreCase("updateparentalcontrol") || action.equalsIgnoreCase("parentalcontrol") )
        {
            try 
            {
                    org.json.JSONArray timeLimits = new org.json.JSONArray();
                    org.json.JSONArray urlList    = new org.json.JSONArray();
                    org.json.JSONArray macList    = new org.json.JSONArray();
                    org.json.JSONObject obj;
                    for (int i = 0; i < macs.length; i++)
                    {
                        macList.put( macs[i] );
                    }
                    for (int i = 0; i < urls.length; i++)
                    {
                        urlList.put( urls[i] );
                    }
                    for (int i = 0; i < week.length; i++)
                    {
                        org.json.JSONObject oj = new org.json.JSONObject();
                        oj.put("week",    week[i]);
                        oj.put("start",   startTime[i]);
                        oj.put("stop",    stopTime[i]);
                        oj.put("enable",  enable[i]);
                        timeLimits.put(oj);
                    }

                    obj  = new org.json.JSONObject();
                    obj.put("action", action);
                    obj.put("name", name);
                    // old_name is sent only when given, so an update can carry the profile's
                    // previous name next to the new one.
                    if( oldname != null )
                        obj.put("old_name", oldname);
                    obj.put("state", state);
                    // A null timezone makes org.json drop the key rather than write a null value.
                    obj.put("timezone", timezone);
                    obj.put("timelimit", timeLimits);
                    obj.put("url", urlList);
                    obj.put("macInfo", macList);
                    json = obj.toString();
            }
            catch (org.json.JSONException e) 
            {
                throw new RuntimeException();
            }             
        }
        else if( action.equalsIgnoreCase("removeparentalcontrol") )
        {
            try 
            {
                org.json.JSONObject obj  = new org.json.JSONObject();
                obj.put("action", action);
                obj.put("name", name);
                json = obj.toString();
            }
            catch (org.json.JSONException e) 
            {
                e.printStackTrace();
            }
        }
    }         

    public ArrayList<ParentalProfile> getProfiles()
    {
        return profiles;
    }
    
    /**
     * Writes the given list in the same per-entry layout the parser reads, but uses nested arrays
     * for timelimit, url and macInfo and adds no "action" key. The text also replaces json, and a
     * profile with a null timezone is written without that key.
     */
    public String toJson( ArrayList<ParentalProfile> profiles )
    {
        try 
        {
          org.json.JSONArray data = new org.json.JSONArray();
          org.json.JSONObject obj = new org.json.JSONObject();
          for (int i = 0; i < profiles.size(); i++)
          {
              org.json.JSONArray timeLimits = new org.json.JSONArray();
              org.json.JSONArray macList    = new org.json.JSONArray();
              org.json.JSONArray urlList    = new org.json.JSONArray();
              org.json.JSONObject oj = new org.json.JSONObject();
              oj.put("name", profiles.get(i).name);
              oj.put("state", profiles.get(i).state);
              oj.put("timezone", profiles.get(i).timezone);
              for (int j = 0; j < profiles.get(i).timeLimits.size(); j++)
              {
                  org.json.JSONObject time = new org.json.JSONObject();
                  ArrayList<TimeSlot> timeLimit = profiles.get(i).timeLimits;
                  time.put( "week",    timeLimit.get(j).week );
                  time.put( "start",   timeLimit.get(j).start );
                  time.put( "stop",    timeLimit.get(j).stop );
                  time.put( "enable",  timeLimit.get(j).enable );
                  timeLimits.put(time);
              }
              oj.put("timelimit", timeLimits);
              
              for (int j = 0; j < profiles.get(i).urls.size(); j++)
              {
                  urlList.put( profiles.get(i).urls.get(j) );
              }
              oj.put("url", urlList);
              
              for (int j = 0; j < profiles.get(i).macs.size(); j++)
              {
                  macList.put( profiles.get(i).macs.get(j) );
              }
              oj.put("macInfo", macList);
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
     * Parses each entry the same way as the message constructor, but reads or checks no "result"
     * key. Entries are appended to profiles, so parsing the same message twice duplicates them.
     */
    public void parseProfiles(String message)
    {
        try 
        {
            org.json.JSONObject obj = new org.json.JSONObject(message);
            profile      = obj.getString("profile");
            org.json.JSONArray profiles = new org.json.JSONArray(profile);
            for (int i = 0; i < profiles.length(); i++)
            {
                ArrayList<String> macInfo;
                ArrayList<TimeSlot> timeLimit;
                ArrayList<String> url;
                org.json.JSONArray macs;
                org.json.JSONArray urls;
                org.json.JSONArray times;
                ParentalProfile profile;
                org.json.JSONObject oj = profiles.getJSONObject(i);
                name    = oj.getString("name");
                state   = oj.getInt("state");
                timezone = oj.has("timezone") ? oj.getString("timezone") : null;
                macInfo = new ArrayList<>();
                timeLimit = new ArrayList<>();
                url = new ArrayList<>();
                timelimit = oj.getString("timelimit");
                this.macInfo = oj.getString("macInfo");
                this.url     = oj.getString("url");
                macs  = new org.json.JSONArray(this.macInfo);
                urls  = new org.json.JSONArray(this.url);
                times = new org.json.JSONArray(timelimit);

                for (int j = 0; j < macs.length(); j++)
                {
                    macInfo.add( macs.get(j).toString() );
                }
                for (int j = 0; j < urls.length(); j++)
                {
                    url.add( urls.get(j).toString() );
                }
                for (int j = 0; j < times.length(); j++)
                {
                    org.json.JSONObject time = times.getJSONObject(j);
                    week       = time.getString("week");
                    startTime  = time.getString("start");
                    stopTime   = time.getString("stop");
                    enable     = time.getInt("enable");
                    timeLimit.add( new TimeSlot(week, startTime, stopTime, enable) );
                }
                profile = new ParentalProfile( name, state, timezone, timeLimit, url, macInfo  );
                this.profiles.add(profile);
            }
        }
        catch (org.json.JSONException e) 
        {
            throw new RuntimeException();
        }    
    }    
}
