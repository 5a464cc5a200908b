/*
 * Provides an IRB-style Ruby console whose in-memory input file is tied to the language level and
 * module of a Ruby-SDK module in the project. The level is set up again each time the console
 * helper hands out its PSI file. The console also remembers the last input sent. A PSI element
 * stored on the console file as copyable user data marks that file as console content, and
 * isInLanguageConsole checks for that mark on any element's file.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyDataKeys;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyLanguageConsole extends LanguageConsoleImpl {
  /**
   * Overwritten by inputSent each time input is sent, so it holds only the most recent input.
   */
  public String myLastInput;

  public RubyLanguageConsole(Project project, String title) {
      // The console edits an in-memory file in the Ruby language that starts with empty text.
      super(new LanguageConsoleImpl.Helper(project, new LightVirtualFile("Ruby Console", RubyLanguage.INSTANCE, "")) {
          @Override
          @NotNull
          public PsiFile getFile() {
              final PsiFile file = super.getFile();
              // This runs on every getFile call, so the file-level language level and module key
              // are registered again each time.
              setupLanguageLevelForFile(project, virtualFile, file);
              return file;
          }
      }.setTitle(title));
  }

  /**
   * Every module is checked in array order, and a later module with a Ruby SDK replaces an earlier
   * one. For example, with modules [a without SDK, b with SDK, c with SDK], c's level and c are
   * used.
   */
  private static void setupLanguageLevelForFile(@NotNull final Project project, @NotNull final VirtualFile file, @NotNull final PsiFile psiFile) {
    final Module[] modules = ModuleManager.getInstance(project).getModules();

    LanguageLevel languageLevel = null;
    Module rubyModule = null;
    for (Module module : modules) {
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (sdk != null) {
        languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
        rubyModule = module;
      }
    }
    // If no level was found, the file gets no level and no module key.
    if (languageLevel != null) {
      RubyLanguageLevelPusher.registerFileLanguageLevel(file, languageLevel);
      psiFile.putUserData(ModuleUtilCore.KEY_MODULE, rubyModule);
    }
  }

  public void inputSent(final String newInput) {
    myLastInput = newInput;
    // The console language is reset to Ruby after each input.
    setLanguage(RubyLanguage.INSTANCE);
  }

  public void setContext(RPsiElement context) {
    // Copyable user data is copied along with the PSI file, so copies of the console file keep the
    // context.
    getFile().putCopyableUserData(RubyDataKeys.RUBY_CONSOLE_CONTEXT_KEY, context);
  }

  public static boolean isInLanguageConsole(PsiElement elt) {
    // This is true only if setContext stored a non-null context on the element's containing file.
    return elt.getContainingFile().getCopyableUserData(RubyDataKeys.RUBY_CONSOLE_CONTEXT_KEY) != null;
  }
}
