/*
 * Provides a Ruby-specific base for actions that create files from templates. The action is
 * offered only when the data context has a module with Ruby support. One static helper fills the
 * template with the project's default properties plus extra entries, and can store the chosen
 * template's name under a caller-given key. The class-or-module helper checks the name and builds
 * the file name from its short part. It then wraps the generated class or module in one module per
 * qualifier and either starts a live template or opens the file. After creation, postProcess puts
 * the caret after the name of the innermost class or module.
 */
package org.jetbrains.plugins.ruby.ruby.templates;

import com.google.common.collect.ImmutableMap;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.ide.fileTemplates.actions.CreateFromTemplateActionBase;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public abstract class RubyCreateFileFromTemplateAction extends CreateFileFromTemplateAction {

  public RubyCreateFileFromTemplateAction(@Nls(capitalization = Nls.Capitalization.Title) @NotNull String text,
                                          @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String description,
                                          @NotNull Icon icon)
  {
    // Each argument passes through requireNonNullArgument before the super call; the numbers 0 to
    // 2 only choose the parameter name used in the error message.
    super(requireNonNullArgument(text, 0), requireNonNullArgument(description, 1), requireNonNullArgument(icon, 2));
  }

  @Override
  protected boolean isAvailable(final DataContext dataContext) {
    // The module is only looked up once the base class reports the action as available.
    if(super.isAvailable(dataContext)) {
      final Module module = dataContext.getData(LangDataKeys.MODULE);
      // A context without a module, or a module without Ruby support, hides the action.
      return module != null && RModuleUtil.getInstance().hasRubySupport(module);
    } else {
      return false;
    }
  }

  @Override
  protected void postProcess(final PsiFile file, final String templateName, final Map<String, String> customProperties) {
    // The loop goes down the tree, each time to the first class or module under the current
    // element, and keeps the last named owner it meets. For "module A\n  class B" the container
    // ends at B, not at A.
    PsiNameIdentifierOwner container = null;
    PsiElement curr = file;
    while (curr != null) {
      if (curr instanceof PsiNameIdentifierOwner) {
        container = (PsiNameIdentifierOwner)curr;
      }
      curr = PsiTreeUtil.findChildOfAnyType(curr, RClass.class, RModule.class);
    }
    // Files with no class or module leave the caret where the base action put it.
    if(container!=null) {
      moveCaretAfterNameIdentifier(container);
    }
  }

  @Nullable
  protected static PsiFile createFileFromTemplate(@NotNull final FileTemplate template,
                                                  @NotNull final String name,
                                                  @NotNull final Map<String, String> extraProperties,
                                                  @NotNull final PsiDirectory dir,
                                                  @Nullable String defaultTemplateProperty) {
    // The null checks report numbers 3 to 6, which map to this method's parameters in
    // reportNullArgument.
    if (template == null) {
      reportNullArgument(3);
    }

    if (name == null) {
      reportNullArgument(4);
    }

    if (extraProperties == null) {
      reportNullArgument(5);
    }

    if (dir == null) {
      reportNullArgument(6);
    }
    final Properties properties = FileTemplateManager.getInstance(dir.getProject()).getDefaultProperties();
    // setProperty replaces any default that has the same key, so an extra entry such as NAME takes
    // priority over a project default.
    extraProperties.forEach(properties::setProperty);
    try {
      PsiElement element = FileTemplateUtil.createFromTemplate(template, name, properties, dir);
      final PsiFile file = element.getContainingFile();
      // The template name is stored in the project-level PropertiesComponent only when a file was
      // produced and the caller passed a key.
      if(file != null && defaultTemplateProperty != null) {
        PropertiesComponent defaultProperties = PropertiesComponent.getInstance(dir.getProject());
        defaultProperties.setValue(defaultTemplateProperty, template.getName());
      }
      return file;
    } catch (IncorrectOperationException e) {
      throw e;
    } catch (Exception e) {
      LOG.error(e);
      return null;
    }
  }

  @Nullable
  protected static PsiFile createFileFromClassOrModuleTemplate(@NotNull final FileTemplate template,
                                                               @NotNull final String name,
                                                               @NotNull final PsiDirectory dir)
  {
    if (template == null) {
      reportNullArgument(7);
    }

    if (name == null) {
      reportNullArgument(8);
    }

    if (dir == null) {
      reportNullArgument(9);
    }
    // Passing a null key means no template name is recorded.
    return createFileFromClassOrModuleTemplate(template, name, dir, null);
  }

  @Nullable
  protected static PsiFile createFileFromClassOrModuleTemplate(@NotNull final FileTemplate template,
                                                               @NotNull final String name,
                                                               @NotNull final PsiDirectory dir,
                                                               @Nullable String defaultTemplateProperty)
  {
    if (template == null) {
      reportNullArgument(10);
    }

    if (name == null) {
      reportNullArgument(11);
    }

    if (dir == null) {
      reportNullArgument(12);
    }

    // Names that are neither a constant identifier nor a colon-qualified reference are rejected
    // before any file is created.
    if(!TextUtil.isCIDOrColonQualifiedReference(name)) {
      throw new IncorrectOperationException(
          RBundle.message("ruby.action.create.new.class.dialog.wrong.name")
      );
    }

    final FQN fqn = FQN.of(name);
    // Only the short name is used: it becomes the NAME template property as given, and it is
    // converted to underscore case for the file name, so qualifiers never appear in the file name.
    final String fileName = NamingConventions.toUnderscoreCase(fqn.getShortName());
    final PsiFile file = createFileFromTemplate(
        template, fileName, ImmutableMap.of("NAME", fqn.getShortName()), dir, defaultTemplateProperty
    );
    // The first class or module in the generated file is taken as the element to wrap.
    final RContainer container = (RContainer)PsiTreeUtil.findChildOfAnyType(file, RClass.class, RModule.class);

    // A template without a class or module is returned as is, with no wrapping, live template or
    // editor opening.
    if (container == null) {
      return file;
    }

    // wrap the created class or module into a module for each qualifier of the given name
    final FQN callerFqn = fqn.getCallerFQN();
    // INVALID marks a name with no qualifiers, in which case nothing is wrapped.
    if (callerFqn != FQN.INVALID) {
      // The container is replaced by an element parsed from the new text. For qualifiers A and B
      // the text is "module A\nmodule B\n", then the container text, then "\nend\nend", which
      // gives one end per entry of asList.
      container.replace(RubyElementFactory.createElementFromText(
          container,
          callerFqn.asStream().map(parent -> "module " + parent + "\n").collect(Collectors.joining()) +
          container.getText() +
          StringUtil.repeat("\nend", callerFqn.asList().size()))
      );
    }
    // With a live template, editing starts in the file with no extra variables; otherwise the file
    // is opened in an editor that takes focus.
    if (template.isLiveTemplateEnabled()) {
      CreateFromTemplateActionBase.startLiveTemplate(file, Collections.emptyMap());
    } else {
      final FileEditorManager fileManager = FileEditorManager.getInstance(file.getProject());
      fileManager.openFile(file.getVirtualFile(), true);
    }
    return file;
  }

  /* performs the check of a `@NotNull` declaration */
  private static <T> T requireNonNullArgument(T argument, int number) {
    // The argument is returned so the check can be written inline inside a super call.
    if (argument == null) reportNullArgument(number);
    return argument;
  }

  /**
   * Always throws IllegalArgumentException. The number picks both names: 0 to 2 are the
   * constructor, 3 to 6 are createFileFromTemplate, and 7 to 12 are the two
   * createFileFromClassOrModuleTemplate overloads. Any other number falls back to "text" and
   * "<init>".
   */
  private static void reportNullArgument(int number) {
    String parameter;
    switch (number) {
      case 0:
      default:
        parameter = "text";
        break;
      case 1:
        parameter = "description";
        break;
      case 2:
        parameter = "icon";
        break;
      case 3:
      case 7:
      case 10:
        parameter = "template";
        break;
      case 4:
      case 8:
      case 11:
        parameter = "name";

        break;
      case 5:
        parameter = "extraProperties";
        break;
      case 6:
      case 9:
      case 12:
        parameter = "dir";
        break;
    }
    String methodName;
    switch (number) {
      case 3:
      case 4:
      case 5:
      case 6:
        methodName = "createFileFromTemplate";
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
        methodName = "createFileFromClassOrModuleTemplate";
        break;
      default:
        methodName = "<init>";
        break;
    }
    String boundMessage = "Argument for @NotNull parameter '" + parameter + "' of " +
                          "org/jetbrains/plugins/ruby/ruby/templates/RubyCreateFileFromTemplateAction" + "." + methodName +
                          " must not be null";
    throw new IllegalArgumentException(boundMessage);
  }

}
