/*
 * Static UI helpers that build label-styled HTML and open Ruby SDK settings, choosing the settings
 * UI by which IDE is running.
 */
package org.jetbrains.plugins.ruby.support;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ProjectSettingsService;
import com.intellij.util.PlatformUtils;
import com.intellij.util.ui.StartupUiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class UIUtil {
  private UIUtil() {
  }

  /**
   * Embeds the label font's CSS declaration in the head, so HTML-rendering components show the
   * text in the standard label font.
   */
  public static String wrapToHtmlWithLabelFont(@NotNull String text) {
    return "<html><head>" + com.intellij.util.ui.UIUtil.getCssFontDeclaration(StartupUiUtil.getLabelFont()) + "</head><body>" + text + "</body></html>";
  }

  /**
   * In IntelliJ IDEA this opens this module's own settings. Other IDEs have no module settings
   * page, so they fall back to the project-level Ruby SDK settings.
   */
  public static void openRubyModuleSettings(@NotNull Module module) {
    if (PlatformUtils.isIntelliJ()) {
      ProjectSettingsService.getInstance(module.getProject()).openModuleSettings(module);
    }
    else {
      openRubyProjectSettings(module.getProject());
    }
  }

  public static void openRubyProjectSettings(@NotNull Project project) {
    if (PlatformUtils.isIntelliJ()) {
      ProjectSettingsService.getInstance(project).openProjectSettings();
    }
    else {
      // The configurable is located by its display name from RBundle, so it must match the name
      // the Ruby SDK configurable is registered under.
      ShowSettingsUtil.getInstance().showSettingsDialog(project, RBundle.message("ruby.ide.sdk.configurable.name"));
    }
  }
}
