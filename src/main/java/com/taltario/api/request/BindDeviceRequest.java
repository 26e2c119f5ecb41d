/*
 * Collects the arguments of a "bind_device" call and serializes them in buildRequest, writing only
 * the values that were given. The long constructor carries pairing credentials, nickname and
 * timing values, while the short one carries only a pair id; fields a constructor leaves alone
 * keep their defaults and so stay out of the JSON.
 */
package com.taltario.api.request;

public class BindDeviceRequest {

	public final String action = "bind_device";
	public String accessKey = null;
	public String pairKey = null;
	public String pairPassword = null;
	public String pairVerifyCode = null;
	public String pairId = null;
	public String pairNickname = null;
	public String updateLocationWorkTime = null;
	/**
	 * -2 marks "not set": buildRequest skips pair_interval and pair_provider while they hold it,
	 * so -2 itself can never be sent.
	 */
	public int pairInterval = -2;
	public int pairProvider = -2;
	public int onDemandEnable = 0;
	public int isBind;

	public BindDeviceRequest(String accessToken, String pairKey, String pairPassword, String pairVerifyCode, String pairNickname, String updateLocationWorkTime, int pairInterval, int pairProvider, int onDemandEnable, int isBind) {
        this.accessKey = accessToken;
        this.pairKey = pairKey;
        this.pairPassword = pairPassword;
        this.pairVerifyCode = pairVerifyCode;
        this.isBind = isBind;
        this.pairNickname = pairNickname;
        this.updateLocationWorkTime = updateLocationWorkTime;
        this.pairInterval = pairInterval;
        this.pairProvider = pairProvider;
        this.onDemandEnable = onDemandEnable;
	}

	/**
	 * Leaves the other strings null and both ints at -2, so only action, accesskey, pair_id,
	 * on_demand_enable (the default 0) and is_bind are written.
	 */
	public BindDeviceRequest(String accessToken, String pairId, int isBind) {
        this.accessKey = accessToken;
        this.pairId = pairId;
        this.isBind = isBind;
	}
	
	public String buildRequest() {
		String retVal = "";
		org.json.JSONObject jObj = new org.json.JSONObject();
		  
		try {
			jObj.put("action", action);
			jObj.put("accesskey", accessKey);
			if (pairKey != null) {
				jObj.put("pair_key", pairKey);
			}
			if (pairPassword != null) {
				jObj.put("pair_pwd", pairPassword);
			}
			// An empty code is treated like a missing one, so "" sends no "pair_verify_code" key.
			if (pairVerifyCode != null && !pairVerifyCode.isEmpty()) {
				jObj.put("pair_verify_code", pairVerifyCode);
			}
			if (pairId != null) {
				jObj.put("pair_id", pairId);
			}
			if (pairNickname != null) {
				jObj.put("pair_nickname", pairNickname);
			}
			if (updateLocationWorkTime != null) {
				jObj.put("update_location_work_time", updateLocationWorkTime);
			}
			if (pairInterval != -2) {
				jObj.put("pair_interval", pairInterval);
			}
			if (pairProvider != -2) {
				jObj.put("pair_provider", pairProvider);
			}
			jObj.put("on_demand_enable", onDemandEnable);
			jObj.put("is_bind", isBind);
			retVal = jObj.toString();
		} catch (org.json.JSONException e) { }
		return retVal;
	}
}
