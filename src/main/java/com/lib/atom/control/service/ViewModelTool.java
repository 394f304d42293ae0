/*
 * Copies values between tagged text views and same-named fields of a model object by reflection.
 * getAllViews collects leaf views whose tag is non-empty. GetVauleToMode and SetVauleToView match
 * each tag's string to a field declared directly on the model's class, then read or write the
 * view's text. Lookup or access failures are printed, and the loop moves on to the next view.
 */
package com.lib.atom.control.service;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * VIEW层与Model层数据转换
 */
public class ViewModelTool {

	/**
	 * 递归获取所有带tag的子组件
	 */
    public static List<View> getAllViews(View parent) {
        List<View> list = new ArrayList();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if(view instanceof ViewGroup){
                	// Nested groups are searched but never added themselves, so only leaf views
                	// can be bound.
                	list.addAll(getAllViews((ViewGroup) view));
                }else{
                	// A tag whose toString is empty is ignored as if the view had no tag.
                	if(view.getTag() != null && !view.getTag().toString().equals("")){
                		list.add(view);
                	}
                }
            }
        }
        return list;
    }
    
    
    public static void GetVauleToMode(View rootView,  Object model){
    	
    	List<View> listv = getAllViews(rootView);
    	Class classtype = model.getClass();
    	for(int i=0; i<listv.size(); i++){
    		Object Name = listv.get(i).getTag();
    		String Values = "";
    		try{
    			// Views that are not a TextView or a subclass of it leave the value as an empty
    			// string.
    			if(listv.get(i) instanceof EditText){
    				EditText editText =(EditText)listv.get(i);
    				Values = editText.getText().toString();
    			}else if(listv.get(i) instanceof TextView){
    				TextView textView =(TextView)listv.get(i);
    				Values = textView.getText().toString();
    			}
        		
        		// getDeclaredField does not search superclasses, so an inherited field raises
        		// NoSuchFieldException.
        		Field field = classtype.getDeclaredField(Name.toString());
    			field.setAccessible(true);  
    			Type type = field.getType();
        		// Only int and String fields are written; an int field parses the text, so "42"
        		// sets 42.
        		if(type.equals(int.class)){
        			int iv = Integer.parseInt(Values);
        			field.setInt(model, iv);
        		}else if(type.equals(String.class)){
        			field.set(model, Values);
        		}
    		}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
    	}
    }
    
    public static void SetVauleToView(View rootView,  Object model){
    	List<View> listv = getAllViews(rootView);
    	Class classtype = model.getClass();
    	for(int i=0; i<listv.size(); i++){
    		Object Name = listv.get(i).getTag();
    		try{
    			Field field = classtype.getDeclaredField(Name.toString());
    			field.setAccessible(true);
	    		Object Values = field.get(model);
	    		// A null field is shown as empty text; other values use toString, so int 7 shows
	    		// "7".
	    		if(Values == null)
	    			Values = "";
	    		if(listv.get(i) instanceof EditText){
					EditText editText =(EditText)listv.get(i);
					editText.setText(Values.toString());
				}else if(listv.get(i) instanceof TextView){
					TextView textView =(TextView)listv.get(i);
					textView.setText(Values.toString());
				}
    		}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
    	}
    }

}
