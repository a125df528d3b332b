package travel.xian.com.travel;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StandInServer;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server in this JVM and gives the tests a way to wait for the app's pool
 * threads, to read the SMS codes the stand-in prints, and to have a signed-in member.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static long phones = System.currentTimeMillis() % 100000000L;

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                synchronized (console) {
                    console.write(b, off, len);
                }
            }
        }, true));
    }

    @Before
    public void startServer() throws Exception {
        StandInServer.start(8808);
    }

    /**
     * Closes the screens a test left open, so that their carousel timers and late replies stop
     * with the test instead of reaching the next one while it is being set up.
     */
    @After
    public void closeScreens() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(activity);
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, while the pool threads work.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /**
     * Waits, without running the main looper, until the handler holds a message of this kind.
     */
    protected static void awaitPosted(Handler handler, int what) throws InterruptedException {
        for (int i = 0; i < 500 && !handler.hasMessages(what); i++) {
            Thread.sleep(20);
        }
        assertTrue(handler.hasMessages(what));
    }

    /**
     * Takes the fragment off the main screen while its replies wait on the main looper, then lets
     * them run.
     */
    protected static void removeBeforeReplies(Fragment fragment, Handler handler, int... whats) throws InterruptedException {
        for (int what : whats) {
            awaitPosted(handler, what);
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor(() -> !handler.hasMessages(whats[0]));
    }

    /**
     * Keeps the app's four pool threads busy until gate opens, like a slow network. Returns once
     * all four are held, so every request queued before has been answered.
     */
    protected static void holdPool(final CountDownLatch gate) throws InterruptedException {
        final CountDownLatch held = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            ThreadPoolManager.getsInstance().execute(() -> {
                held.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        held.await();
    }

    /**
     * A pull as the user makes it: the spinner starts and the list's listener is told.
     */
    protected static void pull(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    protected static synchronized String newPhone() {
        return "139" + String.format("%08d", ++phones % 100000000L);
    }

    /**
     * The last code the stand-in's SMS gateway printed for this phone.
     */
    protected static String lastSms(String phone) {
        String text;
        synchronized (console) {
            text = new String(console.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("SMS to " + phone + ": (\\d{6})").matcher(text);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Answer of a POST to the stand-in, through the app's HttpUtil.
     */
    protected static String post(String method, String json) {
        final AtomicReference<String> result = new AtomicReference<>();
        HttpUtil.postDataWithParame(context(), method, json, new HttpUtil.HttpUtilInterface() {
            @Override
            public void onResponse(String r) {
                result.set(r);
            }
        });
        return result.get();
    }

    /**
     * Registers a new member on the stand-in and stores it as the app does after login.
     */
    protected static UserBen signIn() throws Exception {
        String phone = newPhone();
        post("Verification/Registration", "{\"phone\":\"" + phone + "\"}");
        String answer = post("Member/Register", "{\"phone\":\"" + phone + "\",\"password\":\"123456\",\"code\":\""
                + lastSms(phone) + "\",\"category\":1}");
        UserBen user = new Gson().fromJson(new org.json.JSONObject(answer).getJSONObject("data").toString(), UserBen.class);
        UserUtils.sarvUserInfo(context(), user);
        SharedPreferencesUtil.putString(context(), "account", phone);
        SharedPreferencesUtil.putString(context(), "password", "123456");
        return user;
    }
}
