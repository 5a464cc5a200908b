// Stand-in for the host platform's com.intellij.openapi.projectRoots.ProjectJdkTable.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/** The SDKs known to the application, kept in memory. */
public class ProjectJdkTable {
  public static final Topic<Listener> JDK_TABLE_TOPIC = Topic.create("Project JDK table", Listener.class);
  private final List<Sdk> mySdks = new ArrayList<>();

  public static ProjectJdkTable getInstance() {
    return ApplicationManager.getApplication().getService(ProjectJdkTable.class);  // the application's, as its SDK types are
  }

  public synchronized Sdk findJdk(String name) {
    for (Sdk sdk : mySdks) {
      if (sdk.getName().equals(name)) return sdk;
    }
    return null;
  }

  public Sdk findJdk(String name, String type) {
    Sdk sdk = findJdk(name);
    return sdk != null && (type == null || type.equals(sdk.getSdkType().getName())) ? sdk : null;
  }

  public synchronized Sdk[] getAllJdks() {
    return mySdks.toArray(new Sdk[0]);
  }

  public synchronized List<Sdk> getSdksOfType(SdkTypeId type) {
    List<Sdk> result = new ArrayList<>();
    for (Sdk sdk : mySdks) {
      if (sdk.getSdkType() == type || sdk.getSdkType() != null && sdk.getSdkType().equals(type)) result.add(sdk);
    }
    return result;
  }

  public void addJdk(Sdk sdk) {
    synchronized (this) {
      if (mySdks.contains(sdk)) return;
      mySdks.add(sdk);
    }
    publisher().jdkAdded(sdk);
  }

  public void removeJdk(Sdk sdk) {
    publisher().jdkRemoved(sdk);
    synchronized (this) {
      mySdks.remove(sdk);
    }
  }

  public Sdk createSdk(String name, SdkTypeId sdkType) {
    return new ProjectJdkImpl(name, sdkType);
  }

  private static Listener publisher() {
    return ApplicationManager.getApplication().getMessageBus().syncPublisher(JDK_TABLE_TOPIC);
  }

  public interface Listener extends EventListener {
    default void jdkAdded(Sdk jdk) {
    }

    default void jdkRemoved(Sdk jdk) {
    }

    default void jdkNameChanged(Sdk jdk, String previousName) {
    }
  }

  public static class Adapter implements Listener {
  }
}
