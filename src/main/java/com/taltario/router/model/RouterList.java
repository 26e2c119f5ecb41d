/*
 * Parses a router-list response into RouterEntry objects when its result code is 0; the raw array
 * text is kept in routerListJson.
 */
package com.taltario.router.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class RouterList {
  
  /**
   * When result is nonzero, routers stays empty and getResult reports the code; a missing key or
   * bad JSON throws a RuntimeException with no cause.
   */
  public RouterList ( String json ){
    try {
      JSONObject obj = new JSONObject( json );
      result = obj.getInt("result");
      if( result == 0 ){
      routerListJson = obj.getString("routerlist");
      JSONArray routerlist = new JSONArray( routerListJson );

      JSONObject routerentry = null;
      for (int i =0; i < routerlist.length(); i++){
        routerentry = routerlist.getJSONObject( i );
        // All four keys are required per entry, and these fields end up holding the last entry
        // read.
        mac = routerentry.getString("mac");
        ip = routerentry.getString("ip");
        type = routerentry.getString("type");
        status = routerentry.getString("status");
        RouterEntry r_entry = new RouterEntry( mac, ip, type, status );
        routers.add(r_entry);
       
      }
      }
    } catch( JSONException e ){
      throw new RuntimeException();
    }
  }
  
  public String routerListJson = "";
  public int result = 0;
  public String mac = "";
  public String ip = "";
  public String type = "";
  public String status = "";
  ArrayList<RouterEntry> routers = new ArrayList<RouterEntry>();
  
  public ArrayList<RouterEntry> getRouters(){
    return this.routers;
  }
  
  public int getResult (){
    return this.result;
  }
  
}
