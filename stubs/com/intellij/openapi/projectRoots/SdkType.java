// Stand-in for the host platform's com.intellij.openapi.projectRoots.SdkType.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.Consumer;
import org.jdom.Element;

import javax.swing.Icon;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A kind of SDK: it finds homes on disk, names SDKs and reads their versions. Registered under com.intellij.sdkType. */
public abstract class SdkType implements SdkTypeId {
  public static final ExtensionPointName<SdkType> EP_NAME = ExtensionPointName.create("com.intellij.sdkType");
  public static final Consumer<Sdk> DEFAULT_SDK_VALIDATION_CALLBACK = sdk -> { };

  private final String myName;

  protected SdkType(String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  public abstract String suggestHomePath();

  public Collection<String> suggestHomePaths() {
    String home = suggestHomePath();
    return home == null ? Collections.emptyList() : Collections.singletonList(home);
  }

  public abstract boolean isValidSdkHome(String path);

  public abstract String suggestSdkName(String currentSdkName, String sdkHome);

  public abstract String getPresentableName();

  public String getVersionString(String sdkHome) {
    return null;
  }

  @Override
  public String getVersionString(Sdk sdk) {
    return getVersionString(sdk.getHomePath());
  }

  public String adjustSelectedSdkHome(String homePath) {
    return homePath;
  }

  public boolean setupSdkPaths(Sdk sdk, SdkModel sdkModel) {
    setupSdkPaths(sdk);
    return true;
  }

  public void setupSdkPaths(Sdk sdk) {
  }

  public Icon getIcon() {
    return null;
  }

  @Override
  public void saveAdditionalData(SdkAdditionalData additionalData, Element additional) {
  }

  @Override
  public SdkAdditionalData loadAdditionalData(Sdk currentSdk, Element additional) {
    return loadAdditionalData(additional);
  }

  public SdkAdditionalData loadAdditionalData(Element additional) {
    return null;
  }

  public static SdkType[] getAllTypes() {
    return EP_NAME.getExtensionList().toArray(new SdkType[0]);
  }

  /**
   * A class with no registered instance gives null in this stub, unlike the platform, whose lookup
   * throws instead.
   */
  public static <T extends SdkType> T findInstance(Class<T> sdkTypeClass) {
    for (SdkType type : EP_NAME.getExtensionList()) {
      if (sdkTypeClass.equals(type.getClass())) return sdkTypeClass.cast(type);
    }
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }
}
