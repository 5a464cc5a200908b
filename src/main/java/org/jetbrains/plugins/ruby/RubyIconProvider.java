/*
 * Supplies custom icons for Ruby-related PSI elements by running a fixed sequence of tests and
 * returning the icon of the first one that matches. Ruby files are classified by test file name
 * and then as Rack config. Load-path directories, elements with a derived attribute name,
 * Struct.new class names and locale files each get their own icon. When nothing matches it returns
 * null. As a DumbAware provider it is also consulted while indexes are being built.
 */
package org.jetbrains.plugins.ruby;

import com.intellij.icons.AllIcons;
import com.intellij.ide.IconProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.rack.RackUtil;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.StructNewCallType;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RubyIconProvider extends IconProvider implements DumbAware {

  @Override
  public Icon getIcon(@NotNull PsiElement element, int flags) {
    if (element instanceof RFile) {
      RFile file = (RFile)element;
      final VirtualFile vf = file.getVirtualFile();
      // Files without a virtual file skip all three file checks and fall through to the general
      // checks below.
      if (vf != null) {
        // Order matters here: a name that matches both the RSpec and the test-unit patterns gets
        // the RSpec icon.
        if (RSpecUtil.isFileWithRSpecTestFileName(vf)) {
          return RubyIcons.Rspec.Rspec_Test;
        }
        else if (TestUnitUtil.isFileWithValidTestUnitFileName(vf)) {
          return RubyIcons.Ruby.Test_unit_file;
        }

        // This is reached only when neither test-name check matched, so a file already classed as
        // a test never gets the Rack icon.
        if (RackUtil.isRackConfig(file)) {
          return RubyIcons.Ruby.Configuration.Run_rack_task;
        }
      }
    }

    if (element instanceof PsiDirectory &&
        LoadPathUtil.isLoadPathRoot(element)) {
      return AllIcons.Modules.SourceRoot;
    }

    // Any element for which an attribute name can be derived is shown with the variable icon,
    // ahead of the class and locale checks.
    if (RubyCallTypes.getDefinedAttributeName(element) != null) {
      return RubyIcons.Ruby.Nodes.Variable;
    }

    if (StructNewCallType.isClassName(element)) {
      return AllIcons.Nodes.Class;
    }

    // The extension lookup comes first, so isLocaleFile is asked only about files whose language
    // has a registered I18n provider.
    if (element instanceof PsiFile &&
        I18nProvider.EXTENSION.forLanguage(element.getLanguage()) != null &&
        I18nProvider.isLocaleFile((PsiFile)element)) {
      return RailsIcons.RAILS_I18N_LOCALE_ICON;
    }

    // Null leaves the choice to other providers or to the platform default icon.
    return null;
  }

}
