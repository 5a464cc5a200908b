// Stand-in for the host platform's com.intellij.openapi.wm.ToolWindowId.
package com.intellij.openapi.wm;

/** Ids of the host's tool windows. */
public interface ToolWindowId {
  String RUN = "Run";
  String DEBUG = "Debug";
  String PROJECT_VIEW = "Project";
  String STRUCTURE_VIEW = "Structure";
  String MESSAGES_WINDOW = "Messages";
  String TODO_VIEW = "TODO";
  String SERVICES = "Services";
}
