package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hu.jalmetra.scormplayer.activity.ScormActivity;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.DAO.DAO_LoginData;
import hu.jalmetra.scormplayer.db.DatabaseHandler;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.db.bean.LoginData;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import portal.PortalServer;

/**
 * Base of the tests: a fresh app state for each test, the course portal stand-in on a free port of
 * 127.0.0.1 (one per test JVM, serving a copy of stubs/portal/data), and waiting helpers for the
 * app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String ALICE = "alice";
    public static final String ALICE_PASSWORD = "alice-pass";

    protected static PortalServer portal;
    protected static File portalData;
    private static int portalPort;

    protected Context context;

    @Before
    public void resetApp() throws Exception {
        Field handler = DatabaseHandler.class.getDeclaredField("databaseHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        // FileProvider keeps the roots it first read, and each test has its own app and storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Toolkit.loginData = null;
        Toolkit.currentActivity = null;
        Locale.setDefault(Locale.ENGLISH);
        context = RuntimeEnvironment.getApplication();
        startPortal();
    }

    private static synchronized void startPortal() throws Exception {
        if (portal == null) {
            portalData = Files.createTempDirectory("portal").toFile();
            copy(new File("stubs/portal/data").toPath(), portalData.toPath());
            portal = new PortalServer(portalData);
            portalPort = portal.start(0);
            System.setProperty("hu.jalmetra.scormplayer.WEB_URL", "http://127.0.0.1:" + portalPort);
        }
    }

    protected static void copy(Path source, Path target) throws Exception {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Stops the portal stand-in for the length of the given work, then starts it again on its port. */
    protected static void withPortalDown(Runnable work) throws Exception {
        portal.stop();
        try {
            work.run();
        } finally {
            portal.start(portalPort);
        }
    }

    /** Stores alice's login as LoginTask would after a login with the given password. */
    protected void storeLogin(String password) {
        LoginData login = new LoginData(1L, ALICE, Toolkit.MD5(password));
        DAO_LoginData.replace(context, login);
        Toolkit.loginData = login;
    }

    /** Stores a copy of the portal's package of the given material as an import would, and returns its row. */
    protected CmData storeMaterial(long netId, String title, long lastUpdateDate) throws Exception {
        File dir = new File(context.getFilesDir(), "scorm/" + title);
        copy(new File(portalData, "materials/" + netId + "/package").toPath(), dir.toPath());
        long id = DAO_CmData.insert(context, new CmData(-1, title, "1.0", 0, dir.getAbsolutePath(), 0, 0.1f, netId, "", lastUpdateDate));
        return DAO_CmData.selectById(context, id);
    }

    /** Takes away the device's Wi-Fi and mobile networks, so the app finds itself offline. */
    protected void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Opens the learn screen of a stored material, as the main screen's Learn button does. */
    protected ScormActivity learn(CmData cm) {
        Intent intent = new Intent(context, ScormActivity.class)
                .putExtra(ScormActivity.SELECTED_DIRECTORY, cm.getPath()).putExtra(ScormActivity.SELECTED_LM_ID, cm.getId());
        return Robolectric.buildActivity(ScormActivity.class, intent).setup().get();
    }

    /**
     * Taps a media link of the learn screen's page, checks that it opens a chooser whose intent holds
     * a content URI of the app's FileProvider that the player may read, and returns that intent.
     */
    protected static Intent tapMediaLink(ScormActivity activity, String url) {
        WebView web = (WebView) activity.findViewById(R.id.content_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent media = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", media.getData().getScheme());
        assertEquals("hu.jalmetra.scormplayer.fileprovider", media.getData().getAuthority());
        assertTrue((media.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return media;
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The message of the newest ScormDialog, or null when none with a message shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(R.id.message);
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }
}
