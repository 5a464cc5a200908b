/*
 * Builds the Rails "go to related" list for the file or element at the caret. It first resolves a
 * context element, then asks every registered RailsNavigateFromProvider in turn. Items are
 * appended in a fixed order: controller, helpers, models, database tables, views or a create-view
 * entry, then layouts. Within each kind, only the first item gets a number key (2 to 5, with 1 for
 * the controller), and later items of that kind pass -1.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.navigation.GotoRelatedProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.langs.RJSFileType;
import org.jetbrains.plugins.ruby.rails.langs.RXMLFileType;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RailsRelatedFilesProvider extends GotoRelatedProvider {

    @NotNull
  public List<? extends GotoRelatedItem> getItems(@NotNull DataContext dataContext) {
    // Either value may be missing from the data context. Without an editor, the whole file becomes
    // the context.
    final PsiFile file = (PsiFile) CommonDataKeys.PSI_FILE.getData(dataContext);
    final Editor editor = (Editor)CommonDataKeys.EDITOR.getData(dataContext);
    final PsiElement context = getLocation(file, editor);
    // The context is null when no element sits at the caret offset.
    if (context == null) return Collections.emptyList();

    final PsiFile psiFile = context.getContainingFile();
    final List<GotoRelatedItem> items = new ArrayList<GotoRelatedItem>();

    final List<RailsNavigateFromProvider> providers = RailsNavigateFromProvider.EP_NAME.getExtensionList();
    // The controller comes from SwitchToController rather than the providers, so at most one
    // controller item is added.
    final NavigatablePsiElement controller = SwitchToController.getControllerOrAction(psiFile, false);
    if (controller != null) {
      items.add(new RailsGotoRelatedItem(controller, "Controller", RubyIcons.Ruby.Nodes.Controllernode, 1));
    }
    // Marks whether the next item of the current kind is the first one, and so gets the number
    // key. For example, two providers that each return a helper give keys 2 and -1.
    boolean first = true;
    for (RailsNavigateFromProvider factory : providers) {
      final RailsHelper helper = factory.helperBy(psiFile);
      if (helper != null) {
        // A helper that lives in the current file is skipped, since linking to yourself is
        // pointless.
        if (helper.getPsiFile() != psiFile) {
          items.add(new RailsGotoRelatedItem(helper.getRModule(), "Helper", helper.getRModule().getIcon(0), first ? 2 : -1));
          first = false;
        }
      }
    }

    first = true;
    final boolean forced = RailsNavigationAction.forceNavigation(dataContext);
    for (RailsNavigateFromProvider factory : providers) {
      final RailsModel model = factory.modelBy(psiFile);
      if (model != null) {
        // The model's own file is normally skipped, but forced navigation adds it anyway.
        if (model.getPsiFile() != psiFile || forced) {
          items.add(new RailsGotoRelatedItem(model.getRClass(), "Model", RailsIcons.RAILS_MODEL_NODE, first ? 3 : -1));
          first = false;
        }
      }
    }
    // Table items come straight from providers, with their own keys and no first-item handling.
    for (RailsNavigateFromProvider factory : providers) {
      items.addAll(factory.dbTablesBy(psiFile, dataContext));
    }

    // Tracks whether any view with a PSI file was added, which decides whether a create-view entry
    // is offered instead.
    boolean hasViews = false;
    first = true;
    for (RailsNavigateFromProvider factory : providers) {
      // Passing false excludes partials from the list.
      final List<? extends RailsBaseView> views = factory.viewsBy(context, false);
      for (RailsBaseView view : views) {
        final PsiFile viewPsiFile = view.getPsiFile();
        if (viewPsiFile != null) {
          items.add(new RailsGotoRelatedItem(viewPsiFile, "View", viewPsiFile.getIcon(0), first ? 4 : -1));
          first = false;
          hasViews = true;
        }
      }
    }

    if (!hasViews) {
      // A create-view entry only makes sense when the caret is inside a Ruby method, whose name
      // becomes the view name.
      final RMethod method = PsiTreeUtil.getParentOfType(context, RMethod.class);
      if (method != null) {
        for (RailsNavigateFromProvider factory : providers) {
          final String viewFolderUrl = factory.viewsFolderUrlBy(context);
          final String ext = factory.getDefaultViewExtension();
          // Only the first provider that supplies both a folder URL and an extension is used, and
          // the loop stops there, so at most one entry is added.
          if (viewFolderUrl != null && ext != null) {
            items.add(new CreateViewItem(context.getProject(), method, viewFolderUrl, ext, 4));
            break;
          }
        }
      }
    }

    first = true;
    for (RailsNavigateFromProvider factory : providers) {
      // Each provider's layoutBy may call its controllerBy once more for the same file.
      final Collection<RailsLayout> layouts = factory.layoutBy(psiFile);
      for (RailsBaseView view : layouts) {
        final PsiFile viewPsiFile = view.getPsiFile();
        if (viewPsiFile != null) {
          items.add(new RailsGotoRelatedItem(viewPsiFile, "Layout", viewPsiFile.getIcon(0), first ? 5 : -1));
          first = false;
        }
      }
    }

    return items;
  }

  @Nullable
  private static PsiElement getLocation(PsiFile file, Editor editor) {
    // A null editor returns the file itself, which may also be null.
    if (editor == null) return file;
    final int offset = editor.getCaretModel().getOffset();
    PsiElement result = file.findElementAt(offset);
    // When the caret sits on whitespace, the following sibling is preferred so that a caret just
    // before a method still resolves into it.
    if (result instanceof PsiWhiteSpace) {
      final PsiElement nextSibling = result.getNextSibling();
      if (nextSibling != null) {
        final Document document = editor.getDocument();
        final int selectedLine = editor.getCaretModel().getLogicalPosition().line;
        final int elementLine = document.getLineNumber(nextSibling.getTextOffset());
        if (selectedLine == elementLine) { // only use the next element when it is on the caret's line
          result = nextSibling;
        }
      }
    }
    return result;
  }

  public static class RailsGotoRelatedItem extends GotoRelatedItem {
    /**
     * All Rails items share one group title, which the platform uses to group them in the popup.
     */
    private static final String RAILS_GROUP = RBundle.message("ruby.rails.gotoRelated.application.title");
    private final String myName;
    private final Icon myIcon;

    /**
     * The keyStroke is the item's number key, or -1 for none.
     */
    public RailsGotoRelatedItem(@NotNull final PsiElement element, final String name, final Icon icon, final int keyStroke) {
      super(element, RAILS_GROUP, keyStroke);
      myName = name;
      myIcon = icon;
    }

    public String getCustomName() {
      return myName;
    }

    public Icon getCustomIcon() {
      return myIcon;
    }
  }

  /**
   * A non-element item that offers to create a missing view for a method. It stores the method
   * name, folder URL and extension, not the method itself.
   */
  private static class CreateViewItem extends GotoRelatedItem {

    private final Project myProject;
    private final String myMethodName;
    private final String myViewFolderUrl;
    private final String myExtension;

    private CreateViewItem(final Project project, final RMethod method, final String viewFolderUrl, final String ext, final int keyStroke) {
      // There is no target element, so the navigation behaviour lives entirely in navigate.
      super(null, "", keyStroke);
      myProject = project;
      myMethodName = method.getName();
      myViewFolderUrl = viewFolderUrl;
      myExtension = ext;
    }

    public void navigate() {
      // The prompt is deferred to a later event-dispatch cycle instead of opening during the
      // navigation call.
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          SwitchToView.promptCreateView(myProject, myMethodName, myViewFolderUrl);
        }
      });
    }

    @NotNull
    public String getCustomName() {
      return "Create view for " + myMethodName + "...";
    }

    /**
     * The icon is chosen by extension: "rjs" and "builder"/"rxml" have fixed icons. Any other
     * extension is looked up as a template language, and the default rhtml icon is kept if no
     * language or file type is found.
     */
    public Icon getCustomIcon() {
      Icon icon = RubyIcons.Rails.Rhtml;
      if (myExtension.equals("rjs")) {
        icon = RJSFileType.RJS.getIcon();
      } else if (myExtension.equals("builder") || myExtension.equals("rxml")) {
        icon = RXMLFileType.RXML.getIcon();        
      } else {
         final TemplateIntegrationUtils.TemplateLang lang =
            TemplateIntegrationUtils.getInstance().getTemplateLanguageByExtension(myExtension);
        if (lang != null) {
          final FileType ft = TemplateIntegrationUtils.getInstance().getFileType(lang);
          if (ft != null) {
            icon = ft.getIcon();
          }
        }
      }

      return icon;
    }

    /**
     * The custom name doubles as the string form.
     */
    public String toString() {
      return getCustomName();
    }
  }

}
