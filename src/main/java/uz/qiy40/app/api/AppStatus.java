/*
 * Top-level status payload holding an optional Maintenance block and an optional AndroidRelease,
 * decoded through kotlinx.serialization. Its $serializer reads the two elements by index and
 * delegates each one to the nested type's own serializer. It records which elements appeared in a
 * two-bit mask, and the constructor keeps a value only when its bit is set, otherwise storing
 * null. Both elements are declared optional, so an empty object decodes to an AppStatus with both
 * fields null.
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

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class AppStatus {
    public static final Companion Companion = new Companion();

    public final Maintenance maintenance;
    public final AndroidRelease android;

    // Bit n of seen is set when field n was present in the input.
    public AppStatus(int seen, Maintenance maintenance, AndroidRelease android) {
        // A present element may itself decode to null, since both are read as nullable. So a set
        // bit with a null value and a clear bit both end as null.
        if ((seen & 1) == 0) {
            this.maintenance = null;
        } else {
            this.maintenance = maintenance;
        }
        if ((seen & 2) == 0) {
            this.android = null;
        } else {
            this.android = android;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppStatus)) return false;
        AppStatus other = (AppStatus) o;
        if (!Intrinsics.areEqual(this.maintenance, other.maintenance)) return false;
        if (!Intrinsics.areEqual(this.android, other.android)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // A null field contributes 0. Example: with both fields null the result is 0 * 31 + 0 = 0,
        // and with only android set it equals android.hashCode().
        int result;
        Maintenance maintenance = this.maintenance;
        if (maintenance == null) {
            result = 0;
        } else {
            result = maintenance.hashCode();
        }
        result = (result * 31);
        AndroidRelease android = this.android;
        int h2 = 0;
        if (android != null) {
            h2 = android.hashCode();
        }
        result = result + h2;
        return result;
    }

    @Override
    public final String toString() {
        Maintenance maintenance = this.maintenance;
        AndroidRelease android = this.android;
        StringBuilder sb = new StringBuilder();
        sb.append("AppStatus(maintenance=");
        sb.append(maintenance);
        sb.append(", android=");
        sb.append(android);
        sb.append(")");
        return sb.toString();
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();

        private static final SerialDescriptor descriptor;

        static {
            // Two optional elements: maintenance at index 0 and android at index 1. These indices
            // drive the switch in deserialize and the bits 1 and 2 tested in the constructor.
            PluginGeneratedSerialDescriptor classDescriptor = new PluginGeneratedSerialDescriptor("uz.qiy40.app.api.AppStatus", INSTANCE, 2);
            classDescriptor.addElement("maintenance", true);
            classDescriptor.addElement("android", true);
            descriptor = classDescriptor;
        }

        private $serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            // Each nested serializer is made nullable with getNullable, matching the
            // nullable element decoding used in deserialize.
            return new KSerializer[]{
                    BuiltinSerializersKt.getNullable(Maintenance.$serializer.INSTANCE),
                    BuiltinSerializersKt.getNullable(AndroidRelease.$serializer.INSTANCE)
            };
        }

        @Override
        public final AppStatus deserialize(Decoder decoder) {
            decoder.getClass();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            Maintenance maintenance = null;
            boolean done = true;
            AndroidRelease android = null;
            int i = 0;
            // Loops until decodeElementIndex returns -1. An element repeated in the input replaces
            // the earlier value, which is passed in as the previous one.
            while (done) {
                int index = input.decodeElementIndex(descriptor);
                switch (index) {
                    case -1:
                        done = false;
                        break;
                    case 0:
                        maintenance = (Maintenance) input.decodeNullableSerializableElement(descriptor, 0, Maintenance.$serializer.INSTANCE, maintenance);
                        i |= 1;
                        break;
                    case 1:
                        // If a nested android object lacks any required field, AndroidRelease's
                        // constructor throws MissingFieldException, and that aborts the whole
                        // AppStatus decode.
                        android = (AndroidRelease) input.decodeNullableSerializableElement(descriptor, 1, AndroidRelease.$serializer.INSTANCE, android);
                        i |= 2;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            return new AppStatus(i, maintenance, android);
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
            this.serialize(encoder, (AppStatus) obj);
        }

        public final void serialize(Encoder encoder, AppStatus value) {
            encoder.getClass();
            value.getClass();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeNullableSerializableElement(descriptor, 0, Maintenance.$serializer.INSTANCE, value.maintenance);
            output.encodeNullableSerializableElement(descriptor, 1, AndroidRelease.$serializer.INSTANCE, value.android);
            output.endStructure(descriptor);
        }
    }

    /**
     * The typed serializer that ApiClient decodes the status answer with.
     */
    public static KSerializer<AppStatus> serializer() {
        return $serializer.INSTANCE;
    }

    public static final class Companion {
        /**
         * Returns the singleton serializer, the entry point for decoding a whole status payload.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
