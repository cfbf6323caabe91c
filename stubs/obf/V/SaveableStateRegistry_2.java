/* Compile-only declaration (stubs/remap/README.md): the type of V.f_2.c, which the code never names; stands for androidx.compose.runtime.saveable.SaveableStateRegistry (a = performSave). */
package V;

public interface SaveableStateRegistry_2 extends androidx.compose.runtime.saveable.SaveableStateRegistry {
    java.util.Map a();
}
