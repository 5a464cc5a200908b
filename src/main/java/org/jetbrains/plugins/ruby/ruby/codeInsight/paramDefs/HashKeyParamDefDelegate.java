/*
 * Adapts any ParamDef into a DynamicHashKeyProvider. Its keys are the lookup strings that the
 * wrapped definition's completion produces, with a leading colon stripped. Key checks and
 * resolution reuse the wrapped definition's inspection and resolution.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;

public class HashKeyParamDefDelegate implements DynamicHashKeyProvider {
  /**
   * Inspection result types that count as accepting a key in hasKey.
   */
  private static final Set<InspectionResult.Type> OK_RESULT_TYPES = EnumSet.of(InspectionResult.Type.OK, InspectionResult.Type.PROBABLY_OK);

  private final ParamDef myProvider;

  public HashKeyParamDefDelegate(final ParamDef leafParamdef) {
    myProvider = leafParamdef;
  }

  @NotNull
  public List<String> getKeys(final RubyCallArgumentContext context) {
    final List<String> result = new ArrayList<String>();
    myProvider.processAllVariants(context, new Consumer<LookupElement>() {
       public void consume(final LookupElement variant) {
        result.add(asKey(variant));
      }
    });
     return result;
  }

  public boolean hasKey(final RubyCallArgumentContext context, final String text) {
    // A key passes if completion lists it, or if inspecting the argument in the context gives OK
    // or PROBABLY_OK; that second check ignores text.
    return getKeys(context).contains(text) ||
           OK_RESULT_TYPES.contains(myProvider.inspectReference(context).getType());
  }

  @Nullable
  public PsiElement resolveKey(RubyCallArgumentContext context, String text) {
    // The text is ignored; resolution uses only the argument found through the context.
    return myProvider.resolveReference(context);
  }

  @NotNull
  private static String asKey(@NotNull final LookupElement variant) {
    final String string = variant.getLookupString();
    // Only a leading colon is removed, e.g. ":id" becomes "id" while "id:" stays as it is.
    return string.startsWith(":") ? string.substring(1) : string;
  }
}
