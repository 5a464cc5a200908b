// Stand-in for the host platform's com.intellij.remote.RemoteSdkPropertiesHolder.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;
import org.jdom.Element;

/** Keeps a remote interpreter's settings; saves them as attributes of an element. */
public class RemoteSdkPropertiesHolder implements RemoteSdkProperties {
  private static final String INTERPRETER_PATH = "INTERPRETER_PATH";
  private static final String HELPERS_PATH = "HELPERS_PATH";
  private static final String INITIALIZED = "INITIALIZED";
  private static final String VALID = "VALID";
  private static final String RUN_AS_ROOT_VIA_SUDO = "RUN_AS_ROOT_VIA_SUDO";
  private static final String HELPERS_VERSION_CHECKED = "HELPERS_VERSION_CHECKED";

  private final String myDefaultHelpersName;
  private String mySdkId;
  private String myInterpreterPath;
  private String myHelpersPath;
  private boolean myHelpersVersionChecked;
  private boolean myRunAsRootViaSudo;
  private boolean myInitialized;
  private boolean myValid = true;
  private PathMappingSettings myPathMappings = new PathMappingSettings();

  public RemoteSdkPropertiesHolder(String defaultHelpersName) {
    myDefaultHelpersName = defaultHelpersName;
  }

  public String getSdkId() {
    return mySdkId;
  }

  @Override
  public void setSdkId(String sdkId) {
    mySdkId = sdkId;
  }

  @Override
  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  @Override
  public void setInterpreterPath(String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  @Override
  public String getHelpersPath() {
    return myHelpersPath;
  }

  @Override
  public void setHelpersPath(String helpersPath) {
    myHelpersPath = helpersPath;
  }

  @Override
  public String getDefaultHelpersName() {
    return myDefaultHelpersName;
  }

  @Override
  public PathMappingSettings getPathMappings() {
    return myPathMappings;
  }

  @Override
  public void setPathMappings(PathMappingSettings pathMappings) {
    myPathMappings = pathMappings == null ? new PathMappingSettings() : pathMappings;
  }

  @Override
  public boolean isHelpersVersionChecked() {
    return myHelpersVersionChecked;
  }

  @Override
  public void setHelpersVersionChecked(boolean helpersVersionChecked) {
    myHelpersVersionChecked = helpersVersionChecked;
  }

  @Override
  public boolean isRunAsRootViaSudo() {
    return myRunAsRootViaSudo;
  }

  @Override
  public void setRunAsRootViaSudo(boolean runAsRootViaSudo) {
    myRunAsRootViaSudo = runAsRootViaSudo;
  }

  @Override
  public boolean isInitialized() {
    return myInitialized;
  }

  @Override
  public void setInitialized(boolean initialized) {
    myInitialized = initialized;
  }

  @Override
  public boolean isValid() {
    return myValid;
  }

  @Override
  public void setValid(boolean valid) {
    myValid = valid;
  }

  public void copyTo(RemoteSdkProperties copy) {
    copy.setInterpreterPath(myInterpreterPath);
    copy.setHelpersPath(myHelpersPath);
    copy.setHelpersVersionChecked(myHelpersVersionChecked);
    copy.setRunAsRootViaSudo(myRunAsRootViaSudo);
    copy.setInitialized(myInitialized);
    copy.setValid(myValid);
    copy.setPathMappings(myPathMappings);
    copy.setSdkId(mySdkId);
  }

  /**
   * The stub writes and reads back only these six attributes, so the path mappings and the SDK id
   * are lost across a save and load; the platform's holder also writes the path mappings into the
   * element.
   */
  public void save(Element element) {
    if (myInterpreterPath != null) element.setAttribute(INTERPRETER_PATH, myInterpreterPath);
    if (myHelpersPath != null) element.setAttribute(HELPERS_PATH, myHelpersPath);
    element.setAttribute(INITIALIZED, Boolean.toString(myInitialized));
    element.setAttribute(VALID, Boolean.toString(myValid));
    element.setAttribute(RUN_AS_ROOT_VIA_SUDO, Boolean.toString(myRunAsRootViaSudo));
    element.setAttribute(HELPERS_VERSION_CHECKED, Boolean.toString(myHelpersVersionChecked));
  }

  public void load(Element element) {
    setInterpreterPath(element.getAttributeValue(INTERPRETER_PATH));
    setHelpersPath(element.getAttributeValue(HELPERS_PATH));
    setInitialized(Boolean.parseBoolean(element.getAttributeValue(INITIALIZED)));
    String valid = element.getAttributeValue(VALID);
    setValid(valid == null || Boolean.parseBoolean(valid));
    setRunAsRootViaSudo(Boolean.parseBoolean(element.getAttributeValue(RUN_AS_ROOT_VIA_SUDO)));
    setHelpersVersionChecked(Boolean.parseBoolean(element.getAttributeValue(HELPERS_VERSION_CHECKED)));
  }

  @Override
  public String toString() {
    return "interpreter " + myInterpreterPath + ", helpers " + myHelpersPath;
  }
}
