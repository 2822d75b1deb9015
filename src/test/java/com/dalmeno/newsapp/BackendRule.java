package com.dalmeno.newsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.standin.NewsServer;
import com.dalmeno.newsapp.util.DataHub;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * BackendRule: before each test, starts a fresh backend stand-in (stubs/server, NewsServer, with the
 * state seeded from its seed.json) on a free port of 127.0.0.1 and points the app's server_url setting
 * (SharedPreferences "setting") at it; after the test, stops it. DataHub and UserInfo start logged out.
 *
 * Use it in a Robolectric test:
 * <pre>
 *   &#64;RunWith(RobolectricTestRunner.class)
 *   public class MyTest {
 *       &#64;Rule public BackendRule backend = new BackendRule();
 *
 *       &#64;Test public void something() {
 *           backend.loginAs("13800000001");              // optional: start as a seeded user
 *           ActivityController&lt;X&gt; c = Robolectric.buildActivity(X.class, intent).setup();
 *           BackendRule.waitFor(() -&gt; list.getAdapter().getItemCount() &gt; 0);   // replies arrive on the main looper
 *           backend.server().getSmsCode("13900000000");  // the SMS code last sent to a phone
 *           backend.server().findNews("1001").goods;     // the server's state, for assertions
 *       }
 *   }
 * </pre>
 * Seeded users (password 123456): 13800000001 "新闻编辑部" (id 1), 13800000002 (id 2), 13800000003 (id 3),
 * 13800000004 (id 4). The replies' JSON is described in stubs/server/API.md.
 */
public class BackendRule extends ExternalResource {

    private NewsServer server;

    @Override
    protected void before() throws Throwable {
        server = new NewsServer(0);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getBaseUrl()).commit();
        reset();
    }

    @Override
    protected void after() {
        server.stop();
        reset();
    }

    /** DataHub and UserInfo outlive a test: each starts logged out, without fresh lists. */
    private static void reset() {
        DataHub.Instance().setToken("");
        DataHub.Instance().setNewsFreshList(null);
        DataHub.Instance().setVideosFreshList(null);
        DataHub.Instance().setAuto_play("0");
        DataHub.Instance().setPlay_notice("0");
        UserInfo.getUserInfo().setToken(null);
        UserInfo.getUserInfo().setId(null);
        UserInfo.getUserInfo().setPhone(null);
        UserInfo.getUserInfo().setNickname(null);
        UserInfo.getUserInfo().setHeader(null);
    }

    public NewsServer server() {
        return server;
    }

    /**
     * Starts the test logged in as the seeded user with this phone, as the app is after a log-in and a
     * restart: the token in DataHub, UserInfo and SharedPreferences "user_info"; UserInfo's id, name and
     * avatar set. Returns the token.
     */
    public String loginAs(String phone) {
        String token = server.issueToken(phone);
        NewsServer.User u = server.findUserByPhone(phone);
        DataHub.Instance().setToken(token);
        UserInfo.getUserInfo().setToken(token);
        UserInfo.getUserInfo().setId(u.id);
        UserInfo.getUserInfo().setPhone(u.phone);
        UserInfo.getUserInfo().setNickname(u.name);
        UserInfo.getUserInfo().setHeader(server.getBaseUrl() + u.avatar);
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("phone", u.phone).commit();
        return token;
    }

    /** Idles the main looper (where DataHub's callbacks arrive) until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the server's reply");
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
