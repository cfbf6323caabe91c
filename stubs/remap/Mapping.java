/*
 * Build tool (not part of the app): reads stubs/remap/mapping.txt, the list that joins the R8-obfuscated
 * library names of the decompiled code to the real library classes and members (format: README.md).
 */
package remap;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;

final class Mapping {
    /**
     * One parsed line. kind is its first token (class, method, field, get or put), text is the
     * line without its comment, and file and line give its place for messages; the rewriter sets
     * used once a call site or override consumes the directive.
     */
    static final class Directive {
        String kind, text, file;
        int line;
        String owner, name, desc;    // source, internal names; desc may be null (any)
        String tOwner, tName, tDesc; // target; tOwner null = the source's own (mapped) owner
        List<String> args;           // null = call as is
        boolean used;

        /**
         * Prefix of every message about the directive, e.g. "mapping.txt:12: class a.B c.D".
         */
        String where() { return file + ":" + line + ": " + text; }
        /**
         * Only "method" counts here; get and put also name methods as targets, but they are keyed
         * and looked up as field directives (see read).
         */
        boolean isMethod() { return kind.equals("method"); }
    }

    /**
     * Keys and values are internal names with slashes; the linked map keeps the files' order.
     */
    final Map<String, String> classes = new LinkedHashMap<>();
    final Map<String, List<String>> reverse = new HashMap<>();
    final Map<String, List<Directive>> members = new HashMap<>(); // "m owner.name" or "f owner.name"
    final List<Directive> all = new ArrayList<>();
    /**
     * Owners of class and member directives alike, so an owner with member directives counts even
     * without a class line of its own.
     */
    final Set<String> obfNames = new TreeSet<>();

    /** One mapping file, or a folder: every mapping*.txt in it, in name order. */
    static Mapping load(Path path) throws IOException {
        Mapping m = new Mapping();
        // A path that is not a directory is read as one file, whatever its name.
        if (!Files.isDirectory(path)) return m.read(path);
        try (var files = Files.list(path)) {
            // matches() needs the whole file name to fit, so mapping.txt and mapping-qr.txt
            // qualify but old-mapping.txt does not; as '-' sorts before '.', mapping-qr.txt is
            // read before mapping.txt.
            for (Path f : files.filter(f -> f.getFileName().toString().matches("mapping.*\\.txt")).sorted().toList()) m.read(f);
        }
        return m;
    }

    private Mapping read(Path file) throws IOException {
        Mapping m = this;
        // Counts every raw line, blank and comment lines included, so the numbers in messages
        // match the file.
        int n = 0;
        for (String raw : Files.readAllLines(file)) {
            n++;
            // A trailing comment is cut only where whitespace precedes its '#'; a line that begins
            // with '#' keeps it here and is skipped on the next line.
            String line = raw.replaceFirst("\\s+#.*$", "").strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] t = line.split("\\s+");
            Directive d = new Directive();
            d.kind = t[0]; d.text = line; d.line = n; d.file = file.getFileName().toString();
            // Checked before the kind, so any line with fewer than three tokens gets this message,
            // even one with an unknown kind.
            if (t.length < 3) throw new IllegalArgumentException(d.where() + ": needs a source and a target");
            switch (d.kind) {
                case "class" -> {
                    if (t.length != 3) throw new IllegalArgumentException(d.where() + ": class OBF REAL");
                    String o = internal(t[1]), r = internal(t[2]);
                    if (m.classes.put(o, r) != null) throw new IllegalArgumentException(d.where() + ": class mapped twice");
                    m.reverse.computeIfAbsent(r, k -> new ArrayList<>()).add(o);
                    d.owner = o; d.tOwner = r;
                    m.obfNames.add(o);
                }
                case "method", "field", "get", "put" -> {
                    String[] s = member(t[1]), g = member(t[2]);
                    d.owner = s[0]; d.name = s[1]; d.desc = s[2];
                    // The target may omit its owner, and then tOwner stays null, meaning the
                    // source owner as mapped.
                    if (d.owner == null) throw new IllegalArgumentException(d.where() + ": source needs Owner.member");
                    d.tOwner = g[0]; d.tName = g[1]; d.tDesc = g[2];
                    // "-" gives an empty list (call the target with no arguments), unlike null,
                    // which means pass the call's arguments as they are; otherwise tokens from the
                    // fourth on are kept, e.g. "$1 null".
                    if (t.length > 3) d.args = t[3].equals("-") ? new ArrayList<>() : new ArrayList<>(Arrays.asList(t).subList(3, t.length));
                    if (d.kind.equals("field") && (d.args != null || d.tDesc != null))
                        throw new IllegalArgumentException(d.where() + ": a field directive names a field only");
                    // Only method directives take the "m " key; field, get and put take "f "
                    // because they are matched against field instructions. Several directives may
                    // share one key and keep their order.
                    String key = (d.kind.equals("method") ? "m " : "f ") + d.owner + "." + d.name;
                    m.members.computeIfAbsent(key, k -> new ArrayList<>()).add(d);
                    m.obfNames.add(d.owner);
                }
                default -> throw new IllegalArgumentException(d.where() + ": unknown directive " + d.kind);
            }
            m.all.add(d);
        }
        return m;
    }

    /** "a.b.C.name(desc)" -> {owner, name, desc}; "name" -> {null, name, null}. */
    private static String[] member(String tok) {
        // The descriptor is split off before the last dot is sought, so dots inside it don't move
        // the split: "a.b.C.f(La.b.D;)V" gives {"a/b/C", "f", "(La/b/D;)V"}.
        String desc = null;
        int p = tok.indexOf('(');
        if (p >= 0) { desc = tok.substring(p); tok = tok.substring(0, p); }
        int dot = tok.lastIndexOf('.');
        if (dot < 0) return new String[] {null, tok, desc};
        return new String[] {internal(tok.substring(0, dot)), tok.substring(dot + 1), desc == null ? null : desc.replace('.', '/')};
    }

    static String internal(String dotted) { return dotted.replace('.', '/'); }

    String map(String internalName) {
        // A name without a class directive comes back unchanged.
        String r = classes.get(internalName);
        return r == null ? internalName : r;
    }

    String mapDesc(String desc) {
        if (desc == null) return null;
        // Copies the descriptor and replaces the name in each "L...;" span: with a/B mapped to
        // x/Y, "([La/B;I)V" becomes "([Lx/Y;I)V"; null stays null.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < desc.length(); i++) {
            char c = desc.charAt(i);
            b.append(c);
            if (c == 'L') {
                int e = desc.indexOf(';', i);
                b.append(map(desc.substring(i + 1, e))).append(';');
                i = e;
            }
        }
        return b.toString();
    }

    List<Directive> at(char kind, String owner, String name) {
        // Keyed as in read: kind 'm' for method directives, 'f' for the rest; an empty list if
        // none match.
        return members.getOrDefault(kind + " " + owner + "." + name, List.of());
    }
}
