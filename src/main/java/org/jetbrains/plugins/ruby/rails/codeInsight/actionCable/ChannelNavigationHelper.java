/*
 * Navigates between Ruby channel code and its JavaScript client code. For a channel class or
 * method, it searches the project for references, keeps only Action Cable ones, and maps each to
 * its enclosing JS call. With no call, a class gets a new client file and a method gets nothing;
 * one call is opened directly, and several are shown in a popup. From a JS literal it follows its
 * Action Cable reference back to the Ruby side. New clients are CoffeeScript files built from a
 * template, with the folder created first if it is missing.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.pom.Navigatable;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.awt.RelativePoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.CreateNamedFileFix;
import org.jetbrains.plugins.ruby.rails.codeInsight.daemon.RailsLineMarkerNavigator;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class ChannelNavigationHelper {
  /**
   * The first placeholder receives the client file name without extension and the second its
   * camel-cased form, so for chat.coffee the first becomes chat and the subscription name ends in
   * "Channel".
   */
  public static final String CHANNEL_CLIENT_TEMPLATE = "App.%s = App.cable.subscriptions.create \"%sChannel\",\n" +
                                                       "  connected: ->\n" +
                                                       "    # Called when the subscription is ready for use on the server\n" +
                                                       "\n" +
                                                       "  disconnected: ->\n" +
                                                       "    # Called when the subscription has been terminated by the server\n" +
                                                       "\n" +
                                                       "  received: (data) ->\n" +
                                                       "    # Called when there's incoming data on the websocket for this channel";

  public static void switchToOrCreateChannelClient(@NotNull RClass rClass, @NotNull RelativePoint relativePoint) {
    RailsChannel channel = RailsChannel.fromClass(rClass);
    // Callers must pass a class that RailsChannel recognises as a channel; the client file URL
    // comes from it.
    assert channel != null;
    Project project = rClass.getProject();
    // Collects every project reference to the class; getReferenceCalls drops the ones that are not
    // Action Cable references.
    Collection<PsiReference> references = ReferencesSearch.search(rClass, GlobalSearchScope.projectScope(project)).findAll();
    List<Navigatable> calls = getReferenceCalls(references);
    // With no client call found, the client file is created at the channel's expected URL instead
    // of navigating.
    if (calls.size() == 0) {
      createChannelClient(rClass.getProject(), channel.getClientFileUrl());
    }
    else if (calls.size() == 1) {
      calls.get(0).navigate(true);
    }
    else {
      // With several client calls, a chooser popup opens at relativePoint, and each entry is shown
      // by MyElementCellRenderer.
      RailsLineMarkerNavigator.openTargets(
        calls.toArray(new Navigatable[0]),
        RBundle.message("rails.action.cable.choose.client.text"),
        new MyElementCellRenderer(),
        relativePoint);
    }
  }

  public static void switchToChannelActionCall(@NotNull RMethod method, @NotNull RelativePoint relativePoint) {
    Project project = method.getProject();
    Collection<PsiReference> references = ReferencesSearch.search(method, GlobalSearchScope.projectScope(project)).findAll();

    List<Navigatable> calls = getReferenceCalls(references);
    // A method never called from client code gives no navigation and no feedback.
    if (calls.size() == 0) return;

    if (calls.size() == 1) {
      calls.get(0).navigate(true);
    }
    else {
      RailsLineMarkerNavigator.openTargets(
        calls.toArray(new Navigatable[0]),
        RBundle.message("rails.action.cable.choose.action.call.text"),
        new MyElementCellRenderer(),
        relativePoint);
    }
  }

  @NotNull
  protected static List<Navigatable> getReferenceCalls(Collection<? extends PsiReference> references) {
    List<Navigatable> calls = new ArrayList<>();
    for (PsiReference reference : references) {
      if (reference instanceof ActionCableReference) {
        JSCallExpression call = PsiTreeUtil.getParentOfType(reference.getElement(), JSCallExpression.class);
        if (call != null) {
          calls.add(call);
        }
      }
    }
    return calls;
  }

  @Nullable
  public static ActionCableReference getActionCableReference(PsiElement element) {
    // The search is non-strict, so a literal passed in is kept and a token inside a literal climbs
    // to it.
    element = PsiTreeUtil.getParentOfType(element, JSLiteralExpression.class, false);
    if (element == null) return null;

    // Returns the first Action Cable reference among all references on the literal, or null.
    PsiReference[] references = element.getReferences();
    for (PsiReference reference : references) {
      if (reference instanceof ActionCableReference) {
        return (ActionCableReference)reference;
      }
    }
    return null;
  }

  public static void switchToChannelOrAction(@NotNull PsiElement element) {
    PsiReference reference = getActionCableReference(element);
    if (reference == null) return;

    // An unresolved reference, such as one to an unknown channel, gives null here and no
    // navigation happens.
    PsiElement resolveResult = reference.resolve();
    if (resolveResult instanceof NavigatablePsiElement) {
      ((NavigatablePsiElement)resolveResult).navigate(true);
    }
  }


  /**
   * Splits the URL into its parent folder and file name. It returns silently when that folder
   * cannot be found or created.
   */
  static void createChannelClient(Project project, String fileUrl) {
    VirtualFile channelClientsFolder = findOrCreateFolderByUrl(VfsUtil.getParentDir(fileUrl));
    if (channelClientsFolder == null || !channelClientsFolder.isDirectory()) return;

    String name = VfsUtil.extractFileName(fileUrl);
    assert name != null;

    String nameWithoutExtension = FileUtilRt.getNameWithoutExtension(name);
    String camelCasedName = NamingConventions.toCamelCase(nameWithoutExtension);

    // Hands CreateNamedFileFix the file name, the coffee extension, the target folder, the prompt
    // and title texts, and the filled template.
    CreateNamedFileFix.createFile(project, name, null, "coffee", channelClientsFolder, null,
                                  RBundle.message("rails.action.cable.switch.to.client.create.prompt"),
                                  RBundle.message("rails.action.cable.switch.to.client.title"),
                                  String.format(CHANNEL_CLIENT_TEMPLATE, nameWithoutExtension, camelCasedName));
  }

  @Nullable
  private static VirtualFile findOrCreateFolderByUrl(String folderUrl) {
    VirtualFileManager manager = VirtualFileManager.getInstance();
    // An existing path that is not a directory returns null, which makes createChannelClient stop.
    VirtualFile viewsFolder = manager.findFileByUrl(folderUrl);
    if (viewsFolder != null) {
      return viewsFolder.isDirectory() ? viewsFolder : null;
    }

    // the folder does not exist yet, try to create it (wrapped in runWriteAction due to VFS call)
    return ApplicationManager.getApplication().runWriteAction((NullableComputable<VirtualFile>)() -> {
      try {
        return VfsUtil.createDirectoryIfMissing(VfsUtilCore.urlToPath(folderUrl));
      }
      catch (IOException e) {
        // A failed creation gives null, so the caller quietly creates nothing.
        return null;
      }
    });
  }

  private static class MyElementCellRenderer extends DefaultPsiElementCellRenderer {
    public String getElementText(PsiElement element) {
      // The limit of 2 stops splitting after the first newline, so only the call's first line
      // appears in the popup.
      String[] lines = element.getText().split("\n", 2);
      return lines[0];
    }

    public String getContainerText(PsiElement element, final String name) {
      PsiFile psiFile = element.getContainingFile();
      Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(psiFile);
      // getDocument loads the document when needed, but it can still be null for some files.
      if (document == null) return psiFile.getName();
      // Document line numbers are zero-based; an element on the first line shows as
      // "name.coffee:1".
      int lineNumber = document.getLineNumber(element.getTextOffset()) + 1;
      return psiFile.getName() + ":" + lineNumber;
    }
  }
}
