/*
 * Action that builds spellchecker dictionaries for the current module: every root of the module's
 * Ruby SDK is added to the "ruby" dictionary and each gem's lib folder to a dictionary named after
 * that gem. Output goes to a "dicts" folder inside the module's first content root. update enables
 * the action only when both a module and its Ruby SDK are found, which is what the asserts in
 * actionPerformed rely on.
 */
package org.jetbrains.plugins.ruby.spellchecker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RubySpellCheckerGenerateDictionariesAction extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    assert module != null;
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    assert sdk != null;
    // For a first content root at "/work/app" the dictionaries are written under
    // "/work/app/dicts".
    RubySpellCheckerDictionaryGenerator generator = new RubySpellCheckerDictionaryGenerator(module.getProject(), RModuleUtil
      .getInstance().getFirstContentRoot(module).getPath() + "/dicts");

    for (VirtualFile sdkRoot : RubySdkUtil.getSdkRoots(sdk)) {
      generator.addFolder(RubySpellCheckerDictionaryGenerator.RUBY_DIC_NAME, sdkRoot);
    }

    for (GemInfo gemInfo : GemManager.getAllGems(module)) {
      generator.addFolder(gemInfo.getName(), gemInfo.getLibFolder());
    }
    // Runs only after every SDK root and gem folder has been registered.
    generator.generate();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    final Presentation presentation = e.getPresentation();
    boolean isEnabled = module != null && sdk != null;
    presentation.setEnabled(isEnabled);
    // In RubyMine the action stays visible but greyed out when unusable; elsewhere it is shown
    // only when enabled.
    presentation.setVisible(isEnabled || PlatformUtils.isRubyMine());
  }
}
