// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.webDeployment.config.Deployable.
package com.jetbrains.plugins.webDeployment.config;

/** Something files are deployed to or from, known by an id. */
public class Deployable {
  private String myId = "";

  public String getId() {
    return myId;
  }

  public void setId(String id) {
    myId = id;
  }
}
