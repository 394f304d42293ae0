/*
 * A Runnable that shows one message dialog in the given Activity, or updates it if it is already
 * showing, and hands it a listener when creating it. Returns silently when the activity or its
 * fragment manager is null.
 */
package com.velnetor.rylib.dialog;

import android.app.Activity;
import android.app.FragmentManager;

import com.velnetor.rylib.common.dialog.MessageDialogFragment;

class ListenerDialogTask implements Runnable {

    final DialogHelper helper;
    final Activity activity;
    final MessageDialogFragment.OnDialogListener listener;
    final String message;

    ListenerDialogTask(DialogHelper helper, Activity activity, MessageDialogFragment.OnDialogListener listener, String message) {
        this.helper = helper;
        this.activity = activity;
        this.listener = listener;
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

        // Looking up by the class-name tag lets a running dialog be reused; in that case the
        // listener passed here is not applied, and only the message changes.
        MessageDialogFragment fragment = (MessageDialogFragment) fragmentManager.findFragmentByTag(MessageDialogFragment.class.getName());
        if (fragment == null) {
            fragment = MessageDialogFragment.getInstance(listener);
            fragment.showAllowingStateLoss(fragmentManager);
            // Runs the add immediately instead of on a later main-loop pass, so the fragment is
            // attached when setMessage runs.
            fragmentManager.executePendingTransactions();
        }
        fragment.setMessage(message);
    }

}
