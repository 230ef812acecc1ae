/*
 * Lists the regular files below a folder whose names match a glob, and closes a resource while
 * ignoring the IOException that closing may throw.
 */
package com.ca.gateway.rest.api;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return every file below the folder whose name matches the glob, sorted
     * @throws NoSuchFileException when the folder is missing
     */
    public static List<Path> getAllPathsFromFolder(Path folder, String glob) throws IOException {
        // Also thrown when the path exists but is not a directory.
        if (!Files.isDirectory(folder)) throw new NoSuchFileException(folder.toString());
        // The glob is matched against the file name alone, so *.xml picks up a/b/c.xml at any
        // depth, while a glob with a folder part never matches.
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);
        // Files.walk holds directories open, so try-with-resources closes the stream. The walk
        // includes the folder itself, which the regular-file test then drops.
        try (Stream<Path> paths = Files.walk(folder)) {
            return paths.filter(p -> Files.isRegularFile(p) && matcher.matches(p.getFileName()))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // A null is ignored, and only IOException is swallowed; runtime exceptions from close
        // still propagate.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
