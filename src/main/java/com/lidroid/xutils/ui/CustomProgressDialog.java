/*
 * Wraps an Android Dialog in the ProgressDialog style around a layout that is inflated once. Call
 * SetMsg to put text into one of that layout's TextViews, then Show to display it. Demiss and hide
 * only act while the dialog is showing.
 */
package com.lidroid.xutils.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrorel.im.R;

public class CustomProgressDialog {
	
		private TextView text = null;
		private View dialogView = null;
		private LayoutInflater inflater =null;
		private Dialog dialog= null;
		/**
		 * The layout id is inflated with no parent, and the dialog is created at once, so every
		 * other method can use both.
		 */
		public CustomProgressDialog(Context con,int id) {
			inflater = LayoutInflater.from(con);
			dialogView = inflater.inflate(id,null);
			dialog= new Dialog(con,R.style.ProgressDialog);
			
		}
		/**
		 * The inflated view is set as the window content after show(), not passed to the Dialog
		 * before it.
		 */
		public void Show(){
			dialog.show();
			dialog.getWindow().setContentView(dialogView);		
		}
		
          public void Demiss(){	
        	  if(dialog!=null&&dialog.isShowing()){
        		  dialog.dismiss();
        	  }
          }
          
         public boolean isShowing(){
        	  return    dialog.isShowing();
          }
          
          public void hide(){
        	  if(dialog!=null&&dialog.isShowing()){
        		  dialog.hide();
        	  }
          }
		
		/**
		 * Only turns cancelling off (back key); nothing here turns it back on.
		 */
		public void SetCanable(){
			dialog.setCancelable(false);
		}
		/**
		 * The id must name a TextView inside the inflated layout. The view is made visible because
		 * the layout may start with it hidden.
		 */
		public void SetMsg(String msg,int id){
			
			text = (TextView)dialogView.findViewById(id);
			text.setText(msg);
			text.setVisibility(View.VISIBLE);
			
		}
		
}
