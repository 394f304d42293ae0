/*
 * Shows RongIM's conversation list fragment directly in the window's content area, with no title
 * bar and no layout of its own.
 */
package com.dorrorel.im.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * 主界面第一个标签：融云会话列表
 */
public class ConversationListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding a new one
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ConversationListFragment()).commit();
        }
    }
}
