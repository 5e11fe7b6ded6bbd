/*
 * Starts the app under Robolectric, the app's host here, against the stand-in backend:
 *   mvn -q test -Dtest=StartApp -Dlink=https://app.example/x -Dlanguage=en -Dbrowser=session -Dpress=dialog.now
 * browser: session, tabs, plain or none; install: allowed or denied; data: the backend's folder;
 * press: buttons or dialog buttons to press one after another. It prints the screen and each
 * intent the app starts, after the start and after each press.
 */
package uz.qiy40.app;

import android.content.Intent;

import java.nio.file.Path;

import backend.StatusServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static StatusServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = AppHost.backend(Path.of(System.getProperty("data", "stubs/backend/data")));
    }

    @AfterClass
    public static void stopBackend() {
        server.close();
    }

    @Test
    public void run() {
        AppHost.browser(System.getProperty("browser", "session"));
        shadowOf(AppHost.app().getPackageManager()).setCanRequestPackageInstalls(!"denied".equals(System.getProperty("install")));
        AppHost.packageFacts(1205, AppHost.app().getPackageName(), "app-key");
        String language = System.getProperty("language", "");
        if (!language.isEmpty()) AppHost.language(language);
        MainActivity activity = AppHost.start(System.getProperty("link")).get();
        show(activity, "start");
        for (String name : System.getProperty("press", "").split(",")) {
            if (name.isEmpty()) continue;
            AppHost.press(activity, name);
            show(activity, "after pressing " + name);
        }
    }

    private static void show(MainActivity activity, String when) {
        AppHost.settle(1500);
        System.out.println("== " + when);
        AppHost.screen(activity).forEach(System.out::println);
        for (Intent intent = AppHost.nextStarted(); intent != null; intent = AppHost.nextStarted()) {
            System.out.println("started: " + intent + (intent.getExtras() == null ? "" : " " + new java.util.TreeSet<>(intent.getExtras().keySet())));
        }
    }
}
