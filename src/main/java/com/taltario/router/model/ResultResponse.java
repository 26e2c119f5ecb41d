package com.taltario.router.model;

public class ResultResponse
{
    public int result;
	
	public ResultResponse(String message) 
    {
		try 
        {
            org.a.d json = new org.a.d(message);
            result           = json.j("result");            
		} catch (org.a.c e) 
        {
            // On failure result keeps its default of 0, which cannot be told apart from a parsed
            // 0.
            e.printStackTrace();
        }
    }
}
