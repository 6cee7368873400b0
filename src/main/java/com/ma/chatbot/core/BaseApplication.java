/*
 * Application subclass with no members, so it adds no behavior.
 */
package com.ma.chatbot.core;

import android.app.Application;

public class BaseApplication extends Application {
}
