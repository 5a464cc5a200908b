// Stand-in for the host platform's com.intellij.util.AbstractPathMapper.
package com.intellij.util;

/** Maps paths between the local machine and a remote one. */
public abstract class AbstractPathMapper {
  public abstract boolean isEmpty();

  public abstract boolean canReplaceLocal(String localPath);

  public abstract String convertToRemote(String localPath);

  public abstract boolean canReplaceRemote(String remotePath);

  public abstract String convertToLocal(String remotePath);
}
