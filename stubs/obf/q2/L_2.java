/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.serialization.internal.ObjectSerializer, the one serializer of the library whose descriptor builder captures the serializer and adds no elements. */
package q2;

public final class L_2 {
}
