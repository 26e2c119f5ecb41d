/*
 * Holds firmware update details, read from JSON or passed in directly. These are a model, the
 * latest version, an over-the-air flag, and the object name, size and MD5 text for both an image
 * and an info file.
 */
package com.taltario.router.model;

public class FirmwareInfo 
{
    public String   model               = "";
    public String   latestVer           = "";
    public int      doOta;
    public String   imageObject         = "";
    public String   imageSize           = "";
    public String   imageMd5            = "";
    public String   infoObject          = "";
    public String   infoSize            = "";
    public String   infoMd5             = "";
    
    /**
     * Fields are read in the order shown and a JSON error is only printed, so every field after
     * the failing key keeps its default. doOta stays 0 if "do_ota" or any earlier key is missing
     * or unreadable, and sizes are kept as the text read.
     */
    public FirmwareInfo( String message ) 
    {
		try 
        {
            org.json.JSONObject json = new org.json.JSONObject(message);
                this.model      = json.getString("model");
                this.latestVer  = json.getString("latest_ver");
                this.doOta      = json.getInt("do_ota");
                
                this.imageObject= json.getString("image_object");
                this.imageSize  = json.getString("image_size");
                this.imageMd5   = json.getString("image_md5");
                
                this.infoObject = json.getString("info_object");
                this.infoSize   = json.getString("info_size");
                this.infoMd5    = json.getString("info_md5");
		} 
        catch (org.json.JSONException e) 
        {
			System.out.println(e.toString());
		}        
    }
    
    public FirmwareInfo( String model, String latestVer, int doOta, String imgObj, String imgSize, String imgMd5,
                         String infoObj, String infoSize, String info_md5 )
    {
        this.model        = model;
        this.latestVer    = latestVer;
        this.doOta        = doOta;
        this.imageObject  = imgObj;
        this.imageSize    = imgSize;
        this.imageMd5     = imgMd5;
        this.infoObject   = infoObj;
        this.infoSize     = infoSize;
        this.infoMd5      = info_md5;
    }
}
