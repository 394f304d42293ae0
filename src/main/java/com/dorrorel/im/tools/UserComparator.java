package com.dorrorel.im.tools;

import com.dorrorel.im.model.IM_Users;

import java.util.Comparator;

public class UserComparator implements Comparator<IM_Users>{

	/**
	 * Equal letters give 0. Otherwise '☆' sorts first, then '#', then the rest by compareTo.
	 * getSortLetters must not be null.
	 */
	@Override
	public int compare(IM_Users o1, IM_Users o2) {
		int i = -1;
		if(o1.getSortLetters().equals(o2.getSortLetters())){
			i = 0;
		}else if(o1.getSortLetters().equals("☆") ){
			i = -1;
		}else if(o2.getSortLetters().equals("☆")){
			i = 1;
		}else if(o1.getSortLetters().equals("#")){
			i = -1;
		}else if(o2.getSortLetters().equals("#")){
			i = 1;
		}else{
	      i = o1.getSortLetters().compareTo(o2.getSortLetters());
		}
		return i;
	}
}
