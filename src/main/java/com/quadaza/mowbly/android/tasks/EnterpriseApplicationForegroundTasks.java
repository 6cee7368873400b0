package com.quadaza.mowbly.android.tasks;

/**
 * The tasks of the application while it is in the foreground.
 */
public class EnterpriseApplicationForegroundTasks {
}
