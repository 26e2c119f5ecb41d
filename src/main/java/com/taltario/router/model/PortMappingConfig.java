/*
 * Converts port-forwarding rules to and from the router's JSON format, with one constructor for
 * each direction. The list constructor serializes PortForwardingRule objects into a request string
 * read back through getJson. The string constructor reads a response's result code and, on
 * success, rebuilds the rules into mappings. A JSON error in either constructor escapes as an
 * unchecked exception.
 */
package com.taltario.router.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PortMappingConfig {
  
  public int result;
  public String json;
  
  /**
   * Each rule becomes an object with keys name, proto, wanport, lanport and lanip, in list order,
   * wrapped as {"action": action, "profile": [...]}; an empty list yields an empty profile array,
   * and result stays 0 on this path.
   */
  public PortMappingConfig ( String action, List<PortForwardingRule> list ){
    try {
    JSONArray profile = new JSONArray();
    JSONObject rule;
    for ( int i = 0; i < list.size(); i++ ){
      rule = new JSONObject();
      rule.put("name", list.get(i).name);
      rule.put("proto", list.get(i).proto);
      rule.put("wanport", list.get(i).wanPort);
      rule.put("lanport", list.get(i).lanPort);
      rule.put("lanip", list.get(i).lanIp);
      profile.put(rule);
    }
    JSONObject json = new JSONObject();
    json.put("action", action);
    json.put("profile", profile);
    this.json = json.toString();
    }catch(JSONException e) {
      throw new RuntimeException();
    }
  }
  
  /**
   * Only result is read unless it equals 0, so a nonzero code leaves mappings empty; on success
   * the profile value is taken as a string and parsed a second time as an array of rule objects.
   */
  public PortMappingConfig ( String json ){
    try {
      JSONObject obj = new JSONObject( json );
      result = obj.getInt("result");
      if ( result == 0 ) {
      profile = obj.getString("profile");
      JSONArray rulelist = new JSONArray (profile);
      JSONObject rule = null;
      for ( int i = 0; i < rulelist.length(); i++ ){
        rule = rulelist.getJSONObject(i);
        // These fields are overwritten for every rule, so after the loop they hold the last rule's
        // values, or stay empty when the array has none.
        name = rule.getString("name");
        proto = rule.getString("proto");
        wanPort = rule.getString("wanport");
        lanPort = rule.getString("lanport");
        lanIp = rule.getString("lanip");
        PortForwardingRule pfr = new PortForwardingRule(name,proto,wanPort,lanPort,lanIp);
        mappings.add(pfr);
      }
    }
    }catch(JSONException e) {
      throw new RuntimeException();
    }
  }
  
  /**
   * Field initializers run before either constructor body even though they are declared below it,
   * so mappings already exists when the parse loop adds to it.
   */
  public String profile="";
  public String name = "";
  public String proto = "";
  public String wanPort = "";
  public String lanPort = "";
  public String lanIp = "";
  public String wanIp = "";
  public String tag = "TransParentalControl";
  ArrayList<PortForwardingRule> mappings = new ArrayList<PortForwardingRule>();
  
  /**
   * Returns the list held by this object, so changes made by the caller show up here.
   */
  public ArrayList<PortForwardingRule> getMappings(){
    return this.mappings;
  }
  
  public String getJson() {
    return this.json;
  }
}
