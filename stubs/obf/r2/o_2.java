/* Compile-only declaration (stubs/remap/README.md): an R8-obfuscated library name of the decompiled code, never compiled into the app; stands for kotlinx.serialization.json's private defer { } descriptor (JsonElementSerializersKt$defer$1), a SerialDescriptor that asks its supplier on first use; made through the library's own accessor. */
package r2;

import java.util.List;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialKind;

public final class o_2 implements SerialDescriptor {
    public o_2(kotlin.jvm.functions.Function0 original) {}
    public String getSerialName() { return null; }
    public SerialKind getKind() { return null; }
    public int getElementsCount() { return 0; }
    public String getElementName(int index) { return null; }
    public int getElementIndex(String name) { return 0; }
    public List getElementAnnotations(int index) { return null; }
    public SerialDescriptor getElementDescriptor(int index) { return null; }
    public boolean isElementOptional(int index) { return false; }
}
