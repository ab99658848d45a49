/*
 * Holds one stored account row (id, user name, access token, page name, page id and type) and lets
 * Android pass it between components as a Parcel. writeToParcel and readFromParcel must keep the
 * same field order and types, because a Parcel is read back in the order it was written. CREATOR
 * is what Android uses to rebuild one instance or a sized array of them.
 */
package com.dradalia.camerafi2.utils.db;

import android.os.Parcel;
import android.os.Parcelable;

public class FbSQLAccountList implements Parcelable {
    private int id;
    private String userName;
    private String accessToken;
    private String pageName;
    private String pageId;
    private int type;

    public FbSQLAccountList(int id, String userName, String accessToken, String pageName, String pageId, int type) {
        this.id = id;
        this.userName = userName;
        this.accessToken = accessToken;
        this.pageName = pageName;
        this.pageId = pageId;
        this.type = type;
    }

    /**
     * Rebuilds an instance by reading the fields in the order writeToParcel wrote them.
     */
    public FbSQLAccountList(Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is an int, four strings, then an int; readFromParcel must read the same
        // sequence, or the later fields get shifted values.
        dest.writeInt(id);
        dest.writeString(userName);
        dest.writeString(accessToken);
        dest.writeString(pageName);
        dest.writeString(pageId);
        dest.writeInt(type);
    }
    /**
     * Android looks up this field by the name CREATOR; newArray returns an array of the requested
     * size with every element null.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public FbSQLAccountList createFromParcel(Parcel in) {
            return new FbSQLAccountList(in);
        }

        public FbSQLAccountList[] newArray(int size) {
            return new FbSQLAccountList[size];
        }

    };

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        userName = in.readString();
        accessToken = in.readString();
        pageName = in.readString();
        pageId = in.readString();
        type = in.readInt();
    }

}
