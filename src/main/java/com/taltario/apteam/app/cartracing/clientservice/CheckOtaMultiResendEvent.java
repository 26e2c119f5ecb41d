/*
 * Turns a multi-item firmware (OTA) check reply into one status code and hands it to the binder's
 * finishStatus. onResponse rebuilds a CheckOtaMultiResponse from the raw reply text and counts the
 * items marked doOta == 1. For a single such item, it checks that the item's info and image files
 * exist in the service's files directory with the sizes the reply lists. Errors go to the binder's
 * failStatus, and resend requests are broadcast to clients as onResendRequired.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.RemoteException;
import android.util.Log;
import com.taltario.router.model.FirmwareInfo;
import com.taltario.router.response.CheckOtaMultiResponse;
import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

class CheckOtaMultiResendEvent extends EventWorker
{
    @Override
    public void onResponse()
    {
        if(DebugFlags.debugEnabled)
            Log.d(owner.outer.service.logTag,"Handle_response");
        // Built from the raw reply text field, not from the parsed object passed to the base
        // class.
        CheckOtaMultiResponse checkotamultiresponse = new CheckOtaMultiResponse( responseJson);
        int i1 = checkotamultiresponse.getStatus();
        String s2;
        // A status of 0 or less skips every check, and that status is passed on with the message
        // "Error".
        if (i1 > 0){
            ArrayList arraylist2 = checkotamultiresponse.getItems();
            int index = 0;
            int l2 = 0;
            int i3 = 0;

            // Counts the items to update; index ends on the last one found. For example, doOta
            // values 0, 1, 1 give i3 = 2 and index 2, so the code becomes 23.
            for (l2 = 0; l2 < arraylist2.size(); l2++){
                if (((FirmwareInfo)arraylist2.get(l2)).doOta == 1){
                    i3++;
                    index = l2;
                }
            }

            // 8: nothing to update, 23: more than one update, 7/21: info file missing or of wrong size,
            // 22/2: image file missing or of wrong size, 5: both files present with the expected sizes
            if (i3 == 0){
				i1 = 8;
				// Stores the current time under FOTA_COOLDOWN_TIME; apply writes it without
				// waiting.
				owner.outer.service.prefs.edit().putLong("FOTA_COOLDOWN_TIME", System.currentTimeMillis()).apply();
            } else if (i3 == 1){
		    	String s8 = ((FirmwareInfo)arraylist2.get(index)).infoObject;
                if(DebugFlags.debugEnabled)
                    Log.d(owner.outer.service.logTag, "infoObjectName==>"+s8);
            	String s9 = owner.outer.service.getFileName(s8);
                if(DebugFlags.debugEnabled)
                    Log.d(owner.outer.service.logTag, "infoFileName==>"+s9);
            	// The local file name is built from the item's latestVer and the name taken from
            	// the info object.
            	String s10 = owner.outer.service.getVersionFileName(((FirmwareInfo)arraylist2.get(index)).latestVer, s9);
                if(DebugFlags.debugEnabled)
                    Log.d(owner.outer.service.logTag, "infoVersionFileName==>"+s10);
            	File file1 = new File(owner.outer.service.getFilesDir(), s10);

                if (file1.exists()){
                	// Only when the sizes match exactly is the image file checked. For example, an
                	// info file of the right size with no image file gives 22.
                	if (file1.length() == Long.valueOf(((FirmwareInfo)arraylist2.get(index)).infoSize).longValue()) {
						String s11 = ((FirmwareInfo)arraylist2.get(index)).imageObject;
		                if(DebugFlags.debugEnabled)
		                    Log.d(owner.outer.service.logTag, "imageObjectName==>"+s11);
            	    	String s12 = owner.outer.service.getFileName(s11);
		                if(DebugFlags.debugEnabled)
		                    Log.d(owner.outer.service.logTag, "imageFileName==>"+s12);
            	    	String s13 = owner.outer.service.getVersionFileName(((FirmwareInfo)arraylist2.get(index)).latestVer, s12);
		                if(DebugFlags.debugEnabled)
		                    Log.d(owner.outer.service.logTag, "imageVersionFileName==>"+s13);
 	                   	File file2 = new File(owner.outer.service.getFilesDir(), s13);
	                   	if (file2.exists()){
	                   		if (file2.length() == Long.valueOf(((FirmwareInfo)arraylist2.get(index)).imageSize).longValue()){
    							i1 = 5;
	                   		} else {
   	   							i1 = 2;
	                   		}
	                   	} else {
   	   						i1 = 22;
	                   	}
             		} else {
  	                  	i1 = 21;
             		}
                } else {
	                i1 = 7;
                }
            } else {
	            i1 = 23;
            } 
		    	// Any positive server status reports "no Error", even when the local check yields
		    	// 7, 21, 22, 2 or 23.
		    	s2 = "no Error";
        } else {
		    s2 = "Error";
		}
        // The raw reply text is passed along with the chosen code.
        owner.outer.finishStatus(i1, s2, responseJson);
     }

	@Override
	public void onError(int i)
	{
		// The given code is not used; the binder always receives 6 with the last error message and
		// no data.
		owner.outer.failStatus(6, owner.outer.service.lastErrorMessage, null);
	}

	@Override
	public void onResend(String s, int i)
	{
		if(DebugFlags.debugEnabled)
			Log.d(owner.outer.service.logTag, "Register Handle_resend data:"+s+"Register Handle_resend type:"+i);
		
		int count = TravelService.callbacks.beginBroadcast();
		if(DebugFlags.debugEnabled)
			Log.d(owner.outer.service.logTag, "mCallbacks.beginBroadcast() :"+count);
				
			for(int i1 = 0 ; i1 < count ; i1++){
			if(DebugFlags.debugEnabled)
				Log.d(owner.outer.service.logTag, "I = "+String.valueOf(i1));
				try {
					// A failing client is skipped; every client gets this event's resultCode and
					// two empty strings.
					TravelService.callbacks.getBroadcastItem(i1).onResendRequired(resultCode, "", "");
				} catch (RemoteException e) {
				}
		}	
		TravelService.callbacks.finishBroadcast();
	}

	CheckOtaMultiResendEvent(final CheckOtaMultiResendTask owner, JSONObject reader, JSONObject to_cache, String to_url, TravelService service, int msg_id, String _responseJson)
	{
		super(reader, to_cache, to_url, service, msg_id);
		this.owner = owner;
		responseJson =_responseJson;
	}
	/**
	 * Task that created this event; its outer binder receives the final status.
	 */
	final CheckOtaMultiResendTask owner;
	/**
	 * Raw reply text, used both to build the response object and as the data sent to finishStatus.
	 */
	final String responseJson; 
}
