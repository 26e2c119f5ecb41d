/*
 * Holds per-extender signal readings parsed from a RSSI_VALUE response and looks one up by MAC.
 * The JSON constructor fills entries. The no-arg constructor leaves it null, and findEntry
 * searches whatever list it is given rather than entries.
 */
package com.taltario.router.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RssiInfo {
  
  String tag = "TransRESignal";
  
  RssiEntry emptyItem;
  
  /**
   * No result code is checked; RSSI_VALUE is read as a string and parsed again as an array, and
   * count records its length.
   */
  public RssiInfo (String json) {
    try {
      JSONObject obj = new JSONObject( json );
      
      String list = obj.getString("RSSI_VALUE");
      
      JSONArray rssi = new JSONArray ( list );
      count = rssi.length();
      entries = new ArrayList<RssiEntry>();
      if(rssi.length() >0){
        for(int i =0; i <rssi.length(); i++){
          JSONObject data = rssi.getJSONObject(i);
        mac = data.getString( "RE");
        signal=data.getString("SIGNAL");
        connectionBssid = data.getString("CONNECTION_BSSID");
        rssi_value = data.getString("RSSI");
        Log.d(tag,"remac==>"+mac);
        Log.d(tag,"signal==>"+signal);
        Log.d(tag,"connect==>"+connectionBssid);
        Log.d(tag,"rssi==>"+rssi_value);
        RssiEntry entry = new RssiEntry( mac, signal, connectionBssid, rssi_value );
        entries.add( entry );
        }
      }else{
        // An empty array sets entries to null rather than an empty list, so callers of getEntries
        // must check for null; count is 0 in that case.
        entries = null;
      }
    } catch ( JSONException e ) {
      throw new RuntimeException();
    }
  }
  
  public RssiInfo (){
    
  }
  
  /**
   * Linear search comparing mac with each entry's MAC; the first match wins, and with no match a
   * placeholder with four empty strings is returned, so the result is never null. A null list
   * throws.
   */
  public RssiEntry findEntry(String mac ,ArrayList<RssiEntry> list){
    emptyItem = new RssiEntry( "","","","");
    for (int i = 0; i < list.size(); i++){
      String remac = list.get( i ).getMac();
      String signal = list.get( i ).getSignal();
      String connect = list.get( i ).getConnectionBssid();
      String rssi = list.get( i ).getRssi();
      Log.d(tag,"mac==>"+remac);
      Log.d(tag,"signal==>"+signal);
      Log.d(tag,"connect==>"+connect);
      Log.d(tag,"rssi==>"+rssi);
      if(mac.equals(remac)){
        return list .get( i );
      }
    }
  return emptyItem;
  }
  
  
  
  public String mac;
  public String signal;
  public String connectionBssid;
  public String rssi_value;
  public String label = "";
  public int count;
  ArrayList<RssiEntry> entries;
  
  public ArrayList<RssiEntry> getEntries(){
    return this.entries;
  }
  
}
