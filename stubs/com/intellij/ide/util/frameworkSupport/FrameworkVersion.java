// Stand-in for the host platform's com.intellij.ide.util.frameworkSupport.FrameworkVersion.
package com.intellij.ide.util.frameworkSupport;

/** A version of a framework that can be added to a module. */
public class FrameworkVersion {
  private final String myVersionName;
  private final boolean myDefault;

  public FrameworkVersion(String versionName) {
    this(versionName, false);
  }

  public FrameworkVersion(String versionName, boolean isDefault) {
    myVersionName = versionName;
    myDefault = isDefault;
  }

  public String getVersionName() { return myVersionName; }
  public boolean isDefault() { return myDefault; }

  @Override
  public String toString() { return myVersionName; }
}
