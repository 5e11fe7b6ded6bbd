/*
 * Tests the app's shared Json configuration on AppStatus. Optional fields fall back to defaults,
 * unknown keys are skipped, and encoding then decoding gives an equal object. Absent required
 * fields raise MissingFieldException, which names them.
 */
package uz.qiy40.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import kotlinx.serialization.MissingFieldException;

import org.junit.Test;

import unnamed.ApiJson;

public class ApiJsonTest {

    static AppStatus decode(String json) {
        return ApiJson.INSTANCE.getJson().decodeFromString(AppStatus.serializer(), json);
    }

    @Test
    public void optionalFieldsTakeDefaultsAndUnknownKeysAreSkipped() {
        // extra at the top and size inside android are unknown keys; reason, the minimum code and
        // notes are left out to show their defaults of null, 0 and an empty map.
        AppStatus status = decode("{\"extra\":1,\"maintenance\":{\"on\":true,\"ends_at\":\"18:00\"},\"android\":{\"version_code\":1205,"
                + "\"version_name\":\"1.2.5\",\"url\":\"u\",\"bytes\":82,\"sha256\":\"s\",\"size\":1}}");
        assertTrue(status.maintenance.on);
        assertNull(status.maintenance.reason);
        assertEquals("18:00", status.maintenance.endsAt);
        assertEquals(0, status.android.minCode);
        assertEquals(Map.of(), status.android.notes);
        assertEquals(82L, status.android.bytes);
        assertEquals(status, decode(ApiJson.INSTANCE.getJson().encodeToString(AppStatus.serializer(), status)));
    }

    @Test
    public void missingRequiredFieldsAreNamed() {
        MissingFieldException one = assertThrows(MissingFieldException.class, () -> decode(
                "{\"android\":{\"version_code\":1,\"version_name\":\"n\",\"url\":\"u\",\"bytes\":1}}"));
        assertTrue(one.getMessage().startsWith("Field 'sha256' is required for type with serial name 'uz.qiy40.app.api.AndroidRelease', but it was missing"));
        MissingFieldException two = assertThrows(MissingFieldException.class, () -> decode("{\"android\":{\"version_code\":1,\"url\":\"u\",\"bytes\":1}}"));
        // With two fields absent, both are listed, in the order shown.
        assertEquals("[version_name, sha256]", two.getMissingFields().toString());
    }
}
