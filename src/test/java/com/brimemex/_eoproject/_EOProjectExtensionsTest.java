/*
 * Unit tests of _EOProjectExtensions: resource and language paths, framework-project detection on
 * real folders, splitting and joining dotted Java names, and the sorting, merging and filtering of
 * key arrays.
 */
package com.brimemex._eoproject;

import static org.junit.jupiter.api.Assertions.*;

import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSMutableArray;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class _EOProjectExtensionsTest {

    @Test
    void buildsResourceAndLanguagePaths(@TempDir Path folder) throws Exception {
        // An empty language adds no .lproj folder; a named one adds English.lproj.
        assertEquals("Res/a.txt", _EOProjectExtensions.resourcePathByAppendingLanguageFileName("Res", "", "a.txt"));
        assertEquals("Res/English.lproj/a.txt", _EOProjectExtensions.resourcePathByAppendingLanguageFileName("Res", "English", "a.txt"));
        assertEquals("English", _EOProjectExtensions.languageFromResourcePath("Res/English.lproj/a.txt"));
        // A path without a .lproj component has the language "", not null.
        assertEquals("", _EOProjectExtensions.languageFromResourcePath("Res/Other/a.txt"));
        // The extension follows the dot even across a slash, so "a.b/c" gives "b/c"; a name with
        // no dot gives "".
        assertEquals("b/c", _EOProjectExtensions.pathExtension("a.b/c"));
        assertEquals("", _EOProjectExtensions.pathExtension("abc"));
        assertEquals("Res/a", _EOProjectExtensions.stringByDeletingPathExtension("Res/a.txt"));
        assertEquals("a.txt", _EOProjectExtensions.lastPathComponent("Res/a.txt"));
        assertEquals("Res", _EOProjectExtensions.stringByDeletingLastPathComponent("Res/a.txt"));
        // A plain existing folder counts as a framework project; a .framework folder and a path
        // where nothing exists do not.
        assertTrue(_EOProjectExtensions.isPathToFrameworkProject(Files.createDirectory(folder.resolve("Widgets")).toString()));
        assertFalse(_EOProjectExtensions.isPathToFrameworkProject(Files.createDirectory(folder.resolve("Core.framework")).toString()));
        assertFalse(_EOProjectExtensions.isPathToFrameworkProject(folder.resolve("Missing").toString()));
    }

    @Test
    void joinsAndSplitsJavaNames() {
        assertEquals("Foo", _EOProjectExtensions.lastJavaComponent("a.b.Foo"));
        // A name of one component gives null from both splitting helpers, not the name itself.
        assertNull(_EOProjectExtensions.lastJavaComponent("Foo"));
        assertEquals("a.b", _EOProjectExtensions.stringByDeletingLastJavaComponent("a.b.Foo"));
        assertNull(_EOProjectExtensions.stringByDeletingLastJavaComponent("Foo"));
        // Joining overlaps a shared segment, drops a trailing .*, trims stray dots and lets an
        // empty prefix give the bare name.
        assertEquals("a.b.c", _EOProjectExtensions.stringByAppendingJavaComponent("a.b", "b.c"), "the shared segment counts once");
        assertEquals("a.b.C", _EOProjectExtensions.stringByAppendingJavaComponent("a.b.*", "C"));
        assertEquals("a.C", _EOProjectExtensions.stringByAppendingJavaComponent(".a.", "C"));
        assertEquals("C", _EOProjectExtensions.stringByAppendingJavaComponent("", "C"));
    }

    @Test
    void sortsMergesAndFiltersKeys(@TempDir Path folder) {
        // The context is awaited before use, so its first parse has finished when the classes
        // below are created.
        _WBInterfaceContext context = Sample.whenUpdated(() -> new _WBInterfaceContext(new _WOProject(folder.toString())));
        _WBInterface owner = context.createClassWithName("Owner");
        context.createClassWithName("Documented");
        _WBKeyDescriptor documented = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("b", "Owner", owner);
        documented.setHasVariableImplementation(true);
        documented.setDocumentedType("Documented");
        _WBKeyDescriptor kept = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("b", "Owner", owner);
        kept.setHasModifierImplementation(true);
        NSMutableArray keys = new NSMutableArray();
        // Two keys named b with different masks, one plain key, one whose name starts with an
        // underscore, and hashCode.
        for (_WBKeyDescriptor key : new _WBKeyDescriptor[] {documented, kept,
                _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("a", "Owner", owner),
                _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("_hidden", "Owner", owner),
                _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("hashCode", "int", owner)})
            keys.addObject(key);
        _EOProjectExtensions.sortAndUniqueAsKeyArray(keys);
        // Sorting by name, merging the run of b and dropping _hidden and hashCode leave two keys.
        assertEquals("a b", Sample.names(keys));
        assertSame(kept, keys.objectAtIndex(1), "the last of a run is kept");
        // The kept key ends with WBWriteOnlyImplementation and takes the documented type of the
        // key merged into it.
        assertEquals(_WBKeyDescriptor.WBWriteOnlyImplementation, kept.implementationMask());
        assertEquals("Documented", kept.documentedType().name());
    }
}
