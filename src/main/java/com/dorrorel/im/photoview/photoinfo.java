/*
 * Gson-mapped photo entry holding an integer id and a url string.
 */
package com.dorrorel.im.photoview;

import com.google.gson.annotations.Expose;

class photoinfo {
	@Expose
	public int id;
	@Expose
	public String url;
}
