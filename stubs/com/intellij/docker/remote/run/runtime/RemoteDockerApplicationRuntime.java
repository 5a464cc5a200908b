// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime. No Docker engine runs here: a container is this machine seen through the folders bound in it.
package com.intellij.docker.remote.run.runtime;

import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;
import java.util.concurrent.atomic.AtomicInteger;

/** A container of a Docker engine; the stand-in engine's containers are this machine, with the host folders bound in them. */
public class RemoteDockerApplicationRuntime {
  /** The state of a container. */
  public interface ContainerState {
    boolean isRunning();
  }

  private static final AtomicInteger ourCount = new AtomicInteger();

  private final RemoteDockerRuntime myRuntime;
  private final String myContainerId;
  private final DockerAgentDeploymentConfigImpl myConfig;
  private volatile boolean myRunning = true;

  protected RemoteDockerApplicationRuntime(RemoteDockerRuntime runtime, String containerId, DockerAgentDeploymentConfigImpl config) {
    myRuntime = runtime;
    myContainerId = containerId;
    myConfig = config;
  }

  /** Creates a container of the configuration. */
  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
    throws ServerRuntimeException {
    return new RemoteDockerApplicationRuntime(runtime, "standin-" + ourCount.incrementAndGet(), config);
  }

  public String getContainerId() {
    return myContainerId;
  }

  public ContainerState inspect() throws ServerRuntimeException {
    // Every container reports running here, since nothing in this stub sets it false; the plug-in
    // asks the engine for the container's state.
    return () -> myRunning;
  }

  public void start() throws ServerRuntimeException {
    myRunning = true;
  }

  /**
   * Copies what a folder of the container holds into a local folder; links are copied as links, with their times, and a file
   * that an earlier copy left there unchanged (same size and time) is not copied again.
   */
  public void downloadDirectory(String containerPath, File localDirectory, Object progress, String machineName) throws IOException, ServerRuntimeException {
    Path folder = Path.of(myConfig.toHostPath(containerPath));
    if (!Files.isDirectory(folder)) throw new ServerRuntimeException("Could not find the file " + containerPath + " in " + myContainerId);
    try (Stream<Path> files = Files.walk(folder)) {
      for (Path file : (Iterable<Path>)files::iterator) {
        Path target = localDirectory.toPath().resolve(folder.relativize(file).toString());
        if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) Files.createDirectories(target);
        else if (!copied(file, target)) {
          Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
        }
      }
    }
  }

  private static boolean copied(Path file, Path target) throws IOException {
    if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS)) return false;
    BasicFileAttributes source = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
    BasicFileAttributes copy = Files.readAttributes(target, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
    return source.size() == copy.size() && source.lastModifiedTime().equals(copy.lastModifiedTime());
  }
}
