// Stand-in for the host platform's com.intellij.platform.templates.github.GithubTagInfo.
package com.intellij.platform.templates.github;

import java.util.Objects;

/** A tag of a GitHub repository and the address of its zip archive. */
public class GithubTagInfo {
  private final String myName;
  private final String myZipballUrl;

  public GithubTagInfo(String name, String zipballUrl) {
    myName = name;
    myZipballUrl = zipballUrl;
  }

  public String getName() { return myName; }
  public String getZipballUrl() { return myZipballUrl; }

  @Override
  public boolean equals(Object o) {
    return o instanceof GithubTagInfo other && Objects.equals(myName, other.myName) && Objects.equals(myZipballUrl, other.myZipballUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myZipballUrl);
  }

  @Override
  public String toString() {
    return myName;
  }
}
