// Stand-in for the copyright plug-in's com.maddyhome.idea.copyright.CopyrightProfile.
package com.maddyhome.idea.copyright;

/** A named copyright notice, and the keyword that tells a comment that is one. */
public class CopyrightProfile {
  private String myName;
  private String myNotice;
  private String myKeyword = "Copyright";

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

  public String getKeyword() {
    return myKeyword;
  }
}
