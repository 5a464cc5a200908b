/*
 * Provides the text-occurrence filtering shared by the Ruby reference searches. The constructor
 * precomputes flags about the target, and each hit must pass shouldProcess before it is matched.
 * When the target is a symbol that resolves to no named element, hits are matched by text and
 * reported as new symbol references. Otherwise each reference on the hit that resolves to the
 * target is passed on. Subclasses reuse shouldProcess and myElement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolReference;

/**
 * Contains logic, common for all variables, methods and symbols.
 */
public class RubyRequestResultProcessor extends RequestResultProcessor {
  protected final PsiElement myElement;
  private final boolean myLookForSymbol;
  private final String myElementText;
  private final boolean myLookForRubyElement;
  private final boolean myIsUnderVendor;

  public RubyRequestResultProcessor(final @NotNull PsiElement element) {
    super(element);
    myElement = element;
    // Symbol matching applies only when the target is an RSymbol and the lookup at offset 0 finds
    // no named element.
    myLookForSymbol = myElement instanceof RSymbol && TargetElementUtil.getInstance().getNamedElement(myElement, 0) == null;
    // The text is computed only for symbol matching and stays null otherwise. It is read only when
    // myLookForSymbol is true.
    myElementText = myLookForSymbol ? RubyPsiUtil.getElementText(myElement) : null;
    myLookForRubyElement = myElement instanceof RPsiElement;
    // Recorded so that vendor hits are kept when the target itself lies under vendor.
    myIsUnderVendor = RailsUtil.isUnderVendor(myElement);
  }

  public boolean processTextOccurrence(@NotNull final PsiElement element, final int offsetInElement, @NotNull final Processor<? super PsiReference> consumer) {
    if (!shouldProcess(element)) return true;

    // If the texts are equal but no symbol is found, control falls through to the ordinary
    // reference check below.
    if (myLookForSymbol && Comparing.equal(myElementText, RubyPsiUtil.getElementText(element))) {
      RSymbol symbol = RSymbolNavigator.getSymbolByObjectOrStringContent(element);
      if (symbol != null) {
        // The consumer's result is returned directly, so the hit's other references are not
        // examined.
        return consumer.process(new RSymbolReference(symbol));
      }
    }
    final PsiReference[] r = element.getReferences();
    for (final PsiReference ref : r) {
      // References of the two New reference types are excluded and null entries are skipped. Each
      // remaining reference must resolve to myElement to be reported.
      if (!(ref instanceof NewQualifiedReference) && !(ref instanceof NewReference) && ref != null &&
          ref.isReferenceTo(myElement)) {
        // A false from the consumer stops the whole search.
        if (!consumer.process(ref)) return false;
      }
    }
    return true;
  }

  protected boolean shouldProcess(@NotNull final PsiElement element) {
    if (!element.isValid()) return false;
    // When the target is not a Ruby element, the hit must be one. When the target is a Ruby
    // element, hits of any kind pass this check.
    if (!myLookForRubyElement && !(element instanceof RPsiElement)) return false;
    // Vendor folder is probably not required in search results.
    if (!myIsUnderVendor && RailsUtil.isUnderVendor(element)) {
      return false;
    }
    return true;
  }
}
