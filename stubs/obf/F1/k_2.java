/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlin.Result.Failure. */
package F1;

public final class k_2 implements java.io.Serializable {
    public Throwable exception;
}
