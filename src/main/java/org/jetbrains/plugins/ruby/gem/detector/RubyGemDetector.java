/*
 * Collects the gem dependencies of a Ruby file, usually a Gemfile, by interpreting its PSI with a
 * callback that reacts to gem, gemspec and require calls and to blocks such as group or platforms.
 * detect runs the interpreter inside a read action and fills one map keyed by gem name, so a later
 * entry for the same name replaces an earlier one. After interpretation, extension providers and
 * an implicit bundler entry are added. The public buildRequirement turns a single gem call into a
 * GemDependency: calls with key/value options go to buildRailsRequirement and plain calls to the
 * private overload, both consulting the module's lock reader and the enclosing blocks.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDataContext;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemSpecParser;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGitLockReader;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.AbstractRubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyGemDetector implements GemDetector {

  private static final Logger LOG = Logger.getInstance(RubyGemDetector.class);
  @NonNls private static final String GEM = "gem";
  @NonNls private static final String GEMSPEC = "gemspec";
  @NonNls private static final String PATH = "path";
  @NonNls private static final String GROUP = "group";
  @NonNls private static final String RUN = "run";
  @NonNls private static final String ENV = "env";
  @NonNls private static final String PLATFORM = "platform";
  @NonNls private static final String PLATFORMS = "platforms";
  /**
   * Block commands whose bodies are interpreted with the same callable, so gem calls nested inside
   * them still reach processCall.
   */
  private static final Set<String> GEM_CONTAINING_BLOCKS = ContainerUtil.set(GROUP, RUN, ENV, PLATFORM, PLATFORMS, PATH);

  @Override
  @NotNull
  public Set<GemDependency> detect(@NotNull final Project project, @Nullable Sdk sdk, @Nullable final VirtualFile file) {

    // A missing or non-Ruby file yields an empty set without touching PSI or starting a read
    // action.
    if (file == null || !(file.getFileType() instanceof AbstractRubyFileType)) {
      return Collections.emptySet();
    }

    // Keyed by gem name, so the last dependency stored for a name wins; for example, a provider
    // result replaces the gem call detected for the same name.
    final Map<String, GemDependency> result = new LinkedHashMap<String, GemDependency>();
    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    // The runnable may return early for a disposed project, an invalid file or no PSI, which
    // leaves the map empty and the result an empty set.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        if (project.isDisposed()) return;
        if (!file.isValid()) return;
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile == null) return;
        // Computed once per file and shared with every gem call the callable handles, so calls do
        // not look up the Bundler config again.
        List<String> ignoredGroups = getIgnoredGroups(psiFile);
        interpreter.interpret(psiFile, new DetectorCallable(result, sdk, ignoredGroups));
        // Providers run after interpretation, so their entries override same-named dependencies
        // found in the file. The cast relies on Ruby file types producing RFile PSI.
        for (ImplicitRequireGemProvider provider : ImplicitRequireGemProvider.EP_NAME.getExtensionList()) {
          result.putAll(provider.getImplicitDependency((RFile)psiFile));
        }
        // Added only when absent, so an explicit bundler line with constraints is kept as written.
        if (!result.containsKey("bundler") && BundlerUtil.isGemfile(project, file)) {
          result.put("bundler", GemDependency.any("bundler"));
        }
      }
    });

    // The map's insertion order is not kept by the returned HashSet.
    return new HashSet<GemDependency>(result.values());
  }

  /**
   * Only a Gemfile that belongs to a module reads ignored groups from the Bundler config; any
   * other file gets an empty list, so none of its gems is dropped for its group.
   */
  @NotNull
  private static List<String> getIgnoredGroups(PsiFile file) {
    List<String> ignoredGroups;
    if (BundlerUtil.isGemfile(file)) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      ignoredGroups = module != null ? BundlerUtil.getIgnoredGroupsFromConfig(module) : Collections.<String>emptyList();
    }
    else {
      ignoredGroups = Collections.emptyList();
    }
    return ignoredGroups;
  }

  /**
   * Builds a dependency for a gem call without options, returning null when there is no module or
   * every enclosing group is ignored. In a Gemfile whose lock reader is locked, the lock wins:
   * with canIgnoreLocker false its entry is returned even when it is null, and with true only a
   * non-null lock entry is returned. Otherwise each later string literal becomes a requirement, so
   * gem 'rake', '>= 10', '< 13' yields two constraints, and non-literal arguments are skipped.
   */
  @Nullable
  private static GemDependency buildRequirement(String gemName, List<? extends RPsiElement> arguments, List<String> platforms,
                                                List<String> groups, String path, boolean canIgnoreLocker, @NotNull List<String> ignoredGroups) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(arguments.get(0));
    if (module == null || isTotallyIgnored(groups, ignoredGroups)) return null;
    BundlerGitLockReader reader= BundlerGitLockReader.getInstance(module);
    GemDependency dep= reader.getDependency(gemName);
    if (reader.isLocked() && BundlerUtil.isGemfile(arguments.get(0).getContainingFile())){
      if (!canIgnoreLocker|| dep!=null) return dep;
    }

    List<String> deps = new ArrayList<String>();
    for (int i = 1; i < arguments.size(); i++) {
      RPsiElement element = arguments.get(i);
      if (element instanceof RStringLiteral) {
        deps.add(TextUtil.removeQuoting(element.getText()));
      }
    }
    // A non-null enclosing path marks the dependency as path-based; null platforms stay null
    // rather than becoming an empty array.
    return GemDependency.create(gemName, toNullableStringArray(deps), path, null, false, null, true, path != null, toNullableStringArray(platforms));
  }

  /**
   * Null groups means the call is outside any group block and is never ignored. Groups [test,
   * development] with ignored [test] are kept, because development is still needed. An empty group
   * list counts as ignored, because containsAll of nothing is true.
   */
  private static boolean isTotallyIgnored(List<String> groups, List<String> ignoredGroups) {
    if (groups == null) return false;
    return ignoredGroups.containsAll(groups);
  }

  /**
   * Handles gem calls with key/value options. Here a locked Gemfile returns null only when the gem
   * is missing from the lock and canIgnoreLocker is false. Otherwise the lock's version, git flag
   * and ref seed the values, and the options fill in the rest. The group check runs after the
   * loop, because a group option can replace the groups of the enclosing blocks.
   */
  @Nullable
  private static GemDependency buildRailsRequirement(List<? extends RPsiElement> args, int length, String name,
                                                     List<String> platforms, List<String> groups, String defaultPath,
                                                     boolean canIgnoreLocker, @NotNull List<String> ignoredGroups) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(args.get(0));
    if (module == null) return null;

    BundlerGitLockReader reader = BundlerGitLockReader.getInstance(module);
    GemDependency dep = reader.getDependency(name);
    if (!canIgnoreLocker && reader.isLocked() && dep == null && BundlerUtil.isGemfile(args.get(0).getContainingFile())) {
      return null;
    }

    String version = dep != null ? dep.getVersionString() : null;
    String url = null;
    String lib = null;
    boolean isGit = dep != null && dep.isGit();
    boolean isFromPath = false;
    boolean doRequire = true;
    String ref = dep != null ? dep.getRef() : null;

    // Index 0 is the gem name; only arguments before length are scanned.
    for (int i = 1; i < length; i++) {
      RPsiElement element = args.get(i);

      if (!(element instanceof RAssoc)) {
        continue;
      }
      RAssoc assoc = (RAssoc)element;
      RPsiElement key = assoc.getKey();
      RPsiElement value = assoc.getValue();
      if (key == null || value == null) {
        continue;
      }
      // Symbol keys are compared by their symbol value and other keys by their source text.
      String text = key instanceof RSymbol ? ((RSymbol)key).getValue() : key.getText();
      if ("version".equals(text)) {
        // A locked version overrides the version option.
        version = dep != null ? dep.getVersionString() : value.getText();
      }
      else if ("source".equals(text)) {
        url = value.getText();
      }
      else if ("path".equals(text)) {
        PsiFile file = assoc.getContainingFile();
        VirtualFile vFile = file.getVirtualFile();
        String path = TextUtil.trimTrailingSlashes(RFileUtil.evaluateRequirement(vFile, value));
        // An empty evaluated path falls back to the enclosing path block, or to "" when there is
        // none.
        if (path.isEmpty()) {
          path = defaultPath;
        }
        // When the path is still empty and the lock has an entry, the lock's URL is reused;
        // otherwise the URL is resolved against the directory holding this file.
        url = path.isEmpty() && dep != null ? dep.getUrl() : GemUtil.getGemUrlFromPath(path, vFile.getParent());
        isFromPath = true;
      }
      else if ("lib".equals(text) || "require".equals(text) || "require_as".equals(text)) {
        String valueText = value.getText();
        // require: false turns requiring off, true keeps the default, and any other text is taken
        // as the lib name, with quotes stripped later.
        if ("false".equals(valueText)) {
          doRequire = false;
        }
        else if (!"true".equals(valueText)) {
          lib = valueText;
        }
      }
      else if ("git".equals(text) || "github".equals(text)) {
        isGit = true;
      }
      else if ("ref".equals(text) || "branch".equals(text) || "tag".equals(text)) {
        // The lock's ref, or else the first ref, branch or tag option, is kept; later ones are
        // ignored.
        if (ref == null) ref = value.getText();
      }
      else if ("platform".equals(text) || "platforms".equals(text)) {
        // An explicit option replaces the platforms found on enclosing blocks; groups below are
        // read with the same helper and replaced the same way.
        platforms = extractPlatforms(value);
      }
      else if ("group".equals(text) || "groups".equals(text)) {
        groups = extractPlatforms(value);
      }
    }
    if (isTotallyIgnored(groups, ignoredGroups)) {
      return null;
    }

    // With no version from the lock or the options, any version is accepted; textual values are
    // unquoted before use.
    if (version == null) {
      return GemDependency.any(
        name, TextUtil.removeQuoting(url), TextUtil.removeQuoting(lib),
        isGit, TextUtil.removeQuoting(ref), doRequire, isFromPath, toNullableStringArray(platforms));
    }
    else {
      return GemDependency.create(name, new String[]{TextUtil.removeQuoting(version)}, TextUtil.removeQuoting(url),
                                  TextUtil.removeQuoting(lib), isGit, TextUtil.removeQuoting(ref), doRequire, isFromPath, toNullableStringArray(platforms));
    }

  }

  /**
   * An array gives the text of each element that has text; a single value gives a one-element
   * list, or an empty list when its text is null.
   */
  private static List<String> extractPlatforms(RPsiElement value) {
    if (value instanceof RArray) {
      return ContainerUtil.mapNotNull(((RArray)value).getElements(), RubyPsiUtil::getElementText);
    }
    return ContainerUtil.createMaybeSingletonList(RubyPsiUtil.getElementText(value));
  }

  /**
   * Returns null when there are no arguments or the first argument does not evaluate to a name
   * matching GemUtil.NAME_PATTERN. A null ignoredGroups is derived from the containing file, so
   * callers outside the detector may pass null. An RAssoc in any position sends the call to the
   * options parser, with a missing enclosing path passed as "".
   */
  @Nullable
  public static GemDependency buildRequirement(@NotNull RPossibleCall possibleCall, boolean canIgnoreLocker, @Nullable List<String> ignoredGroups) {
    List<RPsiElement> args = possibleCall.getArguments();
    if (args.isEmpty()) return null;

    String name = RubyInterpretUtil.evaluateStringOrSymbolElement(args.get(0));
    if (StringUtil.isEmpty(name) || !GemUtil.NAME_PATTERN.matcher(name).matches()) {
      return null;
    }

    if (ignoredGroups == null) {
      PsiFile file = possibleCall.getContainingFile();
      ignoredGroups = getIgnoredGroups(file);
    }
    boolean hasAssoc = false;
    for (RPsiElement arg: args) {
      hasAssoc |= (arg instanceof RAssoc);
    }
    List<String> platforms = getPlatforms(possibleCall);
    List<String> groups = getGroups(possibleCall);
    String path = getPath(possibleCall);
    if (hasAssoc) {
      return buildRailsRequirement(args, args.size(), name, platforms, groups, path!=null ? path : "",
                                   canIgnoreLocker, ignoredGroups);
    }

    return buildRequirement(name, args, platforms, groups, path, canIgnoreLocker, ignoredGroups);
  }

  /**
   * Walks outward through the block calls strictly above the call and returns the argument texts
   * of the nearest block whose command equals key or value, or null if none matches. For gem
   * inside group :test nested in platforms :jruby, groups come from the inner block and platforms
   * from the outer one. Farther blocks with the same command are not merged.
   */
  @Nullable
  private static List<String> getBlockArguments(RPossibleCall possibleCall, String key, String value) {
    RBlockCall parent = PsiTreeUtil.getParentOfType(possibleCall, RBlockCall.class, true);

    while (parent != null) {
      final PsiElement blockCall = parent.getCall();
      if (blockCall instanceof RCall) {
        RCall rCall = (RCall)blockCall;
        if (key.equals(rCall.getCommand()) || value.equals(rCall.getCommand())) {
          return ContainerUtil.mapNotNull(rCall.getArguments(), RubyPsiUtil::getElementText);
        }
      }
      parent = PsiTreeUtil.getParentOfType(parent, RBlockCall.class, true);
    }
    return null;
  }

  @Nullable
  private static List<String> getPlatforms(RPossibleCall call) {
    return getBlockArguments(call, PLATFORM, PLATFORMS);
  }

  @Nullable
  private static List<String> getGroups(RPossibleCall call) {
    return getBlockArguments(call, GROUP, GROUP);
  }

  @Nullable
  private static String getPath(RPossibleCall call) {
    List<String> args = getBlockArguments(call, PATH, PATH);
    // A path block counts only when it has exactly one argument; otherwise the result is null.
    return (args!=null && args.size()==1) ? args.get(0) : null;
  }

  @Override
  public boolean accepts(@NotNull VirtualFile providerCandidate) {
    return providerCandidate.getFileType() instanceof AbstractRubyFileType;
  }

  /**
   * Null stays null, which keeps an unspecified list distinct from an empty array.
   */
  @Contract("null -> null; !null -> !null")
  private static String[] toNullableStringArray(@Nullable List<String> strings) {
    return ObjectUtils.doIfNotNull(strings, s -> ArrayUtilRt.toStringArray(s));
  }

  /**
   * The interpreter callback. It writes into the map owned by detect and drops any dependency that
   * mySdk does not support.
   */
  protected static class DetectorCallable implements PsiCallable {
    private final Map<String, GemDependency> myDeps;
    private final Sdk mySdk;
    private final List<String> myIgnoredGroups;

    public DetectorCallable(Map<String, GemDependency> deps, @Nullable Sdk sdk, List<String> ignoredGroups) {
      myDeps = deps;
      mySdk = sdk;
      myIgnoredGroups = ignoredGroups;
    }

    @Override
    public void processCall(RCallArguments arguments) {
      final String command = arguments.getCommand();
      // The block body is interpreted with this callable as self, so nested gem calls come back
      // here; the block command itself adds nothing.
      if (arguments.hasBlock() && GEM_CONTAINING_BLOCKS.contains(command)) {
        arguments.interpretBlockWithGivenSelf(this);
        return;
      }

      if (GEM.equals(command)) {
        GemDependency dep = null;
        PsiElement element = arguments.getRCallElement();
        if (element instanceof RPossibleCall) {
          // canIgnoreLocker is false here, so in a locked Gemfile a gem missing from the lock
          // produces no dependency.
          dep = buildRequirement((RPossibleCall)element, false, myIgnoredGroups);
        }

        if (dep == null) {
          return;
        }
        if (!dep.isSupportedBySdk(mySdk)) {
          return;
        }
        LOG.debug("Detected requirement : " + dep);
        myDeps.put(dep.getName(), dep);
      }
      else if (GEMSPEC.equals(command)) {
        parseGemspec(arguments);
      }
      else if ("require".equals(command)) {
        findCorrespondingGem(arguments);
      }
    }

    /**
     * Skipped for Gemfiles, files without a module, and require paths that cannot be evaluated.
     * Each installed gem's lib folder is tried with path.rb, then path, then path.so. The first
     * gem holding a regular file there is recorded as any-version, and the search stops, so the
     * gem collection's order decides ties.
     */
    private void findCorrespondingGem(RCallArguments arguments) {
      final PsiElement element = arguments.getRCallElement();
      final VirtualFile file = element.getContainingFile().getVirtualFile();
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (file == null || BundlerUtil.isGemfile(element.getProject(), file) || module == null) {
        return;
      }
      String path = element instanceof RCall ? RFileUtil.evaluateRequirePath(file, (RCall)element) : null;
      if (path == null) {
        return;
      }

      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      final Collection<GemInfo> gems = GemManager.getInstance().getAllGems(sdk, module);
      for (GemInfo gem : gems) {
        VirtualFile folder = gem.getLibFolder();
        if (folder == null || !folder.isValid()) {
          continue;
        }

        VirtualFile child = folder.findFileByRelativePath(path + RFileUtil.RB_FILE_SUFFIX);
        if (child == null || child.isDirectory()) {
          child = folder.findFileByRelativePath(path);
        }
        if (child == null || child.isDirectory()) {
          child = folder.findFileByRelativePath(path + ".so");
        }
        if (child != null && !child.isDirectory()) {
          myDeps.put(gem.getName(), GemDependency.any(gem.getName()));
          return;
        }
      }
    }

    /**
     * Reads name and path only from keys whose text is exactly :name or :path; other arguments are
     * ignored.
     */
    private void parseGemspec(RCallArguments arguments) {
      final PsiElement element = arguments.getCallElement();
      final VirtualFile gemfile = element.getContainingFile().getVirtualFile();
      final VirtualFile parent = gemfile != null ? gemfile.getParent() : null;
      if (parent == null) return;
      List<RPsiElement> args = arguments.getArguments();
      String name = null, path = null;
      if (args.size() > 0) {
        for (RPsiElement arg : args) {
          if (!(arg instanceof RAssoc)) {
            continue;
          }
          RAssoc assoc = (RAssoc)arg;
          RPsiElement key = assoc.getKey();
          RPsiElement value = assoc.getValue();
          if (key == null || value == null) {
            continue;
          }
          String text = key.getText();
          if (":name".equals(text)) {
            name = TextUtil.removeQuoting(value.getText());
          }
          else if (":path".equals(text)) {
            path = TextUtil.removeQuoting(value.getText());
          }
        }
      }

      // The path is tried relative to this file's directory and then as an absolute path through a
      // file URL. If neither resolves, the spec is looked up in this file's directory.
      VirtualFile gemDir = parent;
      if (path != null) {
        VirtualFile file = parent.findFileByRelativePath(path);
        if (file == null) {
          file = VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(path));
        }
        if (file != null) {
          gemDir = file;
        }
      }

      // Without a name, GemUtil.getSpecFile picks the spec in the directory; with a name, only
      // name.gemspec is looked up.
      VirtualFile specFile = name == null ? GemUtil.getSpecFile(gemDir) : gemDir.findChild(name + ".gemspec");
      GemDataContext spec = GemSpecParser.getInstance().getGemSpec(parent, specFile, true);
      final Set<GemDependency> dependencies = spec != null ? GemsDataKeys.DEPENDENCIES.getData(spec) : null;
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if (dependencies != null && module != null) {
        for (GemDependency dep : dependencies) {
          // The SDK check is made on the gemspec's dependency before it is swapped for the lock
          // entry.
          if (dep == null || !dep.isSupportedBySdk(mySdk)) continue;
          GemDependency lockDep = BundlerGitLockReader.getInstance(module).getDependency(dep.getName());
          // A lock entry with the same name replaces the gemspec declaration, so locked versions
          // win.
          dep = lockDep != null ? lockDep : dep;
          LOG.debug("Detected requirement from gemspec: " + dep);
          myDeps.put(dep.getName(), dep);
        }
      }
    }
  }
}
