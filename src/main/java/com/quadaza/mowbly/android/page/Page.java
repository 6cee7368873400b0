package com.quadaza.mowbly.android.page;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page the activity shows: its name (unique among open pages), its URL ("/system/..." and
 * "/packs/..." are files of the installed bundles), the data handed to it (JSON text), its
 * configuration (JSON text or empty) and the page it was opened from (null for a root page).
 */
public class Page implements Parcelable {

    protected String name;
    protected String url;
    protected String data;
    protected String configuration;
    protected Page parent;

    public Page() {
    }

    protected Page(Parcel in) {
        name = in.readString();
        url = in.readString();
        data = in.readString();
        configuration = in.readString();
        parent = in.readParcelable(Page.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public Page setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Page setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getData() {
        return data;
    }

    public Page setData(String data) {
        this.data = data;
        return this;
    }

    public String getConfiguration() {
        return configuration;
    }

    public Page setConfiguration(String configuration) {
        this.configuration = configuration;
        return this;
    }

    public Page getParent() {
        return parent;
    }

    public Page setParent(Page parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(data);
        dest.writeString(configuration);
        dest.writeParcelable(parent, flags);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
