// Stand-in host: the editor's gutter, where the line markers of a file show; as an action, it prints them.
package standin;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The line markers of the file, as the host's highlighting puts them in the gutter: each line marker provider registered
 * for a language of the file is asked of every element of that language's tree, then for its slow markers of them all.
 * Prints each marker's place and tooltip.
 */
public class LineMarkersAction extends AnAction {
  private static final LanguageExtension<LineMarkerProvider> PROVIDERS = new LanguageExtension<>("com.intellij.codeInsight.lineMarkerProvider");

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.PSI_FILE) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    List<LineMarkerInfo> markers = new ArrayList<>();
    for (Language language : file.getViewProvider().getLanguages()) {
      List<PsiElement> elements = new ArrayList<>();
      collect(file.getViewProvider().getPsi(language), elements);
      // Every registered provider is asked here, unlike the host's line markers pass, which leaves
      // out providers switched off in the gutter settings and, during indexing, those that are not
      // dumb-aware.
      for (LineMarkerProvider provider : PROVIDERS.allForLanguage(language)) {
        for (PsiElement element : elements) {
          LineMarkerInfo marker = provider.getLineMarkerInfo(element);
          if (marker != null) markers.add(marker);
        }
        provider.collectSlowLineMarkers(elements, markers);
      }
    }
    markers.sort(Comparator.comparingInt(marker -> marker.getRange().getStartOffset()));
    System.out.println("[line markers] " + markers.size());
    for (LineMarkerInfo marker : markers) {
      String tooltip = Shown.text(marker.getLineMarkerTooltip());
      String place = Shown.place(file, marker.getRange().getStartOffset());
      System.out.println("  " + place + "  " + (tooltip == null ? "" : tooltip.replace("\n", "\n    ")));
    }
  }

  private static void collect(PsiElement element, List<PsiElement> into) {
    if (element == null) return;
    into.add(element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, into);
  }
}
