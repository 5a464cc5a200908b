// Stand-in for the Docker plug-in's com.intellij.docker.remote.DockerComposeMappingsCollector.
package com.intellij.docker.remote;

import com.intellij.util.PathMappingSettings;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * Reads a compose service's bind mounts ("host:container") as path mappings; relative host paths are from the compose folder.
 * A service that none of the files has is refused, as Compose refuses it.
 */
public class DockerComposeMappingsCollector {
  private final File myBaseDir;

  public DockerComposeMappingsCollector(String firstComposeFilePath) {
    File parent = new File(firstComposeFilePath).getAbsoluteFile().getParentFile();
    myBaseDir = parent == null ? new File(".") : parent;
  }

  @SuppressWarnings("unchecked")
  public PathMappingSettings collect(String serviceName, List<String> composeFilePaths) {
    PathMappingSettings result = new PathMappingSettings();
    boolean found = false;
    for (String path : composeFilePaths) {
      Object document;
      try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
        document = new Yaml().load(reader);
      }
      catch (IOException | RuntimeException e) {
        throw new UncheckedIOException(new IOException("Cannot read " + path + ": " + e.getMessage(), e));
      }
      if (!(document instanceof Map)) continue;
      Object services = ((Map<String, Object>)document).get("services");
      Object service = services instanceof Map ? ((Map<String, Object>)services).get(serviceName) : null;
      found |= services instanceof Map && ((Map<String, Object>)services).containsKey(serviceName);
      Object volumes = service instanceof Map ? ((Map<String, Object>)service).get("volumes") : null;
      if (!(volumes instanceof List)) continue;
      // Only short-syntax strings are read: long-syntax map entries, which Compose also takes as
      // bind mounts, are skipped, as are named volumes, whose source starts with none of '.', '/'
      // or '~'.
      for (Object volume : (List<Object>)volumes) {
        if (!(volume instanceof String)) continue;
        String[] parts = ((String)volume).split(":");
        if (parts.length < 2 || !(parts[0].startsWith(".") || parts[0].startsWith("/") || parts[0].startsWith("~"))) continue;
        File host = parts[0].startsWith("/") ? new File(parts[0]) : new File(myBaseDir, parts[0]);
        result.addMapping(host.toPath().normalize().toString(), parts[1]);
      }
    }
    if (!found) throw new IllegalArgumentException("no such service: " + serviceName);
    return result;
  }
}
