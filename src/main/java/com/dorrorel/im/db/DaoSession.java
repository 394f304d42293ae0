/*
 * Builds and holds one DAO per entity type for a single greenDAO session over a given Database.
 * The constructor copies each DAO's config from the map and gives the copy an identity scope of
 * the requested type. It then creates the DAO bound to this session and registers it under its
 * entity class, so generic session calls can find it. clear empties every identity scope, dropping
 * cached entities without touching the database.
 */
package com.dorrorel.im.db;

import com.dorrorel.im.model.CommentEntity;
import com.dorrorel.im.model.Friend;
import com.dorrorel.im.model.FriendHolder;
import com.dorrorel.im.model.FriendMyHolder;
import com.dorrorel.im.model.NiceEntity;
import com.dorrorel.im.model.TestDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession
{
	
	/**
	 * Per-session config copies, so identity scopes are not shared with other sessions built from
	 * the same map.
	 */
	private final DaoConfig friendHolderDaoConfig;
	private final DaoConfig niceEntityDaoConfig;
	private final DaoConfig friendDaoConfig;
	private final DaoConfig testDaoDaoConfig;
	private final DaoConfig commentEntityDaoConfig;
	private final DaoConfig friendMyHolderDaoConfig;
	
	/**
	 * Each DAO uses its own config copy and holds a reference back to this session.
	 */
	private final FriendHolderDao friendHolderDao;
	private final NiceEntityDao niceEntityDao;
	private final FriendDao friendDao;
	private final TestDaoDao testDaoDao;
	private final CommentEntityDao commentEntityDao;
	private final FriendMyHolderDao friendMyHolderDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>  daoConfigMap) {
        super(db);
        
		// The map must contain all six DAO classes; a missing one makes get return null and clone
		// throw. Cloning leaves the map's configs untouched, and the identity scope is set only on
		// the copy.
		friendHolderDaoConfig = daoConfigMap.get(FriendHolderDao.class).clone();
        friendHolderDaoConfig.initIdentityScope(type);
		niceEntityDaoConfig = daoConfigMap.get(NiceEntityDao.class).clone();
        niceEntityDaoConfig.initIdentityScope(type);
		friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);
		testDaoDaoConfig = daoConfigMap.get(TestDaoDao.class).clone();
        testDaoDaoConfig.initIdentityScope(type);
		commentEntityDaoConfig = daoConfigMap.get(CommentEntityDao.class).clone();
        commentEntityDaoConfig.initIdentityScope(type);
		friendMyHolderDaoConfig = daoConfigMap.get(FriendMyHolderDao.class).clone();
        friendMyHolderDaoConfig.initIdentityScope(type);

        friendHolderDao = new FriendHolderDao(friendHolderDaoConfig, this);
        niceEntityDao = new NiceEntityDao(niceEntityDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        testDaoDao = new TestDaoDao(testDaoDaoConfig, this);
        commentEntityDao = new CommentEntityDao(commentEntityDaoConfig, this);
        friendMyHolderDao = new FriendMyHolderDao(friendMyHolderDaoConfig, this);

        // registerDao maps each entity class to its DAO, so a session-level insert, load or delete
        // of a Friend, for example, goes to friendDao.
        registerDao(FriendHolder.class, friendHolderDao);
        registerDao(NiceEntity.class, niceEntityDao);
        registerDao(Friend.class, friendDao);
        registerDao(TestDao.class, testDaoDao);
        registerDao(CommentEntity.class, commentEntityDao);
        registerDao(FriendMyHolder.class, friendMyHolderDao);
    }
    
    /**
     * Only the in-memory identity scopes are emptied, so later loads read from the database again.
     */
    public void clear() {
		friendHolderDaoConfig.getIdentityScope().clear();
		niceEntityDaoConfig.getIdentityScope().clear();
		friendDaoConfig.getIdentityScope().clear();
		testDaoDaoConfig.getIdentityScope().clear();
		commentEntityDaoConfig.getIdentityScope().clear();
		friendMyHolderDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so repeated calls give the same
     * object.
     */
    public FriendHolderDao getFriendHolderDao() {
        return friendHolderDao;
    }

    public NiceEntityDao getNiceEntityDao() {
        return niceEntityDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public TestDaoDao getTestDaoDao() {
        return testDaoDao;
    }

    public CommentEntityDao getCommentEntityDao() {
        return commentEntityDao;
    }

    public FriendMyHolderDao getFriendMyHolderDao() {
        return friendMyHolderDao;
    }

}
