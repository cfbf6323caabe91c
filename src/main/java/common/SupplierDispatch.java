/*
 * The serial descriptors that FunctionDispatch 17 defers to, by index: those of the JSON element
 * serializers of kotlinx.serialization (internal to that library, so reached from Java; the
 * literal's serializer is not reachable, so its descriptor is built the same way it builds it).
 */
package common;

import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.json.JsonArraySerializer;
import kotlinx.serialization.json.JsonNullSerializer;
import kotlinx.serialization.json.JsonObjectSerializer;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

public final class SupplierDispatch implements kotlin.jvm.functions.Function0<SerialDescriptor> {
    public final int index;

    public SupplierDispatch(int index) {
        this.index = index;
    }

    @Override
    public SerialDescriptor invoke() {
        switch (index) {
            case 16: return JsonPrimitiveSerializer.INSTANCE.getDescriptor();
            case 17: return JsonNullSerializer.INSTANCE.getDescriptor();
            case 18: return SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.serialization.json.JsonLiteral", PrimitiveKind.STRING.INSTANCE);
            case 19: return JsonObjectSerializer.INSTANCE.getDescriptor();
            default: return JsonArraySerializer.INSTANCE.getDescriptor();
        }
    }
}
