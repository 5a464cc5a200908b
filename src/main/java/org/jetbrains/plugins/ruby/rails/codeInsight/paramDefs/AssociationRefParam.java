/*
 * Supplies rename, resolution, inspection and completion behavior for a Rails association argument
 * that refers to model classes. Resolution and renaming both depend on the association call:
 * AssociationsUtil supplies the resolved models, and whether the association is singular decides
 * if names are pluralized. Completion turns model files under the model root into lookup names and
 * attaches an insert handler. For a namespaced model whose call does not yet resolve, that handler
 * appends a class_name option.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefImplUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public final class AssociationRefParam extends ModelRefParam {
  @Override
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    // A singular association only underscores the new model name; any other association first
    // pluralizes it with the module's inflector. Without a module there is no inflector and the
    // result is null.
    if (AssociationsUtil.isSingularAssociation(context.getCall())) return NamingConventions.toUnderscoreCase(newName);
    InflectorService inflector = ObjectUtils.doIfNotNull(context.getModule(), InflectorService::getInstance);
    return inflector != null ? NamingConventions.toUnderscoreCase(inflector.pluralize(newName)) : null;
  }

  @Override
  public @NotNull List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    // The models are copied into a new ArrayList so the returned list can be changed freely.
    return new ArrayList<>(AssociationsUtil.resolveToModels(context.getCall()));
  }

  @Override
  public @Nullable PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // getOnlyItem yields a target only when exactly one model resolves, so an association matching
    // zero or several models stays unresolved here.
    return ContainerUtil.getOnlyItem(multiResolve(context));
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    String message = RBundle.message("inspection.paramdef.association.warning",
                                     ParamDef.getTextPresentationForPsiElement(element));
    return InspectionResult.createWarningResult(element, message);
  }

  @Override
  protected @Nullable PsiElement resolveReferenceForInspectionHook(@NotNull RubyCallArgumentContext context) {
    // Unlike resolveReference, this takes the first of several models, so ambiguity alone does not
    // leave the inspection hook without a target.
    return ContainerUtil.getFirstItem(multiResolve(context));
  }

  @Override
  protected String getItemName(RubyCallArgumentContext context, String extension) {
    // For example, a file named "comment" becomes "comment" for a singular association and
    // "comments" otherwise.
    return AssociationsUtil.isSingularAssociation(context.getCall()) ? extension : StringUtil.pluralize(extension);
  }

  @Override
  protected @Nullable LookupElement createItem(RubyCallArgumentContext context, VirtualFile file) {
    String name = getItemName(context, file.getNameWithoutExtension());
    // isEmpty also covers a null name, so no item is created without a usable name.
    if (StringUtil.isEmpty(name)) return null;

    VirtualFile sourceRef = RubyPsiUtil.getVirtualFileFromElement(context.getCall());
    // The file that contains the call itself is never offered; the method falls through to return
    // null for it.
    if (!Comparing.equal(file, sourceRef)) {
      VirtualFile root = modelRoot(context);
      if (root == null) return null;
      String relativePath = VfsUtilCore.getRelativePath(file, root, '/');
      // A file outside the model root has no relative path and yields no item.
      if (relativePath == null) return null;
      String relativePathWithoutExtension = FileUtilRt.getNameWithoutExtension(relativePath);
      String simpleClassName = NamingConventions.toCamelCase(relativePathWithoutExtension);
      // When the camel-cased path contains "::", the name is rebuilt from the whole relative path
      // with "/" turned into "_", e.g. "admin/user" gives "admin_user", then "admin_users" for a
      // plural association.
      if (simpleClassName.contains("::")) name = getItemName(context, relativePathWithoutExtension.replaceAll("/", "_"));
      AssociationInsertHandler insertHandler = new AssociationInsertHandler(context.getCall(), simpleClassName);
      return ParamDefImplUtil.createLookupElement(name, LookupItemType.Symbol, context.getArgumentElement(), RailsIcons.RAILS_MODEL_NODE,
                                                  insertHandler, null);
    }

    return null;
  }

  /**
   * Holds the call being completed and the camel-cased class name computed for the chosen file.
   */
  private static class AssociationInsertHandler implements InsertHandler<LookupElement> {
    private final RCall myCall;
    private final String myClassName;

    private AssociationInsertHandler(@NotNull RCall call, @NotNull String className) {
      myCall = call;
      myClassName = className;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      Editor editor = context.getEditor();
      int offset = context.getTailOffset();
      // The suffix is added only for a namespaced class name when the call resolves to no model,
      // e.g. ", :class_name => 'Admin::User'" is inserted at the tail offset and the caret is
      // moved past it.
      if (myClassName.contains("::") && AssociationsUtil.resolveToModels(myCall).isEmpty()) {
        String suffix = ", :class_name => '" + myClassName + "'";
        editor.getDocument().insertString(offset, suffix);
        editor.getCaretModel().moveToOffset(offset + suffix.length());
      }
    }
  }
}
