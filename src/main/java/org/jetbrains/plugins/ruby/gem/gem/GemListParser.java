package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDataContext;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;

/**
 * Reads the remote gems that the gem tool's list and query commands print. Each gem starts on a
 * line of its own, "name (version, version ...)", and each version gives one {@link GemInfo} from
 * the given source url. With details, the indented lines below a gem name its authors and home
 * page, and the indented paragraph after them is its summary.
 */
public final class GemListParser {
  private static final Pattern GEM_LINE = Pattern.compile("^([^\\s(]+)\\s+\\((.*)\\)\\s*$");
  @NonNls private static final Pattern ATTRIBUTE_LINE =
    Pattern.compile("^\\s+(Authors?|Homepage|Rubyforge|Licen[sc]es?|Installed at|Platforms?)(?:\\s*\\([^)]*\\))?:\\s*(.*)$");
  @NonNls private static final String DEFAULT_PREFIX = "default:";

  private GemListParser() {
  }

  /**
   * @param output   what the gem tool printed
   * @param url      the source the gems come from, empty for the default one
   * @param detailed whether the output holds details below each gem line
   */
  public static @NotNull List<GemInfo> parse(@NotNull String output, @NotNull String url, boolean detailed) {
    List<GemInfo> result = new ArrayList<>();
    GemBlock block = null;
    for (String line : output.split("\r\n|\r|\n")) {
      Matcher matcher = GEM_LINE.matcher(line);
      if (!line.isEmpty() && !Character.isWhitespace(line.charAt(0)) && matcher.matches()) {
        if (block != null) block.addTo(result, url);
        block = new GemBlock(matcher.group(1), parseVersions(matcher.group(2)));
      }
      else if (detailed && block != null) {
        block.addDetail(line);
      }
    }
    if (block != null) block.addTo(result, url);
    return result;
  }

  /**
   * "1.2.0 ruby java, 1.1.0, default: 1.0.0" gives 1.2.0, 1.1.0 and 1.0.0: the platforms after a
   * version are dropped, and each version is kept once.
   */
  private static @NotNull Set<String> parseVersions(@NotNull String text) {
    Set<String> versions = new LinkedHashSet<>();
    for (String part : StringUtil.split(text, ",")) {
      String version = part.trim();
      if (version.startsWith(DEFAULT_PREFIX)) {
        version = version.substring(DEFAULT_PREFIX.length()).trim();
      }
      int space = version.indexOf(' ');
      if (space > 0) version = version.substring(0, space);
      if (!version.isEmpty()) versions.add(version);
    }
    return versions;
  }

  private static final class GemBlock {
    private final String myName;
    private final Set<String> myVersions;
    private @Nullable String myAuthors;
    private @Nullable String myHomepage;
    private final StringBuilder mySummary = new StringBuilder();
    private boolean myInPlatforms;

    GemBlock(@NotNull String name, @NotNull Set<String> versions) {
      myName = name;
      myVersions = versions;
    }

    void addDetail(@NotNull String line) {
      if (StringUtil.isEmptyOrSpaces(line)) {
        myInPlatforms = false;
        return;
      }
      Matcher matcher = ATTRIBUTE_LINE.matcher(line);
      if (matcher.matches()) {
        String key = matcher.group(1);
        String value = matcher.group(2).trim();
        myInPlatforms = key.startsWith("Platform") && value.isEmpty();
        if (key.startsWith("Author")) {
          myAuthors = value;
        }
        else if (key.equals("Homepage") || key.equals("Rubyforge") && myHomepage == null) {
          myHomepage = value;
        }
        return;
      }
      // The lines under "Platforms:" name the versions of each platform; they are no summary.
      if (myInPlatforms) return;
      if (mySummary.length() > 0) mySummary.append(' ');
      mySummary.append(line.trim());
    }

    void addTo(@NotNull List<GemInfo> result, @NotNull String url) {
      for (String version : myVersions) {
        GemDataContext specs = new GemDataContext();
        specs.putData(GemsDataKeys.NAME, myName);
        specs.putData(GemsDataKeys.VERSION, version);
        specs.putData(GemsDataKeys.REMOTE, true);
        if (myAuthors != null) specs.putData(GemsDataKeys.AUTHORS, myAuthors);
        if (myHomepage != null) specs.putData(GemsDataKeys.HOMEPAGE, myHomepage);
        if (mySummary.length() > 0) {
          specs.putData(GemsDataKeys.SUMMARY, mySummary.toString());
          specs.putData(GemsDataKeys.DESCRIPTION, mySummary.toString());
        }
        GemInfo gem = GemInfo.create(specs, url, null);
        if (gem != null) result.add(gem);
      }
    }
  }
}
