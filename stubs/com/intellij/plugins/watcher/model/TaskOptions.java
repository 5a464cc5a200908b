// Stand-in for the File Watchers plug-in: com.intellij.plugins.watcher.model.TaskOptions.
package com.intellij.plugins.watcher.model;

/** The settings of a file watcher: its name and the program it runs. */
public class TaskOptions {
  private String myName = "";
  private String myProgram = "";

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public void setProgram(String program) {
    myProgram = program;
  }
}
