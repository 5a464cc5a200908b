/*
 * Makes files that Rails treats as asset, view or YAML fixture files parse as ERB (RHTML). Every
 * other file gets null, which leaves its language unchanged.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class ErbLanguageSubstitutor extends LanguageSubstitutor {
  public ErbLanguageSubstitutor() {
  }

  @Nullable
  @Override
  public Language getLanguage(@NotNull final VirtualFile file, @NotNull final Project project) {
    final boolean inView = RailsUtil.isAssetsOrViewFile(file, project);
    if (inView) {
      return ERbLanguage.RHTML;
    }
    if (RailsUtil.isYmlFixture(file, project)) {
      // all yml fixtures are treated as erb
      return ERbLanguage.RHTML;
    }
    // Null means no substitution applies to this file.
    return null;
  }
}
