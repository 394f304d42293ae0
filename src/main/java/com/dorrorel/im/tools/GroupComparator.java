package com.dorrorel.im.tools;

import com.dorrorel.im.model.IM_Group;

import java.util.Comparator;

public class GroupComparator implements Comparator<IM_Group>{

	/**
	 * Equal letters give 0. Otherwise '☆' sorts first, then '#', then the rest by compareTo.
	 * getSortLetters must not be null.
	 */
	@Override
	public int compare(IM_Group o1, IM_Group o2) {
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
