// Stand-in for the host platform's com.intellij.codeInsight.template.postfix.completion.PostfixTemplateCompletionContributor.
package com.intellij.codeInsight.template.postfix.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate;
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

/**
 * Offers the postfix templates of the file's language whose key starts with what is typed after an expression (a
 * terminal symbol such as '.', then a word) and that apply to the expression there: each is asked of a copy of the
 * file without the typed key. The chosen one's key goes, and the template rewrites the expression.
 */
public class PostfixTemplateCompletionContributor extends CompletionContributor {
  private static final LanguageExtension<PostfixTemplateProvider> PROVIDERS =
    new LanguageExtension<>("com.intellij.codeInsight.template.postfixTemplateProvider");

  @Override
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();
    Editor editor = parameters.getEditor();
    String text = editor.getDocument().getText();
    int offset = parameters.getOffset();
    int keyStart = offset;
    while (keyStart > 0 && Character.isJavaIdentifierPart(text.charAt(keyStart - 1))) keyStart--;
    if (--keyStart <= 0) return;
    String key = text.substring(keyStart, offset);
    for (PostfixTemplateProvider provider : PROVIDERS.allForLanguage(file.getLanguage())) {
      if (!provider.isTerminalSymbol(text.charAt(keyStart))) continue;
      PsiFile copy = PsiFileFactory.getInstance(file.getProject())
        .createFileFromText(file.getName(), file.getLanguage(), text.substring(0, keyStart) + text.substring(offset));
      copy = provider.preCheck(copy, editor, keyStart);
      Document copyDocument = PsiDocumentManager.getInstance(file.getProject()).getDocument(copy);
      CompletionResultSet templates = result.withPrefixMatcher(key);
      for (PostfixTemplate template : provider.getTemplates()) {
        if (template.getKey().startsWith(key) && template.isEnabled(provider)
            && template.isApplicable(copy.findElementAt(keyStart - 1), copyDocument, keyStart)) {
          templates.addElement(new PostfixTemplateLookupElement(template, provider));
        }
      }
    }
  }

  /** A postfix template in the completion list: its key, with its example. */
  private static final class PostfixTemplateLookupElement extends LookupElement {
    private final PostfixTemplate myTemplate;
    private final PostfixTemplateProvider myProvider;

    PostfixTemplateLookupElement(PostfixTemplate template, PostfixTemplateProvider provider) {
      myTemplate = template;
      myProvider = provider;
    }

    @Override
    public String getLookupString() {
      return myTemplate.getKey();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
      super.renderElement(presentation);
      presentation.setTypeText(myTemplate.getPresentableName());
    }

    /** The key goes; the template rewrites the expression that ends where the key began. */
    @Override
    public void handleInsert(InsertionContext context) {
      Editor editor = context.getEditor();
      context.getDocument().deleteString(context.getStartOffset(), context.getTailOffset());
      editor.getCaretModel().moveToOffset(context.getStartOffset());
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
      PsiFile file = context.getFile();
      myProvider.preExpand(file, editor);
      myTemplate.expand(file.findElementAt(context.getStartOffset() - 1), editor);
      myProvider.afterExpand(file, editor);
    }
  }
}
