// Stand-in for the JavaScript Debugger plug-in: com.intellij.javascript.debugger.execution.RemoteUrlMappingBean.
package com.intellij.javascript.debugger.execution;

import java.util.Objects;

/** Maps a local folder to the URL the browser loads its files from. */
public class RemoteUrlMappingBean {
  public String localFilePath;
  public String remoteUrl;

  public RemoteUrlMappingBean() {
  }

  public RemoteUrlMappingBean(String localFilePath, String remoteUrl) {
    this.localFilePath = localFilePath;
    this.remoteUrl = remoteUrl;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteUrlMappingBean && Objects.equals(localFilePath, ((RemoteUrlMappingBean)o).localFilePath)
           && Objects.equals(remoteUrl, ((RemoteUrlMappingBean)o).remoteUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(localFilePath, remoteUrl);
  }

  @Override
  public String toString() {
    return localFilePath + " -> " + remoteUrl;
  }
}
