// Stand-in for the host platform's com.intellij.openapi.projectRoots.impl.ProjectJdkImpl.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.RootProvider;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An SDK that keeps its name, home, version, roots by type and additional data. */
public class ProjectJdkImpl extends UserDataHolderBase implements Sdk, Cloneable {
  private final SdkTypeId mySdkType;
  private String myName;
  private String myHomePath;
  private String myVersionString;
  private SdkAdditionalData myAdditionalData;
  private Map<OrderRootType, List<String>> myRoots = new LinkedHashMap<>();

  public ProjectJdkImpl(String name, SdkTypeId sdkType) {
    this(name, sdkType, null, null);
  }

  public ProjectJdkImpl(String name, SdkTypeId sdkType, String homePath, String versionString) {
    myName = name;
    mySdkType = sdkType;
    myHomePath = homePath;
    myVersionString = versionString;
  }

  @Override
  public SdkTypeId getSdkType() {
    return mySdkType;
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getVersionString() {
    if (myVersionString == null && mySdkType != null && myHomePath != null) myVersionString = mySdkType.getVersionString(this);
    return myVersionString;
  }

  public void setVersionString(String versionString) {
    myVersionString = versionString;
  }

  @Override
  public String getHomePath() {
    return myHomePath;
  }

  public void setHomePath(String homePath) {
    myHomePath = homePath;
  }

  @Override
  public VirtualFile getHomeDirectory() {
    return myHomePath == null ? null : LocalFileSystem.getInstance().findFileByPath(myHomePath);
  }

  @Override
  public SdkAdditionalData getSdkAdditionalData() {
    return myAdditionalData;
  }

  public void setSdkAdditionalData(SdkAdditionalData data) {
    myAdditionalData = data;
  }

  protected List<String> urls(OrderRootType type) {
    return myRoots.computeIfAbsent(type, t -> new ArrayList<>());
  }

  @Override
  public RootProvider getRootProvider() {
    return new RootProvider() {
      @Override
      public String[] getUrls(OrderRootType rootType) {
        return urls(rootType).toArray(new String[0]);
      }

      @Override
      public VirtualFile[] getFiles(OrderRootType rootType) {
        List<VirtualFile> files = new ArrayList<>();
        for (String url : urls(rootType)) {
          VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
          if (file != null) files.add(file);
        }
        return files.toArray(VirtualFile.EMPTY_ARRAY);
      }
    };
  }

  @Override
  public SdkModificator getSdkModificator() {
    ProjectJdkImpl copy = copy();
    return new SdkModificator() {
      @Override
      public String getName() {
        return copy.myName;
      }

      @Override
      public void setName(String name) {
        copy.myName = name;
      }

      @Override
      public String getHomePath() {
        return copy.myHomePath;
      }

      @Override
      public void setHomePath(String path) {
        copy.myHomePath = path;
      }

      @Override
      public String getVersionString() {
        return copy.myVersionString;
      }

      @Override
      public void setVersionString(String versionString) {
        copy.myVersionString = versionString;
      }

      @Override
      public SdkAdditionalData getSdkAdditionalData() {
        return copy.myAdditionalData;
      }

      @Override
      public void setSdkAdditionalData(SdkAdditionalData data) {
        copy.myAdditionalData = data;
      }

      @Override
      public VirtualFile[] getRoots(OrderRootType rootType) {
        return copy.getRootProvider().getFiles(rootType);
      }

      @Override
      public void addRoot(VirtualFile root, OrderRootType rootType) {
        addRoot(root.getUrl(), rootType);
      }

      @Override
      public void addRoot(String url, OrderRootType rootType) {
        if (!copy.urls(rootType).contains(url)) copy.urls(rootType).add(url);
      }

      @Override
      public void removeRoot(VirtualFile root, OrderRootType rootType) {
        copy.urls(rootType).remove(root.getUrl());
      }

      @Override
      public void removeRoots(OrderRootType rootType) {
        copy.urls(rootType).clear();
      }

      @Override
      public void removeAllRoots() {
        copy.myRoots.clear();
      }

      @Override
      public void commitChanges() {
        // Committing needs no write action here, unlike the platform, which asserts write access
        // before copying the changes back.
        copy.copyTo(ProjectJdkImpl.this);
        ProjectRootManager.libraryRootsChanged();
      }

      @Override
      public boolean isWritable() {
        return true;
      }
    };
  }

  private ProjectJdkImpl copy() {
    ProjectJdkImpl copy = new ProjectJdkImpl(myName, mySdkType, myHomePath, myVersionString);
    copyTo(copy);
    return copy;
  }

  public void copyTo(ProjectJdkImpl target) {
    target.myName = myName;
    target.myHomePath = myHomePath;
    target.myVersionString = myVersionString;
    target.myAdditionalData = myAdditionalData;
    Map<OrderRootType, List<String>> roots = new LinkedHashMap<>();
    myRoots.forEach((type, urls) -> roots.put(type, new ArrayList<>(urls)));
    target.myRoots = roots;
  }

  @Override
  public ProjectJdkImpl clone() {
    return copy();
  }

  @Override
  public String toString() {
    return myName + (myVersionString != null ? " (" + myVersionString + ")" : "");
  }
}
