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
            // On failure result keeps its default of 0, which cannot be told apart from a parsed
            // 0.
            e.printStackTrace();
        }
    }
}
