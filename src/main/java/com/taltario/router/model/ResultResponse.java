package com.taltario.router.model;

public class ResultResponse
{
    public int result;
	
	public ResultResponse(String message) 
    {
		try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
            result           = json.getInt("result");            
		} catch (org.json.JSONException e) 
        {
            // On failure result is set to -1 so it cannot be taken for a parsed 0.
            result = -1;
            e.printStackTrace();
        }
    }
}
