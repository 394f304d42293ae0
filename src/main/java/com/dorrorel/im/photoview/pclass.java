/*
 * Gson-mapped pair of an integer id and a name, both marked @Expose.
 */
package com.dorrorel.im.photoview;

import com.google.gson.annotations.Expose;

class pclass {
	@Expose
	public int id;
	@Expose
	public String name;
}
