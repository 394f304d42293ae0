/*
 * Keyed UI element whose string value can be read, set and cleared.
 */
package com.lib.atom.control.service;

/**
 * 
 * UI接口
 */
public interface AtomUI {
	public boolean isPollute();
	public String getValue();
	public String getKey();
	public void setValue(String value);
	public void clear();
}
