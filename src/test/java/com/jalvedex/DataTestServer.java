/*
 * Lets a test run against changed server data. withChangedData copies stubs/server/data into a
 * temporary directory and writes the given files over it. It then stops the shared server, starts
 * a new AppServer on that copy, runs the body, and finally stops the new server and restarts the
 * shared one.
 */
package com.jalvedex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import server.AppServer;

/**
 * Puts a server replacement answering from a copy of stubs/server/data, with some files changed, in
 * place of the tests' server for the length of a test body.
 */
public final class DataTestServer {

    public interface Body {
        void run() throws Exception;
    }

    public static void withChangedData(AppServer server, Map<String, String> files, Body body) throws Exception {
        Path source = Paths.get("stubs/server/data");
        Path dir = Files.createTempDirectory("server-data");
        List<Path> paths;
        // Files.walk lists each directory before its contents, so every parent exists by the time
        // its files are copied. The source itself relativizes to "" and maps onto dir.
        try (Stream<Path> walk = Files.walk(source)) {
            paths = walk.collect(Collectors.toList());
        }
        for (Path path : paths) {
            Path target = dir.resolve(source.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target);
            }
        }
        // Keys are paths relative to the data directory; an existing file is overwritten, and the
        // file's parent directory must already exist.
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.write(dir.resolve(file.getKey()), file.getValue().getBytes(StandardCharsets.UTF_8));
        }
        // The shared server is stopped first so that the replacement on AppServer.DEFAULT_PORT can
        // take its place.
        server.stop();
        AppServer changed = new AppServer(AppServer.DEFAULT_PORT, dir.toFile(), new File("target/server"));
        try {
            changed.start();
            body.run();
        } finally {
            changed.stop();
            server.start();
        }
    }

    private DataTestServer() {
    }
}
