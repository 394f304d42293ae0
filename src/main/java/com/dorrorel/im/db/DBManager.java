/*
 * Provides greenDAO sessions over one database opened through a DevOpenHelper, held by a lazily
 * created shared instance. insertFriend saves a Friend with its Comment and Nice entries in a
 * single transaction.
 */
package com.dorrorel.im.db;

import android.content.Context;

import com.dorrorel.im.global.App;
import com.dorrorel.im.model.CommentEntity;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.NiceEntity;

public class DBManager
{
	private static final String dbName = "moqi";
	
	private static volatile DBManager mInstance;
	
	private DaoMaster.DevOpenHelper openHelper; 
		
	private Context context;
	
	public DBManager(Context context)
	{
	    this.context = context;
	    openHelper = new DaoMaster.DevOpenHelper(context,dbName,null);
	}
	
	/**
	 * Double-checked locking on the volatile field builds the shared instance once, using the
	 * application context.
	 */
	public static DBManager getInstance()
	{
	    if (mInstance == null)
	    {
	        synchronized (DBManager.class)
	        {
	            if (mInstance == null)
	            {
	                mInstance = new DBManager(App.getInstance().getApplicationContext());
	            }
	        }
	    }
	    return mInstance;
	}
	
	public DaoSession getDaoSession() 
	{
		// Each call creates a new session over the shared instance's writable database, so
		// sessions from different calls do not share identity caches.
		return new DaoMaster(getInstance().openHelper.getWritableDb()).newSession();
	}
	
	public void insertFriend(final Friend friend)
	{
		final DaoSession daoSession = getDaoSession();
		if (daoSession == null)
		{
			return;
		}
		
		// Because the inserts run in one transaction, a failure in any of them rolls back the
		// friend and its children together.
		daoSession.runInTx(new Runnable()
		{
			@Override
			public void run()
			{
				daoSession.getFriendDao().insert(friend);
				for (CommentEntity commnet : friend.Comment)
				{
					// Each child's fId is set to the friend's TAId before insert;
					// _queryFriend_Comment later matches on that value.
					commnet.setFId(friend.getTAId());
					daoSession.getCommentEntityDao().insert(commnet);
				}
				for (NiceEntity nice : friend.Nice)
				{
					nice.setFId(friend.getTAId());
					daoSession.getNiceEntityDao().insert(nice);
				}
			}
		});
	}
	
}
