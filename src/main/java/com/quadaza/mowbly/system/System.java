package com.quadaza.mowbly.system;

/**
 * The record of the system bundle: its id, the installed build and the last downloaded build.
 * A new System (build 0) stands for "no system installed".
 */
public class System {

    private String id;
    private int build;
    private int downloadedBuild;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public int getDownloadedBuild() {
        return downloadedBuild;
    }

    public void setDownloadedBuild(int downloadedBuild) {
        this.downloadedBuild = downloadedBuild;
    }
}
