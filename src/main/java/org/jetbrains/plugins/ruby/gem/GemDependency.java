/*
 * Represents a RubyGems dependency: a gem name, a set of (operator, version) bounds, and source
 * options such as url, lib script, git ref, local path, platforms and a require flag. Instances
 * come from requirement strings parsed by create, from the exact, any and equal factories, or from
 * the XML element written by getState. Every route ends in the private constructor, which sorts
 * the bounds and wraps them unmodifiable. isSatisfied and isUnsatisfied test a concrete gem or
 * version against all bounds through compareVersions, where "~>" uses bump and succ to find the
 * exclusive upper end. canBeSatisfied and canEat instead turn bounds into Interval ranges to ask
 * whether the bounds are consistent or whether one range lies inside another, and isSupportedBySdk
 * matches platforms against an SDK.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

/**
 * Implementation of RubyGems dependency specification parser
 * that supports version requirements like "= 1.2.13", ">= 1.0.0" or "1.2.13".
 */
public class GemDependency implements Comparable {

  /**
   * String form of the largest int, used as the open upper end of every unbounded Interval,
   * including Interval.UNIVERSUM.
   */
  private static final String MAX_VERSION = Integer.valueOf(Integer.MAX_VALUE).toString();
  
  /**
   * The ">= 0" bound that isAny treats as no restriction; it is the default bound of the any
   * factories.
   */
  public static final Pair<Bound, String> BOUND_ANY = Pair.create(Bound.GREATER_OR_EQUAL, "0");

  /**
   * Element and attribute names written by getState and read back by create(Element).
   */
  @NonNls
  public static final String DEPENDENCY = "dependency";
  @NonNls
  public static final String NAME = "name";
  @NonNls
  public static final String VERSION = "version";
  @NonNls
  public static final String URL = "url";
  @NonNls
  public static final String LIB = "lib";
  @NonNls
  public static final String PLATFORM = "platform";
  @NonNls
  public static final String GIT = "git";
  @NonNls
  public static final String FROM_PATH = "path";
  @NonNls
  public static final String REF = "ref";
  @NonNls
  public static final String BOUND = "bound";
  @NonNls
  public static final String DO_REQUIRE = "doRequire";

  /**
   * A leading run of digits followed by dot-prefixed segments; FULL and EQUAL_SHORT embed it as
   * their version capture group.
   */
  public static final String VERSION_PATTERN = "([0-9]+(\\.[0-9A-z]+)*)";

  /**
   * Optional operator (no digits or whitespace) then a version, e.g. ">= 1.0.0" gives group 1 ">="
   * and group 2 "1.0.0"; a bare "1.2" also matches here with an empty group 1.
   */
  @NonNls
  private static final Pattern FULL = Pattern.compile("^\\s*([^0-9\\s]*)\\s*" + VERSION_PATTERN + "\\s*$");
  /**
   * Bare version such as "1.2.13", which create reads as an exact requirement.
   */
  @NonNls
  private static final Pattern EQUAL_SHORT = Pattern.compile("^\\s*" + VERSION_PATTERN + "\\s*$");
  /**
   * Operator alone, e.g. ">="; create pairs it with version "0". FULL and EQUAL_SHORT need a digit
   * and this pattern forbids one, so it never overlaps them.
   */
  @NonNls
  private static final Pattern SHORT = Pattern.compile("^\\s*([^0-9\\s]*)\\s*$");

  /**
   * Platform names isSupportedBySdk accepts for a JRuby SDK; the next two lists do the same for a
   * plain Ruby SDK and for an SDK whose system is Windows.
   */
  private static final List<String> JRUBY_PLATFORMS = Arrays.asList("jruby", "java");

  private static final List<String> RUBY_PLATFORMS = Collections.singletonList("ruby");

  private static final List<String> WINDOWS_PLATFORMS = Arrays.asList("mswin", "mingw");

  private final String myName;
  /**
   * Sorted, unmodifiable (operator, version) pairs that a version must all meet; may be empty,
   * which isAny counts as unrestricted.
   */
  private final List<Pair<Bound, String>> myBounds;
  private final String myUrl;
  @Nullable
  private final String myLib;
  private final boolean myIsGit;
  private final boolean myFromPath;
  /**
   * Null means no platform restriction; otherwise the entries isSupportedBySdk checks, serialized
   * comma-joined.
   */
  @Nullable
  private final String[] myPlatforms;
  private final boolean myDoRequire;
  private final String myRef;

  /**
   * Writes one child "bound" element per bound with its version and enum constant name. git, path
   * and doRequire are always written as "true"/"false", while url, lib, ref and platforms appear
   * only when non-null, so create(Element) reads them back as null.
   */
  public Element getState() {
    final Element element = new Element(DEPENDENCY);
    element.setAttribute(NAME, myName);
    for (Pair<Bound, String> bound : myBounds) {
      final Element boundElement = new Element(BOUND);
      boundElement.setAttribute(VERSION, bound.second);
      boundElement.setAttribute(BOUND, bound.first.name());
      element.addContent(boundElement);
    }
    if (myUrl != null) {
      element.setAttribute(URL, myUrl);
    }
    if (myLib != null) {
      element.setAttribute(LIB, myLib);
    }
    element.setAttribute(GIT, Boolean.toString(myIsGit));
    element.setAttribute(FROM_PATH, Boolean.toString(myFromPath));
    if (myRef != null) {
      element.setAttribute(REF, myRef);
    }
    if (myPlatforms != null) {
      element.setAttribute(PLATFORM, platformsToString());
    }
    element.setAttribute(DO_REQUIRE, Boolean.toString(myDoRequire));
    return element;
  }

  /**
   * The assert records that callers check myPlatforms for null first, as getState does.
   */
  private String platformsToString() {
    assert myPlatforms != null;
    return StringUtil.join(myPlatforms, ",");
  }

  /**
   * Restores a dependency from getState output. Bound.valueOf needs the constant name that
   * getState wrote and throws IllegalArgumentException for other text. A missing git or path
   * attribute reads as false, while doRequire stays true unless the attribute is exactly "false".
   * With no bound children the list is empty and the result counts as isAny.
   */
  public static GemDependency create(Element element) {
    final String name = element.getAttributeValue(NAME);
    final List<Pair<Bound, String>> deps = new ArrayList<Pair<Bound, String>>();
    for (Object o : element.getChildren(BOUND)) {
      Element boundElement = (Element)o;
      String version = boundElement.getAttributeValue(VERSION);
      Bound bound = Bound.valueOf(boundElement.getAttributeValue(BOUND));
      assert bound != null;
      deps.add(Pair.create(bound, version));
    }

    final String url = element.getAttributeValue(URL);
    final String lib = element.getAttributeValue(LIB);
    final String git = element.getAttributeValue(GIT);
    final boolean isGit = git != null && git.equals("true");
    final String fromPath = element.getAttributeValue(FROM_PATH);
    final boolean isFromPath = fromPath != null && fromPath.equals("true");
    final String ref = element.getAttributeValue(REF);
    final String require = element.getAttributeValue(DO_REQUIRE);
    final boolean doRequire = require == null || !require.equals("false");
    final String[] platforms = stringToPlatforms(element);
    return new GemDependency(name, deps, url, lib, isGit, ref, doRequire, isFromPath, platforms);
  }

  /**
   * An absent attribute gives null, meaning no platform restriction.
   */
  @Nullable
  private static String[] stringToPlatforms(Element element) {
    final String value = element.getAttributeValue(PLATFORM);
    return value != null ? value.split(",") : null;
  }

  /**
   * Builds labels such as "rails" when unrestricted, "rails (3.2.1)" when exact, and "rails (>=
   * 3.0, < 4.0)" otherwise, in the sorted bound order.
   */
  public String getDescription() {
    StringBuilder description = new StringBuilder();
    description.append(getName());
    if (!isAny()) {
      description.append(" (");
      if (!isExact()) {
        for (Pair<Bound, String> bound : myBounds) {
          // The identity check against the first element decides where separators go.
          if (bound != myBounds.get(0)) {
            description.append(", ");
          }
          description.append(bound.first.getOperator()).append(" ").append(bound.second);
        }
      }
      else {
        description.append(getBounds().get(0).second);
      }
      description.append(")");
    }
    return description.toString();
  }

  public boolean isExact() {
    return myBounds.size() == 1 && myBounds.get(0).first == Bound.EQUAL;
  }

  /**
   * Orders by getVersionString text alone, so the name is ignored and comparison is plain string
   * order; a non-GemDependency argument raises ClassCastException.
   */
  public int compareTo(@NotNull Object o) {
    return getVersionString().compareTo(((GemDependency)o).getVersionString());
  }

  private GemDependency(@NotNull String name, @NotNull List<Pair<Bound, String>> bounds,
                        @Nullable String url, @Nullable String lib, boolean git,
                        String ref, boolean doRequire, boolean fromPath, @Nullable String[] platforms) {
    myName = name;
    // Sorting by version text, then by Bound declaration order, gives equal bound sets the same
    // order, so equals and hashCode agree whatever order the input had. It uses String order, so
    // "10.0" sorts before "9.0". The passed list is sorted in place; one-element lists from the
    // any factories skip the sort.
    if(bounds.size() > 1) {
      Collections.sort(bounds, new Comparator<Pair<Bound,String>>() {
        public int compare(final Pair<Bound, String> dep, final Pair<Bound, String> dep1) {
          final int compareVersions = dep.second.compareTo(dep1.second);
          return compareVersions != 0 ? compareVersions : dep.first.compareTo(dep1.first);
        }
      });
    }
    myBounds = Collections.unmodifiableList(bounds);
    myUrl = url;
    myLib = lib;
    myIsGit = git;
    myRef = ref;
    myDoRequire = doRequire;
    myFromPath = fromPath;
    myPlatforms = platforms;
  }

  /**
   * Pins a gem to its exact version. The url is kept only for remote gems, lib is null, and the
   * dependency requires the gem and is not path-based.
   */
  @NotNull
  public static GemDependency exact(@NotNull GemInfo gem) {
    return any(gem.getName(),
               gem.isRemote() ? gem.getUrl() : null,
               null,
               gem.isGit(), gem.getRef(),
               true, false,
               null,
               Pair.create(Bound.EQUAL, gem.getVersion()));
  }

  /**
   * Unrestricted (">= 0") dependency on the named gem with no source options.
   */
  public static GemDependency any(@NotNull @NonNls String name) {
    return any(name, null, null, false, null, true, false, null);
  }

  public static GemDependency any(@NotNull @NonNls String name, @NotNull Pair<Bound, String> bound) {
    return any(name, null, null, false, null, true, false, null, bound);
  }

  public static GemDependency any(@NotNull @NonNls String name, @Nullable String[] platforms) {
    return any(name, null, null, false, null, true, false, platforms);
  }

  public static GemDependency any(@NotNull @NonNls String name,
                                  @Nullable String url, @Nullable String lib, boolean isGit,
                                  @Nullable String ref, boolean doRequire, boolean fromPath,
                                  @Nullable String[] platforms) {
    return any(name, url, lib, isGit, ref, doRequire, fromPath, platforms, BOUND_ANY);
  }

  /**
   * Every factory except create funnels here, and each builds a one-bound dependency.
   */
  @NotNull
  protected static GemDependency any(@NonNls @NotNull String name, @Nullable String url, @Nullable String lib, boolean isGit,
                                     @Nullable String ref, boolean doRequire, boolean fromPath, @Nullable String[] platforms,
                                     @NotNull Pair<Bound, String> bound) {
    return new GemDependency(name, Collections.singletonList(bound), url, lib, isGit, ref, doRequire, fromPath, platforms);
  }

  public enum Bound {
    EQUAL("="),
    NOT_EQUAL("!="),
    LESS("<"),
    GREATER(">"),
    LESS_OR_EQUAL("<="),
    GREATER_OR_EQUAL(">="),
    LATEST_IN_BRANCH("~>");

    private final String myOperator;

    Bound(final String op) {
      myOperator = op;
    }

    /**
     * Linear search by operator text. Returns null for unknown text, including the empty operator
     * FULL captures for a bare version, so create adds nothing from FULL in that case.
     */
    @Nullable
    public static Bound getBound(String op) {
      for (Bound bound : values()) {
        if (bound.myOperator.equals(op)) return bound;
      }
      return null;
    }

    public String getOperator() {
      return myOperator;
    }
  }

  /**
   * True for no bounds or the single bound ">= 0"; a ">= 0" combined with other bounds does not
   * count.
   */
  public boolean isAny() {
    return myBounds.size() == 0 || myBounds.size() == 1 && isAny(myBounds.get(0));
  }

  private static boolean isAny(Pair<Bound, String> dep) {
    return dep.first == Bound.GREATER_OR_EQUAL && "0".equals(dep.second);
  }

  /**
   * A null version becomes "0", giving "= 0".
   */
  public static GemDependency equal(@NotNull String name, @Nullable String version) {
    Pair<Bound, String> bound = Pair.create(Bound.EQUAL, version == null ? "0" : version);
    return any(name, null, null, false, null, true, false, null, bound);
  }

  /**
   * Parses requirement strings such as "= 1.2.13", ">= 1.0.0" or "~>"; returns null if any string
   * fails to parse.
   */
  @Nullable
  public static GemDependency create(@NotNull String name, @NotNull String... deps) {
    return create(name, deps, null, null, false, null, true, false, null);
  }

  @Nullable
  public static GemDependency create(@NotNull String name, @NotNull String[] deps,
                                     @Nullable String url, @Nullable String lib, boolean isGit,
                                     @Nullable String ref, boolean doRequire, boolean fromPath, @Nullable String[] platforms) {
    List<Pair<Bound, String>> depList = new ArrayList<Pair<Bound, String>>();

    for (String dep : deps) {
      // For "1.2.13" FULL matches with an empty operator and getBound returns null, so EQUAL_SHORT
      // below supplies the EQUAL bound instead.
      Matcher matcher = FULL.matcher(dep);
      if (matcher.matches()) {
        String op = matcher.group(1);
        Bound bound = Bound.getBound(op);
        String version = matcher.group(2);
        if (bound != null) {
          depList.add(Pair.create(bound, version));
        }
      }

      matcher = EQUAL_SHORT.matcher(dep);
      if (matcher.matches()) {
        Bound bound = Bound.EQUAL;
        String version = matcher.group(1);
        depList.add(Pair.create(bound, version));
      }

      // For example, "~>" alone becomes ("~>", "0").
      matcher = SHORT.matcher(dep);
      if (matcher.matches()) {
        String op = matcher.group(1);
        Bound bound = Bound.getBound(op);
        if (bound != null) {
          depList.add(Pair.create(bound, "0"));
        }
      }
    }

    // Each string adds at most one bound, so a size mismatch means some string was rejected, e.g.
    // "abc" or "<> 1.0", and the whole result is null. An empty deps array gives a dependency with
    // no bounds.
    return depList.size() == deps.length ? new GemDependency(name, depList, url, lib, isGit, ref, doRequire, fromPath, platforms) : null;
  }

  public String getName() {
    return myName;
  }

  public List<Pair<Bound, String>> getBounds() {
    return myBounds;
  }

  /**
   * For example ">= 3.0, < 4.0"; an empty string when there are no bounds.
   */
  public String getVersionString() {
    StringBuilder versionString = new StringBuilder();
    for (Pair<Bound, String> bound : myBounds) {
      if(versionString.length() > 0) versionString.append (", ");
      versionString.append(bound.first.getOperator()).append(" ").append(bound.second);
    }
    return versionString.toString();
  }

  @Nullable
  public String[] getPlatforms() {
    return myPlatforms;
  }

  public String getRef() {
    return myRef;
  }

  /**
   * Checks run in order, and the git-with-ref and path-with-url branches return early without
   * checking version bounds. For example, a git dependency with ref "abc" accepts a same-named gem
   * with ref "abc", or any local git checkout of it, whatever its version.
   */
  public boolean isSatisfied(GemInfo gem) {
    if (!Comparing.strEqual(myName, gem.getName())) return false;

    if (myIsGit   && myRef != null) {
      return gem.isLocalGitRepo() || myRef.equals(gem.getRef());
    }
    if (!myIsGit && gem.isGit()) return false;

    // The gem's url must start with this url, compared case-insensitively on macOS and Windows and
    // case-sensitively elsewhere.
    if (myFromPath && myUrl != null) {
      return !SystemInfo.isMac &&
             !SystemInfo.isWindows ?
             StringUtil.startsWith(gem.getUrl(), myUrl) :
             StringUtil.startsWithIgnoreCase(gem.getUrl(), myUrl);
    }
    // Frozen gems pass this check even when marked as from a path, and are matched by their
    // unfrozen version.
    final boolean isFrozen = gem instanceof FrozenGemInfo;
    if (!myFromPath && gem.isFromPath() && !isFrozen) return false;

    String version = isFrozen ? ((FrozenGemInfo)gem).getUnfrozenVersion() : gem.getVersion();
    //noinspection SimplifiableIfStatement
    if (isVersionUnsatisfied(version)) {
      return false;
    }

    return true;
  }

  public boolean isUnsatisfied(String version) {
    return isVersionUnsatisfied(version);
  }

  /**
   * Every bound must hold; with no bounds any version passes.
   */
  private boolean isVersionUnsatisfied(String version) {
    for (Pair<Bound, String> bound : myBounds) {
      if (!compareVersions(version, bound.second, bound.first)) {
        return true;
      }
    }
    return false;
  }

  public boolean isGit() {
    return myIsGit;
  }

  public boolean isFromPath() {
    return myFromPath;
  }

  public boolean doRequire() {
    return myDoRequire;
  }

  public String getUrl() {
    return myUrl;
  }

  @Contract("null -> false")
  public boolean isLocalProjectDependency(@Nullable final Module module) {
    return module != null && isLocalProjectDependency(module.getProject());
  }

  /**
   * Resolves the gem root from the url and asks the project file index whether it lies in project
   * content, inside a read action because the file index needs read access.
   */
  @Contract("null -> false")
  public boolean isLocalProjectDependency(@Nullable final Project project) {
    if (project == null) return false;
    return ReadAction.compute(() -> {
      final VirtualFile gemRootDirectory = getGemRootDirectory();
      return gemRootDirectory != null && ProjectRootManager.getInstance(project).getFileIndex().isInContent(gemRootDirectory);
    });
  }

  /**
   * The url is looked up as a virtual file URL; null when there is no url or no such file.
   */
  @Nullable
  public VirtualFile getGemRootDirectory() {
    final String url = getUrl();
    if (url == null) {
      return null;
    }
    return VirtualFileManager.getInstance().findFileByUrl(url);
  }

  @Nullable
  public String getLibScript() {
    return myLib;
  }

  /**
   * Compares with VersionComparatorUtil, not string order. "~>" accepts from version up to but
   * excluding bump(version): "~> 2.3" accepts [2.3, 3.snap) and "~> 2.3.1" accepts [2.3.1,
   * 2.4.snap).
   */
  public static boolean compareVersions(final String versionToCheck, final String version, final Bound bound) {
    switch (bound) {
      case EQUAL: return VersionComparatorUtil.compare(versionToCheck, version) == 0;
      case GREATER: return VersionComparatorUtil.compare(versionToCheck, version) > 0;
      case GREATER_OR_EQUAL: return VersionComparatorUtil.compare(versionToCheck, version) >= 0;
      case LATEST_IN_BRANCH:
        final String bumpedVersion = bump(version);
        return VersionComparatorUtil.compare(versionToCheck, version) >= 0 && VersionComparatorUtil.compare(versionToCheck, bumpedVersion) < 0;
      case LESS: return VersionComparatorUtil.compare(versionToCheck, version) < 0;
      case LESS_OR_EQUAL: return VersionComparatorUtil.compare(versionToCheck, version) <= 0;
      case NOT_EQUAL: return VersionComparatorUtil.compare(versionToCheck, version) != 0;
    }
    return false;
  }

  /**
   * Skips trailing segments that contain a letter, increments the next-to-last remaining segment
   * with succ, drops what follows it and appends ".snap". Traces: "2.3.1" gives "2.4.snap" and
   * "2.3.0.beta" also gives "2.4.snap". With one or two remaining segments the first is bumped:
   * "2.3" gives "3.snap" and "1" gives "2.snap".
   */
  static String bump(String version) {
    final String[] numbers = version.split("\\.");
    final StringBuilder builder = new StringBuilder();
    int i = numbers.length - 1;
    while (i >= 0 && isAlpha(numbers[i])) {
      i--;
    }
    final String numberToBump = i > 1 ? numbers[i - 1] : numbers[0];
    final String bumpNumber = succ(numberToBump);
    for (int j = 0; j < i - 1; j++) {
      builder.append(numbers[j]).append(".");
    }
    builder.append(bumpNumber).append(".snap");
    return builder.toString();
  }

  /**
   * Adds one from the rightmost character with carry: digits roll over base 10, lowercase letters
   * base 26 from 'a' to 'z', and other characters are copied and pass the carry on. A carry left
   * at the end prepends 'a' or '1' depending on the leftmost character. "19" gives "20", "9" gives
   * "10", "az" gives "ba" and "z" gives "aa". An empty string gives "1" through the initial value
   * of c.
   */
  static String succ(String number) {
    StringBuilder bumper = new StringBuilder(number.length());
    int carry = 1;
    int c = '1';
    for (int i = number.length() - 1; i >= 0; i--) {
      c = number.charAt(i);
      if (Character.isLetter(c)) {
        c += carry - 'a';
        carry = c / 26;
        c = c % 26 + 'a';
      } else if (Character.isDigit(c)) {
        c += carry - '0';
        carry = c / 10;
        c = c % 10 + '0';
      }
      bumper.append((char)c);
    }
    if (carry != 0) bumper.append((char)(Character.isLetter(c)? 'a' : carry + '0'));
    return bumper.reverse().toString();
  }

  /**
   * True if the segment contains any letter, so "0rc1" counts too.
   */
  private static boolean isAlpha(String number) {
    for (int i = 0; i < number.length(); i++) {
      if (Character.isLetter(number.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Platforms take no part in equals or hashCode, and bounds compare in their sorted order.
   */
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final GemDependency that = (GemDependency)o;

    if (myDoRequire != that.myDoRequire) return false;
    if (myFromPath != that.myFromPath) return false;
    if (myIsGit != that.myIsGit) return false;
    if (myBounds != null ? !myBounds.equals(that.myBounds) : that.myBounds != null) {
      return false;
    }
    if (myLib != null ? !myLib.equals(that.myLib) : that.myLib != null) {
      return false;
    }
    if (!myName.equals(that.myName)) {
      return false;
    }
    if (myRef != null ? !myRef.equals(that.myRef) : that.myRef != null) {
      return false;
    }
    if (myUrl != null ? !myUrl.equals(that.myUrl) : that.myUrl != null) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    int result = myName.hashCode();
    result = 31 * result + (myBounds != null ? myBounds.hashCode() : 0);
    result = 31 * result + (myUrl != null ? myUrl.hashCode() : 0);
    result = 31 * result + (myLib != null ? myLib.hashCode() : 0);
    result = 31 * result + (myIsGit ? 1 : 0);
    result = 31 * result + (myFromPath ? 1 : 0);
    result = 31 * result + (myDoRequire ? 1 : 0);
    result = 31 * result + (myRef != null ? myRef.hashCode() : 0);
    return result;
  }

  /**
   * Debug text of every field, with platforms shown as a list.
   */
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("GemDependency");
    sb.append("{myName='").append(myName).append('\'');
    sb.append(", myBounds=").append(myBounds);
    sb.append(", myUrl='").append(myUrl).append('\'');
    sb.append(", myLib='").append(myLib).append('\'');
    sb.append(", myIsGit=").append(myIsGit);
    sb.append(", myFromPath=").append(myFromPath);
    sb.append(", myPlatforms=").append(myPlatforms == null ? "null" : Arrays.asList(myPlatforms).toString());
    sb.append(", myDoRequire=").append(myDoRequire);
    sb.append(", myRef='").append(myRef).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * True when some version meets all bounds at once. It starts from ["0", MAX_VERSION) and
   * intersects each bound's interval; for example ">= 1.0" with "< 1.0" narrows to [1.0, 1.0),
   * which is empty, so the result is false.
   */
  public boolean canBeSatisfied() {
    return canBeSatisfied(Interval.UNIVERSUM, 0);
  }

  /**
   * A "!=" bound splits into two intervals, so the search branches and runs the remaining bounds
   * against each half; k such bounds give up to 2^k paths. "= 1.0" with "!= 1.0" yields [1.0, 1.0)
   * and (1.0, 1.0], both empty.
   */
  private boolean canBeSatisfied(Interval interval, int start) {
    for (int i = start; i < myBounds.size(); i++) {
      Pair<Bound, String> dependency = myBounds.get(i);
      final Interval[] intervals = createIntervals(dependency);
      if (intervals.length != 1) {
        return canBeSatisfied(interval.intersect(intervals[0]), i + 1) ||
               canBeSatisfied(interval.intersect(intervals[1]), i + 1);
      }
      interval = interval.intersect(intervals[0]);
    }
    return !interval.isEmpty();
  }

  /**
   * For single-interval bounds, true when this range lies inside the given one, so every version
   * meeting this also meets it. Names must match. An unrestricted argument is always eaten, while
   * an unrestricted this cannot eat a restricted one. Multi-bound or "!=" cases give false.
   * Example: "= 1.2" eats ">= 1.0" because [1.2, 1.2] lies inside [1.0, MAX_VERSION).
   */
  public boolean canEat(@NotNull GemDependency dependency) {
    if (!getName().equals(dependency.getName())) return false;
    
    if (dependency.isAny()) return true;
    if (isAny()) return false;
    if (getBounds().size() > 1 || dependency.getBounds().size() > 1) return false;

    final Pair<Bound, String> my = getBounds().get(0);
    final Pair<Bound, String> other = dependency.getBounds().get(0);

    final Interval[] myIntervals = createIntervals(my);
    final Interval[] otherIntervals = createIntervals(other);
    if (myIntervals.length != 1 || otherIntervals.length != 1) return false;

    return myIntervals[0].isContained(otherIntervals[0]);
  }

  public int size() {
    return myBounds.size();
  }
  
  /**
   * Without platforms, only names ending in "19" are restricted, to SDKs RubySdkUtil.isRuby19
   * accepts. With platforms, a null SDK or a list naming both "java" and "ruby" gives false.
   * Otherwise the result is true when some entry's platform fits the SDK kind and its optional
   * Ruby version matches the SDK's effective language level.
   */
  public boolean isSupportedBySdk(@Nullable final Sdk sdk) {
    if (myPlatforms == null) return !myName.endsWith("19") || RubySdkUtil.isRuby19(sdk);
    if (sdk == null || Arrays.asList(myPlatforms).containsAll(Arrays.asList("java", "ruby"))) return false;
    for (String argument : myPlatforms) {
      // Splits at an underscore followed by a digit, keeping the digits: "ruby_19" gives platform
      // "ruby" and a level looked up from "ruby19", while "mswin" has no version part and skips
      // the level check.
      final String[] platformAndRubyVersion = argument.split("_(?=\\d+)");
      final @NotNull String platform = StringUtil.notNullize(platformAndRubyVersion[0]);
      LanguageLevel languageLevel = platformAndRubyVersion.length > 1 ? LanguageLevel.fromString("ruby" + platformAndRubyVersion[1]) : null;
      // The Windows branch tests the system reported for the SDK, so it can hold for either SDK
      // kind.
      final boolean platformMatches =
        JRubySdkUtil.isJRubySDK(sdk) && JRUBY_PLATFORMS.contains(platform) ||
        RubySdkUtil.isRubySDK(sdk) && RUBY_PLATFORMS.contains(platform) ||
        RubySdkSystemAccessor.notNullFrom(sdk).isWindows() && WINDOWS_PLATFORMS.contains(platform);
      final boolean rubyVersionmatches = languageLevel == null || RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk) == languageLevel;
      if (platformMatches && rubyVersionmatches) return true;
    }
    return false;
  }

  /**
   * Maps one bound to ranges within ["0", MAX_VERSION): "= v" to [v, v], "> v" to (v, MAX), "~> v"
   * to [v, bump(v)), "< v" to [0, v). "!= v" yields the two pieces on either side of v, which
   * callers treat as the branching case.
   */
  private static Interval[] createIntervals(final Pair<Bound, String> dependency) {
    final String version = dependency.second;
    final Bound bound = dependency.first;
    switch (bound) {
      case EQUAL:
        return new Interval[] {new Interval(version, true, version, true)};
      case GREATER:
        return new Interval[] {new Interval(version, false, MAX_VERSION, false)};
      case GREATER_OR_EQUAL:
        return new Interval[] {new Interval(version, true, MAX_VERSION, false)};
      case LATEST_IN_BRANCH:
        return new Interval[] {new Interval(version, true, bump(version), false)};
      case LESS:
        return new Interval[] {new Interval("0", true, version, false)};
      case LESS_OR_EQUAL:
        return new Interval[] {new Interval("0", true, version, true)};
      case NOT_EQUAL:
        return new Interval[] {new Interval("0", true, version, false), new Interval(version, false, MAX_VERSION, false)};
    }
    // Reached only if a Bound constant has no case above.
    throw new IllegalArgumentException("unknown bound");
  }

  /**
   * Version range with separately open or closed ends, compared with VersionComparatorUtil; used
   * by canBeSatisfied and canEat to reason about bound sets.
   */
  private static class Interval {
    /**
     * Closed at "0" and open at MAX_VERSION; the starting range for canBeSatisfied.
     */
    public static final Interval UNIVERSUM = new Interval("0", true, MAX_VERSION, false);
    private final String myLow;
    private final boolean myLowIncluded;
    private final String myHigh;
    private final boolean myHighIncluded;

    Interval(final String low, final boolean lowIncluded, final String high, final boolean highIncluded) {
      this.myLow = low;
      this.myLowIncluded = lowIncluded;
      this.myHigh = high;
      this.myHighIncluded = highIncluded;
    }

    /**
     * Empty when low exceeds high, or when they are equal and either end is open; [1.0, 1.0] is
     * the only non-empty single-point form.
     */
    boolean isEmpty() {
      final int i = VersionComparatorUtil.compare(myLow, myHigh);
      return i > 0 ? true : i == 0 ? !myLowIncluded || !myHighIncluded : false;
    }

    /**
     * Takes the larger low and the smaller high; each end's inclusion comes from the interval that
     * supplied it, as the two helpers below decide.
     */
    Interval intersect(Interval other) {
      final String lowMax = VersionComparatorUtil.max(myLow, other.myLow);
      final String highMin = VersionComparatorUtil.min(myHigh, other.myHigh);
      return new Interval(lowMax, shouldLowBeIncluded(other, lowMax), highMin, shouldHighBeIncluded(other, highMin));
    }

    /**
     * Endpoints are compared as text here. When the highs differ, the flag of whichever high was
     * chosen is kept; when they are identical, the end is closed only if both are.
     */
    private boolean shouldHighBeIncluded(final Interval other, final String newHigh) {
      if (!myHigh.equals(other.myHigh)) return myHigh.equals(newHigh) ? myHighIncluded : other.myHighIncluded;
      return myHighIncluded && other.myHighIncluded;
    }

    private boolean shouldLowBeIncluded(final Interval other, final String newLow) {
      if (!myLow.equals(other.myLow)) return myLow.equals(newLow) ? myLowIncluded : other.myLowIncluded;
      return myLowIncluded && other.myLowIncluded;
    }

    /**
     * Checks that this interval lies within other. Where other's end is open but this one's is
     * closed, the endpoint must lie strictly inside: [0, 2.0] is not within [0, 2.0), while [0,
     * 2.0) is within [0, 2.0].
     */
    private boolean isContained(Interval other) {
      return (!other.myLowIncluded && myLowIncluded ? VersionComparatorUtil.compare(myLow, other.myLow) > 0
              : VersionComparatorUtil.compare(myLow, other.myLow) >= 0) &&
             (!other.myHighIncluded && myHighIncluded ? VersionComparatorUtil.compare(myHigh, other.myHigh) < 0
              : VersionComparatorUtil.compare(myHigh, other.myHigh) <= 0);

    }
  }
}
