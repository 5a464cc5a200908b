/*
 * Lets a run-anything "rvm use" command switch to an RVM Ruby SDK from the IDE's SDK table.
 * Completion lists each RVM interpreter by its version, with "@gemset" appended when it has a
 * gemset. findSdk parses that same version@gemset form back, adding a "ruby-" prefix when it is
 * missing, and asks the RVM support utility for the matching SDK. Help and group texts come from
 * the message bundle.
 */
package org.jetbrains.plugins.ruby.ruby.actions.setup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSdkData;

public class RVMSdkNotifiableProvider extends SelectSdkNotifiableProvider {
  /**
   * Group 1 is the version and the optional group 2 is the gemset after '@'. Neither part can
   * contain a space, since only word characters, '-' and '.' are allowed.
   */
  private static final Pattern RVM_USE_SDK_PATTERN = Pattern.compile("([\\w-.]+)(?:@([\\w-.]+))?");

  @NotNull
  public Collection<String> getValues(@NotNull final DataContext dataContext, @NotNull final String pattern) {
    return Arrays
      .stream(ProjectJdkTable.getInstance().getAllJdks())
      .filter(sdk -> RVMSupportUtil.isRVMInterpreter(sdk))
      .map(sdk -> getSdkPresentation(sdk))
      .collect(Collectors.toList());
  }

  /**
   * Builds the completion text; an SDK whose RVM version is null gets a localized placeholder
   * instead.
   */
  public String getSdkPresentation(@NotNull final Sdk sdk) {
    final String version = RVMSupportUtil.getRVMSdkVersion(sdk);
    if (version == null) return RBundle.message("run.anything.rvm.use.undefined");
    final RubySdkAdditionalData additionalData = (RubySdkAdditionalData)sdk.getSdkAdditionalData();
    final RubyVersionManagerSdkData vmSdkData = additionalData.getVersionManagerSdkAdditionalData();
    // Callers must pass an RVM SDK: the cast above and this assert rely on its additional data
    // being RVM data.
    assert vmSdkData instanceof RvmSdkData;

    final String gemsetName = ((RvmSdkData)vmSdkData).getGemsetName();

    return gemsetName != null ? version + "@" + gemsetName : version;
  }

  @NotNull
  public String getCompletionGroupTitle() {
    return RBundle.message("run.anything.rvm.use.group.title");
  }

  /**
   * 'rvm use' command with optional gemset argument - rvm use ruby-version@gemset_name
   */
  @Override
  @Nullable
  public Sdk findSdk(@NotNull final Project project,
                     @Nullable final Module module,
                     @NotNull final String commandLine) {
    final Matcher matcher = RVM_USE_SDK_PATTERN.matcher(commandLine);
    String rvmRubyVersion = null;
    String gemsetName = null;
    // matches() needs the whole string to fit, e.g. "2.7.1@rails" gives version "2.7.1" and gemset
    // "rails"; anything with a space fails and leaves the version null.
    if (matcher.matches()) {
      rvmRubyVersion = matcher.group(1);
      gemsetName = matcher.group(2);
    }

    if (rvmRubyVersion == null) return null;
    // Short forms get the prefix: "2.7.1" becomes "ruby-2.7.1", while "ruby-2.7.1" is kept as is.
    if (!rvmRubyVersion.startsWith("ruby")) {
      rvmRubyVersion = "ruby-" + rvmRubyVersion;
    }

    return RVMSupportUtil.findSdkBy(rvmRubyVersion, gemsetName);
  }

  @NotNull
  public String getHelpCommandPlaceholder() {
    return RBundle.message("run.anything.rvm.use.command.placeholder");
  }

  @Override
  @NotNull
  public String getHelpCommand() {
    return "rvm use";
  }

  @Nullable
  public String getHelpDescription() {
    return RBundle.message("run.anything.rvm.sdk");
  }

  @Nullable
  public String getHelpGroupTitle() {
    return RBundle.message("run.anything.ruby.help.group.title");
  }
}
