/*
 * Checks how a loaded interface file follows its source on disk: one file object per path, parsed
 * again only when the source changes, with a class that leaves the file invalidated. Also checks
 * that loading gets past an unparseable source and can skip the preindex files. Each test copies
 * the sample into its own folder, since both rewrite sources or flip a static switch.
 */
package com.brimemex._eoproject;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class _WBInterfaceFileTest {

    /**
     * Each write adds ten seconds, so every rewritten source is strictly newer than the load and
     * than the write before it, even where the file system keeps coarse modification times.
     */
    static long modificationTime = System.currentTimeMillis();

    /** Writes the source with a modification time of its own, later than any before. */
    static void write(Path source, String text) throws Exception {
        Files.writeString(source, text);
        assertTrue(source.toFile().setLastModified(modificationTime += 10_000));
    }

    @Test
    void parsesChangedFilesAgainInPlace(@TempDir Path folder) throws Exception {
        Path sample = Sample.copy(folder);
        _WBInterfaceContext context = Sample.load(sample);
        Path source = sample.resolve("project/src/com/example/movies/Movie.java");
        _WBInterfaceFile file = context.interfaceFileWithPath(source.toString());
        _WBClassInterface movie = context.classWithName("com.example.movies.Movie");
        // The static lookup returns the same object as the context's, so files are shared by path.
        assertSame(file, _WBInterfaceFile.interfaceFileWithPath(source.toString()));
        assertSame(file, movie.interfaceFile());
        assertTrue(file.isSourceFile());
        assertFalse(_WBInterfaceFile.interfaceFileWithPath(sample.resolve("frameworks/Core.framework/Resources/Core.jinx").toString()).isSourceFile());

        long timestamp = context.timestamp();
        movie.parse();
        // An unchanged file leaves the timestamp alone; the rewrite below must raise it.
        assertEquals(timestamp, context.timestamp(), "an unchanged file is not parsed again");

        write(source, Files.readString(source).replace("public int year;", "public int year;\n\n    public int rating;"));
        assertFalse(file.isUpToDate());
        movie.parse();
        assertTrue(file.isUpToDate());
        assertEquals("rating", movie.keyWithName("rating").name());
        assertTrue(context.timestamp() > timestamp);
        // The new field is reachable from another class's key path, so the reparse is seen through
        // the whole context.
        assertTrue(context.classWithName("com.example.movies.Main").isValidKeyPath(Sample.path("movie.rating")));

        // The file now declares Film in place of Movie, so parsing the context must move the file
        // over to the new class.
        write(source, "package com.example.movies;\n\npublic class Film {\n    public String title;\n}\n");
        Sample.whenUpdated(() -> {
            context.parse();
            return context;
        });
        _WBClassInterface film = context.classWithName("com.example.movies.Film");
        assertSame(file, film.interfaceFile());
        assertTrue(film.hasBeenParsed());
        assertFalse(movie.hasBeenParsed(), "the class that left the file is invalidated");
        assertNull(movie.interfaceFile());
        assertNull(movie.localKeys());
        assertTrue(file.interfaces().containsObject(film) && file.interfaces().count() == 1);

        file.invalidateInterfaces();
        assertFalse(film.hasBeenParsed());
        assertEquals(0, file.interfaces().count());
    }

    @Test
    void passesOverABrokenSourceAndPreindexFilesWhenAskedTo(@TempDir Path folder) throws Exception {
        Path sample = Sample.copy(folder);
        Path broken = sample.resolve("project/src/com/example/movies/Broken.java");
        Files.writeString(broken, "public class Broken {");
        // The switch is static, so it is restored in finally even if loading throws; otherwise
        // later tests in the same run would load without the .jinx files.
        _WBInterfaceContext.setUsesPreindexFiles(false);
        _WBInterfaceContext context;
        try {
            context = Sample.load(sample);
        } finally {
            _WBInterfaceContext.setUsesPreindexFiles(true);
        }
        assertTrue(context.classWithName("com.example.movies.Main").hasBeenParsed());
        _WBInterfaceFile file = context.interfaceFileWithPath(broken.toString());
        assertFalse(file.isUpToDate());
        // A file that failed to parse has null interfaces, unlike the empty list left by
        // invalidateInterfaces above.
        assertNull(file.interfaces());
        file.invalidateInterfaces();
        assertNull(file.interfaces(), "a file with no interfaces has none to invalidate");
        assertFalse(context.classWithName("com.brimemex.foundation.NSArray").hasBeenParsed(), "the .jinx was not read");
        // Without the .jinx, NSArray is never parsed, so @count after the movies key no longer
        // resolves.
        assertFalse(context.classWithName("com.example.movies.Main").isValidKeyPath(Sample.path("movies.@count")));
    }
}
