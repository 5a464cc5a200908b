/*
 * Implements the new-test action for Ruby. It is offered only when a selected directory lies in
 * test sources and the module has a test framework enabled. It opens a dialog that lists one
 * template kind per enabled framework. The chosen template decides the file name: spec templates
 * give an underscored file ending in _spec and pass the full name as NAME, while the others go
 * through the class-or-module path with a name ending in Test. A shared validator stops the dialog
 * from closing on an empty or malformed name.
 */
package org.jetbrains.plugins.ruby.testing.actions;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.templates.RubyCreateFileFromTemplateAction;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public final class RubyCreateTestAction extends RubyCreateFileFromTemplateAction {
  /**
   * Key returned by getDefaultTemplateProperty and passed to each template creation call below.
   */
  private static final String DEFAULT_RUBY_CREATE_TEST_TEMPLATE_KEY = "DefaultRubyCreateTestTemplate";

  /**
   * Names of the templates whose tests are created as "_spec" files.
   */
  private static final List<String> SPEC_TEMPLATE_NAMES = Arrays.asList("MiniTest Spec Template", "RSpec Template");

  /**
   * Shared stateless validator. checkInput accepts every keystroke, so problems show only as text
   * from getErrorText, and canClose is the one gate.
   */
  private static final InputValidatorEx VALIDATOR = new InputValidatorEx() {
    @Override
    public @Nullable String getErrorText(String inputString) {
      // A null result means the input is valid; anything failing
      // TextUtil.isCIDOrColonQualifiedReference gets the wrong-name message.
      return TextUtil.isCIDOrColonQualifiedReference(inputString)
             ? null
             : RBundle.message("ruby.action.create.new.class.dialog.wrong.name");
    }

    @Override
    public boolean checkInput(String inputString) {
      return true;
    }

    @Override
    public boolean canClose(String inputString) {
      // Empty input is refused here, so the dialog cannot close without a name even though
      // checkInput accepts everything.
      return StringUtil.isNotEmpty(inputString) && getErrorText(inputString) == null;
    }
  };

  public RubyCreateTestAction() {
    super(RBundle.message("ruby.action.create.new.test.text"),
          RBundle.message("ruby.action.create.new.test.description"),
          RubyIcons.Ruby.Test_unit_file);
  }

  /**
   * Widened to public so tests can call the inherited creation directly; it only delegates.
   */
  @Override
  @VisibleForTesting
  public PsiFile createFile(String name, String templateName, PsiDirectory dir) {
    return super.createFile(name, templateName, dir);
  }

  @Override
  protected void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder) {
    builder.setTitle(RBundle.message("ruby.action.create.new.test.dialog.title"))
           .setValidator(VALIDATOR);
    // With no module, every kind is offered. With a module, each kind is added only if its
    // framework is enabled, in the order MiniTest, MiniTest spec, RSpec, TestUnit.
    Module module = ModuleUtilCore.findModuleForPsiElement(directory);
    if (module == null || TestUnitUtil.isMiniTestSupportEnabled(module)) {
      builder.addKind(RBundle.message("ruby.action.create.new.test.dialog.kind.miniTest"),
                      RubyIcons.Ruby.Test_unit_file,
                      "MiniTest Template")
             .addKind(RBundle.message("ruby.action.create.new.test.dialog.kind.miniTestSpec"),
                      RubyIcons.Rspec.Rspec_Test,
                      "MiniTest Spec Template");
    }
    if (module == null || RSpecUtil.isRSpecSupportEnabled(module)) {
      builder.addKind(RBundle.message("ruby.action.create.new.test.dialog.kind.rspec"), RubyIcons.Rspec.Rspec_Test, "RSpec Template");
    }
    if (module == null || TestUnitUtil.isTestUnitSupportEnabled(module)) {
      builder.addKind(RBundle.message("ruby.action.create.new.test.dialog.kind.testUnit"),
                      RubyIcons.Ruby.Test_unit_file,
                      "TestUnit Template");
    }
  }

  @Override
  protected @Nullable PsiFile createFileFromTemplate(String name, FileTemplate template, PsiDirectory dir) {
    if (SPEC_TEMPLATE_NAMES.contains(template.getName())) {
      // The file name takes only the short name, underscored, plus _spec, while NAME keeps the
      // full, possibly qualified name for the template body.
      String fileName = NamingConventions.toUnderscoreCase(FQN.of(name).getShortName()) + "_spec";
      return createFileFromTemplate(template, fileName, ImmutableMap.of("NAME", name), dir, getDefaultTemplateProperty());
    }

    // Trimming and then appending avoids a doubled suffix for one trailing Test: User and UserTest
    // both become UserTest.
    return createFileFromClassOrModuleTemplate(
      template,
      StringUtil.trimEnd(name, "Test") + "Test",
      dir,
      getDefaultTemplateProperty()
    );
  }

  @Override
  protected String getActionName(PsiDirectory directory, @NotNull String newName, String templateName) {
    return RBundle.message("ruby.action.create.new.test.name", newName);
  }

  @Override
  protected @NotNull String getDefaultTemplateProperty() {
    return DEFAULT_RUBY_CREATE_TEST_TEMPLATE_KEY;
  }

  @Override
  protected boolean isAvailable(@NotNull DataContext dataContext) {
    // The base availability checks run first, and the data lookups below depend on them having
    // passed.
    if (!super.isAvailable(dataContext)) {
      return false;
    }

    Project project = dataContext.getData(CommonDataKeys.PROJECT);
    IdeView view = dataContext.getData(LangDataKeys.IDE_VIEW);

    // Project and view are assumed to be present once the base check has passed.
    assert project != null && view != null;

    // The action is hidden unless at least one selected directory lies in test sources; an empty
    // directory array hides it too.
    if (Arrays.stream(view.getDirectories()).noneMatch((dir) -> TestSourcesFilter.isTestSources(dir.getVirtualFile(), project))) {
      return false;
    }

    // With no module, availability is not narrowed further. Otherwise one enabled framework is
    // enough, matching the kinds buildDialog would add.
    Module module = dataContext.getData(LangDataKeys.MODULE);
    return module == null
           || RSpecUtil.isRSpecSupportEnabled(module)
           || TestUnitUtil.isMiniTestSupportEnabled(module)
           || TestUnitUtil.isTestUnitSupportEnabled(module);
  }
}
