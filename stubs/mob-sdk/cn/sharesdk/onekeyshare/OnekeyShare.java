/*
 * Plain stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by a registry; Mob's
 * share service is not rebuilt): show hands the share (title, text, link and the local image) to the
 * system share chooser, on the activity's UI thread.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title, titleUrl, text, imagePath, url, site;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * This stub drops the comment and site URL, and uses the system chooser instead of ShareSDK's
     * share panel.
     */
    public void setComment(String comment) {
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(final Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(imagePath == null ? "text/plain" : "image/png")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + " " + (url != null ? url : titleUrl));
        if (imagePath != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        final Intent chooser = Intent.createChooser(send, site);
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(chooser);
                }
            });
        } else {
            context.startActivity(chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
