/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for the Runnable that HandlerContext.scheduleResumeAfterDelay posts. */
package e2;

public abstract class d_2 implements Runnable {
}
