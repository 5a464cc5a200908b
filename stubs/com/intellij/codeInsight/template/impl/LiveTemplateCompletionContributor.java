// Stand-in for the host platform's com.intellij.codeInsight.template.impl.LiveTemplateCompletionContributor.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.TemplateSubstitutor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

/**
 * Offers the live templates whose key starts with the word typed before the caret and that are on in a context that
 * holds there; the chosen one's key makes way for the template, expanded at the caret.
 */
public class LiveTemplateCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    CharSequence text = parameters.getEditor().getDocument().getCharsSequence();
    int start = parameters.getOffset();
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    if (start == parameters.getOffset()) return;
    String prefix = text.subSequence(start, parameters.getOffset()).toString();
    // the context where the key is typed, in the file that completion works on
    PsiFile file = parameters.getPosition().getContainingFile();
    CompletionResultSet templates = result.withPrefixMatcher(prefix);
    for (TemplateImpl template : TemplateSettings.getInstance().getTemplates()) {
      if (!template.getKey().startsWith(prefix)) continue;
      for (TemplateContextType context : TemplateContextType.EP_NAME.getExtensionList()) {
        if (template.isContextEnabled(context) && context.isInContext(file, start)) {
          templates.addElement(new LiveTemplateLookupElement(template));
          break;
        }
      }
    }
  }

  /** A live template in the completion list: its key, with its description. */
  private static final class LiveTemplateLookupElement extends LookupElement {
    private final TemplateImpl myTemplate;

    LiveTemplateLookupElement(TemplateImpl template) {
      myTemplate = template;
    }

    @Override
    public String getLookupString() {
      return myTemplate.getKey();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      super.renderElement(presentation);
      presentation.setTypeText(myTemplate.getDescription());
    }

    /** The key goes; the template, as the substitutors change it for the place, expands where it was. */
    @Override
    public void handleInsert(InsertionContext context) {
      context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
      context.getEditor().getCaretModel().moveToOffset(context.getStartOffset());
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
      TemplateImpl template = myTemplate;
      for (TemplateSubstitutor substitutor : TemplateSubstitutor.EP_NAME.getExtensionList()) {
        TemplateImpl substitute = substitutor.substituteTemplate(context.getFile(), context.getStartOffset(), template);
        if (substitute != null) template = substitute;
      }
      TemplateManager.getInstance(context.getProject()).startTemplate(context.getEditor(), template);
    }
  }
}
