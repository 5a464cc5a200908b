// Stand-in for the Docker plug-in's com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationParser.
package com.intellij.docker.compose.configuration.beans;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads docker-compose files (YAML); later files override the earlier ones' top-level entries. */
public class DockerComposeConfigurationParser {
  public static DockerComposeConfigurationParser newInstance() {
    return new DockerComposeConfigurationParser();
  }

  @SuppressWarnings("unchecked")
  public DockerComposeConfiguration parseBean(List<String> composeFilePaths) throws IOException {
    Map<String, Object> entries = new LinkedHashMap<>();
    for (String path : composeFilePaths) {
      try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
        Object document = new Yaml().load(reader);
        if (document instanceof Map) entries.putAll((Map<String, Object>)document);
      }
      catch (RuntimeException e) {
        throw new IOException("Cannot read " + path + ": " + e.getMessage(), e);
      }
    }
    return entries.containsKey("version") ? new DockerComposeConfigurationV2(entries) : new DockerComposeConfiguration(entries);
  }
}
