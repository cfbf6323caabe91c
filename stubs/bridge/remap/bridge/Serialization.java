/*
 * Bridge of the remap step (stubs/remap/README.md), compiled into the app: r2.r.b, the descriptor of
 * kotlinx.serialization's JsonLiteralSerializer, a package-private class; the same primitive descriptor.
 */
package remap.bridge;

import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

public final class Serialization {
    private Serialization() {}

    public static SerialDescriptor jsonLiteralDescriptor() {
        return SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING.INSTANCE);
    }
}
