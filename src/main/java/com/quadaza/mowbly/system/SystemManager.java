package com.quadaza.mowbly.system;

/**
 * Keeps the system bundle (the framework's own pages and scripts) installed and up to date.
 */
public interface SystemManager {

    void setOnProgressListener(OnProgressListener listener);

    /**
     * Brings the installed system up to date; true when it is.
     */
    boolean update();

    /**
     * The installed system, or null when none was ever stored.
     */
    System getSystem();

    /**
     * Installs the downloaded build of the system; true on success.
     */
    boolean installSystem(System system);

    /**
     * Fetches the newest build of the system: 0 when a build was fetched and is to be installed,
     * -1 when the installed system is up to date, another value on failure.
     */
    int downloadSystem(System system);
}
