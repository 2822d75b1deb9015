/*
 * Calls DataHub directly against the in-process server that BackendRule starts. The tests cover
 * news paging and refresh by time, login and use of the token, posting and listing a comment, and
 * a failed login. Each request reports through a Reply, whose await polls until any of its three
 * callbacks has fired. A test can therefore issue several requests first and read the results
 * afterwards.
 */
package com.dalmeno.newsapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalmeno.newsapp.BackendRule;
import com.dalmeno.newsapp.util.DataHub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** DataHub against the backend stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class DataHubTest {

    @Rule public BackendRule backend = new BackendRule();

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Collects what DataHub hands the callback. */
    static class Reply implements DataHub.DataHubCallback {
        JSONArray array;
        JSONObject obj;
        String failed;

        @Override public void onSuccess(JSONArray a) { array = a; }
        @Override public void onSuccessObj(JSONObject o) { obj = o; }
        @Override public void onFailed(String msg) { failed = msg; }

        /**
         * Returns once any callback has fired, not a particular one. A test expecting obj after a
         * failure therefore reads null and throws.
         */
        Reply await() {
            BackendRule.waitFor(() -> array != null || obj != null || failed != null);
            return this;
        }
    }

    /**
     * Throws JSONException if an element lacks an id.
     */
    private static List<String> ids(JSONArray a) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) ids.add(a.getJSONObject(i).getString("id"));
        return ids;
    }

    @Test
    public void newsListPagesAndRefreshesByTime() throws Exception {
        Reply page1 = new Reply(), page2 = new Reply();
        // Both pages are requested before either is awaited, so they are in flight together.
        DataHub.Instance().GetNewsList(ctx, "2", 1, 10, "0", "", "", page1);
        DataHub.Instance().GetNewsList(ctx, "2", 2, 10, "0", "", "", page2);
        List<String> first = ids(page1.await().obj.getJSONArray("data"));
        List<String> second = ids(page2.await().obj.getJSONArray("data"));
        assertEquals(10, first.size());
        assertFalse(second.isEmpty());
        Set<String> all = new HashSet<>(first);
        all.addAll(second);
        // The union being as large as both pages together means no id appears on both.
        assertEquals(first.size() + second.size(), all.size());

        String time = page1.obj.getString("time");
        Reply none = new Reply();
        // With "1" and the time returned with page 1, the list comes back empty here and later
        // returns only the news added afterwards.
        DataHub.Instance().GetNewsList(ctx, "2", 1, 10, "1", time, "", none);
        assertEquals(0, none.await().obj.getJSONArray("data").length());

        // Adding news needs a logged-in user.
        backend.loginAs("13800000002");
        Reply posted = new Reply();
        DataHub.Instance().AddNews(ctx, "2", "", "新芯片今日发布", "新芯片今日发布", posted);
        String id = posted.await().obj.getJSONObject("data").getString("id");
        Reply fresh = new Reply();
        DataHub.Instance().GetNewsList(ctx, "2", 1, 10, "1", time, "", fresh);
        // Only the post made after the saved time comes back.
        assertEquals(Collections.singletonList(id), ids(fresh.await().obj.getJSONArray("data")));
    }

    @Test
    public void logInThenTheTokenTellsWhoAsks() throws Exception {
        Reply login = new Reply();
        DataHub.Instance().Login(ctx, "13800000003", "123456", login);
        JSONObject data = login.await().obj.getJSONObject("data");
        // The token is handed to DataHub by hand; GetUserInfo with an empty id then answers for
        // the user the token belongs to.
        DataHub.Instance().setToken(data.getString("token"));

        Reply me = new Reply();
        DataHub.Instance().GetUserInfo(ctx, "", me);
        assertEquals("3", me.await().obj.getJSONObject("data").getString("id"));
        assertEquals("体育快报", me.obj.getJSONObject("data").getString("name"));
    }

    @Test
    public void aCommentIsStoredAndListed() throws Exception {
        backend.loginAs("13800000004");
        Reply add = new Reply();
        DataHub.Instance().AddComment(ctx, "1001", "0", "写得真好", add);
        String id = add.await().obj.getJSONObject("data").getString("id");

        Reply list = new Reply();
        // The new comment is first in the list, ahead of the comments already stored on 1001.
        DataHub.Instance().GetXJCommentList(ctx, 1, "1001", 10, list);
        JSONObject first = list.await().obj.getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(id, first.getString("id"));
        assertEquals("写得真好", first.getString("content"));
        // The name comes from the logged-in user; the request carries no name.
        assertEquals("美食旅行家", first.getString("user_name"));
    }

    @Test
    public void aWrongPasswordFailsWithTheServersReason() {
        Reply login = new Reply();
        DataHub.Instance().Login(ctx, "13800000001", "654321", login);
        assertEquals("密码错误", login.await().failed);
        // A failed login leaves the token empty and only onFailed fires.
        assertEquals("", DataHub.Instance().getToken());
        assertTrue(login.obj == null && login.array == null);
    }
}
