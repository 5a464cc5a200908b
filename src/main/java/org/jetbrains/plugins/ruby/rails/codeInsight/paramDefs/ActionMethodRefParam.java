/*
 * Describes a call argument that names a Rails controller action, optionally prefixed with a
 * controller name and a # separator, and adds view-aware behaviour to the controller method
 * parameter it extends. Resolution, completion and target-class lookup each try the inherited
 * logic first and only then fall back. A name with no matching method can resolve to the
 * controller's view file, and completion also lists every view. A controller named inside the
 * string literal supplies the target class when the inherited lookup finds none, while getRange
 * and handleRename confine edits to the action part.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsAction;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class ActionMethodRefParam extends ControllerMethodRefParam {
  /**
   * Separates the controller from the action in the literal; getRange selects only what follows
   * the last occurrence.
   */
  private static final String SPLIT_CHAR = "#";

  public ActionMethodRefParam(@Nullable final ParamDependency classDependency) {
    super(Visibility.PUBLIC, true);
    this.containerDependency = classDependency;
  }

  @Override
  public String handleRename(final @NotNull RubyCallArgumentContext context, final @NotNull String newName) {
    // The new name is cut at its first dot: for edit.html.erb, pos is 4, so the action name is
    // edit; a name with no dot is kept whole.
    int pos = newName.indexOf(".");
    final String newActionName = pos != -1? newName.substring(0, pos) : newName;
    // If the argument already names a controller, the result keeps that controller part so only
    // the action changes; otherwise the bare action name replaces the text.
    final String controllerName = ControllerActionRefParam.getControllerName(context.getArgumentElement());
    return (controllerName != null
            ? ControllerActionRefParam.createControllerSplitNameText(controllerName, newActionName)
            : newActionName);
  }

  @Override
  @Nullable
  protected Symbol resolveReferenceInContainer(@NotNull final String name, @Nullable final RContainer container) {
    Symbol ref = super.resolveReferenceInContainer(name, container);
    if (ref != null) return ref;

    // fall back to a view of the controller with that name
    RailsController controller = (container instanceof RClass) ? RailsController.fromClass((RClass)container) : null;
    // Only a class container that maps to a controller is searched; the first view with the
    // requested name wins, and it yields a symbol only when its file is a Ruby file, otherwise
    // null with no further fallback.
    if (controller != null) {
      final List<RailsView> views = controller.getViews(name);
      if (views.size() > 0) {
        final PsiFile file = views.get(0).getPsiFile();
        return (file instanceof RFile)? SymbolUtil.getSymbolByContainer((RFile)file) : null;
      }
    }
    return null;
  }

  protected boolean processVariantsFromClass(final RubyCallArgumentContext context,
                                             final RContainer container,
                                             @NotNull Consumer<LookupElement> elementConsumer) {
    // A false result from the inherited pass is passed straight back, and no views are offered.
    if (!super.processVariantsFromClass(context, container, elementConsumer)) {
      return false;
    }

    // also suggest the controller's views
    final RailsController controller =
      (container instanceof RClass) ? RailsController.fromClass((RClass)container) : null;
    if (controller != null) {
      final List<RailsView> views = controller.getAllViews();
      // Every view becomes an item with the same item type and action icon; a view whose name
      // matches an action method is not filtered out, so both can appear.
      for (RailsView view : views) {
        final String viewName = view.getName();
        elementConsumer.consume(createLookupItem(context, viewName, itemType, RubyIcons.Rails.ProjectView.Action_method));
      }
    }
    return true;
  }

  @Override
  protected PsiElement resolveReferenceForInspectionHook(@NotNull final RubyCallArgumentContext context) {
    final Symbol symbolMethod = resolveReferenceToSymbol(context);
    // A view file counts as a valid target here even though isValidMethod rejects it; the null
    // check runs first so the declaration can be inspected safely.
    return (symbolMethod != null && (isValidMethod(symbolMethod) || symbolMethod.getPsiElement() instanceof PsiFile)) ?
           symbolMethod.getPsiElement() : null;
  }

  /**
   * @param method Method
   * @return true if the method is a visible Rails action
   */
  @Override
  public boolean isValidMethod(@Nullable final Symbol method) {
    if (method == null) return false;
    final PsiElement declaration = method.getPsiElement();
    // Only RMethod declarations can qualify, so a view file or any other element gives false; an
    // action that RailsAction reports as hidden is rejected too.
    final RailsAction railsAction = (declaration instanceof RMethod) ? RailsAction.fromMethod((RMethod)declaration) : null;
    return railsAction != null && !railsAction.isHiddenAction();
  }

  @Nullable
  @Override
  protected PsiNamedElement findTargetClass(final RubyCallArgumentContext context) {
    // The inherited lookup wins; the controller name embedded in the literal is consulted only
    // when that lookup finds nothing.
    PsiNamedElement targetClass = super.findTargetClass(context);
    if (targetClass != null) {
      return targetClass;
    }

    final Module module = context.getModule();
    if (module == null) return null;

    final RPsiElement element = context.getArgumentElement();
    // Each later step returns null when its input is missing: a non-string argument, no
    // controllers root, no controller name in the literal, or no controller of that name under the
    // root.
    if (!(element instanceof RStringLiteral)) {
      return null;
    }
    final VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    if (controllersRoot == null) {
      return null;
    }

    final String controllerName = ControllerActionRefParam.getControllerName(element);
    if (controllerName == null) return null;

    final RailsController controller = RailsController.fromName(module, controllerName, controllersRoot);
    return controller != null ? controller.getRClass() : null;
  }

  @NotNull
  public TextRange getRange(final @NotNull RubyCallArgumentContext context) {
    //Selects method name
    final RPsiElement element = context.getArgumentElement();
    // Offsets are relative to the element text, so the +1 steps over one leading delimiter: for
    // content users#show, lastIndexOf gives 5, the range is 7 to 11, and in the quoted text that
    // covers show.
    if (element instanceof RStringLiteral) {
      final String literalContent = ((RStringLiteral)element).getContent();
      int offset = literalContent.lastIndexOf(SPLIT_CHAR);
      if (offset != -1) {
        return TextRange.create(offset + SPLIT_CHAR.length() + 1,
                                literalContent.length() + 1);
      }
    }

    // With no string literal or no # separator, the whole argument text is the range.
    return TextRange.create(0, element.getTextLength());
  }
}
