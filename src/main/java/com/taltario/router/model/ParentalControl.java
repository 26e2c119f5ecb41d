package com.taltario.router.model;

import java.util.ArrayList;

/**
 * Holds either parental control profiles parsed from a reply or the JSON for an update or removal
 * request. The scalar fields double as per-profile and per-slot scratch and keep the last values
 * read.
 */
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

    ArrayList<ParentalProfile> profiles = new ArrayList<>();

    public ParentalControl()
    {}
    
    /**
     * Profiles are read only when result is 0. Otherwise profiles stays empty.
     */
    public ParentalControl(String message)
    {
        try 
        {
            org.a.d obj = new org.a.d(message);
            result      = obj.j("result");
            if(result == 0)
            {
                profile = obj.n("profile");
                org.a.b profiles = new org.a.b(profile);
                for (int i = 0; i < profiles.a(); i++)
                {
                    ArrayList<String> macInfo;
                    ArrayList<TimeSlot> timeLimit;
                    ArrayList<String> url;
                    org.a.b macs;
                    org.a.b urls;
                    org.a.b times;
                    ParentalProfile profile;
                    org.a.d oj = profiles.l(i);
                    name    = oj.n("name");
                    state   = oj.j("state");
                    if( oj.d("timezone") )
                        timezone= oj.n("timezone");
                    // Fresh lists are made for each profile, so MAC, URL and time-slot entries are
                    // never shared between profiles.
                    macInfo = new ArrayList<>();
                    timeLimit = new ArrayList<>();
                    url = new ArrayList<>();
                    timelimit = oj.n("timelimit");
                    this.macInfo = oj.n("macInfo");
                    this.url     = oj.n("url");
                    // macInfo, url and timelimit arrive as strings that hold arrays, so each is
                    // parsed a second time.
                    macs  = new org.a.b(this.macInfo);
                    urls  = new org.a.b(this.url);
                    times = new org.a.b(timelimit);

                    for (int j = 0; j < macs.a(); j++)
                    {
                        // Each MAC and URL entry is stored in its toString form.
                        macInfo.add( macs.b(j).toString() );
                    }
                    for (int j = 0; j < urls.a(); j++)
                    {
                        url.add( urls.b(j).toString() );
                    }
                    for (int j = 0; j < times.a(); j++)
                    {
                        org.a.d time = times.l(j);
                        week       = time.n("week");
                        startTime  = time.n("start");
                        stopTime   = time.n("stop");
                        enable     = time.j("enable");
                        timeLimit.add( new TimeSlot(week, startTime, stopTime, enable) );
                    }
                    profile = new ParentalProfile( name, state, timezone, timeLimit, url, macInfo  );
                    this.profiles.add(profile);
                }
            }
        }
        catch (org.a.c e) 
        {
            // Any parse failure aborts construction with an unchecked RuntimeException.
            throw new RuntimeException();
        }    
    }
    
    /**
     * startTime, stopTime and enable must each be at least as long as week, because all four are
     * indexed by week's positions; extra entries are ignored. Any action other than the three
     * handled leaves json null.
     */
    public ParentalControl(String action, String name, String oldname, int state, String timezone, String week[],
            String startTime[], String stopTime[], int enable[], String urls[], String macs[] )
    {
        // The action is matched case-insensitively but written to the JSON exactly as given.
        if( action.equalsIgnoreCase("updateparentalcontrol") || action.equalsIgnoreCase("parentalcontrol") )
        {
            try 
            {
                    org.a.b timeLimits = new org.a.b();
                    org.a.b urlList    = new org.a.b();
                    org.a.b macList    = new org.a.b();
                    org.a.d obj;
                    for (int i = 0; i < macs.length; i++)
                    {
                        macList.a( macs[i] );
                    }
                    for (int i = 0; i < urls.length; i++)
                    {
                        urlList.a( urls[i] );
                    }
                    for (int i = 0; i < week.length; i++)
                    {
                        org.a.d oj = new org.a.d();
                        oj.a("week",    week[i]);
                        oj.a("start",   startTime[i]);
                        oj.a("stop",    stopTime[i]);
                        oj.a("enable",  enable[i]);
                        timeLimits.a(oj);
                    }

                    obj  = new org.a.d();
                    obj.a("action", action);
                    obj.a("name", name);
                    // A null oldname leaves the old_name key out entirely, rather than writing a
                    // null value.
                    if( oldname != null )
                        obj.a("old_name", oldname);
                    obj.a("state", state);
                    obj.a("timezone", timezone);
                    obj.a("timelimit", timeLimits);
                    obj.a("url", urlList);
                    obj.a("macInfo", macList);
                    json = obj.toString();
            }
            catch (org.a.c e) 
            {
                throw new RuntimeException();
            }             
        }
        else if( action.equalsIgnoreCase("removeparentalcontrol") )
        {
            // A removal request carries only the action and the name. All other arguments are
            // ignored.
            try 
            {
                org.a.d obj  = new org.a.d();
                obj.a("action", action);
                obj.a("name", name);
                json = obj.toString();
            }
            catch (org.a.c e) 
            {
                // Here a failure is only printed and json stays null, unlike the other branch,
                // which throws.
                e.printStackTrace();
            }
        }
    }         

    public ArrayList<ParentalProfile> getProfiles()
    {
        return profiles;
    }
    
    /**
     * Serializes the given profiles without an action key and overwrites json. Each profile's time
     * slots, URLs and MACs are written in their stored order.
     */
    public String toJson( ArrayList<ParentalProfile> profiles )
    {
        try 
        {
          org.a.b data = new org.a.b();
          org.a.d obj = new org.a.d();
          for (int i = 0; i < profiles.size(); i++)
          {
              org.a.b timeLimits = new org.a.b();
              org.a.b macList    = new org.a.b();
              org.a.b urlList    = new org.a.b();
              org.a.d oj = new org.a.d();
              oj.a("name", profiles.get(i).name);
              oj.a("state", profiles.get(i).state);
              oj.a("timezone", profiles.get(i).timezone);
              for (int j = 0; j < profiles.get(i).timeLimits.size(); j++)
              {
                  org.a.d time = new org.a.d();
                  ArrayList<TimeSlot> timeLimit = profiles.get(i).timeLimits;
                  time.a( "week",    timeLimit.get(j).week );
                  time.a( "start",   timeLimit.get(j).start );
                  time.a( "stop",    timeLimit.get(j).stop );
                  time.a( "enable",  timeLimit.get(j).enable );
                  timeLimits.a(time);
              }
              oj.a("timelimit", timeLimits);
              
              for (int j = 0; j < profiles.get(i).urls.size(); j++)
              {
                  urlList.a( profiles.get(i).urls.get(j) );
              }
              oj.a("url", urlList);
              
              for (int j = 0; j < profiles.get(i).macs.size(); j++)
              {
                  macList.a( profiles.get(i).macs.get(j) );
              }
              oj.a("macInfo", macList);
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
     * Does the same per-profile parsing as the reply constructor, but with no result check. It
     * appends to profiles, so repeated calls accumulate entries.
     */
    public void parseProfiles(String message)
    {
        try 
        {
            org.a.d obj = new org.a.d(message);
            profile      = obj.n("profile");
            org.a.b profiles = new org.a.b(profile);
            for (int i = 0; i < profiles.a(); i++)
            {
                ArrayList<String> macInfo;
                ArrayList<TimeSlot> timeLimit;
                ArrayList<String> url;
                org.a.b macs;
                org.a.b urls;
                org.a.b times;
                ParentalProfile profile;
                org.a.d oj = profiles.l(i);
                name    = oj.n("name");
                state   = oj.j("state");
                if( oj.d("timezone") )
                    timezone= oj.n("timezone");
                macInfo = new ArrayList<>();
                timeLimit = new ArrayList<>();
                url = new ArrayList<>();
                timelimit = oj.n("timelimit");
                this.macInfo = oj.n("macInfo");
                this.url     = oj.n("url");
                macs  = new org.a.b(this.macInfo);
                urls  = new org.a.b(this.url);
                times = new org.a.b(timelimit);

                for (int j = 0; j < macs.a(); j++)
                {
                    macInfo.add( macs.b(j).toString() );
                }
                for (int j = 0; j < urls.a(); j++)
                {
                    url.add( urls.b(j).toString() );
                }
                for (int j = 0; j < times.a(); j++)
                {
                    org.a.d time = times.l(j);
                    week       = time.n("week");
                    startTime  = time.n("start");
                    stopTime   = time.n("stop");
                    enable     = time.j("enable");
                    timeLimit.add( new TimeSlot(week, startTime, stopTime, enable) );
                }
                profile = new ParentalProfile( name, state, timezone, timeLimit, url, macInfo  );
                this.profiles.add(profile);
            }
        }
        catch (org.a.c e) 
        {
            throw new RuntimeException();
        }    
    }    
}
