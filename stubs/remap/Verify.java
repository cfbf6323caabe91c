/*
 * Build tool (not part of the app): the check at the end of the remap step. It fails the build when a
 * project class still names a class that nothing supplies (an obfuscated name left unmapped), calls or
 * reads a member that does not exist or can't be reached, uses the wrong invoke kind, declares a member
 * twice, or leaves a library method it must implement unimplemented.
 */
package remap;

import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;
import org.objectweb.asm.tree.*;

final class Verify {
    final Index idx;
    final Mapping m;
    final List<String> errors, warnings;
    final Set<String> rewritten;

    Verify(Index idx, Mapping m, List<String> errors, List<String> warnings, Set<String> rewritten) {
        this.idx = idx; this.m = m; this.errors = errors; this.warnings = warnings; this.rewritten = rewritten;
    }

    void run() throws java.io.IOException {
        for (String c : new ArrayList<>(idx.projectFiles.keySet())) check(c, idx.bytes(c));
    }

    void check(String c, byte[] b) {
        Set<String> names = new TreeSet<>();
        ClassNode cn = new ClassNode();
        new ClassReader(b).accept(new ClassRemapper(cn, new Remapper() {
            @Override public String map(String n) { names.add(n); return n; }
        }), 0);
        for (String n : names) {
            String e = n;
            while (e.startsWith("[")) e = e.substring(1);
            if (e.startsWith("L") && e.endsWith(";")) e = e.substring(1, e.length() - 1);
            if (e.length() == 1) continue;
            if (idx.get(e) == null) errors.add(c + ": names class " + e + ", which nothing supplies"
                    + (m.obfNames.contains(e) ? " (obfuscated name left unmapped)" : ""));
        }
        if (cn.visibleAnnotations != null) for (AnnotationNode an : cn.visibleAnnotations) {
            if (!an.desc.equals("Lkotlin/Metadata;") || an.values == null) continue;
            for (int i = 0; i + 1 < an.values.size(); i += 2)
                if ("d2".equals(an.values.get(i)) && an.values.get(i + 1) instanceof List<?> d2)
                    for (Object o : d2) if (o instanceof String s) for (String obf : m.obfNames)
                        if (s.equals(obf) || s.contains("L" + obf + ";")) errors.add(c + ": Kotlin metadata still names " + obf);
        }
        Set<String> seen = new HashSet<>();
        for (MethodNode mn : cn.methods) if (!seen.add(mn.name + mn.desc)) errors.add(c + ": method " + mn.name + mn.desc + " declared twice");
        seen.clear();
        for (FieldNode fn : cn.fields) if (!seen.add(fn.name + fn.desc)) errors.add(c + ": field " + fn.name + " declared twice");
        for (MethodNode mn : cn.methods) {
            if (mn.instructions == null) continue;
            String where = c + "." + mn.name + mn.desc;
            for (AbstractInsnNode in : mn.instructions) {
                if (in instanceof MethodInsnNode mi) call(where, c, mi.getOpcode(), mi.owner, mi.name, mi.desc, mi.itf);
                else if (in instanceof FieldInsnNode fi) field(where, c, fi.getOpcode(), fi.owner, fi.name, fi.desc);
                else if (in instanceof InvokeDynamicInsnNode id) {
                    for (Object a : id.bsmArgs) if (a instanceof Handle h) {
                        int op = switch (h.getTag()) {
                            case Opcodes.H_INVOKESTATIC -> Opcodes.INVOKESTATIC;
                            case Opcodes.H_INVOKEINTERFACE -> Opcodes.INVOKEINTERFACE;
                            case Opcodes.H_INVOKESPECIAL, Opcodes.H_NEWINVOKESPECIAL -> Opcodes.INVOKESPECIAL;
                            case Opcodes.H_INVOKEVIRTUAL -> Opcodes.INVOKEVIRTUAL;
                            default -> -1;
                        };
                        if (op > 0) call(where, c, op, h.getOwner(), h.getName(), h.getDesc(), h.isInterface());
                    }
                }
            }
        }
        if ((cn.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_INTERFACE)) == 0) implemented(cn);
    }

    void call(String where, String c, int op, String owner, String name, String desc, boolean itf) {
        if (owner.startsWith("[") || owner.equals("java/lang/invoke/MethodHandle") || owner.equals("java/lang/invoke/VarHandle")) return;
        Index.Info o = idx.get(owner);
        if (o == null) return; // reported as a missing class
        Index.Info decl = idx.findMethod(owner, name, desc);
        if (decl == null && o.isInterface()) decl = idx.findMethod("java/lang/Object", name, desc);
        if (decl == null) {
            errors.add(where + ": calls " + owner + "." + name + desc + ", which does not exist" + hint(owner, name));
            return;
        }
        int acc = decl.methods.get(name + desc);
        if ((op == Opcodes.INVOKESTATIC) != ((acc & Opcodes.ACC_STATIC) != 0))
            errors.add(where + ": " + (op == Opcodes.INVOKESTATIC ? "static call of instance method " : "instance call of static method ") + owner + "." + name + desc);
        if (op != Opcodes.INVOKESPECIAL && itf != o.isInterface())
            errors.add(where + ": call of " + owner + "." + name + " with the wrong interface flag");
        if (op == Opcodes.INVOKEVIRTUAL && o.isInterface() || op == Opcodes.INVOKEINTERFACE && !o.isInterface())
            errors.add(where + ": " + (o.isInterface() ? "invokevirtual on interface " : "invokeinterface on class ") + owner);
        if (name.equals("<init>") && decl != o) errors.add(where + ": no constructor " + owner + desc);
        access(where, c, o, decl, acc, owner + "." + name + desc);
    }

    void field(String where, String c, int op, String owner, String name, String desc) {
        Index.Info o = idx.get(owner);
        if (o == null) return;
        Index.Info decl = idx.findField(owner, name);
        if (decl == null || !decl.fields.get(name).equals(desc)) {
            errors.add(where + ": reads or writes " + owner + "." + name + " " + desc + ", which does not exist"
                    + (decl == null ? hint(owner, name) : " (its type is " + decl.fields.get(name) + ")"));
            return;
        }
        int acc = decl.fieldAccess.get(name);
        boolean st = op == Opcodes.GETSTATIC || op == Opcodes.PUTSTATIC;
        if (st != ((acc & Opcodes.ACC_STATIC) != 0)) errors.add(where + ": wrong static/instance access of field " + owner + "." + name);
        access(where, c, o, decl, acc, owner + "." + name);
    }

    /** Private and package-private members of library classes can't be reached from project code. */
    void access(String where, String c, Index.Info owner, Index.Info decl, int acc, String what) {
        if (decl.project) return;
        if ((acc & Opcodes.ACC_PRIVATE) != 0) errors.add(where + ": " + what + " is private in the library");
        else if ((acc & (Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED)) == 0 && !pkg(decl.name).equals(pkg(c)))
            errors.add(where + ": " + what + " is package-private in the library");
        else if (!owner.project && (owner.access & Opcodes.ACC_PUBLIC) == 0 && !pkg(owner.name).equals(pkg(c)))
            errors.add(where + ": " + what + " belongs to a package-private library class");
    }

    static String pkg(String n) { int i = n.lastIndexOf('/'); return i < 0 ? "" : n.substring(0, i); }

    String hint(String owner, String name) {
        StringBuilder b = new StringBuilder();
        for (String k : idx.methodsNamed(owner, name)) b.append(b.length() == 0 ? " (there is " : ", ").append(k);
        return b.length() == 0 ? "" : b.append(")").toString();
    }

    /** A concrete project class must implement every abstract method of its library supertypes. */
    void implemented(ClassNode cn) {
        Set<String> concrete = new HashSet<>(), abstracts = new TreeSet<>();
        for (Index.Info i : idx.ancestry(cn.name)) {
            for (var e : i.methods.entrySet()) {
                if ((e.getValue() & Opcodes.ACC_STATIC) != 0 || e.getKey().startsWith("<")) continue;
                if ((e.getValue() & Opcodes.ACC_ABSTRACT) != 0) { if (!i.project) abstracts.add(e.getKey()); }
                else concrete.add(e.getKey());
            }
        }
        if (idx.ancestry(cn.name).size() < 2) return;
        for (String a : abstracts)
            if (!concrete.contains(a)) (rewritten.contains(cn.name) ? errors : warnings)
                    .add(cn.name + ": does not implement " + a + (rewritten.contains(cn.name) ? " (a library method; renamed in the declarations?)" : ""));
    }
}
