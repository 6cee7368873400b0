package com.quadaza.mowbly.pack;

/**
 * A bundle of pages installed for an account. Its pages live under "/packs/&lt;name&gt;/".
 */
public class Pack {

    private long packId;
    private String name;
    private String space = "prod";
    private int build;

    public long getPackId() {
        return packId;
    }

    /**
     * The space the pack is published in: "dev", "test" or "prod".
     */
    public String getSpace() {
        return space;
    }

    public String getName() {
        return name;
    }

    public int getBuild() {
        return build;
    }
}
