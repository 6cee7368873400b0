package com.quadaza.mowbly.android.page;

import android.os.Parcel;

/**
 * A page of the enterprise framework, where pages belong to the active account's packs.
 */
public class EnterprisePage extends Page {

    public EnterprisePage() {
    }

    protected EnterprisePage(Parcel in) {
        super(in);
    }

    public static final Creator<EnterprisePage> CREATOR = new Creator<EnterprisePage>() {
        @Override
        public EnterprisePage createFromParcel(Parcel in) {
            return new EnterprisePage(in);
        }

        @Override
        public EnterprisePage[] newArray(int size) {
            return new EnterprisePage[size];
        }
    };
}
