/*
 * Parses an OTA check covering several firmware models. The base class parses the text first. This
 * constructor parses it again to fill its own status and reason, shadowing the base getters. The
 * ota_model value, itself JSON array text, is turned into FirmwareInfo items by loadItems and
 * parseItems.
 */
package com.taltario.router.response;

import android.util.Log;

import com.taltario.router.model.FirmwareInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CheckOtaMultiResponse extends BaseResponse {

  String tag = "Check_OTA_Multi_Result";

  public final String action = "check_ota_multi";

  private int status;
  private String reason = null;

  public CheckOtaMultiResponse ( String json ) {
    super( json );

    // Each key is optional: a missing status leaves 0, not the base default of -999, and a missing
    // reason leaves null.
    Log.d(tag,"Check_OTA_Multi_Result");
    try{
      JSONObject obj = new JSONObject( json );
      Log.d(tag,"obj:"+obj);
      if ( obj.has("status") == true) {
        status = obj.getInt("status");
        Log.d(tag,"status:"+status);
      }
      if ( obj.has("reason") == true) {
        reason = obj.getString("reason");
        Log.d(tag, "reason:"+reason);
      }
      if ( obj.has("ota_model") == true) {
        otaModel = obj.getString("ota_model");
        Log.d(tag, "ota_model:"+otaModel);
      }
      if ( obj.has("payload") == true) {
        payload = obj.getString("payload");
      }
      // When ota_model is absent, otaModel is null, parsing is skipped and getItems returns null.
      loadItems(otaModel,payload);
    }catch ( JSONException e ){
      // A parse failure is only printed, leaving whichever fields were set before it.
      System.out.println( e.toString() ) ;
    }
  }

  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public String getReason() {
    return reason;
  }

  public String otaVersion = null;
  public String otaObject = null;
  public String payload = null;
  public String otaModel = null;
  private ArrayList<FirmwareInfo> items;

  public ArrayList<FirmwareInfo> getItems() {
    return items;
  }

  /**
   * Invalid array text is printed and items stays null; payload is stored only when the array
   * parsed, and that value is the one already set.
   */
  void loadItems(String response,String payload){
    try {
      if(response!=null)
        parseItems(new JSONArray(response));
      this.payload=payload;
    }catch (JSONException e){
      e.printStackTrace();
    }
  }

  /**
   * Elements that are not objects, or that FirmwareInfo rejects, are dropped, so items can be
   * shorter than the array.
   */
  private void parseItems(JSONArray data) {
    items = new ArrayList<FirmwareInfo>();
    if (data != null) {
      for (int i = 0; i < data.length(); i++) {
        try {
          FirmwareInfo firmwareInfo = new FirmwareInfo(data.getJSONObject(i).toString());
          items.add(firmwareInfo);
        } catch (JSONException e) {
          // skip malformed entries
        }
      }
    }
  }

}
