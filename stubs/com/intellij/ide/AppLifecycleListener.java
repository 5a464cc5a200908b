// Stand-in for the host platform's com.intellij.ide.AppLifecycleListener.
package com.intellij.ide;

import com.intellij.util.messages.Topic;

/** Hears the application's start, its welcome screen and its end. */
public interface AppLifecycleListener {
  Topic<AppLifecycleListener> TOPIC = new Topic<>("Application lifecycle notifications", AppLifecycleListener.class);

  default void appFrameCreated(java.util.List<String> commandLineArgs) {
  }

  default void welcomeScreenDisplayed() {
  }

  default void appStarting(com.intellij.openapi.project.Project projectFromCommandLine) {
  }

  default void appClosing() {
  }
}
