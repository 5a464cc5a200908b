// Stand-in for the host platform's com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Creates, adds and removes SDKs and sets a project's SDK. No chooser is shown: the first valid suggested home is taken. */
public class SdkConfigurationUtil {
  public static void createSdk(Project project, Sdk[] existingSdks, Consumer<? super Sdk> onSdkCreatedCallBack, SdkType... sdkTypes) {
    createSdk(project, existingSdks, onSdkCreatedCallBack, true, sdkTypes);
  }

  public static void createSdk(Project project, Sdk[] existingSdks, Consumer<? super Sdk> onSdkCreatedCallBack, boolean createIfExists, SdkType... sdkTypes) {
    for (SdkType type : sdkTypes) {
      for (String home : type.suggestHomePaths()) {
        if (home == null || !new File(home).exists() || !type.isValidSdkHome(home)) continue;
        if (!createIfExists) {
          for (Sdk sdk : existingSdks) {
            if (FileUtil.pathsEqual(home, sdk.getHomePath())) {
              onSdkCreatedCallBack.consume(sdk);
              return;
            }
          }
        }
        VirtualFile homeDir = LocalFileSystem.getInstance().findFileByPath(home);
        Sdk sdk = homeDir == null ? null : setupSdk(existingSdks, homeDir, type, true, null, null);
        if (sdk != null) {
          addSdk(sdk);
          onSdkCreatedCallBack.consume(sdk);
          return;
        }
      }
    }
    onSdkCreatedCallBack.consume(null);
  }

  /** Makes an SDK of the type for the home folder, with a name not taken by the existing SDKs. */
  public static Sdk setupSdk(Sdk[] allSdks, VirtualFile homeDir, SdkType sdkType, boolean silent, SdkAdditionalData additionalData, String customSdkSuggestedName) {
    String home = sdkType.adjustSelectedSdkHome(homeDir.getPath());
    String name = customSdkSuggestedName != null ? customSdkSuggestedName : createUniqueSdkName(sdkType, home, Arrays.asList(allSdks));
    ProjectJdkImpl sdk = new ProjectJdkImpl(name, sdkType, home, null);
    if (additionalData != null) sdk.setSdkAdditionalData(additionalData);
    try {
      sdkType.setupSdkPaths(sdk);
    }
    catch (RuntimeException e) {
      // With silent false the error is rethrown in this stub, unlike the platform, which shows an
      // error dialog and returns null.
      if (!silent) throw e;
      System.err.println("[WARN] Cannot set up the SDK at " + home + ": " + e);
      return null;
    }
    return sdk;
  }

  public static String createUniqueSdkName(SdkType type, String home, Collection<? extends Sdk> sdks) {
    Set<String> names = new HashSet<>();
    for (Sdk sdk : sdks) names.add(sdk.getName());
    String suggested = type.suggestSdkName(null, home);
    String name = suggested;
    for (int i = 1; names.contains(name); i++) name = suggested + " (" + i + ")";
    return name;
  }

  public static void addSdk(Sdk sdk) {
    ApplicationManager.getApplication().runWriteAction(() -> ProjectJdkTable.getInstance().addJdk(sdk));
  }

  public static void removeSdk(Sdk sdk) {
    ApplicationManager.getApplication().runWriteAction(() -> ProjectJdkTable.getInstance().removeJdk(sdk));
  }

  /** Sets the project's SDK, and makes the project's modules use it. */
  public static void setDirectoryProjectSdk(Project project, Sdk sdk) {
    ApplicationManager.getApplication().runWriteAction(() -> ProjectRootManager.getInstance(project).setProjectSdk(sdk));
    for (Module module : ModuleManager.getInstance(project).getModules()) ModuleRootModificationUtil.setSdkInherited(module);
  }

  /** Gives the project an SDK if it has none: an existing one of the types, else one made from a suggested home. */
  public static void configureDirectoryProjectSdk(Project project, Comparator<? super Sdk> preferredSdkComparator, SdkType... sdkTypes) {
    if (ProjectRootManager.getInstance(project).getProjectSdk() != null) return;
    List<Sdk> candidates = new ArrayList<>();
    for (SdkType type : sdkTypes) candidates.addAll(ProjectJdkTable.getInstance().getSdksOfType(type));
    if (preferredSdkComparator != null) candidates.sort(preferredSdkComparator);
    if (!candidates.isEmpty()) {
      setDirectoryProjectSdk(project, candidates.get(0));
      return;
    }
    createSdk(project, ProjectJdkTable.getInstance().getAllJdks(), sdk -> {
      if (sdk != null) setDirectoryProjectSdk(project, sdk);
    }, false, sdkTypes);
  }

  /** The homes among the given ones that exist and that no SDK of the type has yet. */
  public static List<String> filterExistingPaths(SdkType sdkType, Collection<String> sdkHomes, Sdk[] sdks) {
    List<String> result = new ArrayList<>();
    for (String home : sdkHomes) {
      boolean taken = false;
      for (Sdk sdk : sdks) {
        if (sdk.getSdkType() == sdkType && FileUtil.pathsEqual(home, sdk.getHomePath())) taken = true;
      }
      if (!taken && new File(home).exists()) result.add(home);
    }
    return result;
  }
}
