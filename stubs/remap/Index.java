/*
 * Build tool (not part of the app): the class look-up of the remap step. It reads class headers from
 * the project's output folder, the unpacked AARs' classes.jar files, the compile class path and the
 * JDK, and answers questions about hierarchy and members.
 */
package remap;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import org.objectweb.asm.*;

/**
 * Answers questions about the class hierarchy and members for the remap step, from class headers
 * it reads lazily by name. The constructor fills `library` from jars and directories, and
 * `projectFiles` from the output folder, leaving out any class a library already supplies. `get`
 * reads a header through `bytes` and caches it, empty results included. `setProject` swaps in
 * rewritten bytes and drops the cached header, so the next `get` reads the new version.
 * `findMethod`, `findField`, `methodsNamed` and `assignable` all work over `ancestry`, which lists
 * the class first, then its superclasses, then its interfaces.
 */
final class Index {
    /**
     * Header of one class, without code; `methods` keys join name and descriptor, for example
     * "get(Ljava/lang/String;)Lremap/Index$Info;", and `project` is filled in by `get`.
     */
    static final class Info {
        String name, superName;
        String[] interfaces = {};
        int access;
        boolean project;
        final Map<String, Integer> methods = new LinkedHashMap<>(); // name+desc -> access
        final Map<String, String> fields = new LinkedHashMap<>();   // name -> desc
        final Map<String, Integer> fieldAccess = new HashMap<>();
        boolean isInterface() { return (access & Opcodes.ACC_INTERFACE) != 0; }
    }

    /**
     * A value is either the open ZipFile holding the class or the Path of a loose class file.
     */
    private final Map<String, Object> library = new HashMap<>(); // internal name -> ZipFile or Path
    final Map<String, Path> projectFiles = new TreeMap<>();
    private final Map<String, Info> cache = new HashMap<>();
    final Map<String, byte[]> projectBytes = new HashMap<>();

    /**
     * Library jars are added before the class path, and `putIfAbsent` keeps the first source, so a
     * jar wins over a class-path entry of the same name; the output folder is skipped on the class
     * path so that its classes stay project classes.
     */
    Index(Path classes, List<Path> libraryJars, List<Path> classpath) throws IOException {
        for (Path jar : libraryJars) addJar(jar);
        Path norm = classes.toAbsolutePath().normalize();
        for (Path p : classpath) {
            if (p.toAbsolutePath().normalize().equals(norm)) continue;
            if (Files.isDirectory(p)) addDir(p); else if (Files.isRegularFile(p)) addJar(p);
        }
        try (var s = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                String rel = classes.relativize(f).toString().replace(File.separatorChar, '/');
                if (!rel.endsWith(".class") || rel.equals("module-info.class") || rel.startsWith("META-INF/")) continue;
                String name = rel.substring(0, rel.length() - 6);
                // An output class that a jar or class-path entry also supplies counts as a library
                // class, not a project class.
                if (!library.containsKey(name)) projectFiles.put(name, f);
            }
        }
    }

    private void addJar(Path jar) throws IOException {
        ZipFile z = new ZipFile(jar.toFile());
        for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
            String n = e.nextElement().getName();
            // An entry "a/B.class" is stored under "a/B"; when several jars hold it, the earliest
            // one is kept.
            if (n.endsWith(".class") && !n.startsWith("META-INF/")) library.putIfAbsent(n.substring(0, n.length() - 6), z);
        }
    }

    private void addDir(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                String rel = dir.relativize(f).toString().replace(File.separatorChar, '/');
                if (rel.endsWith(".class")) library.putIfAbsent(rel.substring(0, rel.length() - 6), f);
            }
        }
    }

    boolean isProject(String name) { return projectFiles.containsKey(name) || projectBytes.containsKey(name); }

    /** Replaces what is known of a project class (after it was rewritten). */
    void setProject(String name, byte[] bytes) { projectBytes.put(name, bytes); cache.remove(name); }

    /**
     * Sources are tried in order: rewritten bytes, the output file, the library, then the system
     * class loader for JDK classes; the result is null when none has it.
     */
    byte[] bytes(String name) throws IOException {
        byte[] b = projectBytes.get(name);
        if (b != null) return b;
        Path p = projectFiles.get(name);
        if (p != null) return Files.readAllBytes(p);
        Object src = library.get(name);
        if (src instanceof ZipFile z) {
            try (InputStream in = z.getInputStream(z.getEntry(name + ".class"))) { return in.readAllBytes(); }
        }
        if (src instanceof Path f) return Files.readAllBytes(f);
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** The header of a class, or null if no class of that name is to be had. */
    Info get(String name) {
        if (name == null) return null;
        // `containsKey` is used rather than a null check so that a class found missing is cached
        // as null and not searched for again.
        if (cache.containsKey(name)) return cache.get(name);
        Info info = null;
        try {
            byte[] b = bytes(name);
            if (b != null) info = read(b);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        if (info != null) info.project = isProject(name);
        cache.put(name, info);
        return info;
    }

    static Info read(byte[] b) {
        Info info = new Info();
        // Skipping code, debug data and frames keeps only the class header, the fields and the
        // method signatures.
        new ClassReader(b).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override public void visit(int v, int acc, String n, String sig, String sup, String[] itf) {
                info.name = n; info.superName = sup; info.access = acc; info.interfaces = itf == null ? new String[0] : itf;
            }
            @Override public FieldVisitor visitField(int acc, String n, String d, String s, Object val) {
                info.fields.put(n, d); info.fieldAccess.put(n, acc); return null;
            }
            @Override public MethodVisitor visitMethod(int acc, String n, String d, String s, String[] e) {
                info.methods.put(n + d, acc); return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return info;
    }

    /** The class itself, then its superclasses, then every superinterface, each once. */
    List<Info> ancestry(String name) {
        List<Info> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Deque<String> interfaces = new ArrayDeque<>();
        // The superclass walk stops at the first class that cannot be found or that has already
        // been seen, so an unresolved superclass cuts off everything above it.
        for (String c = name; c != null;) {
            Info i = get(c);
            if (i == null || !seen.add(c)) break;
            out.add(i);
            interfaces.addAll(Arrays.asList(i.interfaces));
            c = i.superName;
        }
        while (!interfaces.isEmpty()) {
            String c = interfaces.poll();
            Info i = get(c);
            // An interface that cannot be found is skipped, not treated as an end, so its siblings
            // still get visited.
            if (i == null || !seen.add(c)) continue;
            out.add(i);
            interfaces.addAll(Arrays.asList(i.interfaces));
        }
        return out;
    }

    /** JVM-style method resolution: the class that declares name+desc, or null. */
    Info findMethod(String owner, String name, String desc) {
        // The first match in `ancestry` order wins, so a class or superclass declaration is
        // returned before one in an interface.
        for (Info i : ancestry(owner)) if (i.methods.containsKey(name + desc)) return i;
        return null;
    }

    Info findField(String owner, String name) {
        for (Info i : ancestry(owner)) if (i.fields.containsKey(name)) return i;
        return null;
    }

    /** Every method of that name visible from owner, as name+desc. */
    List<String> methodsNamed(String owner, String name) {
        List<String> out = new ArrayList<>();
        for (Info i : ancestry(owner))
            for (String k : i.methods.keySet())
                if (k.startsWith(name + "(") && !out.contains(k)) out.add(k);
        return out;
    }

    /** Whether a value of type `from` may be passed where `to` is expected (internal names or descriptors). */
    boolean assignable(String from, String to) {
        if (from.equals(to)) return true;
        // Array types match only themselves or Object; element types are not compared.
        if (from.startsWith("[") || to.startsWith("[")) return to.equals("java/lang/Object") || to.equals("Ljava/lang/Object;");
        // "Ljava/lang/String;" becomes "java/lang/String", so descriptors and internal names can
        // be mixed.
        if (from.length() > 1 && from.endsWith(";")) from = from.substring(1, from.length() - 1);
        if (to.length() > 1 && to.endsWith(";")) to = to.substring(1, to.length() - 1);
        // Single-letter primitive descriptors match only themselves: "I" against "J" gives false.
        if (from.length() == 1 || to.length() == 1) return from.equals(to);
        if (to.equals("java/lang/Object")) return true;
        // Because `ancestry` includes interfaces, a class is assignable to any interface it
        // implements; a `from` class that cannot be found gives false.
        for (Info i : ancestry(from)) if (i.name.equals(to)) return true;
        return false;
    }
}
