/*
 * Renames the string or symbol elements for which RubyFactoryBotCallNavigator finds a model call.
 * It sits in the Ruby rename flow. canProcessElement claims the element. createUsageInfo turns
 * implicit sequence references into collisions rather than ordinary usages. prepareRenaming adds
 * the enclosing file to the rename set when that file is named after the old factory.
 * findExistingNameConflicts reports existing factories, sequences or traits that already carry the
 * new name.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.rename.UnresolvableCollisionUsageInfo;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotSequenceCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotTraitCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotSequence;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotTrait;
import org.jetbrains.plugins.ruby.factoryBot.psi.RubyFactoryBotImplicitSequenceReference;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RubyRenameProcessor;

public final class RubyFactoryBotRenameProcessor extends RubyRenameProcessor {
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element) != null;
  }

  @Override
  @NotNull
  public UsageInfo createUsageInfo(@NotNull PsiElement element, @NotNull PsiReference ref, @NotNull PsiElement referenceElement) {
    // An implicit sequence reference has no name text to rewrite, so it is recorded as an
    // unresolvable collision and shown to the user instead of being edited.
    if (ref instanceof RubyFactoryBotImplicitSequenceReference) {
      return new MySequenceImplicitReferenceCollision(referenceElement, element);
    }
    return super.createUsageInfo(element, ref, referenceElement);
  }

  @Override
  public void prepareRenaming(@NotNull PsiElement element, @NotNull String newName, @NotNull Map<PsiElement, String> allRenames, @NotNull SearchScope scope) {
    super.prepareRenaming(element, newName, allRenames, scope);

    // This uses the name-argument lookup, not the name-or-alias one used elsewhere, so renaming an
    // alias never renames a file.
    final RCall factoryCall = RubyFactoryBotCallNavigator.getModelCallByNameArgument(element);
    if (factoryCall == null) {
      return;
    }
    // Null when the element does not evaluate to a constant string or symbol; then the old name is
    // unknown and no file rename is added.
    final String oldFactoryName = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    if (oldFactoryName == null) {
      return;
    }
    final PsiFile containingFile = element.getContainingFile();
    if (containingFile == null) {
      return;
    }
    // a file named after the factory is renamed together with it
    if (oldFactoryName.equals(FileUtilRt.getNameWithoutExtension(containingFile.getName()))) {
      // "rb" is used only when the file name has no extension. For example, renaming factory
      // "user" in "user.rb" to "admin" queues "admin.rb". A file named just "user" would likewise
      // become "admin.rb".
      final CharSequence extension = FileUtilRt.getExtension(containingFile.getName(), "rb");
      allRenames.put(containingFile, String.format("%s.%s", newName, extension));
    }
  }

  @Override
  public void findExistingNameConflicts(@NotNull PsiElement element, @NotNull String newName, @NotNull MultiMap<PsiElement, String> conflicts) {
    // Conflicts are checked for both name and alias arguments. An element without a model call
    // gets no conflicts.
    final RCall factoryCall = RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element);
    if (factoryCall == null) {
      return;
    }

    final Project project = element.getProject();
    // The call type decides which index to search. Call types other than factory, sequence or
    // trait add no conflicts.
    final RubyCallType<?> callType = factoryCall.getCallType();
    if (callType instanceof RubyFactoryBotFactoryCallType) {
      // Every declaration of a factory already named newName in the element's resolve scope
      // becomes a conflict.
      final RubyFactoryBotFactory factory = RubyFactoryBotFactory.findByName(project, newName, element.getResolveScope());
      for (PsiElement factoryElement : factory.getDeclarations()) {
        conflicts.putValue(factoryElement, RBundle.message("ruby.factoryBot.rename.factory.conflict", newName));
      }
    }
    else if (callType instanceof RubyFactoryBotSequenceCallType) {
      final RubyFactoryBotSequence sequence = RubyFactoryBotSequence.findByName(project, newName, element.getResolveScope());
      for (PsiElement sequenceElement : sequence.getDeclarations()) {
        conflicts.putValue(sequenceElement, RBundle.message("ruby.factoryBot.rename.sequence.conflict", newName));
      }
    }
    else if (callType instanceof RubyFactoryBotTraitCallType) {
      // Traits are searched project-wide by name, then filtered below so that only those in the
      // same enclosing block call count.
      final List<RubyFactoryBotTrait> traits = RubyFactoryBotTrait.findAllByName(project, newName, element.getResolveScope());
      final PsiManager psiManager = element.getManager();
      final RBlockCall traitCall = RubyPsiUtil.getContainingRBlockCall(element);
      // Without an enclosing block call there is nothing to compare against, so no trait conflicts
      // are reported.
      if (traitCall == null) {
        return;
      }
      for (RubyFactoryBotTrait trait : traits) {
        for (PsiElement traitElement : trait.getDeclarations()) {
          // A trait declaration whose enclosing block call differs from the renamed element's is
          // skipped. Same-named traits in other blocks therefore do not clash.
          if (!psiManager.areElementsEquivalent(traitCall, RubyPsiUtil.getContainingRBlockCall(traitElement))) {
            continue;
          }
          conflicts.putValue(traitElement, RBundle.message("ruby.factoryBot.rename.trait.conflict", newName));
        }
      }
    }
  }

  /**
   * A collision usage whose message names the factory or trait block that holds the implicit
   * sequence reference.
   */
  private static final class MySequenceImplicitReferenceCollision extends UnresolvableCollisionUsageInfo {
    private final String myDescription;

    private MySequenceImplicitReferenceCollision(@NotNull PsiElement element, @NotNull PsiElement referencedElement) {
      super(element, referencedElement);
      // The description is built once, from the referencing element's surroundings at construction
      // time.
      myDescription = createDescription(element);
    }

    @NotNull
    @Override
    public String getDescription() {
      return myDescription;
    }

    @NotNull
    private static String createDescription(@NotNull PsiElement element) {
      final RBlockCall blockCall = RubyPsiUtil.getContainingRBlockCall(element);
      // Both values stay null when the element has no enclosing block call, or when the call
      // yields no command or name.
      final String modelType = ObjectUtils.doIfNotNull(blockCall, RPossibleCall::getCommand);
      final String modelName = ObjectUtils.doIfNotNull(blockCall, it -> RubyFactoryBotModelCallType.getName(it));
      // Null parts fall back to generic texts. With no block call, the message uses the "factory
      // or trait" type label and the "unknown" name.
      return RBundle.message("ruby.factoryBot.rename.sequence.collision",
                             StringUtil.notNullize(modelType, RBundle.message("ruby.factoryBot.presentation.factoryOrTrait.type")),
                             StringUtil.notNullize(modelName, RBundle.message("ruby.presentation.unknown")));
    }
  }
}
