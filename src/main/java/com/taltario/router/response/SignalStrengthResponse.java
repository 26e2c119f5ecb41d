/*
 * Reads a signal-strength reply, taking result as status and rssi as a string, without using the
 * base-class parsing.
 */
package com.taltario.router.response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalStrengthResponse extends BaseResponse {
  
  public final String action = "get_signal_strength";

  public int status;
  public String rssi;
  
  public SignalStrengthResponse( String jsonString ) {
    try {
      JSONObject obj = new JSONObject( jsonString );
      status = obj.getInt("result");
      rssi = obj.getString("rssi");
    } catch (JSONException e) {
      // A missing key stops parsing with only a printed trace, leaving status 0 and rssi null.
      e.printStackTrace();
    }
  }
  
}
