/*
 * Base for per-module Rails inflectors: it keeps four memo caches, and it clears them and
 * publishes INFLECTIONS_CHANGED whenever a file named environment.rb or inflections.rb changes.
 * Rules are read by interpreting Ruby code. loadInflectionExceptions runs a RubyPsiInterpreter
 * over a file or module with InflectorCallable bound to the Inflector call names. The callable
 * turns each uncountable, plural, singular, irregular and clear call into the matching abstract
 * hook, which subclasses implement to store the rules.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public abstract class InflectorService {
  /**
   * Published on the module's message bus after the caches are cleared, so listeners can drop
   * results derived from old inflections.
   */
  public static final Topic<Runnable> INFLECTIONS_CHANGED = Topic.create("InflectionsChanged", Runnable.class);

  /**
   * Method names that InflectorCallable recognises inside an inflections block.
   */
  @NonNls protected static final String UNCOUNTABLE = "uncountable";
  @NonNls protected static final String PLURAL = "plural";
  @NonNls protected static final String SINGULAR = "singular";
  @NonNls protected static final String IRREGULAR = "irregular";

  @NonNls private static final String INFLECTIONS = "inflections";
  @NonNls private static final String CLEAR = "clear";


  protected final Module myModule;
  protected final RailsApp myApp;
  protected final Map<String, String> myClassifyCache = ContainerUtil.newConcurrentMap();
  protected final Map<String, String> myTableizeCache = ContainerUtil.newConcurrentMap();
  protected final Map<String, String> mySingularizeCache = ContainerUtil.newConcurrentMap();
  protected final Map<String, String> myPluralizeCache = ContainerUtil.newConcurrentMap();
  /**
   * Reused across interpretations; it forwards each recognised call to this service's hooks.
   */
  private PsiCallable myInflectionsParser = new InflectorCallable();

  @Nullable
  public static InflectorService getInstance(@NotNull Module module) {
    // Returns null when no InflectorService is registered for the module.
    return ModuleServiceManager.getService(module, InflectorService.class);
  }


  public InflectorService(Module module) {
    myModule = module;
    myApp = RailsApp.fromModule(myModule);
    // The module is passed as the parent disposable, so the listener is removed when the module is
    // disposed.
    PsiManager.getInstance(myModule.getProject()).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      public void childAdded(@NotNull PsiTreeChangeEvent event) {
        queueClearCaches(event);
      }

      public void childRemoved(@NotNull PsiTreeChangeEvent event) {
        queueClearCaches(event);
      }

      public void childReplaced(@NotNull PsiTreeChangeEvent event) {
        queueClearCaches(event);
      }

      public void childMoved(@NotNull PsiTreeChangeEvent event) {
        queueClearCaches(event);
      }

      public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
        queueClearCaches(event);
      }
    }, myModule);
  }

  private void queueClearCaches(PsiTreeChangeEvent event) {
    // Some events, such as a file being added, report no containing file; in that case the changed
    // child itself is taken as the file.
    PsiFile file = event.getFile();
    PsiElement child = event.getChild();
    if (file == null && child instanceof PsiFile) {
      file = (PsiFile)child;
    }
    String name = file != null ? file.getName() : null;

    // Only the file name is compared, so an environment.rb or inflections.rb anywhere in the
    // project clears the caches, not just the Rails config ones.
    if ("environment.rb".equals(name) || "inflections.rb".equals(name)) {
      clearCaches();
    }
  }

  public void clearCaches() {
    myPluralizeCache.clear();
    mySingularizeCache.clear();
    myClassifyCache.clear();
    myTableizeCache.clear();

    // syncPublisher runs the subscribers on this thread before clearCaches returns.
    myModule.getMessageBus().syncPublisher(INFLECTIONS_CHANGED).run();
  }

  public abstract boolean isInflectorAvailable();

  @Nullable
  public abstract String classify(String underscore);

  @Nullable
  public abstract String tableize(String studly);

  @Nullable
  public abstract String singularize(String word);

  @Nullable
  public abstract String pluralize(String word);

  @Nullable
  protected static PsiFile getInflections(Module module, RailsApp app) {
    if (app == null) return null;
    VirtualFile config = app.getConfigRoot();
    if (config == null) return null;
    // The app's own rules live under the config root in initializers; a missing config root or
    // file yields null, which updateInflectionExceptions ignores.
    VirtualFile inflections = config.findFileByRelativePath("initializers/inflections.rb");
    return inflections != null ? PsiManager.getInstance(module.getProject()).findFile(inflections) : null;
  }

  protected void updateInflectionExceptions(@Nullable PsiFile psiFile) {
    // Only Ruby files are interpreted; null and other file types are skipped.
    if (!(psiFile instanceof RFile)) return;
    loadInflectionExceptions((RFile)psiFile);
  }

  protected void loadInflectionExceptions(@NotNull RContainer container) {
    myInflectionsParser = myInflectionsParser != null ? myInflectionsParser : new InflectorCallable();
    RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    // Both the bare and the ActiveSupport-qualified names are bound, so code written either way
    // reaches InflectorCallable.
    interpreter.registerCallable(myInflectionsParser, "Inflector.inflections", "ActiveSupport::Inflector.inflections", "Inflector", "ActiveSupport::Inflector");
    interpreter.interpret(container, null);
  }

  protected abstract void clearExceptions();
  protected abstract boolean uncountable(String word);
  protected abstract void plural(RPsiElement k, RPsiElement v);
  protected abstract void singular(RPsiElement k, RPsiElement v);
  protected abstract void irregular(RPsiElement k, RPsiElement v);

  private class InflectorCallable implements PsiCallable {
    @Override
    public void processCall(RCallArguments arguments) {
      // An inflections call with a block is entered by interpreting the block with this same
      // callable, so the calls inside it are dispatched below.
      if (arguments.hasBlock() && Comparing.strEqual(INFLECTIONS, arguments.getCommand()) ) {
        arguments.interpretBlock(this);
        return;
      }
      String command = arguments.getCommand();
      // clear drops every stored rule; when it has no arguments, the null check below then ends
      // the call.
      if (Comparing.strEqual(CLEAR, command)) {
        clearExceptions();
      }
      List<RPsiElement> args = arguments.getArguments();
      RPsiElement k = args.size() > 0 ? args.get(0) : null;
      RPsiElement v = args.size() > 1 ? args.get(1) : null;
      if (k == null) return;

      // uncountable takes any number of arguments, including arrays, all flattened into strings;
      // empty strings are skipped.
      if (Comparing.strEqual(UNCOUNTABLE, command)) {
        ArrayList<String> strings = new ArrayList<String>(2);
        for (RPsiElement a : args) {
          TextUtil.flattern(a, strings);
        }
        for (String s : strings) {
          if (!StringUtil.isEmpty(s)) uncountable(s);
        }
        return;
      }

      // The remaining commands need both a pattern or word and a replacement; calls with one
      // argument or an unknown name are ignored.
      if (v == null) return;
      if (Comparing.strEqual(PLURAL, command)) {
        plural(k, v);
      } else if (Comparing.strEqual(SINGULAR, command)) {
        singular(k, v);
      } else if (Comparing.strEqual(IRREGULAR, command)) {
        irregular(k, v);
      }
    }
  }
}
