/*
 * Holds string constants naming success events, stored data and FOTA state. The FOTA group has a
 * second set of names, UPDATE_STATE through RE_LEFT_TIME, each initialized from its FOTA_
 * counterpart, so code using either name reads and writes the same entry. The fields are static
 * but not final, so an assignment anywhere changes the value for all readers, and the aliases keep
 * the value they copied at class initialization rather than following such a change.
 */
package com.taltario.apteam.smarthome.utils;

public class AppConstants {
	
	/**
	 * Case differs between entries, for example setIpv4Success versus syncwifisuccess, so any
	 * comparison must use the exact string shown.
	 */
	public static String SET_IPV4_SUCCESS = "setIpv4Success";
	public static String SET_IPV6_SUCCESS = "setIpv6Success";
	public static String SYNC_WIFI_SUCCESS = "syncwifisuccess";
	public static String SYNC_IPV4_SUCCESS = "syncipv4success";
	public static String SYNC_IPV6_SUCCESS = "syncipv6success";
	public static String SYNC_DDNS_SUCCESS = "syncddnssuccess";
	public static String SYNC_PRIORITY_SUCCESS = "syncprioritysuccess";
	public static String SYNC_PARENTAL_CONTROL_SUCCESS = "syncParentalControlSuccess";
	public static String SYNC_PORT_SUCCESS = "syncPortSuccess";
	
	public static String DDNS_DATA = "DDNSdata";
	public static String PRIORITY_DEVICE_TIME_DATA = "prioritydevicetimedata";
	public static String PRIORITY_DEVICE_MAC_DATA = "prioritydevicemacdata";
	public static String WIFI_DATA = "wifidata";
	public static String IPV6_DATA = "ipv6data";
	public static String PORT_DATA = "portdata";
	public static String CAP_NAME = "capname";
	public static String IOT_LIST_DATA_FROM_SERVER = "iotlistdatafromserver";
	public static String IOT_LIST_DATA_FROM_CAP = "iotlistdatafromcap";
	public static String GET_MAC_OK = "getmacok";
	public static String MAC_DATA = "macdata";
	public static String ROUTER_LIST_FROM_SERVER = "routerlistfromserver";
    public static String SYNC_GROUP = "syncgroup";
    public static String IS_DOING_FOTA = "isDoingFota";
	public static String FOTA_STATE = "fotaState";
	public static String FOTA_START_TIME = "fotaStartTime";
	public static String FOTA_CHECK_RE_TIME = "fotaCheckREtime";
	public static String FOTA_RE_TIMEOUT = "fotaREtimeout";
	public static String FOTA_RE_LEFT_TIME = "fotaREleftTime";
	public static String FOTA_UI_TOTAL_TIME = "fotaUITotalTime";
	public static String FOTA_TOTAL_TIME = "fotaTotalTime";
	public static String FOTA_CHECK_CAP_TIME = "fotaCheckCAPtime";
	public static String FOTA_LAST_VERSION = "fotaLastVersion";
	public static String FOTA_LAST_MODEL = "fotaLastModel";
	public static String IS_MULTI_MODEL = "isMultiModel";
	// The names FotaUpdatingMultiFragment reads the same FOTA keys by.
	public static String UPDATE_STATE = FOTA_STATE, FOTA_UPDATING = IS_DOING_FOTA, UPDATE_START_TIME = FOTA_START_TIME;
	/**
	 * For example ESTIMATED_END_TIME holds fotaUITotalTime and CAP_CHECK_TIME holds
	 * fotaCheckCAPtime, the same strings as their sources.
	 */
	public static String ESTIMATED_END_TIME = FOTA_UI_TOTAL_TIME, TOTAL_TIMEOUT = FOTA_TOTAL_TIME, CAP_CHECK_TIME = FOTA_CHECK_CAP_TIME;
	public static String RE_CHECK_TIME = FOTA_CHECK_RE_TIME, RE_TIMEOUT = FOTA_RE_TIMEOUT, RE_LEFT_TIME = FOTA_RE_LEFT_TIME;
	public static String SIGNAL_WEAK_NO_MORE = "signalWeakNoMore";
}
