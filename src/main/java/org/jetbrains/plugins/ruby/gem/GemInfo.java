package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.impl.libraries.LibraryEx;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.Namespace;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.library.RubyLibraryKind;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

public class GemInfo {
  private static final Logger LOG = Logger.getInstance(GemInfo.class);
  public static final GemInfo[] EMPTY_ARRAY = {};
  @NonNls
  public static final String GEM_LIBRARY_SUFFIX = "[gem]";
  @NonNls
  private static final String PATH_GEM_SUFFIX = "[path]";
  @NonNls
  private static final String PATH_LIBRARY_SUFFIX = "[path][gem]";
  @NonNls
  private static final Pattern GEM_LIBRARY_PATTERN =
    Pattern.compile("(.+) \\(v([^,]*)(?:, (.*))?\\) (?:\\[path\\])?\\[gem\\]");
  @NonNls
  private static final String GEM = "gem";
  @NonNls
  private static final String URL = "url";
  @NonNls
  private static final String VERSION = "version";
  @NonNls
  private static final String NAME = "name";
  @NonNls
  private static final String TIMESTAMP = "timestamp";
  @NonNls
  private static final String README = "readme";
  @NonNls
  private static final String PARSER_VERSION = "parser_version";
  @NonNls
  private static final String GIT = "git";
  @NonNls
  private static final String REF = "ref";
  @NonNls
  private static final String REQUIRE_PATHS_ITEM = "require_path";
  @NonNls
  private static final String REQUIRE_PATHS_ATTR = "value";
  @NonNls
  private static final String SPACE = "space";
  @NonNls
  private static final String PRESERVE = "preserve";
  private static final String[] REQUIRE_PATH_ADDITIONAL_DIRECTORIES = {
    "app", "vendor", "features", "node_modules", "frameworks"
  };
  private static final Pattern CLEANUP_PATTERN = Pattern.compile("\u0000");
  private static final GemDependency[] EMPTY_DEPENDENCIES = new GemDependency[0];
  @NotNull private final String myName;
  @Nullable private final String myVersion;
  @NotNull private final String myUrl;
  private String myReadme;
  private boolean alreadyResolvedReadme;
  private final GemAdditionalInfo myAdditionalInfo;
  private final GemDependency[] myDependencies;
  @Nullable private final Sdk mySdk;
  private final boolean myRemote;
  private VirtualFile myFile;
  private final boolean myIsGit;
  private boolean myIsLocalGitRepo = false;
  @Nullable private final String myRef;
  private final boolean myFromPath;
  @NotNull private final List<String> myRequirePaths;

  protected GemInfo(@NotNull String name,
                    @Nullable String version,
                    @NotNull String url,
                    String readme,
                    Set<GemDependency> dependencies,
                    @Nullable Sdk sdk,
                    final boolean remote,
                    GemAdditionalInfo additionalInfo,
                    boolean isGit,
                    @Nullable String ref,
                    boolean fromPath,
                    @NotNull List<String> requirePaths) {
    myName = name;
    myVersion = version;
    myUrl = url;
    myReadme = readme;
    mySdk = sdk;
    myRemote = remote;
    myIsGit = isGit;
    myRef = ref;
    myFromPath = fromPath;
    myDependencies = dependencies != null ? dependencies.toArray(new GemDependency[0]) : EMPTY_DEPENDENCIES;
    myAdditionalInfo = additionalInfo;
    myRequirePaths = requirePaths;
    assert myRemote || myFromPath || mySdk != null;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getVersion() {
    return myVersion != null ? myVersion : StringUtil.notNullize(getHumanRef(), PATH_GEM_SUFFIX);
  }
  
  public boolean isLocalGitRepo() {
    return myIsLocalGitRepo;
  }
  
  public void setLocalGitRepo(boolean localGitRepo) {
    myIsLocalGitRepo = localGitRepo;
  }
  
  @Nullable
  private String getHumanRef() {
    return myRef != null ? myRef.substring(0, Math.min(6, myRef.length())) : null;
  }

  /** 
   * @return version without fallback and path and git suffixes
   */
  @Nullable
  public String getRealVersion() {
    return myVersion;
  }

  @NotNull
  public String getUrl() {
    return myUrl;
  }

  @Nullable
  public String getReadme() {
    if (myReadme == null && !isRemote() && !alreadyResolvedReadme) {
      VirtualFile gemFile = getFile();
      myReadme = gemFile != null ? GemUtil.getGemReadme(gemFile) : null;
      alreadyResolvedReadme = true;
    }
    return myReadme;
  }

  @NotNull
  public List<String> getRequirePaths() {
    return myRequirePaths;
  }

  @NotNull
  public static List<GemInfo> create(@Nullable Sdk sdk, @NotNull final VirtualFile gemFile) {
    return create(sdk, gemFile, false);
  }

  /**
   * Can create gem info for several gems in one folder.
   */
  @NotNull
  public static List<GemInfo> create(@Nullable Sdk sdk, @NotNull final VirtualFile gemFile, boolean fromPath) {
    List<GemInfo> result = new ArrayList<GemInfo>();

    createAndAdd(sdk, gemFile, fromPath, result);

    for (VirtualFile virtualFile : gemFile.getChildren()) {
      if (virtualFile.isDirectory() && !FileTypeManager.getInstance().isFileIgnored(virtualFile)) {
        createAndAdd(sdk, virtualFile, fromPath, result);
      }
    }
    return result;
  }

  private static void createAndAdd(Sdk sdk, VirtualFile gemFile, boolean fromPath, List<GemInfo> result) {
    final GemDataContext spec = parseSpecification(gemFile);
    if (spec != null) {
      spec.putData(GemsDataKeys.SDK, sdk);
      spec.putData(GemsDataKeys.FROM_PATH, fromPath);
      final GemInfo gem = create(spec, gemFile.getUrl(), null);
      ContainerUtil.addIfNotNull(result, gem);
    }
  }

  public boolean isValid() {
    return getFile() != null;
  }

  @Nullable
  public VirtualFile getFile() {
    if (myFile == null || !myFile.isValid()) {
      myFile = VirtualFileManager.getInstance().findFileByUrl(myUrl);
    }
    return myFile;
  }

  @Nullable
  public VirtualFile getLibFolder() {
    return GemUtil.findGemLibDirectory(getFile());
  }

  @NotNull
  public GemDependency asDependency() {
    return GemDependency.exact(this);
  }

  public void createLibrary(final LibraryTable.ModifiableModel model) {
    removeLibrary(model);
    final String libraryName = getLibraryName();
    LibraryEx library = (LibraryEx)model.createLibrary(libraryName, RubyLibraryKind.INSTANCE);
    LibraryEx.ModifiableModelEx libModel = library.getModifiableModel();
    LOG.debug(this + ": ", "created library, configuring: ", library);
    final List<VirtualFile> paths = getValidRequirePaths();
    final VirtualFile root = getFile();
    if (root != null) {
      for (VirtualFile file : root.getChildren()) {
        if (file.isDirectory()) {
          LOG.debug(this + ": ", "adding class and source roots: ", file);
          libModel.addRoot(file.getUrl(), OrderRootType.CLASSES);
          libModel.addRoot(file.getUrl(), OrderRootType.SOURCES);
        }
        if (!paths.contains(file) && file.isDirectory()) {
          LOG.debug(this + ": ", "adding excluded root: ", file);
          libModel.addExcludedRoot(file.getUrl());
        }
      }
    }
    libModel.commit();
    LOG.debug(this + ": ", "commited library: ", library);
  }

  @Nullable
  private static GemDataContext parseSpecification(VirtualFile gemFile) {
    VirtualFile specFile = GemUtil.getSpecFile(gemFile);
    if (specFile == null) {
      return null;
    }
    return GemSpecParser.getInstance().getGemSpec(gemFile, specFile);
  }

  public Element getState() {
    final Element state = new Element(GEM);
    state.setAttribute(URL, myUrl);
    state.setAttribute(NAME, myName);
    if (myVersion != null) {
      state.setAttribute(VERSION, myVersion);
    }
    state.setAttribute(TIMESTAMP, getTimeStamp(getFile()));
    state.setAttribute(PARSER_VERSION, "16");
    Element infoElement = myAdditionalInfo.getState();
    if (infoElement != null) {
      state.addContent(infoElement);
    }

    for (GemDependency dependency : myDependencies) {
      state.addContent(dependency.getState());
    }

    if (myReadme != null) {
      try {
        final Element readmeElement = new Element(README);
        readmeElement.setAttribute(SPACE, PRESERVE, Namespace.XML_NAMESPACE);
        readmeElement.addContent(new CDATA(myReadme));
        state.addContent(readmeElement);
      }
      catch (IllegalDataException e) {
        LOG.warn("probably corrupt readme for gem " + getLibraryName());
      }
    }
    state.setAttribute(GIT, String.valueOf(myIsGit));
    if (myRef != null) {
      state.setAttribute(REF, myRef);
    }
    myRequirePaths.stream().map(it -> {
          Element element = new Element(REQUIRE_PATHS_ITEM);
          element.setAttribute(REQUIRE_PATHS_ATTR, it);
          return element;
        })
         .forEach(it -> state.addContent(it));

    return state;
  }

  private static String getTimeStamp(VirtualFile file) {
    final VirtualFile specFile = GemUtil.getSpecFile(file);
    return String.valueOf(specFile != null ? specFile.getTimeStamp() : 0);
  }

  @Nullable
  public static GemInfo create(Sdk sdk, Element element) {
    GemInfo gemInfo = null;

    if (Comparing.strEqual(element.getName(), GEM)) {
      final String url = element.getAttributeValue(URL);
      final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
      if (file != null) {
        final VirtualFile specFile = GemUtil.getSpecFile(file);
        if (specFile == null) {
          return null;
        }
        final String stamp = element.getAttributeValue(TIMESTAMP);
        final long timestamp = stamp != null ? Long.valueOf(stamp) : 0;
        final String parserVersion = element.getAttributeValue(PARSER_VERSION);
        if (specFile.getTimeStamp() != timestamp || VersionComparatorUtil.compare(parserVersion, "16") < 0) {
          return null;
        }

        final String name = element.getAttributeValue(NAME);
        final String version = element.getAttributeValue(VERSION);
        final Element readmeElement = element.getChild(README);
        final String readme;
        if (readmeElement != null) {
          if (PRESERVE.equals(readmeElement.getAttributeValue(SPACE, Namespace.XML_NAMESPACE))) {
            readme = readmeElement.getText();
          }
          else {
            readme = GemUtil.getGemReadme(file);
          }
        }
        else {
          readme = null;
        }
        final GemAdditionalInfo additionalInfo = GemAdditionalInfo.create(element.getChild("additional_info"));
        final Set<GemDependency> dependencies = new HashSet<GemDependency>();
        List<Element> children = element.getChildren("dependency");
        for (Element child : children) {
          dependencies.add(GemDependency.create(child));
        }
        final String git = element.getAttributeValue(GIT);
        final boolean isGit = git != null && git.equals("true");
        final String ref = element.getAttributeValue(REF);

        List<String> requirePaths = ((List<Element>)element.getChildren(REQUIRE_PATHS_ITEM)).stream().map(it -> it.getAttributeValue(REQUIRE_PATHS_ATTR)).collect(
          Collectors.toList());

        gemInfo = new GemInfo(name, version, url, readme, dependencies, sdk, false, additionalInfo, isGit, ref, false, requirePaths);
      }
    }
    return gemInfo;
  }

  @NotNull
  @NonNls
  public String getLibraryName() {
    String result;
    if (myFromPath) {
      result = myName + " (v" + getVersion() + ") " + PATH_LIBRARY_SUFFIX;
    }
    else {
      String version = getVersion();
      String ref = getHumanRef();
      version = isGit() ? StringUtil.equals(version, ref) ? "@" + ref : version + "@" + ref : version;
      String gemset = RbenvGemsetManager.fetchGemGemset(this);
      gemset = gemset == null ? StringUtil.EMPTY_STRING : ", " + gemset;
      result = myName + " (v" + version + ", " + (mySdk != null ? mySdk.getName() : "") + gemset + ") " + GEM_LIBRARY_SUFFIX;
    }
    return result;
  }

  private static String cleanup(final String string) {
    return CLEANUP_PATTERN.matcher(string).replaceAll("");
  }

  @Nullable
  public static Pair<String, String> getNameAndVersion(String libraryName) {
    if (!isGemLibrary(libraryName)) {
      return null;
    }
    final Matcher matcher = GEM_LIBRARY_PATTERN.matcher(libraryName);
    if (matcher.matches()) {
      final String name = matcher.group(1);
      final String versionAndRef = matcher.group(2);
      final String[] split = versionAndRef.split("@");
      if (split.length == 0) {
        LOG.warn("split.length == 0: " + libraryName);
        return Pair.create(name, "");
      }
      final String version = StringUtil.isEmpty(split[0]) && split.length > 1 ? split[1] : split[0];
      return Pair.create(name, version);
    }
    LOG.warn("error matching gem name: " + libraryName);
    return null;
  }

  @Nullable
  public static String getSdkName(String libraryName) {
    if (!isGemLibrary(libraryName)) {
      return null;
    }
    final Matcher matcher = GEM_LIBRARY_PATTERN.matcher(libraryName);
    if (matcher.matches()) {
      return matcher.group(3);
    }
    LOG.warn("error matching gem name: " + libraryName);
    return null;
  }

  public static boolean isGemLibrary(@Nullable String libraryName) {
    return libraryName != null && libraryName.endsWith(GEM_LIBRARY_SUFFIX);
  }

  public static boolean isPathGemLibrary(@Nullable String libraryName) {
    return libraryName != null && libraryName.endsWith(PATH_LIBRARY_SUFFIX);
  }

  @NotNull
  public List<VirtualFile> getValidRequirePaths() {
    VirtualFile file = getFile();
    if (file != null && file.isValid()) {
      List<VirtualFile> requirePaths = StreamEx.of(myRequirePaths).map(it -> file.findFileByRelativePath(it)).nonNull().toList();
      if (requirePaths.isEmpty()) {
        VirtualFile lib = file.findFileByRelativePath("lib");
        if (lib != null && lib.isDirectory()) {
          requirePaths.add(lib);
        }
      }

      for (String directory : REQUIRE_PATH_ADDITIONAL_DIRECTORIES) {
        final VirtualFile directoryFile = file.findFileByRelativePath(directory);
        if (directoryFile != null && directoryFile.isDirectory() && !requirePaths.contains(directoryFile)) {
          requirePaths.add(directoryFile);
        }
      }
      return requirePaths;
    }
    return Collections.emptyList();
  }


  @NotNull
  public GemAdditionalInfo getAdditionalInfo() {
    return myAdditionalInfo;
  }

  public GemDependency[] getDependencies() {
    return myDependencies;
  }

  public boolean isRemote() {
    return myRemote;
  }

  public String toString() {
    return getName() + "(" + getVersion() + ")";
  }

  @Nullable
  public Library getLibrary(LibraryTable.ModifiableModel model) {
    return model.getLibraryByName(getLibraryName());
  }

  @Nullable
  public String getRef() {
    return myRef;
  }

  public boolean equals(final Object o) {
    if (this == o) return true;
    if (!(o instanceof GemInfo)) return false;

    final GemInfo that = (GemInfo)o;

    if (!myName.equals(that.myName)) return false;
    if (myVersion != null ? !myVersion.equals(that.myVersion) : that.myVersion != null) return false;
    if (myRemote && ((GemInfo)o).myRemote) return true;

    if (!myUrl.equals(that.myUrl)) return false;
    if (myIsGit != that.myIsGit) return false;
    if (myRef != null ? !myRef.equals(that.myRef) : that.myRef != null) return false;

    return true;
  }

  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + (myVersion != null ? myVersion.hashCode() : 0);
    if (myRemote) return result;
    result = 31 * result + myUrl.hashCode();
    result = 31 * result + (myIsGit ? 1 : 0);
    result = 31 * result + (myRef != null ? myRef.hashCode() : 0);
    return result;
  }

  public boolean isGit() {
    return myIsGit;
  }

  public boolean isFromPath() {
    return myFromPath;
  }

  public void removeLibrary(final LibraryTable.ModifiableModel model) {
    final Library library = model.getLibraryByName(getLibraryName());
    if (library != null) {
      LOG.debug(this + ": ", "removing library: ", library);
      model.removeLibrary(library);
    }
  }

  @Contract("null,_,_->null")
  @Nullable
  public static GemInfo create(@Nullable GemDataContext specs, @NotNull String url, @Nullable String readme) {
    if (specs == null) {
      return null;
    }
    final String gemName = GemsDataKeys.NAME.getData(specs);
    final String gemVersion = GemsDataKeys.VERSION.getData(specs);
    final GemAdditionalInfo additionalInfo = GemAdditionalInfo.create(specs);
    final Set<GemDependency> dependencies = GemsDataKeys.DEPENDENCIES.getData(specs);
    final Sdk sdk = GemsDataKeys.SDK.getData(specs);
    final Boolean remote = GemsDataKeys.REMOTE.getData(specs);
    final Boolean git = GemsDataKeys.GIT.getData(specs);
    final Boolean fromPath = GemsDataKeys.FROM_PATH.getData(specs);
    final String ref = GemsDataKeys.REF.getData(specs);
    final List<String> requirePaths = GemsDataKeys.REQUIRE_PATHS.getData(specs);
    boolean isFromPath = fromPath != null && fromPath;

    if (gemName != null && (gemVersion != null || ref != null || isFromPath)) {
      // create gem info
      return new GemInfo(cleanup(gemName),
                         gemVersion,
                         cleanup(url),
                         readme != null ? readme : GemsDataKeys.DESCRIPTION.getData(specs),
                         dependencies,
                         sdk,
                         remote != null && remote,
                         additionalInfo,
                         git != null && git,
                         ref,
                         isFromPath,
                         requirePaths != null ? requirePaths : Collections.singletonList("lib"));
    }
    else {
      LOG.debug("Unable to build gemInfo from: name=", gemName, " gemVersion=", gemVersion,
                " ref=", ref, " isFromPath=", isFromPath);
    }
    return null;
  }

  @Nullable
  public Sdk getSdk() {
    return mySdk;
  }

  public boolean isDefaultGem() {
    return StringUtil.endsWith(getAdditionalInfo().getSummary(), " is bundled with Ruby");
  }
}
