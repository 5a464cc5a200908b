package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What every Ruby run configuration sets: where it runs, the interpreter's arguments, the
 * environment, and the module or the alternative SDK whose interpreter runs it.
 */
public interface AbstractRubyRunConfigurationParams {
  /**
   * May be null or blank; setWorkingDirectoryIfNotDefinedByUser treats both as not set by the
   * user.
   */
  @Nullable
  String getWorkingDirectory();

  void setWorkingDirectory(@Nullable String workingDirectory);

  String getRubyArgs();

  void setRubyArgs(String rubyArgs);

  @NotNull
  Map<String, String> getEnvs();

  void setEnvs(@NotNull Map<String, String> envs);

  boolean isPassParentEnvs();

  void setPassParentEnvs(boolean passParentEnvs);

  @Nullable
  Module getModule();

  void setModule(@Nullable Module module);

  @Nullable
  Sdk getAlternativeSdk();

  void setAlternativeSdk(@Nullable Sdk sdk);

  /**
   * In AbstractRubyRunConfiguration, only a true value together with a set alternative SDK
   * replaces the module's SDK.
   */
  boolean shouldUseAlternativeSdk();

  void setShouldUseAlternativeSdk(boolean shouldUseAlternativeSdk);
}
