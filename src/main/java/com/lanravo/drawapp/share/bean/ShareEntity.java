/*
 * Carries share content between activities as a Parcelable. Title and content come from the
 * constructor, url and imgUrl come from setters, and all four strings are written and read in one
 * fixed order.
 */
package com.lanravo.drawapp.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享内容：标题、描述、链接和图片地址。
 */
public class ShareEntity implements Parcelable {
    private String title;
    private String content;
    private String url;
    private String imgUrl;

    /**
     * url and imgUrl stay null until their setters are called, and null strings survive the parcel
     * round trip.
     */
    public ShareEntity(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * This must read in exactly the order writeToParcel writes (title, content, url, imgUrl);
     * reordering either side swaps fields.
     */
    protected ShareEntity(Parcel in) {
        title = in.readString();
        content = in.readString();
        url = in.readString();
        imgUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imgUrl);
    }

    /**
     * getParcelableExtra uses this CREATOR to rebuild the entity in the receiving activity.
     */
    public static final Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
        @Override
        public ShareEntity createFromParcel(Parcel in) {
            return new ShareEntity(in);
        }

        @Override
        public ShareEntity[] newArray(int size) {
            return new ShareEntity[size];
        }
    };
}
