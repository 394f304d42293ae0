/*
 * Gson-mapped album entry: an id, an img string and a wh size.
 */
package com.dorrorel.im.photoview;

import com.google.gson.annotations.Expose;

class albuminfo {
	@Expose
	public int id;
	@Expose
	public String img; 
	@Expose
	public wh wh;
}
