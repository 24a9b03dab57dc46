/*
 * Holds one recognized utterance and its translation, mutable through setters, and can be passed
 * between Android components as a Parcelable.
 */
package com.xz.arabic.persian.translator.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AsrResultBean implements Parcelable {
    private String origText;
    private String transText;

    public AsrResultBean(String origText, String transText) {
        this.origText = origText;
        this.transText = transText;
    }

    public String getOrigText() {
        return origText;
    }

    public String getTransText() {
        return transText;
    }

    public void setOrigText(String origText) {
        this.origText = origText;
    }

    /**
     * AsrAdapter.setListData uses this to fill in an existing entry; an empty or "null" value
     * changes how that row is drawn.
     */
    public void setTransText(String transText) {
        this.transText = transText;
    }

    /**
     * Writes origText and then transText; parcels carry no field names, so the Parcel constructor
     * must read them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.origText);
        dest.writeString(this.transText);
    }

    /**
     * Android looks up this static CREATOR field to rebuild single objects and arrays from a
     * parcel.
     */
    public static final Creator<AsrResultBean> CREATOR = new Creator<AsrResultBean>() {
        @Override
        public AsrResultBean createFromParcel(Parcel source) {
            return new AsrResultBean(source);
        }

        @Override
        public AsrResultBean[] newArray(int size) {
            return new AsrResultBean[size];
        }
    };

    /**
     * Reads in write order; null strings come back as null because writeString and readString
     * carry null.
     */
    protected AsrResultBean(Parcel in) {
        this.origText = in.readString();
        this.transText = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 to declare that the contents hold no file descriptors.
        return 0;
    }
}
