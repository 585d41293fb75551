// Stand-in for Play Core 1.x install model: update type codes.
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
