/*
 * Maintenance notice made of an on flag, an optional reason and optional start and end strings,
 * decoded through kotlinx.serialization. The nested $serializer reads the four elements by index
 * into locals and sets one bit per element seen. The constructor copies a value only when its bit
 * is set, falling back to false for on and null for the strings. Because every element is declared
 * optional, any subset of keys, including none, produces an instance, and the time fields are kept
 * as raw strings with no parsing.
 */
package uz.qiy40.app.api;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.internal.BooleanSerializer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.StringSerializer;

public final class Maintenance {
    public static final Companion Companion = new Companion();

    public final boolean on;
    public final String reason;
    /**
     * Held exactly as received; nothing here parses or checks its format.
     */
    public final String startsAt;
    public final String endsAt;

    // Bit n of seen is set when field n was present in the input.
    public Maintenance(int seen, boolean on, String reason, String startsAt, String endsAt) {
        // Example: seen 5 (binary 0101) keeps on and startsAt from the arguments and sets reason
        // and endsAt to null, whatever was passed for them.
        if ((seen & 1) == 0) {
            this.on = false;
        } else {
            this.on = on;
        }
        if ((seen & 2) == 0) {
            this.reason = null;
        } else {
            this.reason = reason;
        }
        if ((seen & 4) == 0) {
            this.startsAt = null;
        } else {
            this.startsAt = startsAt;
        }
        if ((seen & 8) == 0) {
            this.endsAt = null;
        } else {
            this.endsAt = endsAt;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Maintenance)) return false;
        Maintenance other = (Maintenance) o;
        if (this.on != other.on) return false;
        if (!Intrinsics.areEqual(this.reason, other.reason)) return false;
        if (!Intrinsics.areEqual(this.startsAt, other.startsAt)) return false;
        if (!Intrinsics.areEqual(this.endsAt, other.endsAt)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, null strings add 0, and each
        // step multiplies by 31. Example: on false with all strings null gives ((1237*31)*31)*31 =
        // 36851467.
        int result = Boolean.hashCode(this.on);
        result = (result * 31);
        int h1;
        String str = this.reason;
        if (str == null) {
            h1 = 0;
        } else {
            h1 = str.hashCode();
        }
        result = result + h1;
        int h2;
        String str2 = this.startsAt;
        if (str2 == null) {
            h2 = 0;
        } else {
            h2 = str2.hashCode();
        }
        result = (result * 31) + h2;
        int h3;
        String str3 = this.endsAt;
        if (str3 == null) {
            h3 = 0;
        } else {
            h3 = str3.hashCode();
        }
        result = (result * 31) + h3;
        return result;
    }

    @Override
    public final String toString() {
        boolean on = this.on;
        String reason = this.reason;
        String startsAt = this.startsAt;
        String endsAt = this.endsAt;
        StringBuilder sb = new StringBuilder();
        sb.append("Maintenance(on=");
        sb.append(on);
        sb.append(", reason=");
        sb.append(reason);
        sb.append(", startsAt=");
        sb.append(startsAt);
        sb.append(", endsAt=");
        sb.append(endsAt);
        sb.append(")");
        return sb.toString();
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();

        private static final SerialDescriptor descriptor;

        static {
            // All four elements are optional, and their indices 0 to 3 match the switch cases in
            // deserialize and the bits 1, 2, 4 and 8 in the constructor. The input keys use snake
            // case (starts_at, ends_at), while the fields use camel case.
            PluginGeneratedSerialDescriptor d = new PluginGeneratedSerialDescriptor("uz.qiy40.app.api.Maintenance", INSTANCE, 4);
            d.addElement("on", true);
            d.addElement("reason", true);
            d.addElement("starts_at", true);
            d.addElement("ends_at", true);
            descriptor = d;
        }

        private $serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            // One serializer per element in descriptor order. The three strings are wrapped with
            // getNullable, the same wrapping AppStatus uses for its nested blocks.
            return new KSerializer[]{
                    BooleanSerializer.INSTANCE,
                    BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE),
                    BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE),
                    BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)
            };
        }

        @Override
        public final Maintenance deserialize(Decoder decoder) {
            decoder.getClass();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            int i = 0;
            boolean on = false;
            boolean done = true;
            String reason = null;
            String endsAt = null;
            String startsAt = null;
            // Reads until decodeElementIndex returns -1, in whatever order elements arrive. A
            // repeated key overwrites the earlier value and leaves its bit set.
            while (done) {
                int index = input.decodeElementIndex(descriptor);
                switch (index) {
                    case -1:
                        done = false;
                        break;
                    case 0:
                        descriptor.getClass();
                        // on is read with decodeBooleanElement. The strings instead go through
                        // decodeNullableSerializableElement, with their current value passed as
                        // the previous one.
                        on = input.decodeBooleanElement(descriptor, 0);
                        i |= 1;
                        break;
                    case 1:
                        reason = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, reason);
                        i |= 2;
                        break;
                    case 2:
                        startsAt = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, startsAt);
                        i |= 4;
                        break;
                    case 3:
                        endsAt = (String) input.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, endsAt);
                        i |= 8;
                        break;
                    default:
                        // Any index other than -1 or 0 to 3 stops decoding with
                        // UnknownFieldException.
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            // No field is required, so the constructor has no missing-key check and this call does
            // not throw for absent keys.
            return new Maintenance(i, on, reason, startsAt, endsAt);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        public void serialize(Encoder encoder, Object obj) {
            this.serialize(encoder, (Maintenance) obj);
        }

        public final void serialize(Encoder encoder, Maintenance value) {
            encoder.getClass();
            value.getClass();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeBooleanElement(descriptor, 0, value.on);
            output.encodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, value.reason);
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, value.startsAt);
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, value.endsAt);
            output.endStructure(descriptor);
        }
    }

    public static final class Companion {
        /**
         * Same instance as $serializer.INSTANCE, which AppStatus uses directly for its maintenance
         * element.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
