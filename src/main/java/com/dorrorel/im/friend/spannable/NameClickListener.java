/*
 * Answers a name-span click with a short toast of the name and user id given at construction. The
 * position argument is not used.
 */
package com.dorrorel.im.friend.spannable;

import android.text.SpannableString;
import android.widget.Toast;

import com.dorrorel.im.global.App;

public class NameClickListener implements ISpanClick {
    private String userId;
    private SpannableString userName;

    public NameClickListener(SpannableString sp, String clickUserId) {
        userName = sp;
        userId = clickUserId;
    }

    @Override
    public void onClick(int position) {
        Toast.makeText(App.getInstance(), userName + " &id = " + userId, Toast.LENGTH_SHORT).show();
    }
}
