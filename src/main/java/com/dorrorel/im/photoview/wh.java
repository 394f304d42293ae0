package com.dorrorel.im.photoview;

import com.google.gson.annotations.Expose;

// image width and height
class wh {
	/**
	 * Field names h and w are the JSON keys Gson matches.
	 */
	@Expose
	public int h;
	@Expose
	public int w;
}
