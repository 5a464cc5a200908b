// Stand-in for the copyright plug-in's com.maddyhome.idea.copyright.CopyrightProfile.
package com.maddyhome.idea.copyright;

/** A named copyright notice. */
public class CopyrightProfile {
  private String myName;
  private String myNotice;

  public CopyrightProfile() {
    this("Default", "");
  }

  public CopyrightProfile(String name, String notice) {
    myName = name;
    myNotice = notice;
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public String getNotice() {
    return myNotice;
  }

  public void setNotice(String notice) {
    myNotice = notice;
  }
}
