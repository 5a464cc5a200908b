/*
 * Decides whether a module can use Zeus and finds the zeus script to run it.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class ZeusUtil {
  public final static String START = "start";
  public final static String ZEUS = "zeus";

  public static boolean hasZeusSupport(@Nullable Module module) {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    // All three must hold: the module has a Ruby SDK, that SDK's system accessor does not report
    // Windows, and the zeus gem is found for the module with that SDK.
    return sdk != null
           && !RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows()
           && (GemSearchUtil.findGem(module, sdk, ZEUS) != null);
  }

  public static boolean isZeusAttached(@Nullable Module module) {
    // This check is looser: it looks only for the zeus gem in the module and does not check the
    // SDK or the operating system.
    return module != null && GemSearchUtil.findGem(module, ZEUS) != null;
  }

  @Nullable
  public static String getZeusExecutable(@Nullable Module module, @Nullable Sdk sdk) {
    // Both arguments are nullable and are handed to getScriptPath as given, along with the zeus
    // script name.
    return RubyGemExecutionContext.getScriptPath(sdk, module, ZEUS);
  }
}
