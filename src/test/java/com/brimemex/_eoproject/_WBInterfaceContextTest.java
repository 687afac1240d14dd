/*
 * Loads one copy of the sample project once and checks, against the shared static context and its
 * Main class, type lookup, key and action listing, key-path resolution, Java descriptions,
 * interface lists and metatype registration. Tests share that context, and some change it: one
 * bumps its timestamp, another adds a framework and registers a "List" metatype, so no test may
 * rely on its initial timestamp or framework list. Teardown works on a second copy in its own
 * folder, so invalidating it leaves the shared context whole.
 */
package com.brimemex._eoproject;

import static com.brimemex._eoproject.Sample.names;
import static com.brimemex._eoproject.Sample.path;
import static org.junit.jupiter.api.Assertions.*;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSNotificationCenter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs that only read a context, over one copy of the sample. */
class _WBInterfaceContextTest {

    @TempDir
    static Path folder;
    static _WBInterfaceContext context;
    static _WBClassInterface main;

    @BeforeAll
    static void load() throws Exception {
        // Runs once before any test; each test then reads the same loaded context rather than
        // paying for a fresh load.
        context = Sample.load(Sample.copy(folder));
        main = context.classWithName("com.example.movies.Main");
    }

    @Test
    void loadsTheProjectItsFrameworksAndThePrimitives() {
        assertTrue(main.hasBeenParsed());
        assertTrue(context.classWithName("com.example.widgets.Component").hasBeenParsed(), "framework in project form");
        assertTrue(context.classWithName("com.brimemex.foundation.NSArray").hasBeenParsed(), "deployed framework's .jinx");
        // Talent and Movie are asked for by entity name, not by qualified class name, and still
        // come back as entity interfaces.
        assertTrue(context.classWithName("Talent").isEntity(), "deployed framework's model");
        assertTrue(context.classWithName("Movie").isEntity());
        assertEquals(8, context.primitiveTypes().count());
        assertTrue(context.typeWithName("int").isPrimitive());
    }

    @Test
    void looksUpTypes() {
        _WBInterface describable = context.protocolWithName("com.example.movies.Describable");
        assertNotNull(describable);
        // A protocol is not answered by classWithName, while interfaceWithName and typeWithName
        // return the very same instance, so each name maps to one shared object.
        assertNull(context.classWithName("com.example.movies.Describable"));
        assertSame(describable, context.interfaceWithName("com.example.movies.Describable"));
        assertSame(describable, context.typeWithName("com.example.movies.Describable"));
        assertTrue(context.allProtocols().containsObject(describable));
        // The create methods return the existing instance for a known name instead of making a
        // second one.
        assertSame(main, context.createClassWithName("com.example.movies.Main"));
        assertTrue(context.allClasses().containsObject(main));
        assertSame(context.typeWithName("int"), context.createPrimitiveTypeWithName("int"));
        assertTrue(context.primitiveTypeNames().containsObject("long"));
        assertEquals("void", context.voidType().name());

        // Each neighbouring pair must compare strictly below zero, which proves the names are
        // sorted and also free of duplicates; an empty or one-name list passes with no checks.
        NSArray names = context.allClassNames();
        for (int i = 1; i < names.count(); i++)
            assertTrue(((String)names.objectAtIndex(i - 1)).compareTo((String)names.objectAtIndex(i)) < 0);

        NSMutableArray packages = new NSMutableArray();
        packages.addObject("com.example.widgets");
        packages.addObject("com.example.movies");
        // The second call shows that a name qualified by only the last package segment resolves to
        // the same class as the bare name.
        assertSame(main, context.javaReferenceWithBaseNameImportedPackages("Main", packages));
        assertSame(main, context.javaReferenceWithBaseNameImportedPackages("movies.Main", packages));
        assertNull(context.javaReferenceWithBaseNameImportedPackages("Nothing", packages));

        assertEquals("com.example.movies.Movie", context.interfaceForEntityNamed("Movie").name());
        assertEquals("Studio", context.interfaceForEntityNamed("Studio").name(), "an EOGenericRecord entity");
        // A null entity name still gives an interface, the generic record one.
        assertEquals("EOGenericRecord", context.interfaceForEntityNamed(null).name());
    }

    @Test
    void listsKeysAndActionsThroughParentProtocolsAndEntity() {
        // names() joins the names with spaces; reload is missing here because it is an action
        // only.
        assertEquals("description headline movie movies name selectMovie", names(main.keys()), "no hashCode, toString or _headline");
        assertEquals("description headline reload selectMovie sleep", names(main.actions()));
        assertEquals(_WBKeyDescriptor.WBDerivedImplementation, main.keyWithName("headline").implementationMask());
        assertNull(main.keyWithName("reload"));
        assertTrue(main.actionWithName("reload").isAction());

        _WBClassInterface movie = context.classWithName("com.example.movies.Movie");
        assertEquals("director sequels studio title year", names(movie.keys()));
        // The title key comes from three sources at once, and its mask is exactly
        // WBReadOnlyImplementation.
        assertEquals(_WBKeyDescriptor.WBReadOnlyImplementation, movie.keyWithName("title").implementationMask(), "entity, field and getter merged");
        assertEquals("getTitle", names(movie.actions()));
    }

    @Test
    void resolvesKeyPaths() {
        assertTrue(main.isValidKeyPath(path("movie.title")));
        // @count is accepted after a to-many key; the third path crosses entity relationships from
        // movie to studio and back to its movies.
        assertTrue(main.isValidKeyPath(path("movies.@count")));
        assertTrue(main.isValidKeyPath(path("movie.studio.movies.@count")));
        assertTrue(main.isValidKeyPath(path("movie.sequels.@count")), "a to-many key of a class with a source");
        assertFalse(main.isValidKeyPath(path("nothing")));
        assertFalse(main.isValidKeyPath(path("movie.nothing")));
        assertFalse(main.isValidKeyPath(path("reload.title")), "an action has no keys");
        // An empty path yields null rather than a descriptor for the receiver itself; a non-empty
        // path yields the descriptor of its last key.
        assertNull(main.descriptorForKeyPath(new NSArray()));
        assertEquals("title", main.descriptorForKeyPath(path("movie.title")).name());
    }

    @Test
    void describesAKeysOwnKeysAndActions() {
        _WBKeyDescriptor movies = main.keyWithName("movies");
        assertTrue(movies.isToMany());
        assertEquals("com.example.movies.Movie", movies.documentedType().name(), "@TypeInfo resolved through the class");
        NSArray keys = movies.keys();
        assertEquals("@count count", names(keys));
        // The @ keys of a to-many key are typed by its documented element type, here Movie, not by
        // the collection type.
        assertEquals("com.example.movies.Movie", ((_WBKeyDescriptor)keys.objectAtIndex(0)).getInterface().name(), "@ keys take the documented type");
        assertEquals("getTitle", names(movies.actions()));
        // keys() caches its array until the context timestamp changes; incrementTimestamp makes
        // the next call build a new array, and it also bumps the shared context for later tests.
        assertSame(keys, movies.keys());
        context.incrementTimestamp();
        assertNotSame(keys, movies.keys());

        List<_WBKeyDescriptor> asked = new ArrayList<>();
        // The provider records each key it is asked about and always answers null, so keys and
        // actions must come from the declared type alone.
        _WBInstanceProvider provider = new _WBInstanceProvider() {
            public Object instanceForKey(_WBKeyDescriptor key) { asked.add(key); return null; }
            public void setInstanceForKey(Object instance, _WBKeyDescriptor key) { }
            public void removeInstanceForKey(_WBKeyDescriptor key) { }
        };
        _WBKeyDescriptor movie = main.keyWithName("movie");
        assertEquals("director sequels studio title year", names(movie.keysWithInstanceProvider(provider)));
        assertEquals("getTitle", names(movie.actionsWithInstanceProvider(provider)));
        // Each of the two provider calls asked exactly once, both times for movie.
        assertEquals(List.of(movie, movie), asked);
        _WBKeyDescriptor unresolved = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("movie", "Nothing", main);
        // A type name that resolves to no class gives an empty list, not null.
        assertEquals("", names(unresolved.keysWithInstanceProvider(provider)), "a type that resolves to no class");
        assertEquals("", names(unresolved.actionsWithInstanceProvider(provider)));
        // Same name and owner as movie but another type name, and isEqual is false both ways.
        assertFalse(unresolved.isEqual(movie));
        assertFalse(movie.isEqual(unresolved));
        assertFalse(movie.isToMany());
        // An action has no keys at all, so keys() is null here, while the unresolved key above
        // gives an empty list.
        assertNull(main.actionWithName("reload").keys());
    }

    @Test
    void describesTypesAsJava() {
        String description = main.javaDescription();
        assertTrue(description.startsWith("package com.example.movies;\n"
            + "class Main extends com.example.widgets.Component implements com.example.movies.Describable {\n"), description);
        // A to-many key is printed with its @TypeInfo doc comment above the declared collection
        // type.
        assertTrue(description.contains("\t/** @TypeInfo com.example.movies.Movie */\n\tcom.brimemex.foundation.NSArray movies;\n"), description);
        assertEquals(description, main.toString());
        assertTrue(context.protocolWithName("com.example.movies.Describable").javaDescription()
            .contains("interface Describable {\n1 keys: \tString description();\n"));

        _WBKeyDescriptor setter = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner("headline", "String", main);
        // With only a modifier implementation the key prints no variable, and its method is the
        // setter named by capitalising the key: headline gives setHeadline.
        setter.setHasModifierImplementation(true);
        assertEquals("", setter.variableDescription());
        assertEquals("\t void setHeadline(String headline){}\n", setter.methodDescription());
        // The @count key prints as a compute method that takes a key string.
        assertEquals("\tObject compute@countForKey(String aKey){}\n", main.keyWithName("movies").keys().objectAtIndex(0).toString());
        assertEquals("int", context.typeWithName("int").toString());
    }

    @Test
    void combinesInterfacesInAList() {
        _WBInterfaceList list = new _WBInterfaceList();
        list.addInterface(main);
        list.addInterface(context.classWithName("com.brimemex.foundation.NSArray"));
        // The list name joins the member names with ", " in the order they were added.
        assertEquals("com.example.movies.Main, com.brimemex.foundation.NSArray", list.name());
        // Keys are the sorted union of both members: NSArray adds @count and count, while its
        // actions add nothing new to Main's.
        assertEquals("@count count description headline movie movies name selectMovie", names(list.keys()));
        assertEquals("description headline reload selectMovie sleep", names(list.actions()));
        assertTrue(list.isAggregateInterface());
        // Component is Main's superclass, so the list counts as that kind; Talent is related to
        // neither member.
        assertTrue(list.isKindOfInterface(context.classWithName("com.example.widgets.Component")));
        assertFalse(list.isKindOfInterface(context.classWithName("Talent")));
        assertFalse(list.isInstanceInterface());
        assertTrue(list.isInstanceOfMetaType(_WBClassInterface.class));
        assertSame(context, list.context());
    }

    @Test
    void registersMetatypesAndFrameworks() {
        assertSame(_WBArrayInterface.class, _WBInterfaceContext.classForInterfaceType("Array"));
        // Registered through the instance but read back through the static method, so the table is
        // static and "List" stays registered for the rest of the run.
        context.setClassForInterfaceType(_WBInterfaceList.class, "List");
        assertSame(_WBInterfaceList.class, _WBInterfaceContext.classForInterfaceType("List"));

        _WBFramework framework = new _WBFramework();
        // frameworks() hands back a snapshot: the array taken before addFramework does not gain
        // the new framework.
        NSArray before = context.frameworks();
        context.addFramework(framework);
        assertFalse(before.containsObject(framework));
        assertTrue(context.frameworks().containsObject(framework));

        _WBInterface protocol = context.protocolWithName("com.example.movies.Describable");
        assertFalse(protocol.isInstanceOfMetaType(_WBClassInterface.class), "false past the root");
        assertTrue(main.isInstanceOfMetaType(_WBInterface.class));
        // A bare _WBInterface reports the metatype of its parent, so isInstanceOfMetaType walks up
        // the parent chain.
        _WBInterface child = new _WBInterface("Child", context);
        child.setParentInterface(main);
        assertTrue(child.isInstanceOfMetaType(_WBClassInterface.class), "through an ancestor");
    }

    @Test
    void tearsAContextDown(@TempDir Path other) throws Exception {
        // Loaded into its own folder, so tearing it down leaves the shared context untouched.
        _WBInterfaceContext doomed = Sample.load(Sample.copy(other));
        long timestamp = doomed.timestamp();
        assertTrue(timestamp > 0);
        List<Object> invalidated = new ArrayList<>();
        Object observer = new Object();
        NSNotificationCenter.defaultCenter().addObserver(observer, _WBInterfaceContext.WBInterfaceContextDidInvalidateNotification, doomed,
            (object, userInfo) -> invalidated.add(object));
        doomed.invalidate();
        assertEquals(List.of(doomed), invalidated);
        assertEquals(0, doomed.allClasses().count());
        assertNull(doomed.modelGroup());
        // Invalidation drops the classes and the model group but keeps the timestamp.
        assertEquals(timestamp, doomed.timestamp());

        // The static table is keyed by project and holds the context until dealloc.
        assertSame(doomed, _WBInterfaceContext._contextTable.objectForKey(doomed._project));
        doomed.dealloc();
        assertNull(_WBInterfaceContext._contextTable.objectForKey(doomed._project), "the static table lets go of the context");
        assertEquals(1, invalidated.size(), "observations of the context are removed before it invalidates");
        // After dealloc the context's state is gone, and even a plain query throws.
        assertThrows(NullPointerException.class, doomed::allClasses);
    }
}
