/*
 * Makes the IDE parse Bundler config files as YAML. For any file that BundleConfig recognizes it
 * returns the YAML language, and for every other file it returns null, which leaves the normal
 * language choice in place.
 */
package org.jetbrains.plugins.ruby.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.bundler.BundleConfig;
import org.jetbrains.yaml.YAMLLanguage;

public class BundlerConfigLanguageSubstitutor extends LanguageSubstitutor {


  @Nullable
  @Override
  public Language getLanguage(@NotNull VirtualFile file, @NotNull Project project) {
    return BundleConfig.isConfig(file) ? YAMLLanguage.INSTANCE : null;
  }
}
