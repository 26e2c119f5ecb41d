/*
 * Holds a list of GroupInfo parsed from a JSON array and writes such a list back out as a JSON
 * array. The string constructor reads the array into groups; toJson works on whatever list it is
 * passed.
 */
package com.taltario.router.response;

import com.taltario.router.model.GroupInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class GroupListResponse extends BaseResponse {

  public final String action = "get_group_list";

  /**
   * The constructors here never assign status or reason, so the getters return 0 and null unless a
   * caller sets these public fields.
   */
  public int status;
  public String reason;
  public ArrayList<GroupInfo> groups;

  @Override
  public int getStatus() {
    return this.status;
  }

  @Override
  public String getReason() {
    return this.reason;
  }

  public ArrayList<GroupInfo> getGroups() {
    return this.groups;
  }

  public GroupListResponse() {
    super();
  }

  /**
   * A null or empty list gives an empty array; each group contributes its own toJsonObject output.
   */
  public JSONArray toJson(ArrayList<GroupInfo> list){
    JSONArray jArray = new JSONArray();
    if(list != null && !list.isEmpty()){
      for(GroupInfo group : list){
        jArray.put( group.toJsonObject() );
      }
    }
    return jArray;
  }

  /**
   * A null string leaves groups null, and invalid array text is printed and also leaves it null,
   * so callers must check before iterating.
   */
  public GroupListResponse(String jsonString) {
    if (jsonString != null) {
      try {
        parseGroups(new JSONArray(jsonString));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Entries that are not objects, or that GroupInfo rejects, are skipped.
   */
  public void parseGroups(JSONArray data) {
    groups = new ArrayList<GroupInfo>();
    if (data != null) {
      for (int i = 0; i < data.length(); i++) {
        try {
          GroupInfo group = new GroupInfo( data.getJSONObject(i).toString() );
          groups.add(group);
        } catch (JSONException e) {
          // skip malformed entries
        }
      }
    }
  }
}
