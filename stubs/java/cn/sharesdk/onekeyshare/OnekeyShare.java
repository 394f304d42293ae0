/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's one-key share sheet, not served by a
 * registry). show(Context) hands the title, the text and the link to Android's share chooser
 * (ACTION_SEND, text/plain). The image setters are kept for the callers: a text/plain share carries
 * no image, and a file in the app's cache is not readable by other apps without a FileProvider.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Not shared: see the top comment. */
    public void setImageUrl(String imageUrl) {
    }

    /** Not shared (the callers may pass null here): see the top comment. */
    public void setImagePath(String imagePath) {
    }

    public void show(Context context) {
        if (context == null) {
            context = ShareSDK.getContext();
        }
        String link = url != null ? url : titleUrl;
        StringBuilder body = new StringBuilder();
        if (text != null) {
            body.append(text);
        }
        if (link != null && body.indexOf(link) < 0) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(link);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
