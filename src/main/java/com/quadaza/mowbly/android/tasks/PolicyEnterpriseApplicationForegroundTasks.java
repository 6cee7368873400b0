package com.quadaza.mowbly.android.tasks;

import com.quadaza.mowbly.android.ui.EnterprisePageActivity;

/**
 * The foreground tasks of an activity whose accounts are held to the client policies.
 */
public class PolicyEnterpriseApplicationForegroundTasks extends EnterpriseApplicationForegroundTasks {

    protected final EnterprisePageActivity activity;

    public PolicyEnterpriseApplicationForegroundTasks(EnterprisePageActivity activity) {
        this.activity = activity;
    }
}
