/*
 * Bean of options for RubyModuleManager, which returns it from getState. It holds whether to
 * create modules, whether to ask the user, whether .iml files go inside module directories, and a
 * list of blacklisted root paths. By default it creates and asks, keeps .iml files outside modules
 * and has an empty blacklist.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RubyModuleManagerSettings {
  private boolean myShouldCreateModules = true;
  private boolean myShouldAskUser = true;
  private boolean myPutImlFilesInsideModules = false;

  @NotNull private List<String> myBlackListedRootsPaths = new ArrayList<>();

  public boolean isShouldCreateModules() {
    return myShouldCreateModules;
  }

  public void setShouldCreateModules(boolean shouldCreateModules) {
    myShouldCreateModules = shouldCreateModules;
  }

  public boolean isShouldAskUser() {
    return myShouldAskUser;
  }

  public void setShouldAskUser(boolean shouldAskUser) {
    myShouldAskUser = shouldAskUser;
  }

  @NotNull
  public List<String> getBlackListedRootsPaths() {
    // Returns the stored list itself, not a copy, so changes made through it alter these settings
    // directly.
    return myBlackListedRootsPaths;
  }

  public void setBlackListedRootsPaths(@NotNull List<String> blackListedRootsPaths) {
    // Stores the given list reference as is.
    myBlackListedRootsPaths = blackListedRootsPaths;
  }

  public boolean isPutImlFilesInsideModules() {
    return myPutImlFilesInsideModules;
  }

  public void setPutImlFilesInsideModules(boolean putImlFilesInsideModules) {
    myPutImlFilesInsideModules = putImlFilesInsideModules;
  }
}
