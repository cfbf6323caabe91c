/*
 * Build tool (not part of the app): joins the R8-obfuscated library names that the decompiled code
 * uses (M.q_2, S1.e_2, ...) to the real library classes. The code compiles against compile-only
 * declarations (stubs/obf); this step then rewrites the compiled project classes after the mapping
 * (stubs/remap/mapping.txt) so that they name the real classes and members.
 *   --pass widen  between kotlinc and javac: parameters of Kotlin members that can't be overridden
 *                 take the real type, so that Java may hand them real objects;
 *   --pass full   after javac: every rewrite, generated bridges, then the verification.
 */
package remap;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;
import org.objectweb.asm.tree.*;

public final class Remap {
    /**
     * Internal name of the generated class that holds every bridge method; full doesn't rewrite
     * it, as its calls already name real members.
     */
    static final String BRIDGES = "remap/gen/Bridges";

    final Index idx;
    final Mapping m;
    final Path classes;
    final List<String> errors = new ArrayList<>(), warnings = new ArrayList<>();
    final Set<String> usedClasses = new HashSet<>();
    /**
     * Bridge methods by name plus descriptor, in creation order; bridge() fills it and
     * writeBridges writes it out once.
     */
    final Map<String, MethodNode> bridges = new LinkedHashMap<>();

    Remap(Index idx, Mapping m, Path classes) { this.idx = idx; this.m = m; this.classes = classes; }

    public static void main(String[] a) throws Exception {
        String pass = null, mapping = null, aars = null, cp = "";
        Path classes = null;
        for (int i = 0; i < a.length; i++) {
            // Each option takes the following argument as its value.
            switch (a[i]) {
                case "--pass" -> pass = a[++i];
                case "--classes" -> classes = Paths.get(a[++i]);
                case "--mapping" -> mapping = a[++i];
                case "--aars" -> aars = a[++i];
                case "--classpath" -> cp = a[++i];
                default -> throw new IllegalArgumentException("unknown argument " + a[i]);
            }
        }
        // Only these two pass names are accepted.
        if (!"widen".equals(pass) && !"full".equals(pass)) throw new IllegalArgumentException("--pass widen|full");
        List<Path> jars = new ArrayList<>();
        if (aars != null) {
            try (var dirs = Files.list(Paths.get(aars))) {
                // Each subdirectory of --aars adds its classes.jar and every jar under its libs
                // folder, in sorted order so that runs are repeatable.
                for (Path d : (Iterable<Path>) dirs.sorted()::iterator) {
                    if (Files.isRegularFile(d.resolve("classes.jar"))) jars.add(d.resolve("classes.jar"));
                    if (Files.isDirectory(d.resolve("libs")))
                        try (var l = Files.list(d.resolve("libs"))) { l.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
                }
            }
        }
        List<Path> classpath = new ArrayList<>();
        // Blank entries are skipped, so the default "" gives an empty classpath.
        for (String s : cp.split(File.pathSeparator)) if (!s.isBlank()) classpath.add(Paths.get(s));
        long t0 = System.currentTimeMillis();
        Index idx = new Index(classes, jars, classpath);
        Remap r = new Remap(idx, Mapping.load(Paths.get(mapping)), classes);
        int n = pass.equals("widen") ? r.widen() : r.full();
        for (String e : r.errors) System.err.println("[remap] ERROR " + e);
        System.out.println("[remap] " + pass + ": " + n + " of " + idx.projectFiles.size() + " project classes rewritten, "
                + r.errors.size() + " errors, " + (System.currentTimeMillis() - t0) + " ms");
        // Only errors fail the build; warnings are printed by full and don't change the exit code.
        if (!r.errors.isEmpty()) System.exit(1);
    }

    // ---------------------------------------------------------------- pass 1

    int widen() throws IOException {
        // Returns how many project classes were rewritten.
        int n = 0;
        for (String c : idx.projectFiles.keySet()) {
            ClassNode cn = read(idx.bytes(c), 0);
            boolean changed = false;
            // Every name plus descriptor in the class, so a widened descriptor that clashes with
            // an existing method, or with one widened before it, leaves that method as it is.
            Set<String> taken = new HashSet<>();
            for (MethodNode mn : cn.methods) taken.add(mn.name + mn.desc);
            for (MethodNode mn : cn.methods) {
                // Only methods nothing can override are widened, since an overridable method's
                // descriptor must go on matching the methods that override it or that it
                // overrides.
                boolean fixed = (mn.access & (Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_FINAL)) != 0
                        || (cn.access & Opcodes.ACC_FINAL) != 0 || mn.name.equals("<init>");
                if (!fixed || (mn.access & Opcodes.ACC_BRIDGE) != 0) continue;
                Type[] args = Type.getArgumentTypes(mn.desc);
                boolean any = false;
                for (int i = 0; i < args.length; i++) {
                    // Only plain object parameters are widened: with a/B mapped to x/Y,
                    // "(La/B;I)V" becomes "(Lx/Y;I)V", while an array parameter "[La/B;" keeps its
                    // type; the return type is never changed.
                    if (args[i].getSort() == Type.OBJECT && m.classes.containsKey(args[i].getInternalName())) {
                        args[i] = Type.getObjectType(m.map(args[i].getInternalName()));
                        any = true;
                    }
                }
                if (!any) continue;
                String desc = Type.getMethodDescriptor(Type.getReturnType(mn.desc), args);
                if (!taken.add(mn.name + desc)) continue;
                mn.desc = desc;
                // The generic signature, if any, has its parameters mapped too, so that it agrees
                // with the new descriptor.
                if (mn.signature != null) mn.signature = widenSignature(mn.signature);
                changed = true;
            }
            if (changed) { write(cn); n++; }
        }
        return n;
    }

    /** Maps the class names of a generic method signature's parameters, leaving its return type. */
    String widenSignature(String sig) {
        // Cuts the signature after its parameter list and appends "V" so that mapSignature reads a
        // complete method signature, then drops that "V" again and puts back the original return
        // type: for "(La/B;)La/B;" only the parameter's a/B is mapped.
        int close = sig.lastIndexOf(')');
        Remapper r = classRemapper();
        return r.mapSignature(sig.substring(0, close + 1) + "V", false).replaceFirst("V$", "") + sig.substring(close + 1);
    }

    // ---------------------------------------------------------------- pass 2

    int full() throws IOException {
        // Must come first, since it fills noClass, which the report below reads.
        checkTargets();
        Map<String, byte[]> out = new TreeMap<>();
        // Every class is rewritten against the index before any result is stored, so the hierarchy
        // look-ups in find all see the classes as compiled.
        for (String c : idx.projectFiles.keySet()) {
            if (c.equals(BRIDGES)) continue;
            byte[] b = idx.bytes(c);
            byte[] nb = rewrite(b);
            if (nb != null) out.put(c, nb);
        }
        // The index is updated as well, so that the function bridges and Verify see the rewritten
        // code.
        for (var e : out.entrySet()) {
            Files.write(classes.resolve(e.getKey() + ".class"), e.getValue());
            idx.setProject(e.getKey(), e.getValue());
        }
        // Comes after all rewrites, since those create the bridges, and before functionBridges,
        // which then scans the Bridges class too.
        writeBridges();
        for (String c : new ArrayList<>(idx.projectFiles.keySet())) {
            byte[] nb = functionBridges(idx.bytes(c));
            if (nb != null) { Files.write(classes.resolve(c + ".class"), nb); idx.setProject(c, nb); }
        }
        for (Mapping.Directive d : m.all) {
            // Used flags are complete only now, so a missing target is an error for a directive
            // that something named and a warning for one that nothing did.
            if (d.kind.equals("class")) {
                d.used = usedClasses.contains(d.owner);
                if (idx.get(d.tOwner) == null)
                    (d.used ? errors : warnings).add(d.where() + ": maps to nothing (no class " + d.tOwner + ")");
            }
            // Member directives whose target class checkTargets didn't find get the same
            // treatment.
            if (noClass.containsKey(d))
                (d.used ? errors : warnings).add(d.where() + ": maps to nothing (no class " + noClass.get(d) + ")");
            if (!d.used) System.out.println("[remap] unused: " + d.where());
        }
        new Verify(idx, m, errors, warnings, out.keySet()).run();
        for (String w : warnings) System.out.println("[remap] WARNING " + w);
        // The count covers classes changed by rewrite only, not those changed only by
        // functionBridges.
        return out.size();
    }

    /** The erased invoke bridge that the Compose compiler leaves out of classes implementing a composable function type. */
    byte[] functionBridges(byte[] b) {
        ClassNode cn = read(b, 0);
        boolean added = false;
        for (String itf : cn.interfaces) {
            // The arity comes from the interface name: Function2 gives n = 2 and the erased
            // descriptor (Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;; a suffix that
            // isn't a number is skipped.
            if (!itf.startsWith("kotlin/jvm/functions/Function")) continue;
            int n;
            try { n = Integer.parseInt(itf.substring("kotlin/jvm/functions/Function".length())); } catch (NumberFormatException e) { continue; }
            StringBuilder erased = new StringBuilder("(");
            for (int i = 0; i < n; i++) erased.append("Ljava/lang/Object;");
            String ed = erased.append(")Ljava/lang/Object;").toString();
            MethodNode target = null;
            boolean has = false;
            // has marks an existing erased invoke; target is the last non-bridge instance invoke
            // with n parameters.
            for (MethodNode mn : cn.methods) {
                if (!mn.name.equals("invoke") || (mn.access & Opcodes.ACC_STATIC) != 0) continue;
                if (mn.desc.equals(ed)) has = true;
                else if (org.objectweb.asm.Type.getArgumentTypes(mn.desc).length == n && (mn.access & Opcodes.ACC_BRIDGE) == 0) target = mn;
            }
            // Nothing is added if the erased method is there already or there is no typed invoke
            // to call.
            if (has || target == null) continue;
            MethodNode br = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_BRIDGE | Opcodes.ACC_SYNTHETIC, "invoke", ed, null, null);
            br.instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            org.objectweb.asm.Type[] ts = org.objectweb.asm.Type.getArgumentTypes(target.desc);
            for (int i = 0; i < n; i++) {
                // Slot 0 is this, and each erased parameter is an Object reference taking one
                // slot, so parameter i sits in slot i + 1.
                br.instructions.add(new VarInsnNode(Opcodes.ALOAD, i + 1));
                org.objectweb.asm.Type t = ts[i];
                // An int parameter arrives boxed and is cast to Number and unboxed; any other
                // primitive kind throws an exception that is not gathered in errors and ends the
                // run.
                if (t.getSort() == org.objectweb.asm.Type.INT) {
                    br.instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, "java/lang/Number"));
                    br.instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, "java/lang/Number", "intValue", "()I", false));
                } else if (t.getSort() == org.objectweb.asm.Type.OBJECT || t.getSort() == org.objectweb.asm.Type.ARRAY) {
                    br.instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, t.getInternalName()));
                } else throw new IllegalStateException(cn.name + ": bridge for " + t);
            }
            br.instructions.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, cn.name, target.name, target.desc, false));
            // A void target gets Unit.INSTANCE as its result, because the erased invoke must
            // return an Object.
            if (org.objectweb.asm.Type.getReturnType(target.desc).getSort() == org.objectweb.asm.Type.VOID)
                br.instructions.add(new FieldInsnNode(Opcodes.GETSTATIC, "kotlin/Unit", "INSTANCE", "Lkotlin/Unit;"));
            br.instructions.add(new InsnNode(Opcodes.ARETURN));
            cn.methods.add(br);
            added = true;
        }
        if (!added) return null;
        // The bridge has no branches, so the frames read with the class stay valid and computing
        // maximums alone is enough.
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(w);
        return w.toByteArray();
    }

    /** Every directive's target must exist. */
    final Map<Mapping.Directive, String> noClass = new HashMap<>();

    /**
     * Records the target owners that don't exist in noClass instead of reporting them, and reports
     * a missing field or method on an existing owner as an error at once.
     */
    void checkTargets() {
        for (Mapping.Directive d : m.all) {
            if (d.kind.equals("class")) continue; // checked once it is known whether anything names it

            // A directive without a target owner means the class its source owner maps to.
            String owner = d.tOwner != null ? d.tOwner : m.map(d.owner);
            if (idx.get(owner) == null) { noClass.put(d, owner); continue; } // an error only if something uses it
            if (d.kind.equals("field")) {
                if (idx.findField(owner, d.tName) == null) errors.add(d.where() + ": maps to nothing (no field " + owner + "." + d.tName + ")");
            } else if (d.tDesc != null ? idx.findMethod(owner, d.tName, d.tDesc) == null : idx.methodsNamed(owner, d.tName).isEmpty()) {
                errors.add(d.where() + ": maps to nothing (no method " + owner + "." + d.tName + (d.tDesc == null ? "" : d.tDesc) + ")");
            }
            // Every "@Owner.field" argument must name a field that the index finds.
            if (d.args != null) for (String a : d.args) if (a.startsWith("@")) {
                int dot = a.lastIndexOf('.');
                if (dot < 0 || idx.findField(Mapping.internal(a.substring(1, dot)), a.substring(dot + 1)) == null)
                    errors.add(d.where() + ": no static field " + a.substring(1));
            }
        }
    }

    /**
     * Maps through the class table and records each name it replaces into usedClasses; rewrite and
     * widenSignature both use it.
     */
    Remapper classRemapper() {
        return new Remapper() {
            @Override public String map(String name) {
                String r = m.classes.get(name);
                if (r == null) return name;
                usedClasses.add(name);
                return r;
            }
        };
    }

    ClassNode read(byte[] b, int flags) {
        ClassNode cn = new ClassNode();
        new ClassReader(b).accept(cn, flags);
        return cn;
    }

    void write(ClassNode cn) throws IOException {
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(w);
        Path p = classes.resolve(cn.name + ".class");
        Files.createDirectories(p.getParent());
        Files.write(p, w.toByteArray());
    }

    /** Rewrites one project class; null if it names nothing that the mapping covers. */
    byte[] rewrite(byte[] b) {
        // Frames are expanded so that redirectNew can edit their stack entries.
        ClassNode cn = read(b, ClassReader.EXPAND_FRAMES);
        // Only whether this is still null matters; it says that some member rewrite took place.
        String[] changed = {null};
        // Methods that override a renamed library method take its new name.
        for (MethodNode mn : cn.methods) {
            // Static, private and special methods (constructors, class initialisers) override
            // nothing.
            if ((mn.access & (Opcodes.ACC_STATIC | Opcodes.ACC_PRIVATE)) != 0 || mn.name.startsWith("<")) continue;
            List<String> sup = new ArrayList<>(cn.interfaces);
            // The superclass is tried first, then the direct interfaces in declaration order; find
            // looks further up from each of them.
            if (cn.superName != null) sup.add(0, cn.superName);
            for (String s : sup) {
                Mapping.Directive d = findMethod(s, mn.name, mn.desc);
                // A rename applies only to a directive that passes arguments as they are, changes
                // the name and keeps the owner its source maps to, since a method redirected
                // elsewhere can't be overridden under the new name; the first supertype that
                // matches wins.
                if (d != null && d.args == null && !d.tName.equals(mn.name)
                        && (d.tOwner == null || d.tOwner.equals(m.map(d.owner)))) {
                    d.used = true;
                    mn.name = d.tName;
                    changed[0] = "override";
                    break;
                }
            }
        }
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) continue;
            // A snapshot of the list, so that replacing instructions and removing NEW/DUP pairs
            // doesn't disturb the walk.
            for (AbstractInsnNode in : mn.instructions.toArray()) {
                try {
                    if (in instanceof MethodInsnNode mi) { if (rewriteCall(cn, mn, mi)) changed[0] = "call"; }
                    else if (in instanceof FieldInsnNode fi) { if (rewriteField(cn, mn, fi)) changed[0] = "field"; }
                    else if (in instanceof InvokeDynamicInsnNode id) { if (rewriteIndy(id)) changed[0] = "indy"; }
                } catch (RuntimeException e) {
                    // The failure is recorded with the method it happened in and the walk goes on,
                    // so that one run lists every failing call site.
                    errors.add(cn.name + "." + mn.name + mn.desc + ": " + e.getMessage());
                }
            }
        }
        // A class with no member rewrites still has to be remapped if its constant pool names a
        // mapped class; null tells full to keep the bytes it has.
        if (changed[0] == null && !namesMapped(b)) return null;
        // The class remapper doesn't touch plain annotation strings, so Kotlin metadata names are
        // mapped here by hand.
        mapMetadata(cn);
        ClassNode out = new ClassNode();
        cn.accept(new ClassRemapper(out, classRemapper()));
        // Must follow the class mapping, since only then are the owners real library classes whose
        // interface flag the index knows.
        fixInvokeKinds(out);
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        out.accept(w);
        return w.toByteArray();
    }

    /** Whether the class file names any class that the mapping renames (quick scan of its constant pool). */
    boolean namesMapped(byte[] b) {
        ClassReader r = new ClassReader(b);
        // Constant pool entries start at index 1; getItem gives 0 for the unusable slot after a
        // long or double, and otherwise the offset just past the tag byte.
        for (int i = 1; i < r.getItemCount(); i++) {
            int off = r.getItem(i);
            if (off == 0 || b[off - 1] != 1) continue; // CONSTANT_Utf8
            // The entry's length is the two-byte big-endian value in front of its text.
            String s = new String(b, off + 2, ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff), java.nio.charset.StandardCharsets.UTF_8);
            if (m.classes.containsKey(s)) return true;
            // Checks each "L...;" span and cuts it at '<' for generic signatures. As the search
            // goes on from p + 1, spans nested in type arguments are found too:
            // "Ljava/util/List<La/B;>;" yields "java/util/List" and then "a/B".
            for (int p = s.indexOf('L'); p >= 0; p = s.indexOf('L', p + 1)) {
                int e = s.indexOf(';', p);
                if (e < 0) break;
                String n = s.substring(p + 1, e);
                int lt = n.indexOf('<');
                if (m.classes.containsKey(lt < 0 ? n : n.substring(0, lt))) return true;
            }
        }
        return false;
    }

    /** Class names inside @kotlin.Metadata's string table. */
    void mapMetadata(ClassNode cn) {
        if (cn.visibleAnnotations == null) return;
        for (AnnotationNode an : cn.visibleAnnotations) {
            if (!an.desc.equals("Lkotlin/Metadata;") || an.values == null) continue;
            // Annotation values alternate name and value, so i steps by two and the value of d2 is
            // at i + 1.
            for (int i = 0; i + 1 < an.values.size(); i += 2) {
                if (!"d2".equals(an.values.get(i))) continue;
                @SuppressWarnings("unchecked") List<Object> d2 = (List<Object>) an.values.get(i + 1);
                for (int j = 0; j < d2.size(); j++) if (d2.get(j) instanceof String s) d2.set(j, mapString(s));
            }
        }
    }

    String mapString(String s) {
        // An exact class name maps as a whole; any other string without ';' holds no descriptor
        // and is returned unchanged.
        if (m.classes.containsKey(s)) return m.map(s);
        if (s.indexOf(';') < 0) return s;
        StringBuilder b = new StringBuilder();
        int i = 0;
        for (int p = s.indexOf('L'); p >= 0; p = s.indexOf('L', p + 1)) {
            int e = s.indexOf(';', p);
            if (e < 0) break;
            String n = s.substring(p + 1, e);
            // An unmapped span is skipped and the search goes on from its 'L', so it finds nothing
            // mapped inside that span's text.
            if (!m.classes.containsKey(n)) continue;
            b.append(s, i, p + 1).append(m.map(n));
            // Copying resumes at the ';' and the search after it: "(La/B;I)V" with a/B mapped to
            // x/Y becomes "(Lx/Y;I)V".
            i = e;
            p = e;
        }
        return b.append(s.substring(i)).toString();
    }

    // ---------------------------------------------------------------- directive look-up

    Mapping.Directive findMethod(String owner, String name, String desc) { return find('m', owner, name, desc, new HashSet<>()); }

    /**
     * Used for get, put and field directives alike, since they all share the "f " key.
     */
    Mapping.Directive findField(String owner, String name) { return find('f', owner, name, null, new HashSet<>()); }

    /** The directive for a member named through owner: on owner itself, or inherited through the hierarchy. */
    private Mapping.Directive find(char kind, String owner, String name, String desc, Set<String> seen) {
        // seen stops cycles and repeat visits of interfaces reached along several paths.
        if (owner == null || !seen.add(owner)) return null;
        boolean project = idx.isProject(owner);
        if (!project && !m.obfNames.contains(owner)) return null; // real names stay as they are
        for (Mapping.Directive d : m.at(kind, owner, name))
            if (desc == null || d.desc == null || m.mapDesc(d.desc).equals(m.mapDesc(desc))) return d;
        if (name.equals("<init>")) return null; // constructors are not inherited
        // A project class is searched depth first, through its superclass and then each interface.
        if (project) {
            Index.Info i = idx.get(owner);
            if (i == null) return null;
            Mapping.Directive d = find(kind, i.superName, name, desc, seen);
            for (int k = 0; d == null && k < i.interfaces.length; k++) d = find(kind, i.interfaces[k], name, desc, seen);
            return d;
        }
        // An obfuscated or library class: look along the real hierarchy for obfuscated names of its ancestors.
        for (Index.Info a : idx.ancestry(m.map(owner)))
            for (String o : m.reverse.getOrDefault(a.name, List.of()))
                if (!o.equals(owner)) {
                    for (Mapping.Directive d : m.at(kind, o, name))
                        if (desc == null || d.desc == null || m.mapDesc(d.desc).equals(m.mapDesc(desc))) return d;
                }
        return null;
    }

    // ---------------------------------------------------------------- instructions

    boolean rewriteIndy(InvokeDynamicInsnNode id) {
        // Only lambdas and method references made by LambdaMetafactory are handled; their indy
        // name is the method the interface's instance must implement.
        if (!id.bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory") || id.bsmArgs.length < 1) return false;
        String itf = Type.getReturnType(id.desc).getInternalName();
        // The first bootstrap argument is the erased method type of the interface method, used
        // here as the descriptor to match.
        Mapping.Directive d = findMethod(itf, id.name, ((Type) id.bsmArgs[0]).getDescriptor());
        // A lambda can only take a new name: a directive with arguments or one that keeps the name
        // leaves it alone.
        if (d == null || d.args != null || d.tName.equals(id.name)) return false;
        d.used = true;
        id.name = d.tName;
        return true;
    }

    boolean rewriteCall(ClassNode cn, MethodNode mn, MethodInsnNode mi) {
        Mapping.Directive d = findMethod(mi.owner, mi.name, mi.desc);
        if (d == null) return false;
        d.used = true;
        InsnList il = mn.instructions;
        boolean isStatic = mi.getOpcode() == Opcodes.INVOKESTATIC;
        String owner = d.tOwner != null ? d.tOwner : m.map(mi.owner);
        // Constructor calls go to redirectNew, because their NEW and DUP instructions must be
        // dealt with too.
        if (mi.name.equals("<init>")) {
            redirectNew(mn, mi, d, owner);
            return true;
        }
        String src = m.mapDesc(mi.desc);
        // The bridge form puts the receiver first: INVOKEVIRTUAL a/B.f(I)V with a/B mapped to x/Y
        // gives src "(I)V" and srcFull "(Lx/Y;I)V", so a static call takes the same stack.
        String srcFull = isStatic ? src : "(" + Type.getObjectType(m.map(mi.owner)).getDescriptor() + src.substring(1);
        if (d.args == null) {
            String tDesc = targetDesc(d, owner, src);
            Index.Info decl = tDesc == null ? null : idx.findMethod(owner, d.tName, tDesc);
            boolean tStatic = decl != null && (decl.methods.get(d.tName + tDesc) & Opcodes.ACC_STATIC) != 0;
            // The call is redirected in place only when the target exists, is static exactly when
            // the call is, and takes the stacked arguments as they are.
            if (decl != null && tStatic == isStatic && directFits(src, tDesc)) {
                // The owner changes here only if the directive names one; otherwise the later
                // class mapping turns the source owner into its real class.
                mi.owner = d.tOwner != null ? d.tOwner : mi.owner;
                mi.name = d.tName;
                if (!tDesc.equals(src)) {
                    mi.desc = tDesc;
                    // Where only the return type differs, a cast makes the result fit what the
                    // following code expects.
                    fixReturn(il, mi, Type.getReturnType(tDesc), Type.getReturnType(src));
                }
                return true;
            }
        }
        // Everything else goes through a generated static bridge with the call's full descriptor,
        // which takes the same stack the original call did.
        MethodInsnNode call = new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGES, bridge(d, owner, srcFull), srcFull, false);
        il.set(mi, call);
        return true;
    }

    boolean rewriteField(ClassNode cn, MethodNode mn, FieldInsnNode fi) {
        Mapping.Directive d = findField(fi.owner, fi.name);
        if (d == null) return false;
        d.used = true;
        InsnList il = mn.instructions;
        int op = fi.getOpcode();
        boolean get = op == Opcodes.GETFIELD || op == Opcodes.GETSTATIC, isStatic = op == Opcodes.GETSTATIC || op == Opcodes.PUTSTATIC;
        String owner = d.tOwner != null ? d.tOwner : m.map(fi.owner);
        String type = m.mapDesc(fi.desc);
        // A field directive keeps a field access and takes the real field's name and type; only
        // reads get a cast for a type that doesn't fit.
        if (d.kind.equals("field")) {
            Index.Info decl = idx.findField(owner, d.tName);
            if (decl == null) throw new IllegalStateException("no field " + owner + "." + d.tName);
            String real = decl.fields.get(d.tName);
            fi.owner = d.tOwner != null ? d.tOwner : fi.owner;
            fi.name = d.tName;
            if (!real.equals(type)) {
                fi.desc = real;
                if (get) fixReturn(il, fi, Type.getType(real), Type.getType(type));
            }
            return true;
        }
        // get and put directives turn an access into a method call; the other kind of access is
        // left as it is.
        if (get != d.kind.equals("get")) return false; // a "get" directive leaves writes alone, and the other way round
        String src = get ? "()" + type : "(" + type + ")V";
        String srcFull = isStatic ? src : "(" + Type.getObjectType(m.map(fi.owner)).getDescriptor() + src.substring(1);
        if (d.args == null) {
            String tDesc = targetDesc(d, owner, src);
            Index.Info decl = tDesc == null ? null : idx.findMethod(owner, d.tName, tDesc);
            boolean tStatic = decl != null && (decl.methods.get(d.tName + tDesc) & Opcodes.ACC_STATIC) != 0;
            if (decl != null && tStatic == isStatic && directFits(src, tDesc)) {
                // INVOKEVIRTUAL is written even for an interface owner; fixInvokeKinds later fixes
                // the opcode. The receiver that GETFIELD or PUTFIELD would have consumed becomes
                // the call's receiver.
                MethodInsnNode call = new MethodInsnNode(isStatic ? Opcodes.INVOKESTATIC : Opcodes.INVOKEVIRTUAL,
                        d.tOwner != null ? d.tOwner : fi.owner, d.tName, tDesc, false);
                il.set(fi, call);
                if (get) fixReturn(il, call, Type.getReturnType(tDesc), Type.getType(type));
                else if (Type.getReturnType(tDesc).getSort() != Type.VOID)
                    il.insert(call, new InsnNode(Type.getReturnType(tDesc).getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
                return true;
            }
        }
        il.set(fi, new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGES, bridge(d, owner, srcFull), srcFull, false));
        return true;
    }

    /** The target's descriptor: as written, else the source's own, else the only method of that name. */
    String targetDesc(Mapping.Directive d, String owner, String src) {
        if (d.tDesc != null) return m.mapDesc(d.tDesc);
        // A method with the source's own descriptor comes next.
        if (idx.findMethod(owner, d.tName, src) != null) return src;
        List<String> named = idx.methodsNamed(owner, d.tName);
        List<String> fit = new ArrayList<>();
        for (String k : named) {
            String desc = k.substring(d.tName.length());
            // methodsNamed gives name plus descriptor keys; only methods taking as many parameters
            // as the call are kept.
            if (Type.getArgumentTypes(desc).length == Type.getArgumentTypes(src).length) fit.add(desc);
        }
        // A single candidate is returned even if it doesn't fit as it is; the callers then check
        // directFits and use a bridge if it doesn't.
        if (fit.size() == 1) return fit.get(0);
        for (String desc : fit) if (directFits(src, desc)) return desc;
        // With no candidate of the right count but only one method of that name, that method is
        // returned; with several, null sends the caller to a bridge.
        return fit.isEmpty() && named.size() == 1 ? named.get(0).substring(d.tName.length()) : null;
    }

    /** A call with the source's stack can go straight to the target: same arity, each argument passes as it is. */
    boolean directFits(String src, String target) {
        Type[] s = Type.getArgumentTypes(src), t = Type.getArgumentTypes(target);
        if (s.length != t.length) return false;
        for (int i = 0; i < s.length; i++) {
            // Sorts ARRAY and OBJECT come after every primitive sort, so ">= ARRAY" means a
            // reference. Reference arguments must be assignable, while primitives need exactly the
            // same sort, so an int doesn't fit a long.
            boolean sr = s[i].getSort() >= Type.ARRAY, tr = t[i].getSort() >= Type.ARRAY;
            if (sr != tr || (!sr && s[i].getSort() != t[i].getSort())) return false;
            if (sr && !idx.assignable(s[i].getDescriptor(), t[i].getDescriptor())) return false;
        }
        Type sr = Type.getReturnType(src), tr = Type.getReturnType(target);
        if (sr.getSort() == Type.VOID) return tr.getSort() == Type.VOID;
        // Reference returns are not checked for assignability here; fixReturn adds a cast where
        // one is needed.
        return sr.getSort() >= Type.ARRAY ? tr.getSort() >= Type.ARRAY : sr.getSort() == tr.getSort();
    }

    /** After `at`, which leaves a `got`, makes the stack hold the `want` the code expects. */
    void fixReturn(InsnList il, AbstractInsnNode at, Type got, Type want) {
        // Only references need help, since directFits already required equal primitive sorts; a
        // CHECKCAST goes right after the instruction when the result's type isn't assignable to
        // the expected one.
        if (want.getSort() >= Type.ARRAY && got.getSort() >= Type.ARRAY
                && !idx.assignable(got.getDescriptor(), want.getDescriptor()))
            il.insert(at, new TypeInsnNode(Opcodes.CHECKCAST, want.getSort() == Type.ARRAY ? want.getDescriptor() : want.getInternalName()));
    }

    /** new X(args) whose constructor the mapping redirects: NEW/DUP go, the constructor call becomes a static one. */
    void redirectNew(MethodNode mn, MethodInsnNode init, Mapping.Directive d, String owner) {
        InsnList il = mn.instructions;
        int depth = 0;
        TypeInsnNode nw = null;
        // Walks back to the NEW that belongs to this call. Calls to the same constructor met on
        // the way belong to inner constructions: for NEW X, DUP, NEW X, DUP, X.<init>, X.<init>,
        // the outer call sees the inner call (depth 1), the inner NEW (depth back to 0), then
        // takes the outer NEW.
        for (AbstractInsnNode p = init.getPrevious(); p != null; p = p.getPrevious()) {
            if (p instanceof MethodInsnNode q && q.getOpcode() == Opcodes.INVOKESPECIAL && q.name.equals("<init>") && q.owner.equals(init.owner)) depth++;
            if (p instanceof TypeInsnNode t && t.getOpcode() == Opcodes.NEW && t.desc.equals(init.owner)) {
                if (depth == 0) { nw = t; break; }
                depth--;
            }
        }
        AbstractInsnNode dup = nw == null ? null : nw.getNext();
        while (dup != null && dup.getOpcode() < 0) dup = dup.getNext();
        if (nw == null || dup == null || dup.getOpcode() != Opcodes.DUP)
            throw new IllegalStateException("constructor " + init.owner + init.desc + " is redirected but its NEW/DUP was not found");
        LabelNode label = null;
        // In expanded frames an uninitialised object is shown by the label placed just before its
        // NEW, so once NEW goes such entries are dropped from the frames up to the constructor
        // call.
        for (AbstractInsnNode p = nw.getPrevious(); p != null && p.getOpcode() < 0; p = p.getPrevious())
            if (p instanceof LabelNode l) { label = l; break; }
        for (AbstractInsnNode p = nw; p != init; p = p.getNext())
            if (p instanceof FrameNode f && f.stack != null && label != null) f.stack.removeIf(label::equals);
        il.remove(nw);
        il.remove(dup);
        // The replacement returns the object, so "(I)V" becomes "(I)Lx/Y;" for a/B mapped to x/Y;
        // quoteReplacement keeps a '$' in the class name from being read as a group reference.
        String result = Type.getObjectType(m.map(init.owner)).getDescriptor();
        String src = m.mapDesc(init.desc).replaceFirst("V$", java.util.regex.Matcher.quoteReplacement(result));
        String name;
        // A direct call fits only a static factory with matching arguments; a target that is still
        // a constructor always goes through a bridge, which does its own NEW and DUP.
        if (d.args == null && !d.tName.equals("<init>")) {
            String tDesc = targetDesc(d, owner, src);
            Index.Info decl = tDesc == null ? null : idx.findMethod(owner, d.tName, tDesc);
            if (decl != null && (decl.methods.get(d.tName + tDesc) & Opcodes.ACC_STATIC) != 0 && directFits(src, tDesc)) {
                // Static methods of interfaces need the interface flag set on the call.
                MethodInsnNode call = new MethodInsnNode(Opcodes.INVOKESTATIC, owner, d.tName, tDesc, idx.get(owner).isInterface());
                il.set(init, call);
                fixReturn(il, call, Type.getReturnType(tDesc), Type.getReturnType(src));
                return;
            }
        }
        name = bridge(d, owner, src);
        il.set(init, new MethodInsnNode(Opcodes.INVOKESTATIC, BRIDGES, name, src, false));
    }

    /** After class mapping: calls on library classes use the invoke kind and interface flag their owner has. */
    void fixInvokeKinds(ClassNode cn) {
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) continue;
            for (AbstractInsnNode in : mn.instructions) {
                // Calls on array types, such as clone, have no class to look up.
                if (!(in instanceof MethodInsnNode mi) || mi.owner.startsWith("[")) continue;
                Index.Info o = idx.isProject(mi.owner) ? null : idx.get(mi.owner);
                if (o == null) continue;
                if (mi.getOpcode() == Opcodes.INVOKEVIRTUAL && o.isInterface()) { mi.setOpcode(Opcodes.INVOKEINTERFACE); mi.itf = true; }
                else if (mi.getOpcode() == Opcodes.INVOKEINTERFACE && !o.isInterface()) { mi.setOpcode(Opcodes.INVOKEVIRTUAL); mi.itf = false; }
                else if (mi.getOpcode() == Opcodes.INVOKESTATIC || mi.getOpcode() == Opcodes.INVOKESPECIAL) mi.itf = o.isInterface();
            }
        }
    }

    // ---------------------------------------------------------------- generated bridges

    /**
     * A static method in remap/gen/Bridges with the call site's descriptor srcFull (receiver first for
     * instance members) that calls the target with the directive's arguments: $n (the n-th argument),
     * a literal (null, true, false, a number, "text") or @Owner.field (a static field).
     */
    String bridge(Mapping.Directive d, String owner, String srcFull) {
        // The name comes from the source member, non-alphanumeric characters turned into '_':
        // a/B.c gives "a_B_c"; overloads share that name and differ by descriptor, and one bridge
        // serves every call site with the same descriptor.
        String name = (d.owner + "_" + d.name).replaceAll("[^A-Za-z0-9_]", "_");
        String key = name + srcFull;
        if (bridges.containsKey(key)) return name;
        Type[] src = Type.getArgumentTypes(srcFull);
        List<String> args = d.args;
        // Without arguments in the directive the call's own are passed in order, so for instance
        // members $0 is the receiver.
        if (args == null) {
            args = new ArrayList<>();
            for (int i = 0; i < src.length; i++) args.add("$" + i);
        }
        boolean ctor = d.tName.equals("<init>");
        String tDesc = d.tDesc != null ? m.mapDesc(d.tDesc) : null;
        Index.Info decl = null;
        // Without a descriptor the target is the one method whose argument count, receiver
        // included for instance methods, equals the directive's; a second such method stops with a
        // request for the descriptor.
        if (tDesc == null) {
            for (String k : idx.methodsNamed(owner, d.tName)) {
                String desc = k.substring(d.tName.length());
                Index.Info di = idx.findMethod(owner, d.tName, desc);
                boolean st = (di.methods.get(k) & Opcodes.ACC_STATIC) != 0;
                int n = Type.getArgumentTypes(desc).length + (st || ctor ? 0 : 1);
                if (n == args.size()) {
                    if (tDesc != null) throw new IllegalStateException(d.where() + ": several " + d.tName + " take "
                            + n + " arguments; write the descriptor");
                    tDesc = desc;
                }
            }
            if (tDesc == null) throw new IllegalStateException(d.where() + ": no " + owner + "." + d.tName + " takes " + args.size() + " arguments");
        }
        decl = idx.findMethod(owner, d.tName, tDesc);
        if (decl == null) throw new IllegalStateException(d.where() + ": no method " + owner + "." + d.tName + tDesc);
        boolean tStatic = (decl.methods.get(d.tName + tDesc) & Opcodes.ACC_STATIC) != 0;
        Type[] tp = Type.getArgumentTypes(tDesc);
        List<Type> want = new ArrayList<>();
        // The expected values: the receiver for an instance target, then the target's parameters.
        if (!tStatic && !ctor) want.add(Type.getObjectType(owner));
        want.addAll(Arrays.asList(tp));
        if (want.size() != args.size())
            throw new IllegalStateException(d.where() + ": " + args.size() + " arguments for " + d.tName + tDesc);
        MethodNode b = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC, name, srcFull, null, null);
        InsnList il = b.instructions;
        // A constructor target is called on a fresh object, and DUP leaves one copy as the result.
        if (ctor) { il.add(new TypeInsnNode(Opcodes.NEW, owner)); il.add(new InsnNode(Opcodes.DUP)); }
        int[] slot = new int[src.length];
        // Long and double take two slots: a bridge "(JI)V" reads its arguments from slots 0 and 2,
        // since it is static and has no this.
        for (int i = 0, s = 0; i < src.length; s += src[i].getSize(), i++) slot[i] = s;
        for (int i = 0; i < args.size(); i++) {
            String a = args.get(i);
            Type w = want.get(i);
            if (a.startsWith("$")) {
                int k = Integer.parseInt(a.substring(1));
                if (k >= src.length) throw new IllegalStateException(d.where() + ": " + a + " but the call has " + src.length + " arguments");
                // getOpcode picks the load that fits the type, such as LLOAD for a long or ALOAD
                // for a reference.
                il.add(new VarInsnNode(src[k].getOpcode(Opcodes.ILOAD), slot[k]));
                convert(il, src[k], w, d);
            } else if (a.startsWith("@")) {
                int dot = a.lastIndexOf('.');
                String fo = Mapping.internal(a.substring(1, dot)), fn = a.substring(dot + 1);
                Index.Info fd = idx.findField(fo, fn);
                if (fd == null) throw new IllegalStateException(d.where() + ": no field " + a.substring(1));
                String ft = fd.fields.get(fn);
                // Reads the static field with the type the index records, then converts it to what
                // the target expects.
                il.add(new FieldInsnNode(Opcodes.GETSTATIC, fo, fn, ft));
                convert(il, Type.getType(ft), w, d);
            } else {
                il.add(constant(a, w, d));
            }
        }
        // The opcode follows the target as the index sees it: special for a constructor, static,
        // interface or virtual.
        int op = ctor ? Opcodes.INVOKESPECIAL : tStatic ? Opcodes.INVOKESTATIC
                : idx.get(owner).isInterface() ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
        il.add(new MethodInsnNode(op, owner, d.tName, tDesc, idx.get(owner).isInterface()));
        Type got = ctor ? Type.getObjectType(owner) : Type.getReturnType(tDesc), ret = Type.getReturnType(srcFull);
        if (ret.getSort() == Type.VOID) {
            // The call site expects nothing, so a result is popped, with POP2 for a long or
            // double.
            if (got.getSort() != Type.VOID) il.add(new InsnNode(got.getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
            il.add(new InsnNode(Opcodes.RETURN));
        } else {
            // A call site that needs a value can't be served by a void target.
            if (got.getSort() == Type.VOID) throw new IllegalStateException(d.where() + ": the call site wants a value but " + d.tName + " returns none");
            convert(il, got, ret, d);
            il.add(new InsnNode(ret.getOpcode(Opcodes.IRETURN)));
        }
        bridges.put(key, b);
        return name;
    }

    void convert(InsnList il, Type from, Type to, Mapping.Directive d) {
        boolean fr = from.getSort() >= Type.ARRAY, tr = to.getSort() >= Type.ARRAY;
        // Between references only a cast is ever needed, and only when the value's type isn't
        // assignable.
        if (fr && tr) {
            if (!idx.assignable(from.getDescriptor(), to.getDescriptor()))
                il.add(new TypeInsnNode(Opcodes.CHECKCAST, to.getSort() == Type.ARRAY ? to.getDescriptor() : to.getInternalName()));
            return;
        }
        if (!fr && !tr) {
            // Only widening conversions are allowed; int, short, byte, char and boolean all travel
            // as int on the stack, so those pairs need no instruction (no truncation is done), and
            // any narrowing stops with an error.
            if (from.getSort() == to.getSort()) return;
            String k = from.getDescriptor() + to.getDescriptor();
            int op = switch (k) {
                case "IJ", "SJ", "BJ", "CJ" -> Opcodes.I2L;
                case "IF", "SF", "BF", "CF" -> Opcodes.I2F;
                case "ID", "SD", "BD", "CD" -> Opcodes.I2D;
                case "FD" -> Opcodes.F2D;
                case "JF" -> Opcodes.L2F;
                case "JD" -> Opcodes.L2D;
                case "IS", "IB", "IC", "SI", "BI", "CI", "ZI", "IZ" -> Opcodes.NOP;
                default -> throw new IllegalStateException(d.where() + ": can't pass " + from + " as " + to);
            };
            if (op != Opcodes.NOP) il.add(new InsnNode(op));
            return;
        }
        // One side is a reference and the other a primitive.
        Type obj = fr ? from : to, prim = fr ? to : from; // a Kotlin value class (Color, Offset ...) and its packed value
        Index.Info vc = obj.getSort() == Type.OBJECT ? idx.get(obj.getInternalName()) : null;
        // A Kotlin value class that packs the primitive is unboxed with unbox-impl or made with
        // its static box-impl, e.g. a long packed value through box-impl(J).
        if (vc != null && vc.methods.containsKey("unbox-impl()" + prim.getDescriptor())) {
            if (fr) il.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, obj.getInternalName(), "unbox-impl", "()" + prim.getDescriptor(), false));
            else il.add(new MethodInsnNode(Opcodes.INVOKESTATIC, obj.getInternalName(), "box-impl", "(" + prim.getDescriptor() + ")" + obj.getDescriptor(), false));
            return;
        }
        // Otherwise the standard wrapper is used; only boolean, int, long, float and double are
        // supported.
        Type box = Type.getObjectType(switch (fr ? to.getSort() : from.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.INT -> "java/lang/Integer";
            case Type.LONG -> "java/lang/Long";
            case Type.FLOAT -> "java/lang/Float";
            case Type.DOUBLE -> "java/lang/Double";
            default -> throw new IllegalStateException(d.where() + ": can't pass " + from + " as " + to);
        });
        if (fr) { // unbox
            il.add(new TypeInsnNode(Opcodes.CHECKCAST, box.getInternalName()));
            // Casts to the wrapper and calls its value method; an int target gives Integer and
            // intValue.
            il.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, box.getInternalName(), to.getClassName() + "Value", "()" + to.getDescriptor(), false));
        } else { // box
            il.add(new MethodInsnNode(Opcodes.INVOKESTATIC, box.getInternalName(), "valueOf", "(" + from.getDescriptor() + ")" + box.getDescriptor(), false));
            // After boxing, the wrapper is cast to the expected type when it isn't assignable.
            convert(il, box, to, d);
        }
    }

    AbstractInsnNode constant(String a, Type w, Mapping.Directive d) {
        if (a.equals("null")) {
            // null is only allowed where a reference is expected.
            if (w.getSort() < Type.ARRAY) throw new IllegalStateException(d.where() + ": null for " + w);
            return new InsnNode(Opcodes.ACONST_NULL);
        }
        // The surrounding quotes are stripped and nothing else is done; since directives split on
        // whitespace, the text can't contain spaces.
        if (a.startsWith("\"")) return new LdcInsnNode(a.substring(1, a.length() - 1));
        Object v;
        try {
            v = switch (w.getSort()) {
                // Booleans are pushed as 1 or 0, and decode also takes hex such as "0x1F".
                case Type.BOOLEAN -> a.equals("true") ? 1 : a.equals("false") ? 0 : Integer.decode(a);
                case Type.INT, Type.SHORT, Type.BYTE, Type.CHAR -> Integer.decode(a);
                // A trailing L or l is allowed on longs.
                case Type.LONG -> Long.decode(a.replaceFirst("[Ll]$", ""));
                case Type.FLOAT -> a.equals("NaN") ? Float.NaN : Float.parseFloat(a);
                case Type.DOUBLE -> Double.parseDouble(a);
                default -> throw new IllegalStateException(d.where() + ": literal " + a + " for " + w);
            };
        } catch (NumberFormatException e) {
            throw new IllegalStateException(d.where() + ": bad literal " + a + " for " + w);
        }
        return new LdcInsnNode(v);
    }

    /**
     * Merges this run's bridges into the Bridges class file, keeping methods that earlier runs
     * wrote; a method with a name and descriptor already present is not added again.
     */
    void writeBridges() throws IOException {
        Path p = classes.resolve(BRIDGES + ".class");
        ClassNode cn = new ClassNode();
        if (Files.exists(p)) new ClassReader(Files.readAllBytes(p)).accept(cn, 0); // keep those of earlier runs
        else {
            // Bridges have no branches, so a Java 8 class needs no stack map frames and computing
            // maximums is enough.
            cn.version = Opcodes.V1_8;
            cn.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC;
            cn.name = BRIDGES;
            cn.superName = "java/lang/Object";
        }
        // Nothing is written when there are no bridges and no file to keep.
        if (bridges.isEmpty() && !Files.exists(p)) return;
        Set<String> have = new HashSet<>();
        for (MethodNode mn : cn.methods) have.add(mn.name + mn.desc);
        for (MethodNode mn : bridges.values()) if (have.add(mn.name + mn.desc)) cn.methods.add(mn);
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cn.accept(w);
        Files.createDirectories(p.getParent());
        Files.write(p, w.toByteArray());
        // Registers the class in the index so that functionBridges and Verify see it.
        idx.setProject(BRIDGES, w.toByteArray());
        if (!idx.projectFiles.containsKey(BRIDGES)) idx.projectFiles.put(BRIDGES, p);
    }
}
