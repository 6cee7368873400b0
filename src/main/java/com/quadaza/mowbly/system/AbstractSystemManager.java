/*
 * Drives a system update: update reads the current System, or a fresh one if none, installs a
 * build that was downloaded but not installed, and otherwise downloads and installs on success.
 * Progress messages go to a listener that setOnProgressListener keeps non-null.
 */
package com.quadaza.mowbly.system;

public abstract class AbstractSystemManager implements SystemManager {

    protected OnProgressListener listener = new NOPProgressListener();

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = (listener != null) ? listener : new NOPProgressListener();
    }

    @Override
    public boolean update() {
        System system = getSystem();
        if (system == null) {
            system = new System();
        }

        boolean updated = false;
        // Check if the system was downloaded but not yet installed.
        if (system.getDownloadedBuild() > system.getBuild()) {
            updated = installSystem(system);
        } else {

            // A result of 0 means a download finished, so install follows; -1 counts as updated
            // without an install; any other value leaves update returning false.
            int downloadResult = downloadSystem(system);
            if (downloadResult == 0) {
                updated = installSystem(system);
            } else if (downloadResult == -1) {
                updated = true;
            }
        }

        return updated;
    }

    public void publishProgress(String msg) {
        if (listener != null) {
            listener.onProgress(msg);
        }
    }
    
    /** This class is used to avoid the NULL checks */
    protected class NOPProgressListener implements OnProgressListener {

        public void onProgress(String progress) {
        }
    }

}
