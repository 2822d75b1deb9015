/*
 * Wraps one SQLite database, opened through a greenDAO DevOpenHelper and reached through a lazily
 * created shared instance, behind insert, update, query and delete methods for cached news and
 * video lists and their sections, the user, talks, talk details and personal collect, publish,
 * comment and follow records. Each call opens the database from the helper, builds a fresh
 * DaoMaster and DaoSession, and works through that entity's DAO, so no session or entity cache
 * outlives a call. Several insert methods are upserts: they scan every row of the table for a
 * matching key and, on a hit, hand the argument to the matching update method, which scans again
 * and overwrites each matching row under its own id. List caches are read newest first by cache
 * time, and trim methods delete rows past the newest 50 of a section.
 */
package com.midelix.ydyl.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalmeno.newsapp.dao.CacheNewsListEntity;
import com.dalmeno.newsapp.dao.CacheNewsSectionEntity;
import com.dalmeno.newsapp.dao.CacheVideoListEntity;
import com.dalmeno.newsapp.dao.CacheVideoSectionEntity;
import com.dalmeno.newsapp.dao.MineCollectEntity;
import com.dalmeno.newsapp.dao.MineCommentEntity;
import com.dalmeno.newsapp.dao.MineFollowEntity;
import com.dalmeno.newsapp.dao.MinePublishEntity;
import com.dalmeno.newsapp.dao.TalkDetailEntity;
import com.dalmeno.newsapp.dao.TalkListEntity;
import com.dalmeno.newsapp.dao.UserEntity;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库管理类--对增、删、改、查封装方法
 */

public class DBManager {
    /**
     * Name of the SQLite database that every helper built in this class opens; changing it makes
     * the app open a different database file.
     */
    private static final String dbName = "test_db";
    /**
     * Built in the constructor and rebuilt by the two database getters if it is null. greenDAO's
     * DevOpenHelper drops and recreates every table when the schema version changes, so cached
     * rows do not survive a schema upgrade.
     */
    private DaoMaster.DevOpenHelper openHelper;
    private Context context;
    /**
     * Shared instance handed out by getInstance; the constructor is public, so code that calls it
     * directly gets a separate manager with its own helper.
     */
    private static DBManager mInstance;

    /**
     * Stores the context and builds the helper at once; the database file itself is only opened
     * when a method first asks for a readable or writable database.
     */
    public DBManager(Context context) {
        this.context = context;
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }

    /**
     * Only the context of the first call is kept: later calls return the existing instance and
     * ignore their argument. The outer null check skips locking once the instance exists, and the
     * inner check, under the class lock, stops two threads that both saw null from each building a
     * manager.
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            //加入同步锁，保证mInstance在多线程访问下只被实例化一次
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Rebuilds the helper if needed, then lets SQLiteOpenHelper open its connection or hand back
     * the one it already holds, so repeated calls do not reopen the file.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return openHelper.getWritableDatabase();
    }

    /**************
     *
     * 新闻缓存
     *
     *************/

    /**
     * 缓存新闻列表的新闻，进行插入或更新
     * @param cacheNewsListEntity
     * @return 如果返回为-1，说明是更新
     */
    public int insertOrUpdate(CacheNewsListEntity cacheNewsListEntity){

        // A new session per call means its identity scope starts empty, so the rows read below
        // come fresh from the database rather than from objects cached by earlier calls.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();

        // The key is the pair News_id and Section_id, so the same news item can be cached once in
        // each section.
        List<CacheNewsListEntity> cached = dao.queryBuilder()
                .where(CacheNewsListEntityDao.Properties.News_id.eq(cacheNewsListEntity.getNews_id()))
                .where(CacheNewsListEntityDao.Properties.Section_id.eq(cacheNewsListEntity.getSection_id()))
                .list();

        // On a hit only NewsContent is copied into each stored row; every other stored field,
        // Cache_time included, keeps its old value. If two rows share the key, both get the new
        // content and -1 is still returned once.
        if(cached.size() > 0){

            for (CacheNewsListEntity record : cached){
                record.setNewsContent(cacheNewsListEntity.getNewsContent());
                dao.update(record);
            }

            return -1;
        }
        else {
            // insert returns the new row's id as a long, cast here to int, so any result other
            // than -1 tells the caller a new row was added.
            return (int)dao.insert(cacheNewsListEntity);
        }
    }

    /**
     * 删除当前栏目下超出缓存上限（最新50条以外）的新闻
     * @param Section_id
     */
    public void deleteOutOfCacheLimitedNews(String Section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();

        // Sorted newest first by Cache_time, the first 50 rows are skipped and the rest selected.
        // greenDAO does not allow an offset without a limit, so limit(999) is what lets the offset
        // apply; it also caps one call at 999 deletions. Example: 1100 rows in a section gives 999
        // deleted and 101 kept; 40 rows gives an empty list and nothing deleted.
        List<CacheNewsListEntity> records = dao.queryBuilder()
                .where(CacheNewsListEntityDao.Properties.Section_id.eq(Section_id))
                .orderDesc(CacheNewsListEntityDao.Properties.Cache_time)
                .offset(50)
                .limit(999)
                .list();

        // deleteInTx removes all selected rows in one transaction, so a failure part way leaves
        // none of them deleted.
        dao.deleteInTx(records);
    }

    /**
     * 删除当前栏目下所有置顶新闻
     * @param section_id
     */
    public void deleteAllTopNews(String section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();

        // Only rows of the given section with IsTop true are selected; unflagged rows and other
        // sections are untouched, and an empty result deletes nothing.
        List<CacheNewsListEntity> records = dao.queryBuilder()
                .where(CacheNewsListEntityDao.Properties.IsTop.eq(true))
                .where(CacheNewsListEntityDao.Properties.Section_id.eq(section_id))
                .list();

        dao.deleteInTx(records);
    }

    /**
     * 删除当前栏目下所有新闻
     * @param section_id
     */
    public void deleteAllNews(String section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();

        // Every cached list row of the section is selected regardless of its flags and removed in
        // one transaction.
        List<CacheNewsListEntity> records = dao.queryBuilder()
                .where(CacheNewsListEntityDao.Properties.Section_id.eq(section_id))
                .list();

        dao.deleteInTx(records);
    }

    /**
     * 删除当前栏目下所有随机新闻
     * @param section_id
     */
    public void deleteAllRandomNews(String section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();

        // Same pattern as deleteAllTopNews, selecting on the IsRandom flag instead.
        List<CacheNewsListEntity> records = dao.queryBuilder()
                .where(CacheNewsListEntityDao.Properties.IsRandom.eq(true))
                .where(CacheNewsListEntityDao.Properties.Section_id.eq(section_id))
                .list();

        dao.deleteInTx(records);
    }

    public void insertNews(CacheNewsListEntity cacheNewsListEntity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        boolean flag_update=false;
        // The whole table is loaded and compared in memory, and the loop keeps going after a hit,
        // so each call costs one pass over every cached row. The argument's News_id and Section_id
        // must be non-null, since equals is called on them.
        List<CacheNewsListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(cacheNewsListEntity.getNews_id().equals(list.get(i).getNews_id())
                    &&cacheNewsListEntity.getSection_id().equals(list.get(i).getSection_id())){
                flag_update=true;
            }
        }
        // On a hit, updateNews overwrites every field of each matching row with the argument,
        // unlike insertOrUpdate, which copies only the content.
        if(flag_update){
            updateNews(cacheNewsListEntity);
        }else{
            dao.insert(cacheNewsListEntity);
        }
    }

    /**
     * Null or empty input returns before the database is opened. The rest are inserted in one
     * transaction with no key check, unlike insertNews.
     */
    public void insertNewsList(List<CacheNewsListEntity> cacheNewsListEntities){
        if (cacheNewsListEntities == null || cacheNewsListEntities.isEmpty()){
            return;
        }
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        dao.insertInTx(cacheNewsListEntities);
    }

    public void deleteNews(CacheNewsListEntity entity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        // Rows are matched on News_id alone, so an item cached under several sections is removed
        // from all of them. Each delete goes through the argument after its id is set to the
        // matching row's id, since greenDAO deletes by key; afterwards the argument holds the last
        // matched id.
        List<CacheNewsListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            if(entity.getNews_id().equals(list.get(i).getNews_id()))
            {
                entity.setId(id);
                dao.delete(entity);
            }
        }
    }

    /**
     * Counts the section's rows at or after the start of the given page, assuming 10 rows per
     * page; page values below 1 become 1. The result is not capped at one page: 25 rows give 25
     * for page 1.
     */
    public int queryNewsCount(String sectionId , int page){
        if(page - 1 < 0){
            page = 1;
        }

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        QueryBuilder<CacheNewsListEntity> queryBuilder = dao.queryBuilder();

        queryBuilder.where(CacheNewsListEntityDao.Properties.Section_id.eq(sectionId))
                .orderDesc(CacheNewsListEntityDao.Properties.Cache_time)
                .offset((page - 1) * 10);

        // greenDAO's count ignores the offset, so the rows before this page are taken off the
        // section's total: 25 rows give 15 for page 2.
        return (int) Math.max(0, queryBuilder.count() - (page - 1) * 10);
    }

    /**
     * 从缓存中分页读取某栏目下的新闻列表
     * @param sectionId
     * @param page
     * @return
     */
    public List<CacheNewsListEntity> queryNews(String sectionId , int page , int pagenum){
        // Page numbers below 1 are treated as page 1, and a negative page size falls back to 10.
        if(page - 1 < 0){
            page = 1;
        }

        if(pagenum < 0){
            pagenum = 10;
        }

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        QueryBuilder<CacheNewsListEntity> queryBuilder = dao.queryBuilder();

        // Rows come newest first by Cache_time; the offset is page minus one times 10 and pagenum
        // sets the limit, so page 3 with pagenum 10 skips 20 rows and returns up to the next 10,
        // rows 21 to 30.
        queryBuilder.where(CacheNewsListEntityDao.Properties.Section_id.eq(sectionId))
                .orderDesc(CacheNewsListEntityDao.Properties.Cache_time)
                .offset((page - 1) * 10)
                .limit(pagenum);

        return queryBuilder.list();
    }

    /**
     * 从缓存中读取某栏目下所有的新闻
     * @param sectionId
     * @return
     */
    public List<CacheNewsListEntity> queryAllNews(String sectionId){

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        QueryBuilder<CacheNewsListEntity> queryBuilder = dao.queryBuilder();

        // No paging here: every row of the section is returned newest first, or an empty list if
        // the section has none.
        queryBuilder.where(CacheNewsListEntityDao.Properties.Section_id.eq(sectionId))
                .orderDesc(CacheNewsListEntityDao.Properties.Cache_time);
        return queryBuilder.list();
    }

    public List<CacheNewsListEntity> queryNews(String SectionId){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();

        // queryRaw appends this clause to greenDAO's own SELECT for the entity and binds SectionId
        // to the placeholder; with no ORDER BY the rows come in whatever order SQLite returns.
        return daoSession.queryRaw(CacheNewsListEntity.class," where Section_id = ?",SectionId);
    }

    public void DeleteSectionNews(String SectionId){

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();

        // The matching rows are deleted one call at a time outside a transaction, whereas
        // deleteAllNews removes the same set with deleteInTx.
        List<CacheNewsListEntity> list = daoSession.queryRaw(CacheNewsListEntity.class," where Section_id = ?",SectionId);

        for (int i= 0; i<list.size();i++){
            dao.delete(list.get(i));
        }
    }

    public void updateNews(CacheNewsListEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsListEntityDao dao = daoSession.getCacheNewsListEntityDao();
        // The whole table is loaded for the scan; if no row matches, nothing is written and the
        // argument's id is left as it was.
        List<CacheNewsListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // A row is matched by News_id and Section_id, as in insertNews. Each match is
            // overwritten with all of the argument's fields under that row's id, so afterwards the
            // argument carries the id of the last match.
            if(entity.getNews_id().equals(list.get(i).getNews_id())
                    && entity.getSection_id().equals(list.get(i).getSection_id()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }

    /**
     * Sections are keyed by NewsSectionId alone, which must be non-null on the argument; a hit
     * sends the argument to updateNewsSection, otherwise a new row is inserted.
     */
    public void insertNewsSection(CacheNewsSectionEntity cacheNewsSectionEntity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsSectionEntityDao dao = daoSession.getCacheNewsSectionEntityDao();
        boolean flag_update=false;
        List<CacheNewsSectionEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(cacheNewsSectionEntity.getNewsSectionId().equals(list.get(i).getNewsSectionId()))
            {
                flag_update=true;
            }
        }
        if(flag_update){
            updateNewsSection(cacheNewsSectionEntity);
        }else{
            dao.insert(cacheNewsSectionEntity);
        }
    }

    /**
     * Skips null or empty input, then inserts all sections in one transaction without the key
     * check insertNewsSection makes.
     */
    public void insertNewsSectionList(List<CacheNewsSectionEntity> cacheNewsSectionEntities){
        if (cacheNewsSectionEntities == null || cacheNewsSectionEntities.isEmpty()){
            return;
        }
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheNewsSectionEntityDao dao = daoSession.getCacheNewsSectionEntityDao();
        dao.insertInTx(cacheNewsSectionEntities);
    }

    /**
     * 查询本地新闻栏目列表
     * @return 新闻栏目列表
     */
    public List<CacheNewsSectionEntity> queryNewsSectionList(){

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsSectionEntityDao dao = daoSession.getCacheNewsSectionEntityDao();
        QueryBuilder<CacheNewsSectionEntity> queryBuilder = dao.queryBuilder();

        // No filter or ordering: every stored news section, in the order SQLite returns.
        return queryBuilder.list();
    }

    public void updateNewsSection(CacheNewsSectionEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheNewsSectionEntityDao dao = daoSession.getCacheNewsSectionEntityDao();
        List<CacheNewsSectionEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Each row with the same NewsSectionId is overwritten with the argument under that
            // row's id; the argument's id ends as the last match's.
            if(entity.getNewsSectionId().equals(list.get(i).getNewsSectionId()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }

    //-------------------分割线--------------------//

    /**
     * 缓存视频，进行插入或更新
     * @param cacheVideoListEntity
     */
    public void insertVideo(CacheVideoListEntity cacheVideoListEntity){
        // Video counterpart of insertNews: keyed by News_id plus Section_id, found by a full scan,
        // and on a hit updateVideos overwrites every field of each match.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();
        boolean flag_update=false;
        List<CacheVideoListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(cacheVideoListEntity.getNews_id().equals(list.get(i).getNews_id())
                    && cacheVideoListEntity.getSection_id().equals(list.get(i).getSection_id()))
            {
                flag_update=true;
            }
        }
        if(flag_update){
            updateVideos(cacheVideoListEntity);
        }else{
            dao.insert(cacheVideoListEntity);
        }
    }
    /**
     * 删除当前栏目下所有置顶视频
     * @param section_id
     */
    public void deleteAllTopVideos(String section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();

        // Video counterpart of deleteAllTopNews, selecting IsTop rows within one section and
        // deleting them in one transaction.
        List<CacheVideoListEntity> records = dao.queryBuilder()
                .where(CacheVideoListEntityDao.Properties.IsTop.eq(true))
                .where(CacheVideoListEntityDao.Properties.Section_id.eq(section_id))
                .list();

        dao.deleteInTx(records);
    }

    public void deleteAllVideos(String section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();

        // Every cached video row of the section, whatever its flags, is removed in one
        // transaction.
        List<CacheVideoListEntity> records = dao.queryBuilder()
                .where(CacheVideoListEntityDao.Properties.Section_id.eq(section_id))
                .list();

        dao.deleteInTx(records);
    }

    public void deleteAllRandomVideos(String section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();

        // Same as deleteAllTopVideos but on the IsRandom flag.
        List<CacheVideoListEntity> records = dao.queryBuilder()
                .where(CacheVideoListEntityDao.Properties.IsRandom.eq(true))
                .where(CacheVideoListEntityDao.Properties.Section_id.eq(section_id))
                .list();

        dao.deleteInTx(records);
    }

    /**
     * Returns every video row of the section with no paging, or an empty list when the section has
     * none.
     */
    public List<CacheVideoListEntity> queryAllVideos(String sectionId){

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();
        QueryBuilder<CacheVideoListEntity> queryBuilder = dao.queryBuilder();

        queryBuilder.where(CacheVideoListEntityDao.Properties.Section_id.eq(sectionId))
                .orderDesc(CacheVideoListEntityDao.Properties.Cache_time);//从大到小（从新到旧）
        return queryBuilder.list();
    }

    /**
     * Paging follows queryNews: a page below 1 becomes 1, a negative pagenum becomes 10, and page
     * 2 with pagenum 10 skips the newest 10 rows and returns up to the next 10.
     */
    public List<CacheVideoListEntity> queryVideos(String sectionId , int page , int pagenum){
        if(page - 1 < 0){
            page = 1;
        }

        if(pagenum < 0){
            pagenum = 10;
        }

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();
        QueryBuilder<CacheVideoListEntity> queryBuilder = dao.queryBuilder();

        queryBuilder.where(CacheVideoListEntityDao.Properties.Section_id.eq(sectionId))
                .orderDesc(CacheVideoListEntityDao.Properties.Cache_time)
                .offset((page - 1) * 10)
                .limit(pagenum);

        return queryBuilder.list();
    }
    /**
     * Video counterpart of insertOrUpdate: on a News_id plus Section_id match only VideoContent is
     * copied into each stored row and -1 is returned; otherwise the row is inserted and its id,
     * cast to int, is returned.
     */
    public int insertOrUpdateVideos(CacheVideoListEntity cacheVideoListEntity){

        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();

        List<CacheVideoListEntity> cached = dao.queryBuilder()
                .where(CacheVideoListEntityDao.Properties.News_id.eq(cacheVideoListEntity.getNews_id()))
                .where(CacheVideoListEntityDao.Properties.Section_id.eq(cacheVideoListEntity.getSection_id()))
                .list();

        if(cached.size() > 0){

            for (CacheVideoListEntity record : cached){
                record.setVideoContent(cacheVideoListEntity.getVideoContent());
                dao.update(record);
            }

            return -1;
        }
        else {
            return (int)dao.insert(cacheVideoListEntity);
        }
    }

    public void deleteOutOfCacheLimitedVideos(String Section_id){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();

        // Same trim as deleteOutOfCacheLimitedNews: the newest 50 by Cache_time are kept and up to
        // 999 older rows are selected; 60 rows gives 10 deleted.
        List<CacheVideoListEntity> records = dao.queryBuilder()
                .where(CacheVideoListEntityDao.Properties.Section_id.eq(Section_id))
                .orderDesc(CacheVideoListEntityDao.Properties.Cache_time)
                .offset(50)
                .limit(999)
                .list();

        dao.deleteInTx(records);
    }

    /**
     * Null or empty input returns early; otherwise all rows go in one transaction with no key
     * check.
     */
    public void insertVideoList(List<CacheVideoListEntity> cacheVideoListEntities){
        if (cacheVideoListEntities == null || cacheVideoListEntities.isEmpty()){
            return;
        }
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();
        dao.insertInTx(cacheVideoListEntities);
    }

    public void deleteVideo(CacheVideoListEntity entity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();
        // Deletes by the entity's own key, so the argument must carry the id of a stored row, as
        // rows from the query methods do; there is no News_id matching as in deleteNews.
        dao.delete(entity);
    }

    public List<CacheVideoListEntity> queryVideo(String SectionId){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();

        // Raw WHERE appended to greenDAO's SELECT, bound to SectionId, with no ordering.
        return daoSession.queryRaw(CacheVideoListEntity.class," where Section_id = ?",SectionId);
    }

    public void DeleteSectionVideo(String SectionId){

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();

        // Each matching row is deleted by its own call, outside a transaction.
        List<CacheVideoListEntity> list = daoSession.queryRaw(CacheVideoListEntity.class," where Section_id = ?",SectionId);

        for (int i= 0; i<list.size();i++){
            dao.delete(list.get(i));
        }
    }

    public void updateVideos(CacheVideoListEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheVideoListEntityDao dao = daoSession.getCacheVideoListEntityDao();
        // The whole table is loaded for the scan; with no match nothing is written.
        List<CacheVideoListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // A row is matched by News_id and Section_id, as in insertVideo, and every match is
            // overwritten with the argument's fields under that row's id.
            if(entity.getNews_id().equals(list.get(i).getNews_id())
                    && entity.getSection_id().equals(list.get(i).getSection_id()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }

    /**
     * Video sections are keyed by NewsSectionId just as news sections are; a hit is passed to
     * updateVideoSection, otherwise a new row is inserted.
     */
    public void insertVideoSection(CacheVideoSectionEntity cacheVideoSectionEntity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoSectionEntityDao dao = daoSession.getCacheVideoSectionEntityDao();
        boolean flag_update=false;
        List<CacheVideoSectionEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(cacheVideoSectionEntity.getNewsSectionId().equals(list.get(i).getNewsSectionId()))
            {
                flag_update=true;
            }
        }
        if(flag_update){
            updateVideoSection(cacheVideoSectionEntity);
        }else{
            dao.insert(cacheVideoSectionEntity);
        }
    }

    /**
     * Skips null or empty input, then inserts every section in one transaction with no key check.
     */
    public void insertVideoSectionList(List<CacheVideoSectionEntity> cacheVideoSectionEntities){
        if (cacheVideoSectionEntities == null || cacheVideoSectionEntities.isEmpty()){
            return;
        }
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        CacheVideoSectionEntityDao dao = daoSession.getCacheVideoSectionEntityDao();
        dao.insertInTx(cacheVideoSectionEntities);
    }

    /**
     * 查询本地视频栏目列表
     * @return 视频栏目列表
     */
    public List<CacheVideoSectionEntity> queryVideoSectionList(){

        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheVideoSectionEntityDao dao = daoSession.getCacheVideoSectionEntityDao();
        QueryBuilder<CacheVideoSectionEntity> queryBuilder = dao.queryBuilder();

        // Every stored video section, unfiltered and unsorted.
        return queryBuilder.list();
    }

    public void updateVideoSection(CacheVideoSectionEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        CacheVideoSectionEntityDao dao = daoSession.getCacheVideoSectionEntityDao();
        List<CacheVideoSectionEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Each row with the same NewsSectionId is overwritten under its own id with the
            // argument's fields.
            if(entity.getNewsSectionId().equals(list.get(i).getNewsSectionId()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    /**********************
     * 用户缓存
     ***********************/
    public void insertUser(UserEntity user){
        // Upsert keyed by UserId, which must be non-null on the argument: a full scan looks for
        // any row with the same UserId, updateUser then overwrites it, and otherwise a new row is
        // inserted.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        UserEntityDao userDao = daoSession.getUserEntityDao();
        boolean flag_update=false;
        List<UserEntity> list = userDao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(user.getUserId().equals(list.get(i).getUserId())){
                flag_update=true;
            }
        }
        if(flag_update){
            updateUser(user);
        }else{
            userDao.insert(user);
        }
    }
    public List<UserEntity> queryUser(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        UserEntityDao userDao = daoSession.getUserEntityDao();
        QueryBuilder<UserEntity> builder = userDao.queryBuilder();
        List<UserEntity> list=builder.list();
        // Logs the whole list's toString under the Dev_LOG tag on every call before returning it.
        Log.d("Dev_LOG",list.toString());
        return list;
    }
    public void updateUser(UserEntity user){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        UserEntityDao userDao = daoSession.getUserEntityDao();
        List<UserEntity> list = userDao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Every row with the same UserId is overwritten with the argument under that row's id.
            if(user.getUserId().equals(list.get(i).getUserId()))
            {
                user.setId(id);
                userDao.update(user);
            }
        }
    }

    public void deleteUser(UserEntity user){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        UserEntityDao userDao = daoSession.getUserEntityDao();
        List<UserEntity> list = userDao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(user.getUserId().equals(list.get(i).getUserId()))
            {
                userDao.deleteAll();
            }
        }
    }
    /**
     * 删除所有用户
     */
    public void deleteAllUsers() {
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        UserEntityDao userDao = daoSession.getUserEntityDao();
        // All user rows are loaded first and then removed in one transaction; an empty table
        // deletes nothing.
        List<UserEntity> allusers = userDao.queryBuilder().list();
        userDao.deleteInTx(allusers);
    }
    /****************
     * 对话缓存
     ******************/
    public void insertTalk(TalkListEntity entity){
        // Upsert keyed by Talkid: a full scan decides between updateTalkList, which overwrites
        // each matching row, and a plain insert.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        TalkListEntityDao dao = daoSession.getTalkListEntityDao();
        boolean flag_update=false;
        List<TalkListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(entity.getTalkid().equals(list.get(i).getTalkid())){
                flag_update=true;
            }
        }
        if(flag_update){
            updateTalkList(entity);
        }else{
            dao.insert(entity);
        }
    }
    public List<TalkListEntity> queryTalkList(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        TalkListEntityDao dao = daoSession.getTalkListEntityDao();
        QueryBuilder<TalkListEntity> builder = dao.queryBuilder();
        // Every stored talk, with no filter or ordering.
        return builder.list();
    }
    public void updateTalkList(TalkListEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        TalkListEntityDao dao = daoSession.getTalkListEntityDao();
        List<TalkListEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Each row with the same Talkid is overwritten under its own id; the argument keeps
            // the last matched id.
            if(entity.getTalkid().equals(list.get(i).getTalkid()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    /*******************
     * 采访收藏缓存
     *******************/
    public void insertMineCollect(MineCollectEntity entity){
        // Collect records are keyed by News_id alone; a hit goes to updateMineCollect, otherwise a
        // new row is inserted.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        MineCollectEntityDao dao = daoSession.getMineCollectEntityDao();
        boolean flag_update=false;
        List<MineCollectEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(entity.getNews_id().equals(list.get(i).getNews_id())){
                flag_update=true;
            }
        }
        if(flag_update){
            updateMineCollect(entity);
        }else{
            dao.insert(entity);
        }
    }
    /**
     * Every stored collect record, unfiltered and unsorted.
     */
    public List<MineCollectEntity> queryMineCollect(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineCollectEntityDao dao = daoSession.getMineCollectEntityDao();
        QueryBuilder<MineCollectEntity> builder = dao.queryBuilder();
        return builder.list();
    }
    public void updateMineCollect(MineCollectEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineCollectEntityDao dao = daoSession.getMineCollectEntityDao();
        List<MineCollectEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Each row with the same News_id is overwritten with the argument under that row's id.
            if(entity.getNews_id().equals(list.get(i).getNews_id()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    public void deleteMineCollect(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineCollectEntityDao dao = daoSession.getMineCollectEntityDao();
        // Clears the whole collect table with no filter.
        dao.deleteAll();
    }
    /******************
     * 采访发布缓存
     *******************/
    public void insertMinePublish(MinePublishEntity entity){
        // Publish records are keyed by News_id alone, with the same scan and delegate to
        // updateMinePublish as insertMineCollect.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        MinePublishEntityDao dao = daoSession.getMinePublishEntityDao();
        boolean flag_update=false;
        List<MinePublishEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(entity.getNews_id().equals(list.get(i).getNews_id())){
                flag_update=true;
            }
        }
        if(flag_update){
            updateMinePublish(entity);
        }else{
            dao.insert(entity);
        }
    }
    public List<MinePublishEntity> queryMinePublish(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MinePublishEntityDao dao = daoSession.getMinePublishEntityDao();
        QueryBuilder<MinePublishEntity> builder = dao.queryBuilder();
        return builder.list();

    }
    public void updateMinePublish(MinePublishEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MinePublishEntityDao dao = daoSession.getMinePublishEntityDao();
        List<MinePublishEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Each row with the same News_id is overwritten under its own id.
            if(entity.getNews_id().equals(list.get(i).getNews_id()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    public void deleteMinePublish(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MinePublishEntityDao dao = daoSession.getMinePublishEntityDao();
        // Clears the whole publish table.
        dao.deleteAll();
    }
    /*********************
     * 个人评论缓存
     *********************/
    public void insertMineComment(MineCommentEntity entity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        MineCommentEntityDao dao = daoSession.getMineCommentEntityDao();
        // Plain insert with no key scan, unlike the other personal-record inserts;
        // updateMineComment matches rows by CommentId.
        dao.insert(entity);
    }
    public List<MineCommentEntity> queryMineComment(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineCommentEntityDao dao = daoSession.getMineCommentEntityDao();
        QueryBuilder<MineCommentEntity> builder = dao.queryBuilder();
        return builder.list();
    }
    public void updateMineComment(MineCommentEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineCommentEntityDao dao = daoSession.getMineCommentEntityDao();
        List<MineCommentEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Every row with the same CommentId is overwritten with the argument under that row's
            // id.
            if(entity.getCommentId().equals(list.get(i).getCommentId()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    public void deleteMineComment(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineCommentEntityDao dao = daoSession.getMineCommentEntityDao();
        // Clears the whole comment table.
        dao.deleteAll();
    }

    /****************
     * 个人关注缓存
     ***************/
    public void insertMineFollow(MineFollowEntity entity){
        // Follow records are keyed by FollowUserId; a full scan decides between updateMineFollow
        // and a plain insert.
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        MineFollowEntityDao dao = daoSession.getMineFollowEntityDao();
        boolean flag_update=false;
        List<MineFollowEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            if(entity.getFollowUserId().equals(list.get(i).getFollowUserId())){
                flag_update=true;
            }
        }
        if(flag_update){
            updateMineFollow(entity);
        }else{
            dao.insert(entity);
        }
    }
    public List<MineFollowEntity> queryMineFollow(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineFollowEntityDao dao = daoSession.getMineFollowEntityDao();
        QueryBuilder<MineFollowEntity> builder = dao.queryBuilder();
        return builder.list();
    }
    public void updateMineFollow(MineFollowEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineFollowEntityDao dao = daoSession.getMineFollowEntityDao();
        List<MineFollowEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Each row with the same FollowUserId is overwritten under its own id.
            if(entity.getFollowUserId().equals(list.get(i).getFollowUserId()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    public void deleteMineFollow(){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        MineFollowEntityDao dao = daoSession.getMineFollowEntityDao();
        // Clears the whole follow table.
        dao.deleteAll();
    }

    /*****************
     * 话题详情缓存
     ****************/
    public void insertTalkDetail(TalkDetailEntity entity){
        DaoSession daoSession = new DaoMaster(getWritableDatabase()).newSession();
        TalkDetailEntityDao dao = daoSession.getTalkDetailEntityDao();
        boolean flag_update=false;
        // Full table scan; on a match updateTalkDetail overwrites each matching row, otherwise a
        // new row is inserted. The argument's News_id and talk_id must be non-null.
        List<TalkDetailEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            // A detail row is one post of one talk, matched by News_id and talk_id.
            if(entity.getNews_id().equals(list.get(i).getNews_id())
                    && entity.getTalk_id().equals(list.get(i).getTalk_id())){
                flag_update=true;
            }
        }
        if(flag_update){
            updateTalkDetail(entity);
        }else{
            dao.insert(entity);
        }
    }
    public List<TalkDetailEntity> queryTalkDetail(String talkId){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();

        // Raw WHERE on the talk_id column, bound to talkId, returning that talk's rows in no set
        // order.
        return daoSession.queryRaw(TalkDetailEntity.class," where talk_id = ?",talkId);
    }
    public void updateTalkDetail(TalkDetailEntity entity){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        TalkDetailEntityDao dao = daoSession.getTalkDetailEntityDao();
        List<TalkDetailEntity> list = dao.loadAll();
        for (int i = 0; i <list.size() ; i++) {
            long id=list.get(i).getId();
            // Matches on the same News_id plus talk_id pair as insertTalkDetail and overwrites
            // each hit under its own id.
            if(entity.getNews_id().equals(list.get(i).getNews_id())
                    && entity.getTalk_id().equals(list.get(i).getTalk_id()))
            {
                entity.setId(id);
                dao.update(entity);
            }
        }
    }
    public void deleteTalkDetail(String talkId){
        DaoSession daoSession = new DaoMaster(getReadableDatabase()).newSession();
        TalkDetailEntityDao dao = daoSession.getTalkDetailEntityDao();

        // Loads the talk's rows through the same raw WHERE as queryTalkDetail and deletes each one
        // by its own call, outside a transaction.
        List<TalkDetailEntity> list = daoSession.queryRaw(TalkDetailEntity.class," where talk_id = ?",talkId);

        for (int i= 0; i<list.size();i++){
            dao.delete(list.get(i));
        }
    }

}
