// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel.
package com.intellij.openapi.roots.ui.configuration.projectRoot;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkModel;
import com.intellij.util.EventDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDKs as edited in the settings: a copy of the SDK table, written back by apply. */
public class ProjectSdksModel implements SdkModel {
  private final Map<Sdk, Sdk> mySdks = new LinkedHashMap<>();
  private final EventDispatcher<Listener> myDispatcher = EventDispatcher.create(Listener.class);

  public ProjectSdksModel() {
    // The platform's constructor loads no SDKs and needs reset(project) first; this stub loads the
    // SDK table at once.
    reset();
  }

  public void reset() {
    mySdks.clear();
    // Each SDK maps to itself, where the platform maps each to an editable copy, so edits here
    // reach the table's SDK directly.
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) mySdks.put(sdk, sdk);
  }

  public Map<Sdk, Sdk> getProjectSdks() {
    return mySdks;
  }

  @Override
  public Sdk[] getSdks() {
    return mySdks.values().toArray(new Sdk[0]);
  }

  @Override
  public Sdk findSdk(String sdkName) {
    for (Sdk sdk : mySdks.values()) {
      if (sdk.getName().equals(sdkName)) return sdk;
    }
    return null;
  }

  public void addSdk(Sdk sdk) {
    mySdks.put(sdk, sdk);
    myDispatcher.getMulticaster().sdkAdded(sdk);
  }

  public void removeSdk(Sdk sdk) {
    myDispatcher.getMulticaster().beforeSdkRemove(sdk);
    mySdks.remove(sdk);
  }

  public boolean isModified() {
    return !mySdks.keySet().equals(new java.util.HashSet<>(java.util.List.of(ProjectJdkTable.getInstance().getAllJdks())));
  }

  public void apply() {
    ProjectJdkTable table = ProjectJdkTable.getInstance();
    for (Sdk sdk : table.getAllJdks()) {
      if (!mySdks.containsKey(sdk)) table.removeJdk(sdk);
    }
    for (Sdk sdk : mySdks.values()) {
      if (table.findJdk(sdk.getName()) != sdk) table.addJdk(sdk);
    }
  }

  @Override
  public void addListener(Listener listener) {
    myDispatcher.addListener(listener);
  }

  @Override
  public void removeListener(Listener listener) {
    myDispatcher.removeListener(listener);
  }
}
