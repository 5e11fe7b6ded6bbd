/*
 * Gives a test class the stand-in backend on a data folder of its own, and writes the release
 * that its status answers.
 */
package uz.qiy40.app;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.StatusServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

abstract class BackendTest {
    static Path data;
    static StatusServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend");
        Files.createDirectories(data.resolve("files"));
        server = AppHost.backend(data);
    }

    @AfterClass
    public static void stopBackend() {
        server.close();
    }

    static void release(int code, int minCode, long bytes, String sha, String url) throws Exception {
        Files.writeString(data.resolve("status.json"), "{\"android\":{\"version_code\":" + code + ",\"version_name\":\"1.2.5\",\"min_code\":" + minCode
                + ",\"url\":\"" + url + "\",\"bytes\":" + bytes + ",\"sha256\":\"" + sha + "\",\"notes\":{\"uz\":\"Tuzatishlar\",\"ru\":\"Исправления\",\"en\":\"Fixes\"}}}");
    }
}
