/*
 * Parses a single-device OTA check, taking status and reason from the base class and version
 * details from the same text.
 */
package com.taltario.router.response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOtaResponse extends BaseResponse {
  
  public final String action = "check_ota";
  String tag = "Check_OTA_Result";
  private final int status;
  private String reason = null;

  /**
   * The five keys from current_ver to md5 are required and read in order, so the first missing one
   * stops parsing and leaves it and the later fields null; payload is optional.
   */
  public CheckOtaResponse ( String json ) {
    super( json );
    status = super.getStatus();
    reason = super.getReason();
    try{
      JSONObject obj = new JSONObject( json );
      currentVersion = obj.getString("current_ver");
      latestVersion = obj.getString("latest_ver");
      objectName = obj.getString("object");
      size = obj.getString("size");
      md5 = obj.getString("md5");
      if ( obj.has("payload") == true) {
        payload = obj.getString("payload");
      }
    } catch ( JSONException e ){
      System.out.println( e.toString() ) ;
    }
  }
  
  @Override
  public int getStatus(){
    return this.status;
  }
  
  @Override
  public String getReason(){
    return reason;
  }
  
  public String currentVersion = null;
  public String latestVersion = null;
  public String objectName = null;
  public String size = null;
  public String md5 = null;
  public String payload = null;
}
