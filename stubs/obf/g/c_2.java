/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for the contract classes of androidx.activity.result.contract.ActivityResultContracts, merged by R8. */
package g;

public final class c_2 extends androidx.activity.result.contract.ActivityResultContract<String, Boolean> {
    public c_2(int id) {}
    public android.content.Intent createIntent(android.content.Context context, String input) { return null; }
    public Boolean parseResult(int resultCode, android.content.Intent intent) { return null; }
}
