/*
 * Holds fields exchanged as JSON through Gson: session credentials, an album id, album and photo
 * arrays, and ok/err/msg status.
 */
package com.dorrorel.im.photoview;

import com.google.gson.annotations.Expose;

public class ImageModel {
	@Expose
	public String userid;
	@Expose
	public String sessionid; 
	@Expose
	public String encodepass; 
	@Expose
	public int albumid; 
	@Expose
	public albuminfo[] albumlist;
	@Expose
	public photoinfo[] photolist ;	
	@Expose
	public boolean ok;
	@Expose
	public boolean err;
	@Expose
	public String  msg;
	
}
