/*
 * Builds the SDK for a remote Ruby interpreter from its additional data. createRemoteSdk picks the
 * SDK type for the interpreter path and the remote system's Windows flag, and fails if none fits.
 * It then names the SDK from the caller's name or from getDefaultName, made unique against the
 * existing SDK names. Finally it attaches the data, so the SDK counts as remote.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactoryImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the SDK of a remote Ruby interpreter: its type is the first of the given Ruby SDK types
 * that accepts the interpreter, its home is the data's SDK id (the connection and the interpreter
 * path) and its name is unique among the existing SDKs.
 */
public final class RubyRemoteInterpreterFactory extends RemoteSdkFactoryImpl<RubyRemoteSdkAdditionalData> {
  @NotNull private final SdkType[] mySdkTypes;

  public RubyRemoteInterpreterFactory(@NotNull SdkType[] sdkTypes) {
    mySdkTypes = sdkTypes;
  }

  @Override
  public Sdk createRemoteSdk(@Nullable Project project,
                             @NotNull RubyRemoteSdkAdditionalData data,
                             @Nullable String sdkName,
                             @NotNull Collection<Sdk> existingSdks) throws RemoteSdkException {
    final String interpreterPath = data.getInterpreterPath();
    final SdkType sdkType =
      RubyCreateRemoteInterpreterDialog.selectSdkType(interpreterPath, data.getSdkSystemAccessor().isWindows(), mySdkTypes);
    // When no type matches, the caller gets an error instead of an SDK of the wrong type.
    if (sdkType == null) {
      throw new RemoteSdkException("No Ruby interpreter type accepts " + interpreterPath);
    }
    // A given name is preferred. The default is "<version> (<sdk id>)", or "(<sdk id>)" when the
    // version is null.
    final String name = uniqueName(sdkName != null ? sdkName : getDefaultName(data), existingSdks);
    final ProjectJdkImpl sdk = new ProjectJdkImpl(name, sdkType, data.getSdkId(), data.getNormalizedVersionString());
    // RubyRemoteInterpreterManager.isRemoteSdk recognises remote SDKs by this additional data.
    sdk.setSdkAdditionalData(data);
    return sdk;
  }

  @Override
  public String getDefaultName(@NotNull RubyRemoteSdkAdditionalData data) {
    final String version = data.getNormalizedVersionString();
    return (version != null ? version + " " : "") + "(" + data.getSdkId() + ")";
  }

  @NotNull
  private static String uniqueName(@NotNull String base, @NotNull Collection<Sdk> existingSdks) {
    final Set<String> names = new HashSet<>();
    for (Sdk sdk : existingSdks) {
      names.add(sdk.getName());
    }
    String name = base;
    // Appends the first free counter: with "ruby" and "ruby (1)" taken, the result is "ruby (2)".
    // The counter always goes on the base name.
    for (int i = 1; names.contains(name); i++) {
      name = base + " (" + i + ")";
    }
    return name;
  }
}
