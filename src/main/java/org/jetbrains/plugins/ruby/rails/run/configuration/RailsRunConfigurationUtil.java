/*
 * Static checks that a Rails run configuration can start: the SDK or module must support Rails,
 * JRuby servers need a JRuby SDK and the server gem's executable, and other servers need a
 * findable gem. A path test also recognises the Rails 3+ launcher script. Each check reports
 * failure by passing a message and the caller's isExecution flag to
 * RunConfigurationUtil.throwExecutionOrRuntimeException.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.ExternalRailsSettings;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class RailsRunConfigurationUtil {
  private RailsRunConfigurationUtil() {
  }

  public static void inspectRailsSDK(final AbstractRubyRunConfiguration conf, final boolean isExecution) throws Exception {
    // The generic SDK inspection runs first, then the Rails-specific check.
    RunConfigurationUtil.inspectSDK(conf, isExecution);
    final Module module = conf.getModule();

    // Check for Rails presence in the SDK
    if (!RailsUtil.hasRailsSupportInSDKOrModule(conf.getSdk(), module)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("sdk.error.no.rails.found"), isExecution);
    }
  }

  public static void inspectJrubyServerGem(final RailsServerRunConfiguration conf, final boolean isExecution) throws Exception {
    // The server type doubles as the gem name and the executable script name below. The title
    // looked up from it is used only in error messages.
    String serverGem = conf.getServerType();
    final String serverGemTitle = ExternalRailsSettings.getServerGemTitle(serverGem);

    final Sdk sdk = conf.getSdk();
    // Check sdk
    if (!JRubySdkUtil.isJRubySDK(sdk)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("sdk.error.jruby.jdk.type.incorrect", serverGemTitle), isExecution);
    }

    final Module module = conf.getModule();
    // Check server gem
    if (!GemUtil.isGemExecutableRubyScriptExists(module, sdk, serverGem, serverGem)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
          RBundle.message("sdk.error.no.server.gem.found", serverGemTitle), isExecution);
    }
  }

  public static void inspectNotJrubyServerGem(final RailsServerRunConfiguration conf, final boolean isExecution) throws Exception {
    String serverGem = conf.getServerType();

    //Default, WEBrick and Zeus servers need no gem check
    if (!(conf.isDefault() || conf.getServerType().equalsIgnoreCase("webrick") || conf.isZeusServer())) {
      boolean gemFound = false;
      final Module module = conf.getModule();
  
      // A null module counts as pre-Rails 3, so the SDK branch below is taken.
      final boolean rails3 = module != null && RailsUtil.isRails3OrNewerApplication(module);
  
      if (rails3) {
        //Gem must be in project libraries
        final GemInfo gemInfo = GemSearchUtil.findGem(module, StringUtil.toLowerCase(serverGem));
        gemFound = gemInfo != null && gemInfo.isValid();
      } else {
        //for Rails 2 gem must be SDK libraries
        final Sdk sdk = conf.getSdk();
        // Without an SDK there is nowhere to search, so gemFound stays false and the error below
        // is raised.
        if (sdk != null) {
          final GemInfo gemInfo = GemSearchUtil.findGem(module, sdk, StringUtil.toLowerCase(serverGem));
          gemFound = gemInfo != null && gemInfo.isValid();
        }
      }

      if (!gemFound) {
        // The message matches the place where the gem was sought: the project for Rails 3+, the
        // SDK otherwise.
        final String errMsg = rails3 ? RBundle.message("sdk.error.no.server.gem.found.rails3", serverGem) 
                                                  : RBundle.message("sdk.error.no.server.gem.found", serverGem);
        RunConfigurationUtil.throwExecutionOrRuntimeException(errMsg, isExecution);
      }
    }
  }

  public static boolean isRails30Server(final String executionScriptPath) {
    // Separators are converted to '/' first, so C:\app\bin\rails becomes C:/app/bin/rails and
    // matches.
    return FileUtil.toSystemIndependentName(executionScriptPath).endsWith("script/rails")
           || FileUtil.toSystemIndependentName(executionScriptPath).endsWith("bin/rails");
  }
}
