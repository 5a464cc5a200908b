/*
 * Lets a run-anything "rbenv shell" command select an rbenv Ruby SDK. Completion offers the
 * version of each root rbenv SDK known to the gemset manager. findSdk takes a single version token
 * and asks the same manager for the root SDK with that version. Help and group texts come from the
 * message bundle.
 */
package org.jetbrains.plugins.ruby.ruby.actions.setup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ObjectUtils;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

public class RbenvSdkNotifiableProvider extends SelectSdkNotifiableProvider {
  private static final Pattern RBENV_USE_SDK_PATTERN = Pattern.compile("([\\w-.]+)");

  @Nullable
  @Override
  public Sdk findSdk(@NotNull final Project project,
                     @Nullable final Module module,
                     @NotNull final String commandLine) {

    final Matcher matcher = RBENV_USE_SDK_PATTERN.matcher(commandLine);
    // matches() requires the whole command line to be that token, so "2.7.1" matches but "2.7.1 x"
    // gives null.
    final String rbenvRubyVersion = matcher.matches() ? matcher.group(1) : null;

    return rbenvRubyVersion == null ? null : RbenvGemsetManager.findRootRbenvSdk(rbenvRubyVersion);
  }

  @NotNull
  public String getHelpCommandPlaceholder() {
    return RBundle.message("run.anything.select.rbenv.shell.placeholder");
  }

  @Override
  @NotNull
  public String getHelpCommand() {
    return "rbenv shell";
  }

  @Nullable
  public String getHelpDescription() {
    return RBundle.message("run.anything.select.rbenv.shell.help.description");
  }

  @Nullable
  public String getHelpGroupTitle() {
    return RBundle.message("run.anything.ruby.help.group.title");
  }

  @NotNull
  public Collection<String> getValues(@NotNull final DataContext dataContext, @NotNull final String pattern) {
    return RbenvGemsetManager
      .getRubySdks()
      .stream()
      .filter(sdk -> RbenvGemsetManager.isRootRbenvSdk(sdk))
      .map(sdk -> ObjectUtils.notNull(RbenvGemsetManager.getSdkVersion(sdk), "<undefined>"))
      .collect(Collectors.toList());
  }

  @NotNull
  public String getCompletionGroupTitle() {
    return RBundle.message("run.anything.select.rbenv.shell.completion.group");
  }
}
