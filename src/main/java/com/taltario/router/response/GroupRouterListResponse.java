/*
 * Builds a group view from two JSON arrays: IotDevice entries for the group's members and
 * DeviceInfo2 entries for its routers, plus the group's id, name and type. The constructor parses
 * both arrays and then stores the identifiers. toJson turns a router list back into an array.
 */
package com.taltario.router.response;

import com.taltario.router.model.DeviceInfo2;
import com.taltario.router.model.IotDevice;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class GroupRouterListResponse extends BaseResponse {

  public final String action = "get_group_router_list_first";

  private int status;
  private String reason = "";
  private String firstMac = "";
  private String firstIp = "";
  private String groupId;
  private String groupName;
  private String groupType;
  private ArrayList<DeviceInfo2> routers;
  private ArrayList<IotDevice> groups;
  /**
   * firstLevel starts at "-1" and firstName at null; this class never changes them.
   */
  private String firstName = null,firstLevel = "-1" ;

  @Override
  public int getStatus() {
    return this.status;
  }

  @Override
  public String getReason() {
    return this.reason;
  }

  public ArrayList<DeviceInfo2> getRouters() {
    return this.routers;
  }

  /**
   * Groups are parsed before routers, so invalid groups text throws before routers or the
   * identifiers are set, leaving routers null and the three identifier fields null.
   */
  public GroupRouterListResponse(String jsonRouters, String jsonGroups, String groudId, String groupName, String groupType) {
    try {
      if (jsonGroups != null) {
        parseGroups(new JSONArray(jsonGroups));
      }
      // A null argument leaves the matching list null, and getRouters then returns null.
      if (jsonRouters != null) {
        parseRouters(new JSONArray(jsonRouters));
      }
      this.groupId = groudId;
      this.groupName = groupName;
      this.groupType = groupType;
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * A null or empty list gives an empty array; each router is written with its own toJsonObject.
   */
  public JSONArray toJson(ArrayList<DeviceInfo2> list){
    JSONArray jArray = new JSONArray();
    if(list != null && !list.isEmpty()){
      for(DeviceInfo2 router : list){
        jArray.put( router.toJsonObject() );
      }
    }
    return jArray;
  }

  private void parseGroups(JSONArray data) {
    groups = new ArrayList<IotDevice>();
    if (data != null) {
      for (int i = 0; i < data.length(); i++) {
        try {
          IotDevice p = new IotDevice(data.getJSONObject(i).toString());
          groups.add(p);
        } catch (JSONException e) {
          // skip malformed entries
        }
      }
    }
  }

  /**
   * Entries that are not objects, or that DeviceInfo2 rejects, are skipped, so the list can be
   * shorter than the input.
   */
  private void parseRouters(JSONArray data) {
    routers = new ArrayList<DeviceInfo2>();
    if (data != null) {
      for (int i = 0; i < data.length(); i++) {
        try {
          DeviceInfo2 p = new DeviceInfo2(data.getJSONObject(i).toString());
          routers.add(p);
        } catch (JSONException e) {
          // skip malformed entries
        }
      }
    }

  }

}
