/*
 * Builds a package tree by hand and checks the order in which JavaClass qualifies a simple name:
 * single-type imports, then its own package, then on-demand imports, then any class of that simple
 * name in the tree. Names it cannot resolve come back unchanged.
 */
package com.brimemex._eoproject.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.brimemex.foundation.NSArray;

import org.junit.jupiter.api.Test;

class JavaClassTest {

    @Test
    void resolvesNamesThroughImportsPackageAndRoot() {
        JavaPackage root = new JavaPackage();
        for (String name : new String[] {"a.Own", "b.Own", "b.Star", "c.Single", "e.Far"})
            root.addClass(new JavaClass(name, new NSArray(), root));
        // Imports are c.Single, b.* and d.*; package d has no classes.
        JavaClass subject = new JavaClass("a.Subject", NSArray.componentsSeparatedByString("c.Single,b.*,d.*", ","), root);
        root.addClass(subject);

        assertEquals("int", subject.resolvedNameOfClass("int"));
        assertEquals("x.Y", subject.resolvedNameOfClass("x.Y"));
        assertEquals("c.Single", subject.resolvedNameOfClass("Single"));
        // b.* also offers b.Own, yet the class's own package wins.
        assertEquals("a.Own", subject.resolvedNameOfClass("Own"), "its own package before on-demand imports");
        assertEquals("b.Star", subject.resolvedNameOfClass("Star"));
        assertEquals("e.Far", subject.resolvedNameOfClass("Far"), "by simple name in the root package, last");
        assertEquals("String", subject.resolvedNameOfClass("String"));

        assertSame(subject, root.findClassWithName("a.Subject"));
        assertEquals("b.Star", root.findClassWithName("Star").fullClassname());
        assertNull(root.findClassWithName("x.Star"));
        // Lookup by simple name must match the whole name: a trailing part such as "tar" finds
        // nothing.
        assertNull(root.findClassWithName("tar"));
    }
}
