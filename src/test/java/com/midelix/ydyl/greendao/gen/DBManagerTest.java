/*
 * Exercises DBManager on the Robolectric application's database. It covers cached channel news
 * paged by cache time and trimmed to 50, raw per-section queries, talk detail rows, cached video
 * rows and the single user row. Section id, news id and talk id decide whether an insert adds a
 * row or updates one. Each test uses the DBManager built in the field initializer.
 */
package com.midelix.ydyl.greendao.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeno.newsapp.dao.CacheNewsListEntity;
import com.dalmeno.newsapp.dao.CacheVideoListEntity;
import com.dalmeno.newsapp.dao.TalkDetailEntity;
import com.dalmeno.newsapp.dao.UserEntity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

    @Test
    public void channelNewsAreReadBackNewestFirstAndTrimmedTo50() {
        // as a refresh caches them: later items get older cache times
        for (int i = 0; i < 60; i++) {
            // Item i gets cache time 999 - i, so n0 is the newest and n59 the oldest of the 60
            // rows in section 5.
            db.insertOrUpdate(new CacheNewsListEntity(null, "5", "n" + i, "{" + i + "}", 1000L - i - 1, false, false));
        }
        // Same news id as section 5's n0 but in section 9, so it is a separate row.
        db.insertOrUpdate(new CacheNewsListEntity(null, "9", "n0", "{other}", 1L, false, false));
        // Inserting n0 into section 5 again updates the existing row and returns -1. Its content
        // becomes "{new}", and the row is still read back first below.
        assertEquals(-1, db.insertOrUpdate(new CacheNewsListEntity(null, "5", "n0", "{new}", 1L, false, false)));

        // Page 2 with a size of 10 starts at offset 10, giving n10 through n19.
        List<CacheNewsListEntity> page = db.queryNews("5", 2, 10);
        assertEquals("n10", page.get(0).getNews_id());
        assertEquals("n19", page.get(9).getNews_id());
        // With 60 rows stored for section 5, the count reported for it is 50.
        assertEquals(50, db.queryNewsCount("5", 2));

        // Trimming keeps 50 rows for section 5. n50 to n59 are dropped, so the last row kept is
        // n49.
        db.deleteOutOfCacheLimitedNews("5");
        List<CacheNewsListEntity> all = db.queryAllNews("5");
        assertEquals(50, all.size());
        assertEquals("{new}", all.get(0).getNewsContent());
        assertEquals("n49", all.get(49).getNews_id());

        // the raw queries name the columns themselves
        assertEquals(50, db.queryNews("5").size());
        // The section 9 row is counted apart from section 5's rows.
        assertEquals(1, db.queryNews("9").size());
        db.insertTalkDetail(new TalkDetailEntity(null, "t1", "n1", "title", "", "", "", ""));
        assertEquals("title", db.queryTalkDetail("t1").get(0).getTalk_title());
    }

    @Test
    public void anUpdateReachesOnlyTheRowOfItsOwnSectionOrTalk() {
        db.insertNews(new CacheNewsListEntity(null, "5", "n1", "{a}", 2L, false, false));
        db.insertNews(new CacheNewsListEntity(null, "9", "n1", "{b}", 1L, false, false));
        // This shares section 5 and n1 with the first insert, so it replaces that row's content;
        // the section 9 row keeps "{b}".
        db.insertNews(new CacheNewsListEntity(null, "5", "n1", "{c}", 3L, false, false));
        assertEquals("{b}", db.queryNews("9").get(0).getNewsContent());
        assertEquals("{c}", db.queryNews("5").get(0).getNewsContent());
        db.insertVideo(new CacheVideoListEntity(null, "5", "v1", "{a}", 2L, false, false));
        db.insertVideo(new CacheVideoListEntity(null, "9", "v1", "{b}", 1L, false, false));
        // The video cache follows the same section rule as the news cache: section 5's v1 is
        // updated and section 9's is left alone.
        db.insertVideo(new CacheVideoListEntity(null, "5", "v1", "{c}", 3L, false, false));
        assertEquals("{b}", db.queryVideo("9").get(0).getVideoContent());
        assertEquals("{c}", db.queryVideo("5").get(0).getVideoContent());

        // a talk's page lists several posts; the same ad also shows on another talk's page
        db.insertTalkDetail(new TalkDetailEntity(null, "t1", "n1", "a", "", "", "", ""));
        db.insertTalkDetail(new TalkDetailEntity(null, "t1", "n2", "a", "", "", "", ""));
        // t1 and n1 match an existing row, so its title becomes "b" instead of adding a third row.
        db.insertTalkDetail(new TalkDetailEntity(null, "t1", "n1", "b", "", "", "", ""));
        // Same news id but another talk, so t2 gets its own row.
        db.insertTalkDetail(new TalkDetailEntity(null, "t2", "n1", "c", "", "", "", ""));
        List<TalkDetailEntity> rows = db.queryTalkDetail("t1");
        assertEquals(2, rows.size());
        // n1's row keeps first place after its update, and n2 follows it.
        assertEquals("b", rows.get(0).getTalk_title());
        assertEquals("n2", rows.get(1).getNews_id());
        assertEquals("c", db.queryTalkDetail("t2").get(0).getTalk_title());
    }

    @Test
    public void theUserRowIsInsertedUpdatedReadAndDeleted() {
        UserEntity user = new UserEntity();
        user.setUserId("42");
        user.setUserNickName("Ann");
        db.insertUser(user);
        UserEntity again = new UserEntity();
        again.setUserId("42");
        again.setUserNickName("Bea");
        again.setUserFans("3");
        // The same user id replaces the stored row rather than adding one, taking both the new
        // nickname and the fans value.
        db.insertUser(again);

        List<UserEntity> users = db.queryUser();
        assertEquals(1, users.size());
        assertEquals("Bea", users.get(0).getUserNickName());
        assertEquals("3", users.get(0).getUserFans());

        // The row read back is the one deleted, which leaves the user table empty.
        db.deleteUser(users.get(0));
        assertTrue(db.queryUser().isEmpty());
    }
}
