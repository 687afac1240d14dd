package com.brimemex._eoproject;

import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSNotificationCenter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * The sample of example/, copied for each test that reads it: _WBInterfaceFile keeps one object
 * per file URL for the whole JVM, so contexts over the same files would share their state.
 */
final class Sample {

    static Path copy(Path folder) throws IOException {
        Path source = Paths.get("example");
        try (Stream<Path> paths = Files.walk(source)) {
            paths.forEach(path -> {
                try {
                    // The walk yields parents first, so each directory exists before its files.
                    Files.copy(path, folder.resolve(source.relativize(path).toString()));
                } catch (IOException e) {
                    // The walk starts at example itself, whose target is the existing folder.
                    // Failures on directories are ignored; failures on files are not.
                    if (!Files.isDirectory(path)) throw new UncheckedIOException(e);
                }
            });
        }
        return folder;
    }

    /** A context over the project, with both frameworks and a path where nothing is. */
    static _WBInterfaceContext load(Path sample) {
        // Core.framework and Missing are not framework projects, and Missing does not exist; the
        // context must still load.
        _WOProject project = new _WOProject(sample.resolve("project").toString(), sample.resolve("frameworks/Widgets").toString(),
            sample.resolve("frameworks/Core.framework").toString(), sample.resolve("frameworks/Missing").toString());
        return whenUpdated(() -> new _WBInterfaceContext(project));
    }

    /** Runs the start, then waits for the did-update notification of the context it answers. */
    static _WBInterfaceContext whenUpdated(Supplier<_WBInterfaceContext> start) {
        LinkedBlockingQueue<Object> updated = new LinkedBlockingQueue<>();
        Object observer = new Object();
        // Registered before start runs, so a notification posted at once is not lost.
        NSNotificationCenter.defaultCenter().addObserver(observer, _WBInterfaceContext.WBInterfaceContextDidUpdateNotification, null,
            (context, userInfo) -> updated.add(context));
        try {
            _WBInterfaceContext context = start.get();
            // Notifications for other contexts are skipped; each wait lasts up to 30 seconds.
            for (Object object = null; object != context; ) {
                object = updated.poll(30, TimeUnit.SECONDS);
                if (object == null) throw new AssertionError("no WBInterfaceContextDidUpdateNotification");
            }
            return context;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Removed even on failure, so later tests do not feed this queue.
            NSNotificationCenter.defaultCenter().removeObserver(observer);
        }
    }

    static NSArray path(String keyPath) {
        // "movie.title" gives ["movie", "title"].
        return NSArray.componentsSeparatedByString(keyPath, ".");
    }

    static String names(NSArray keys) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < keys.count(); i++)
            names.append(i > 0 ? " " : "").append(((_WBKeyDescriptor)keys.objectAtIndex(i)).name());
        return names.toString();
    }
}
