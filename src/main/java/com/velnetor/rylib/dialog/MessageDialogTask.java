/*
 * A Runnable that shows one message dialog in the given Activity, or updates the text of one
 * already shown there. It does nothing if the activity or its fragment manager is null.
 */
package com.velnetor.rylib.dialog;

import android.app.Activity;
import android.app.FragmentManager;

import com.velnetor.rylib.common.dialog.MessageDialogFragment;

/**
 * 消息Dialog任务
 */
class MessageDialogTask implements Runnable {

    final DialogHelper helper;
    final Activity activity;
    final String message;

    MessageDialogTask(DialogHelper helper, Activity activity, String message) {
        this.helper = helper;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // Reuses a fragment found under the class-name tag, so repeated runs change one dialog's
        // message rather than stacking dialogs.
        MessageDialogFragment fragment = (MessageDialogFragment) fragmentManager.findFragmentByTag(MessageDialogFragment.class.getName());
        if (fragment == null) {
            fragment = MessageDialogFragment.getInstance();
            fragment.showAllowingStateLoss(fragmentManager);
            // Commits the show synchronously so the new fragment is attached before its message is
            // set.
            fragmentManager.executePendingTransactions();
        }
        fragment.setMessage(message);
    }

}
