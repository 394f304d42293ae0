/*
 * Acts as RongIM's source of group data for this message screen. Each resume registers the
 * activity with RongIM and then fetches the user's groups. If no RongIM client exists yet, it
 * connects first with the local user's token and fetches on success. The HTTP callback stores the
 * fetched list in groups, which getGroupInfo scans, and then pushes each entry into RongIM's
 * cache.
 */
package com.dorrorel.im.conversation;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dorrorel.im.R;
import com.dorrorel.im.base.BaseFragmentActivity;
import com.dorrorel.im.model.IM_Group;
import com.dorrorel.im.service.GroupService;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.callback.DataCallBack;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Supplies group names and avatars to RongIM from the list fetched by getgroup. Lookups return
 * null until a fetch has succeeded; the fetch then refreshes RongIM's group cache, as RongIM does not
 * ask again for a group it got null for.
 */
public class SubConversationListActivtiy extends BaseFragmentActivity implements RongIM.GroupInfoProvider
{
	SubConversationListActivtiy fragment;

	private  GroupService groupService;
	/**
	 * Written only by getGroupCallBack.onSuccess and read by getGroupInfo; it is created empty in
	 * onCreate.
	 */
	private List<IM_Group> groups;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initAct(R.layout.subconversationlist);
		initBar();
		titleBar.setTitle("\u6d88\u606f");
		titleBar.getBackButton().setVisibility(View.VISIBLE);
		groupService = new GroupService(this);
		groups = new ArrayList<IM_Group>();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Registration happens on every resume and before the fetch, so RongIM asks this activity
		// for any group shown afterwards.
		RongIM.setGroupInfoProvider(this, true);
		
		// With a live client the fetch runs at once; otherwise it waits for onSuccess in
		// connectRongServer.
		if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null)
		{
			getgroup();
		} else
		{
			connectRongServer(getLocalUser().getToken());
		}
		
	}
	
	private void connectRongServer(String token)
	{
		RongIM.connect(token, new RongIMClient.ConnectCallback()
		{
			
			@Override
			public void onSuccess(String userId)
			{
				getgroup();
			}
			
			@Override
			public void onError(RongIMClient.ErrorCode errorCode)
			{
				// Both failure paths dismiss the progress helper and show a toast; no fetch is
				// made, so groups keeps its old contents.
				progressHelper.Demiss();
				showToask("\u670d\u52a1\u5668\u767b\u5f55\u5931\u8d25\u9519\u8bef\u7f16\u53f7\uff1a" + errorCode.getValue());
			}
			
			@Override
			public void onTokenIncorrect()
			{
				progressHelper.Demiss();
				showToask("token\u9519\u8bef");
			}
		});
	}
	
	@Override
	public Group getGroupInfo(String groupId)
	{
		Group group = null;
		// The scan stops at the first null element, so entries after a null never match. It does
		// not stop on a match, so with duplicate ids the last one wins.
		for(IM_Group i:groups)
		{
			if (i == null) 
			{
			    break;
			}
			// Ids are compared as strings, for example id 12 matches groupId "12".
			if (("" + i.getId()).equals(groupId))
	    	{
	    		Log.e("getId",""+i.getId());
	    		Log.e("userIdB",""+groupId);
	    		// Every group gets the same fixed portrait URI; only the id and name come from the
	    		// fetched data.
	    		group = new Group("" + i.getId(), i.getGroupName(), Uri.parse("http://img.name2012.com/uploads/allimg/2015-06/30-023131_451.jpg"));
	    	}
		}

		// Null when groups is empty or no id matches.
		return group;
	}
	
	private void getgroup()
	{
		 // Assigns a fresh map to the inherited param field on each call, so a later call replaces
		 // the map passed here.
		 param = new HashMap<String, String>();
		 param.put("MyUserId", getLocalUser().getPhone());
		 param.put("Type", "GetMyGroup");
		 // The anonymous TypeToken subclass keeps the generic List<IM_Group> type, so the callback
		 // can deserialize the response as a list.
		 Type listType = new TypeToken<List<IM_Group>>()
		          {
		          }.getType();
		          groupService.GetMyGroup(new getGroupCallBack(listType), param);
	}
	
	class getGroupCallBack extends DataCallBack<List<IM_Group>>
    {
	    public getGroupCallBack(java.lang.reflect.Type type)
        {
	        super(type);
        }
	    
		@Override
		public void onSuccess(List<IM_Group> result)
		{
			try
			{
				// An empty result leaves the previous groups in place instead of clearing them.
				if(result.size() > 0)
				{
					groups.clear();
					groups.addAll(result);
					for (IM_Group i : result)
					{
						// groups must be filled before this loop because getGroupInfo reads from
						// it; each refresh passes RongIM the Group built there.
						RongIM.getInstance().refreshGroupInfoCache(getGroupInfo("" + i.getId()));
					}
				}
			}
			catch (Exception e)
			{

			}
		}
		
		@Override
		public void onFail(HttpException e)
		{

		}
		
    }

	
}
