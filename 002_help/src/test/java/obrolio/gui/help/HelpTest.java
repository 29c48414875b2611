/*
 * exercises the Help menu built by MenuItemFactory, firing items by their text and reading the
 * windows and dialogs they open. A local HttpServer, set as the HTTP proxy, answers update checks
 * with the static newest and records each posted message; pointing the proxy at a closed port
 * makes connections fail. The license tests write .test.key and a trial marker, then rebuild
 * LicenseManager.
 */
package obrolio.gui.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import obrolio.common.gui.FxTest;
import obrolio.common.utils.ZipUtil;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * the Help menu of a release "test" (version 1.0.0), against a portal on this machine.
 */
public class HelpTest {

    private static final Path KEY = Path.of(".test.key");
    private static Menu menu;
    private static String newest;
    private static List<String> messages = new ArrayList<>();
    private static String portalPort;

    @BeforeAll
    static void start() throws Exception {
        // the key file is removed before LicenseManager starts.
        Files.deleteIfExists(KEY);
        ProductInfo info = new ProductInfo("test");
        LicenseManager.initLicenseManager(info);
        menu = FxTest.call(() -> MenuItemFactory.createMenu(info));
        // port 0 binds any free port, read back after start; the handler reads newest at each
        // request, so a test sets it before checking.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/updateinfo", exchange -> reply(exchange, "version:" + newest));
        portal.createContext("/send_msg", exchange -> {
            messages.add(new String(exchange.getRequestBody().readAllBytes()));
            reply(exchange, "");
        });
        portal.start();
        portalPort = String.valueOf(portal.getAddress().getPort());
        // these properties send the JVM's plain HTTP URL connections through this server, whose
        // contexts answer by path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", portalPort);
    }

    @Test
    public void manualOpensWithTheDesktopsOpener() throws Exception {
        Path log = Path.of("xdg-open.log");
        Files.deleteIfExists(log);
        fire("Manual");
        // waits until xdg-open.log in the working folder names the manual page of release test.
        FxTest.await(() -> Files.exists(log) && Files.readString(log).contains("manual/test/index.html"));
    }

    @Test
    public void checkUpdateComparesTheNewestVersionWithItsOwn() throws Exception {
        // the portal reports 10001, which must count as newer than the running release, then
        // 10000, which must not.
        newest = "10001";
        assertEquals("New version available", checkUpdate());
        newest = "10000";
        assertEquals("You are running latest version", checkUpdate());
        // the ServerSocket takes a free port and frees it when the try ends, so the proxy port
        // then has no listener and the check must report a failed connection.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertTrue(checkUpdate().startsWith("Connection failed. "));
        System.setProperty("http.proxyPort", portalPort);
    }

    @Test
    public void contactRefusesAShortMessageAndPostsALongerOne() throws Exception {
        CompletableFuture<Void> shown = fire("Contact");
        // child 0 is the subject field, child 2 the message area and child 7 the OK button.
        VBox box = (VBox) FxTest.window("test contact me").getScene().getRoot();
        TextArea area = (TextArea) box.getChildren().get(2);
        Button ok = (Button) box.getChildren().get(7);
        area.setText("too short");
        FxTest.show(() -> {
            ok.fire();
            return null;
        });
        assertEquals("Pls input meaningful message", FxTest.answer("Invalid Input", ButtonType.OK));
        // a failed post is told, and the message stays for another try
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // with the proxy closed the post fails and an Error dialog says so, while the contact
        // window keeps its text for a retry.
        FxTest.show(() -> {
            ((TextField) box.getChildren().get(0)).setText("Q&A");
            area.setText("fish & chips = 100% done");
            ok.fire();
            return null;
        });
        assertTrue(FxTest.answer("Error", ButtonType.OK).startsWith("Connection failed. "));
        System.setProperty("http.proxyPort", portalPort);
        FxTest.call(() -> {
            ok.fire();
            return null;
        });
        shown.get();
        // only the retry reached the portal; its form body is URL-encoded, so & becomes %26, =
        // becomes %3D, % becomes %25 and each space becomes +.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).endsWith("&subject=Q%26A&content=fish+%26+chips+%3D+100%25+done"));
    }

    @Test
    public void registerWritesTheKey() throws Exception {
        CompletableFuture<Void> shown = fire("Register");
        // the register window has no title, so it is found by a null title.
        BorderPane pane = (BorderPane) FxTest.window(null).getScene().getRoot();
        ((TextArea) pane.getCenter()).setText("A-KEY");
        FxTest.show(() -> {
            ((Button) pane.getBottom()).fire();
            return null;
        });
        assertEquals("You need to restart application", FxTest.answer("Caution", ButtonType.OK));
        shown.get();
        assertEquals("A-KEY", Files.readString(KEY).trim());
    }

    @Test
    public void versionShowsUnregistered() throws Exception {
        // the item text holds the mnemonic underscore, so it is matched as _Version.
        fire("_Version");
        Stage about = FxTest.window("About test");
        assertEquals("test 1.0.0\nUnregistered", FxTest.call(() -> {
            about.hide();
            return ((TextArea) ((VBox) about.getScene().getRoot()).getChildren().get(0)).getText();
        }));
    }

    @Test
    public void aRefusedKeyLeavesATrialThatExpiresAfter30Days(@TempDir File dir) throws Exception {
        // the key is the Base64 of a plain text line and is expected to be refused, leaving an
        // unexpired trial and creating obrolio/me-test.jar.
        Files.writeString(KEY, Base64.getEncoder().encodeToString("product:test;version:1;user:me".getBytes()));
        Path marker = Path.of("obrolio/me-test.jar");
        Files.deleteIfExists(marker);
        assertFalse(restart().isRegistered());
        assertTrue(Files.exists(marker));
        assertFalse(LicenseManager.getLicenseManager().hasExpired());

        // 31L keeps 2,678,400,000 ms from overflowing int; zipping a file named by that time into
        // the marker makes the next start report the trial expired.
        File started = new File(dir, String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        started.createNewFile();
        ZipUtil.zipFile(started, marker.toFile());
        assertTrue(restart().hasExpired());
    }

    private static LicenseManager restart() throws Exception {
        // mgr is cleared by reflection so initLicenseManager runs from a null field, as at first
        // start.
        Field mgr = LicenseManager.class.getDeclaredField("mgr");
        mgr.setAccessible(true);
        mgr.set(null, null);
        return LicenseManager.initLicenseManager(new ProductInfo("test"));
    }

    /**
     * fires every item whose text matches, without waiting, since some items open modal windows.
     */
    private static CompletableFuture<Void> fire(String item) {
        return FxTest.show(() -> {
            for (MenuItem m : menu.getItems()) {
                if (item.equals(m.getText())) {
                    m.fire();
                }
            }
            return null;
        });
    }

    private static String checkUpdate() throws Exception {
        fire("Check Update");
        Stage stage = FxTest.window("test check update");
        Label label = (Label) ((VBox) stage.getScene().getRoot()).getChildren().get(0);
        // the label starts with Connecting until the check ends; the window is hidden before the
        // text is returned.
        FxTest.await(() -> !label.getText().startsWith("Connecting"));
        return FxTest.call(() -> {
            stage.hide();
            return label.getText();
        });
    }

    private static void reply(HttpExchange exchange, String body) throws java.io.IOException {
        // body.length() counts chars, equal to the byte count for these ASCII bodies; a length of
        // 0, as for the empty reply, makes the server send a chunked body that close ends.
        exchange.sendResponseHeaders(200, body.length());
        exchange.getResponseBody().write(body.getBytes());
        exchange.close();
    }
}
