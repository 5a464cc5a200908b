/*
 * Builds references for the parameter names written in the @param tags of one Ruby comment. It
 * first finds what the comment documents: a method, or otherwise a @!method directive. It then
 * parses just this comment into tags and makes one reference for each @param name that lies inside
 * it, with ranges relative to the comment. getInstance hands out a single shared instance.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDMethodDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * The references of the parameter names of the @param tags in a comment: to the parameters of the
 * method that the comment documents, or to the arguments of the @!method directive above it.
 */
public class YARDReferenceProvider extends PsiReferenceProvider {
  private static YARDReferenceProvider ourInstance;

  private YARDReferenceProvider() {
  }

  public static YARDReferenceProvider getInstance() {
    if (ourInstance == null) {
      ourInstance = new YARDReferenceProvider();
    }
    return ourInstance;
  }

  @Override
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
    // A plain text check comes before any parsing: non-comments and comments without "@param" get
    // no references.
    if (!(element instanceof PsiComment) || !element.getText().contains("@param")) {
      return PsiReference.EMPTY_ARRAY;
    }
    final RPsiElement container = YARDUtil.getContainerByYARDComment(element);
    // The directive is looked up only when no method is documented, so a documented method takes
    // precedence over a directive.
    final YARDTag docContainer = container instanceof RMethod ? null : YARDUtil.getDocContainerByYARDComment(element);
    if (!(container instanceof RMethod) && !(docContainer instanceof YARDMethodDirective)) {
      return PsiReference.EMPTY_ARRAY;
    }

    final TextRange commentRange = element.getTextRange();
    final List<PsiReference> result = new ArrayList<>();
    // Only this comment is parsed, so the tags found are the ones written in it.
    for (YARDTag tag : YARDParser.parse(Collections.singletonList((PsiComment)element))) {
      final PsiElement name = tag instanceof YARDParamTag ? tag.getPsiElement() : null;
      if (name == null || !commentRange.contains(name.getTextRange())) continue;
      // Converts to comment-relative offsets, as references need: a comment starting at 100 with a
      // name at 110..113 gives 10..13.
      final TextRange range = name.getTextRange().shiftRight(-commentRange.getStartOffset());
      result.add(container instanceof RMethod
                 ? new YARDParameterReference(element, range, (RMethod)container)
                 : new YARDDocumentationParameterReference(element, range, (YARDMethodDirective)docContainer));
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
