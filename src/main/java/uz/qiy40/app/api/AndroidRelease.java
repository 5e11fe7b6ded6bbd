/*
 * Immutable description of an Android release read through kotlinx.serialization: a version code
 * and name, a minimum code, a download url with its size in bytes and a sha256 string, and a map
 * of notes. The nested $serializer walks the input element by element and records each field it
 * sees as a bit in a mask. It then hands the values and the mask to the constructor, which checks
 * the required fields and fills defaults for the two optional ones. Companion.serializer exposes
 * the same singleton, and AppStatus uses it for its android element.
 */
package uz.qiy40.app.api;

import java.util.ArrayList;
import java.util.Map;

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
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.StringSerializer;
import unnamed.LazyInit;

public final class AndroidRelease {
    public static final Companion Companion = new Companion();

    public final int versionCode;
    public final String versionName;
    public final int minCode;
    public final String url;
    public final long bytes;
    public final String sha256;
    public final Map<String, String> notes;

    /**
     * Per-element serializers in which only index 6 (notes) needs one, built lazily. The other
     * slots are null because childSerializers and deserialize use fixed int, long and string
     * serializers for them.
     */
    public static final Lazy[] $childSerializers = new Lazy[]{
            null,
            null,
            null,
            null,
            null,
            null,
            LazyKt.lazy(new LazyInit())
    };

    // Bit n of seen is set when field n was present in the input.
    public AndroidRelease(int seen, int versionCode, String versionName, int minCode, String url, long bytes, String sha256, Map notes) {
        // 59 is binary 0111011, meaning bits 0, 1, 3, 4 and 5. So version_code, version_name, url,
        // bytes and sha256 are required, while min_code (bit 2) and notes (bit 6) are optional,
        // matching the true flags given to addElement.
        if (59 == (seen & 59)) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            // An absent min_code becomes 0, whatever value the caller passed for it.
            if ((seen & 4) == 0) {
                this.minCode = 0;
            } else {
                this.minCode = minCode;
            }
            this.url = url;
            this.bytes = bytes;
            this.sha256 = sha256;
            if ((seen & 64) == 0) {
                this.notes = MapsKt.emptyMap();
            } else {
                this.notes = notes;
            }
        } else {
            SerialDescriptor descriptor = $serializer.INSTANCE.getDescriptor();
            descriptor.getClass();
            ArrayList list = new ArrayList();
            // Missing required bits shift out one at a time, so the loop counter equals the
            // element index. Example: seen 27 (binary 0011011) gives ~27 & 59 = 32, which is only
            // bit 5, so the list is [sha256] and the single-field message is used.
            int missing = ~seen & 59;
            for (int i = 0; i < 32; i++) {
                if ((missing & 1) != 0) {
                    list.add(descriptor.getElementName(i));
                }
                missing >>>= 1;
            }
            String name = descriptor.getSerialName();
            name.getClass();
            String message = list.size() == 1
                    ? "Field '" + ((String) list.get(0)) + "' is required for type with serial name '" + name + "', but it was missing"
                    : "Fields " + list + " are required for type with serial name '" + name + "', but they were missing";
            throw new MissingFieldException(list, message, null);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AndroidRelease)) return false;
        AndroidRelease other = (AndroidRelease) o;
        if (this.versionCode != other.versionCode) return false;
        if (!Intrinsics.areEqual(this.versionName, other.versionName)) return false;
        if (this.minCode != other.minCode) return false;
        if (!Intrinsics.areEqual(this.url, other.url)) return false;
        if (this.bytes != other.bytes) return false;
        if (!Intrinsics.areEqual(this.sha256, other.sha256)) return false;
        if (!Intrinsics.areEqual(this.notes, other.notes)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same seven fields that equals compares, in declaration order, using the
        // factor 31.
        int result = Integer.hashCode(this.versionCode);
        result = (result * 31) + this.versionName.hashCode();
        result = (result * 31) + Integer.hashCode(this.minCode);
        result = (result * 31) + this.url.hashCode();
        result = (result * 31) + Long.hashCode(this.bytes);
        result = (result * 31) + this.sha256.hashCode();
        result = (result * 31) + this.notes.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        String str = this.versionName;
        int code = this.minCode;
        String url = this.url;
        long bytes = this.bytes;
        String sha = this.sha256;
        Map notes = this.notes;
        StringBuilder sb = new StringBuilder();
        sb.append("AndroidRelease(versionCode=");
        sb.append(this.versionCode);
        sb.append(", versionName=");
        sb.append(str);
        sb.append(", minCode=");
        sb.append(code);
        sb.append(", url=");
        sb.append(url);
        sb.append(", bytes=");
        sb.append(bytes);
        sb.append(", sha256=");
        sb.append(sha);
        sb.append(", notes=");
        sb.append(notes);
        sb.append(")");
        return sb.toString();
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();

        private static final SerialDescriptor descriptor;

        static {
            // Element indices follow addElement order, 0 to 6, and the boolean marks an element as
            // optional. These indices must stay aligned with the switch in deserialize, the bit
            // positions in the constructor and the childSerializers array.
            PluginGeneratedSerialDescriptor classDescriptor = new PluginGeneratedSerialDescriptor("uz.qiy40.app.api.AndroidRelease", INSTANCE, 7);
            classDescriptor.addElement("version_code", false);
            classDescriptor.addElement("version_name", false);
            classDescriptor.addElement("min_code", true);
            classDescriptor.addElement("url", false);
            classDescriptor.addElement("bytes", false);
            classDescriptor.addElement("sha256", false);
            classDescriptor.addElement("notes", true);
            descriptor = classDescriptor;
        }

        private $serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            // Order mirrors the descriptor: int, string, int, string, long, string, then the
            // lazily created serializer for notes.
            return new KSerializer[]{
                    IntSerializer.INSTANCE,
                    StringSerializer.INSTANCE,
                    IntSerializer.INSTANCE,
                    StringSerializer.INSTANCE,
                    LongSerializer.INSTANCE,
                    StringSerializer.INSTANCE,
                    ((KSerializer) $childSerializers[6].getValue())
            };
        }

        @Override
        public final AndroidRelease deserialize(Decoder decoder) {
            decoder.getClass();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            int i = 0;
            Map notes = null;
            String url = null;
            String sha256 = null;
            String versionName = null;
            int versionCode = 0;
            long bytes = 0L;
            int minCode = 0;
            boolean done = true;
            // Reads elements in whatever order the decoder reports them until it returns -1. Each
            // case stores the value and sets bit index in i, so a repeated key overwrites the
            // earlier value and leaves the mask unchanged.
            while (done) {
                int index = input.decodeElementIndex(descriptor);
                switch (index) {
                    case -1:
                        done = false;
                        break;
                    case 0:
                        versionCode = input.decodeIntElement(descriptor, 0);
                        i |= 1;
                        break;
                    case 1:
                        versionName = input.decodeStringElement(descriptor, 1);
                        i |= 2;
                        break;
                    case 2:
                        minCode = input.decodeIntElement(descriptor, 2);
                        i |= 4;
                        break;
                    case 3:
                        url = input.decodeStringElement(descriptor, 3);
                        i |= 8;
                        break;
                    case 4:
                        descriptor.getClass();
                        bytes = input.decodeLongElement(descriptor, 4);
                        i |= 16;
                        break;
                    case 5:
                        sha256 = input.decodeStringElement(descriptor, 5);
                        i |= 32;
                        break;
                    case 6:
                        // The notes decoded so far, or null on the first occurrence, are passed as
                        // the previous value to the lazily built serializer.
                        notes = (Map) input.decodeSerializableElement(descriptor, 6, (KSerializer) $childSerializers[6].getValue(), notes);
                        i |= 64;
                        break;
                    default:
                        // Any index other than -1 or 0 to 6 aborts decoding.
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(descriptor);
            // Required-field checking is left to the constructor, which throws
            // MissingFieldException if any bit of 59 is unset in i.
            return new AndroidRelease(i, versionCode, versionName, minCode, url, bytes, sha256, notes);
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
            this.serialize(encoder, (AndroidRelease) obj);
        }

        public final void serialize(Encoder encoder, AndroidRelease value) {
            encoder.getClass();
            value.getClass();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeIntElement(descriptor, 0, value.versionCode);
            output.encodeStringElement(descriptor, 1, value.versionName);
            output.encodeIntElement(descriptor, 2, value.minCode);
            output.encodeStringElement(descriptor, 3, value.url);
            output.encodeLongElement(descriptor, 4, value.bytes);
            output.encodeStringElement(descriptor, 5, value.sha256);
            output.encodeSerializableElement(descriptor, 6, (KSerializer) $childSerializers[6].getValue(), value.notes);
            output.endStructure(descriptor);
        }
    }

    public static final class Companion {
        /**
         * Returns the same singleton as $serializer.INSTANCE, which AppStatus uses to decode its
         * android element.
         */
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
