package com.dorrorel.im.friend.pv;

/**
 * 朋友页 View接口
 */
public interface FriendActView {
    /**
     * 没有宝宝时回调
     */
    void onYouBaoFirst();
}
