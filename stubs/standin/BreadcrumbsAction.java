// Stand-in host: the editor's breadcrumbs bar, which shows where the caret is; as an action, it prints the crumbs.
package standin;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The breadcrumbs at the caret: the registered breadcrumbs provider of the file's (base) language takes the elements around
 * the caret that it accepts, from the outermost in, each shown by its text.
 */
public class BreadcrumbsAction extends AnAction {
  private static final ExtensionPointName<BreadcrumbsProvider> PROVIDERS = ExtensionPointName.create("com.intellij.breadcrumbsInfoProvider");

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getData(CommonDataKeys.PSI_FILE) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    int offset = editor.getCaretModel().getOffset();
    Language language = file.getViewProvider().getBaseLanguage();
    PsiElement leaf = file.getViewProvider().findElementAt(offset, language);
    BreadcrumbsProvider provider = PROVIDERS.getExtensionList().stream()
      .filter(p -> Arrays.stream(p.getLanguages()).anyMatch(language::isKindOf)).findFirst().orElse(null);
    List<String> crumbs = new ArrayList<>();
    if (provider != null) {
      for (PsiElement element = leaf; element != null && !(element instanceof PsiFile); element = provider.getParent(element)) {
        if (provider.acceptElement(element)) crumbs.add(0, provider.getElementInfo(element));
      }
    }
    System.out.println("[breadcrumbs] " + String.join(" > ", crumbs));
  }
}
