/*
 * Tests of entity models: indexing a model's entities by class and its staleness, grouping models
 * where two map the same class, and how an interface context types the keys of entity classes and
 * reports a relationship to an unknown entity.
 */
package com.brimemex._eoproject;

import static org.junit.jupiter.api.Assertions.*;

import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSNotificationCenter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class _WBEOModelTest {

    /**
     * Moving the modification time 10 seconds forward changes it even on file systems with coarse
     * timestamps; the assertion catches a failed set.
     */
    static void touch(File file) {
        assertTrue(file.setLastModified(file.lastModified() + 10_000));
    }

    @Test
    void indexesAModelByClassAndFollowsItsIndex(@TempDir Path folder) throws Exception {
        Path modelPath = Sample.copy(folder).resolve("project/Movies.eomodeld");
        _WBEOModel model = new _WBEOModel(modelPath.toString());
        assertEquals("Movie", model.entityForClassNamed("com.example.movies.Movie").name());
        // An entity of class EOGenericRecord is not indexed by class, so only Movie's class is
        // counted.
        assertNull(model.entityForClassNamed("EOGenericRecord"), "EOGenericRecord entities are left out");
        assertEquals(1, model.classNames().count());
        assertTrue(model.isUpToDate());
        // Touching index.eomodeld alone makes the model stale.
        touch(modelPath.resolve("index.eomodeld").toFile());
        assertFalse(model.isUpToDate());
    }

    @Test
    void groupLeavesOutAClassMappedTwice(@TempDir Path folder) throws Exception {
        Path movies = Sample.copy(folder).resolve("project/Movies.eomodeld");
        Path remakes = Files.createDirectory(folder.resolve("Remakes.eomodeld"));
        // Both models then map com.example.movies.Movie.
        for (String name : new String[] {"index.eomodeld", "Movie.plist", "Studio.plist"})
            Files.copy(movies.resolve(name), remakes.resolve(name));
        _WBEOModel first = new _WBEOModel(movies.toString());
        // The second model is built from a URL, the first from a path string.
        _WBEOModel second = new _WBEOModel(remakes.toUri().toURL());
        _WBEOModelGroup group = new _WBEOModelGroup();
        group.addModel(first);
        group.addModel(second);
        // A class mapped by two models leaves the class map for _genericClasses, yet
        // entityForClassNamed still answers the first model's entity.
        assertNull(group._classToEntityMap.objectForKey("com.example.movies.Movie"));
        assertNotNull(group._genericClasses.objectForKey("com.example.movies.Movie"));
        assertSame(first.entityNamed("Movie"), group.entityForClassNamed("com.example.movies.Movie"), "the first model wins");
        assertTrue(group.isUpToDate());
        // A change to the second model's index is enough for the group to be stale.
        touch(remakes.resolve("index.eomodeld").toFile());
        assertFalse(group.isUpToDate());

        Path empty = Files.createDirectory(folder.resolve("Empty.eomodeld"));
        // An index that is an empty dictionary still yields a model, with no classes.
        Files.writeString(empty.resolve("index.eomodeld"), "{ }");
        _WBEOModel third = new _WBEOModel(empty.toString());
        group.addModel(third);
        assertTrue(group.models().containsObject(third), "a model whose index lists no entities");
        assertEquals(0, third.classNames().count());
    }

    @Test
    void contextTypesEntityKeysAndReportsAnUnknownEntity(@TempDir Path folder) throws Exception {
        _WBInterfaceContext context = Sample.load(Sample.copy(folder));
        List<NSDictionary> reports = new ArrayList<>();
        Object observer = new Object();
        // Reports are collected only for this context, which is passed as the notification object.
        NSNotificationCenter.defaultCenter().addObserver(observer, _WBInterfaceContext.WBEOModelGroupUnknownEntityNotification, context,
            (object, userInfo) -> reports.add(userInfo));
        try {
            _WBClassInterface movie = context.classWithName("com.example.movies.Movie");
            assertSame(context.entityWithName("Movie"), context.entityForClassInterface(movie));
            _WBKeyDescriptor director = movie.keyWithName("director");
            // No Director entity exists, so the key keeps the type name Director, the name is
            // recorded as the last failed one, and a notification carries the name and the
            // relationship.
            assertEquals("Director", director._type);
            assertEquals("Director", context.lastFailedEntityName());
            assertFalse(reports.isEmpty());
            assertEquals("Director", reports.get(0).objectForKey(_WBInterfaceContext.WBEOModelGroupUnknownEntityNameKey));
            assertEquals("director", ((EORelationship)reports.get(0).objectForKey(_WBInterfaceContext.WBEOModelGroupUnknownEntityRelationshipKey)).name());
            assertEquals("Studio", movie.keyWithName("studio")._type);
            assertTrue(movie.keyWithName("studio").hasVariableImplementation());

            _WBClassInterface studio = context.classWithName("Studio");
            // A string attribute is typed NSString.
            assertEquals("NSString", studio.keyWithName("name")._type);
            _WBKeyDescriptor movies = studio.keyWithName("movies");
            // The to-many movies key documents its elements as Movie, both on the key and through
            // the class.
            assertTrue(movies.isToMany());
            assertEquals("Movie", movies.documentedType().name());
            assertEquals("Movie", studio.documentedTypeForAggregateKey(movies));
        } finally {
            // The default center is shared by every test, so the observer is removed even when an
            // assertion fails.
            NSNotificationCenter.defaultCenter().removeObserver(observer);
        }
    }
}
