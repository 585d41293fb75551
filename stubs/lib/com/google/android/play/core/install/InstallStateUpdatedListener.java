// Stand-in for Play Core 1.x install states: the app only declares a field of this type, and no
// install ever runs, so it has no callbacks here.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
}
