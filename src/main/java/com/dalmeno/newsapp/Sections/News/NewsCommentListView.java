/*
 * Shows a news item's comments as a swipe-to-refresh, load-more list whose rows are TKViewModel
 * objects, each tagged with a viewType that picks one of four cells: title, comment, reply, or a
 * "more replies" row. getCommentList fetches one page of top-level comments through DataHub and
 * appends each comment, its first reply and, when there are several, a more row; scrolling to the
 * end bumps page and fetches the next. Tapping a more row loads replies five at a time above it,
 * or collapses them once all are shown. Tapping a comment or reply passes it to listener after a
 * login check.
 */
package com.dalmeno.newsapp.Sections.News;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.custom.CommentTitleView;
import com.dalmeno.newsapp.model.NewsCommentModel;
import com.dalmeno.newsapp.model.NewsXJCommentLevelModel;
import com.dalmeno.newsapp.model.NewsXJCommentModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentListView extends EasyRecyclerView {
    /**
     * Holds every row of the list; it is built in initViewEvent during construction, so it exists
     * before any load method runs.
     */
    private RecyclerArrayAdapter<TKViewModel> _adapter;
    /**
     * 1-based page of top-level comments. Page 1 also adds the title row and reads the share title
     * and image. getSpandData uses this field too.
     */
    private int page = 1;
    /**
     * Page size sent with each request for top-level comments and by getSpandData; reply pages use
     * a fixed size of 5 instead.
     */
    private int pagecount = 10;
    private String news_id = "";
    private List<String> infoList = new ArrayList<>();
    /**
     * Share image, set only when page 1 loads: the bigimage value, or else the first entry of
     * images, or "" if both are empty.
     */
    public String imageUrl = "";
    public String title = "";
    /**
     * getCommentList adds one for each row it appends (comment, reply or more row), but not for
     * the title row; reFreshCommentList overwrites it with the number of top-level comments in its
     * response.
     */
    public int adapterCount = 0;
    public String collect_status;
    public String shareUrl;
    public String content;
    public String flag = "";
    /**
     * Cleared by both loaders before parsing; calcCellTreeView reads it to copy child counts onto
     * rows of dataList.
     */
    public List<NewsCommentModel> tempList = new ArrayList<NewsCommentModel>();
    /**
     * Flat list of comment models read by calcCellTreeView and extended by getSpandData; a swipe
     * refresh clears it, but autoRefresh and clearAdapter keep it.
     */
    public List<NewsCommentModel> dataList = new ArrayList<NewsCommentModel>();
    /**
     * Called on every tap of a comment or reply row by a logged-in user, so it must be set before
     * such a tap.
     */
    public CommentUserListener listener;
    public RecyclerArrayAdapter<TKViewModel> get_adapter() {
        return _adapter;
    }
    public void set_adapter(RecyclerArrayAdapter<TKViewModel> _adapter) {
        this._adapter = _adapter;
    }
    public String getNews_id() {
        return news_id;
    }
    public String getTitle() {
        return title;
    }
    public String getShareUrl() {
        return shareUrl;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getCollect_status() {
        return collect_status;
    }
    public void setCollect_status(String collect_status) {
        this.collect_status = collect_status;
    }
    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Each constructor runs initView and then initViewEvent, so the adapter, load-more hook, click
     * handler and refresh listener are ready as soon as the view exists.
     */
    public NewsCommentListView(Context context) {
        super(context);
        initView(context, null);

        initViewEvent();
    }

    public NewsCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);

        initViewEvent();
    }

    public NewsCommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, null);
        initViewEvent();
    }
    private void initView(Context context, AttributeSet attrs) {

    }
    public CommentUserListener getListener() {
        return listener;
    }

    public void setListener(CommentUserListener listener) {
        this.listener = listener;
    }
    public List<String> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<String> infoList) {
        this.infoList = infoList;
    }
    private void initViewEvent(){
        // Maps each row's viewType to one of four holder classes; any other viewType yields null
        // here.
        _adapter = new RecyclerArrayAdapter<TKViewModel>(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == NewsXjCommentCell.cellID) {//新闻详情-》评论item
                    return new NewsXjCommentCell(parent);
                }else if (viewType == CommentXjMoreCell.cellID){//新闻详情-》显示全部评论
                    return new CommentXjMoreCell(parent);
                }else if (viewType == NewsXJCommentLevelCell.cellID){//新闻详情-》显示二级评论
                    return new NewsXJCommentLevelCell(parent);
                }else if (viewType == CommentTitleView.cellID){//新闻详情-》评论标题
                    return new CommentTitleView(parent);
                }
                return null;
            }

            @Override
            public int getViewType(int position) {
                // Row type comes straight from the model's viewType field, so every row added must
                // carry one of the four cell IDs handled above.
                TKViewModel vm = getItem(position);
                return vm.viewType;
            }
        };

        // Shows the loading cell at the end of the list; when it comes into view, onMoreShow
        // fetches the next page.
        _adapter.setMore(R.layout.cell_common_list_loading, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                for (int i = 0;i < dataList.size();i++){
                    NewsCommentModel model = dataList.get(i);
                    if (model.getLevel().equals("1")){

                    }
                }
                // Incremented before initData because getCommentList reads the page field to
                // choose which page to request.
                page++;
                initData();
            }

            @Override
            public void onMoreClick() {

            }
        });
        _adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tap is routed by the row's view type, and every branch except the title row
                // first checks the login status.
                if (_adapter.getViewType(position) == CommentXjMoreCell.cellID){//新闻详情-》显示全部评论
                    TKViewModel vm = _adapter.getItem(position);
                    CommentMoreModel model = (CommentMoreModel) vm.getData();
                    if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                        // childNum is stored as a string and parsed here, so a non-numeric value
                        // throws NumberFormatException before any request is made.
                        getChildComments(model.getComment_id(),model.getShowNum(), Integer.valueOf(model.getChildNum()),position);
                    }

                }else if (_adapter.getViewType(position) == CommentTitleView.cellID){//新闻详情-》评论标题

                } else if (_adapter.getViewType(position) == NewsXjCommentCell.cellID){//新闻详情-》评论item
                    if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                        TKViewModel vm = _adapter.getItem(position);
                        NewsXJCommentModel model = (NewsXJCommentModel) vm.getData();
                        listener.comment(model.getUser_name(),model.getId(),position);
                    }
                } else {//新闻详情-》显示二级评论
                    if (NewsApi.getInstance(getContext()).checkLoginStatus(getContext())){
                        TKViewModel vm = _adapter.getItem(position);
                        NewsXJCommentLevelModel model = (NewsXJCommentLevelModel) vm.getData();
                        listener.comment(model.getUser_name(),model.getId(),position);
                    }
                }
            }
        });

        // Attaches the adapter in a way that shows a progress view until rows arrive.
        this.setAdapterWithProgress(_adapter);

        this.setRefreshingColor(R.color.colorPrimary);
        this.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh clears both the rows and dataList and restarts at page 1, so the
                // reload does not append to stale rows.
                _adapter.clear();
                dataList.clear();
                page = 1;
                initData();
            }
        });
    }
    /**
     * Same reset as a swipe refresh, except that dataList is left as it is.
     */
    public void autoRefresh() {

        _adapter.clear();
        page = 1;
        initData();
    }
    /**
     * Resets rows and page without loading anything; a later initData call starts again from page
     * 1.
     */
    public void clearAdapter() {
        _adapter.clear();
        page = 1;
    }
    /**
     * 初始化数据加载信息
     */
    public void initData() {
        getCommentList();

    }

    /**
     * 根据评论层级计算分隔线的显示
     */
    private void calcCellTreeView() {
        // Walks dataList in order and sets separator flags by level ("1", "2" or "3");
        // Integer.parseInt throws on any other text. lastLevel1Model is only ever set to a level-2
        // row and is cleared by each level-1 row.
        NewsCommentModel lastLevel1Model = null;
        for (int i = 0; i < dataList.size(); i++) {
            NewsCommentModel model = dataList.get(i);
            model.resetSepVisiblity();
            int level = Integer.parseInt(model.getLevel());
            switch (level) {
                case 1:
                    // A top-level row shows its lower vertical line only when childCount is above
                    // zero.
                    model.showLv1VSepBottom = model.childCount > 0;
                    lastLevel1Model = null;
                    break;
                case 2:
                    model.showLv1VSepTop = true;
                    // A level-2 row that follows another level-2 row under the same level-1 row
                    // gives that earlier row a lower line, joining the two.
                    if (lastLevel1Model != null) {
                        lastLevel1Model.showLv1VSepBottom = true;
                    }
                    model.showLv2HSep = true;
                    // Walks back over the level-3 rows just before this one and gives each both
                    // vertical lines. Example: levels [1,2,3,3,2] at i=4 mark indexes 3 and 2,
                    // then stop at the level-2 row at index 1; index 0 is never visited because n
                    // > 0.
                    for (int n = i - 1;n > 0;n--){//先判断上一条是否需要显示垂直熟悉
                        NewsCommentModel lastModel = dataList.get(n);
                        int lastLevel = Integer.parseInt(lastModel.getLevel());
                        if (lastLevel == 3){
                            lastModel.showLv1VSepTop = true;
                            lastModel.showLv1VSepBottom = true;
                        }else {
                            break;
                        }
                    }

                    lastLevel1Model = model;

                    break;
                case 3:
                    // A level-3 row reads the row just before it; if that row is also level 3, its
                    // lower line joins the two.
                    NewsCommentModel lastModel = dataList.get(i-1);
                    if (lastModel.getLevel().equals("3")){
                        lastModel.showLv2VSepBottom = true;

                    }
                    model.showLv2VSepTop = true;
                    model.showLv3HSep = true;
                    break;
            }
        }
        // Indexes dataList by positions in tempList, so dataList must hold at least as many models
        // as tempList. For a level-2 or level-3 row whose next tempList entry has a different
        // level, it finds the tempList entry whose id equals the row's comment_id and copies its
        // counts.
        for (int i = 0;i < tempList.size();i++){

            NewsCommentModel model = dataList.get(i);
            if (model.getLevel().equals("2")){
                if (i+1 < tempList.size()){
                    if (!tempList.get(i+1).getLevel().equals(model.getLevel())){
                        for (NewsCommentModel commentModel : tempList) {
                            if (model.getComment_id().equals(commentModel.getId())) {
                                model.count2 = commentModel.child;
                                break;
                            }
                        }
                    }
                }
            }
            if (model.getLevel().equals("3")){
                if (i+1 < tempList.size()){
                    if (!tempList.get(i+1).getLevel().equals(model.getLevel())){
                        for (NewsCommentModel commentModel : tempList) {
                            if (model.getComment_id().equals(commentModel.getId())) {
                                model.count3 = commentModel.child;
                                model.count2 = commentModel.count2;
                                // The count2 value is handed over to the level-3 row and blanked
                                // on the source entry, so only that row carries it.
                                commentModel.count2="";
                                break;
                            }
                        }
                    }
                }
            }
        }

    }
    public interface GetCommentDataListener {
        void CommentData(JSONObject jsonObject);
    }
    /**
     * Removes rows from index 1 onward and keeps the row at index 0, which on page 1 is the title
     * row.
     */
    public void removeList(){
        while (_adapter.getCount() > 1){

            _adapter.remove(1);
        }
    }
    /**
     * 获取一级评论
     */
    public void getCommentList() {

        // Requests page `page` of pagecount top-level comments for news_id, and appends to
        // whatever rows are already there.
        DataHub.Instance().GetXJCommentList(getContext(), page,news_id, pagecount, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jobj) {
                try {
                    // Only page 1 adds the title row, and its data is the whole response object.
                    if (page == 1){
                        TKViewModel tkViewModel = new TKViewModel(jobj);
                        tkViewModel.viewType = CommentTitleView.cellID;
                        _adapter.add(tkViewModel);
                    }
                    // A missing data, images, title, bigimage or list key throws JSONException,
                    // which the empty catch below swallows; rows already appended before the throw
                    // stay in the list.
                    JSONObject dataJson = jobj.getJSONObject("data");
                    if (page == 1){
                        JSONArray jsonARR = dataJson.getJSONArray("images");
                        title = dataJson.getString("title");
                        String url = "";
                        String bImgUrl = dataJson.getString("bigimage");
                        if (jsonARR.length() != 0){
                            url = jobj.getJSONObject("data").getJSONArray("images").getString(0);
                        }
                        // bigimage wins when it is not empty. Example: bigimage "" with images
                        // empty leaves imageUrl as "".
                        if (bImgUrl.equals("")){//获取分享图片
                            imageUrl = url;
                        } else {
                            imageUrl = bImgUrl;
                        }
                    }

                    // All list entries are parsed into models first, so a JSONException in any
                    // entry stops the load before any comment row of this page is added.
                    JSONArray jsonArray = jobj.getJSONObject("data").getJSONArray("list");
                    List<NewsXJCommentModel> xjCommentModels = new ArrayList<>();
                    /** 先统计需要展示的数据 **/
                    tempList.clear();
                    for (int i = 0;i< jsonArray.length();i++){
                        NewsXJCommentModel model = new NewsXJCommentModel();
                        model.ParseJSONObject(jsonArray.getJSONObject(i));
                        xjCommentModels.add(model);
                    }

                    for (int i = 0;i< xjCommentModels.size();i++){
                        NewsXJCommentModel model = xjCommentModels.get(i);
                        TKViewModel vm = new TKViewModel(model);
                        vm.viewType = NewsXjCommentCell.cellID;
                        _adapter.add(vm);
                        adapterCount++;
                        // child is parsed twice as an integer. 1 adds the first reply from the
                        // comments JSON text; 0 adds nothing more; any other value adds the first
                        // reply and a more row. Example: child "7" appends a comment, one reply,
                        // and a more row with showNum 1 and childNum "7".
                        if (Integer.valueOf(model.getChild()) == 1){
                            //二级评论

                            JSONArray array = new JSONArray(model.getComments());
                            NewsXJCommentLevelModel levelModel = new NewsXJCommentLevelModel();
                            levelModel.ParseJSONObject(array.getJSONObject(0));
                            TKViewModel vm1 = new TKViewModel(levelModel);
                            vm1.viewType = NewsXJCommentLevelCell.cellID;
                            _adapter.add(vm1);
                            adapterCount++;
                        } else if (Integer.valueOf(model.getChild()) == 0){

                        }else {
                            JSONArray array = new JSONArray(model.getComments());
                            NewsXJCommentLevelModel levelModel = new NewsXJCommentLevelModel();
                            levelModel.ParseJSONObject(array.getJSONObject(0));
                            TKViewModel vm1 = new TKViewModel(levelModel);
                            vm1.viewType = NewsXJCommentLevelCell.cellID;
                            _adapter.add(vm1);
                            adapterCount++;
                            CommentMoreModel moreModel = new CommentMoreModel();
                            moreModel.setChildNum(model.getChild());
                            // showNum counts the replies now shown under this comment;
                            // getChildComments and GetXJLevelCommentList use it to place rows and
                            // choose pages.
                            moreModel.setShowNum(1);
                            moreModel.setComment_id(model.getId());
                            vm = new TKViewModel(moreModel);
                            vm.viewType = CommentXjMoreCell.cellID;
                            _adapter.add(vm);
                            adapterCount++;
                        }

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailed(String s) {
            }
        });

    }
    /**
     * 重新刷新评论列表
     */
    public void reFreshCommentList() {

        // Always requests page 1 and leaves the page field alone. Unlike getCommentList, it adds
        // no title row, keeps title and imageUrl, and appends without clearing existing rows.
        DataHub.Instance().GetXJCommentList(getContext(), 1,news_id, pagecount, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jobj) {
                try {

                    JSONObject dataJson = jobj.getJSONObject("data");

                    JSONArray jsonArray = jobj.getJSONObject("data").getJSONArray("list");
                    // Set to the number of top-level comments in this response rather than to the
                    // number of rows added.
                    adapterCount = jsonArray.length();
                    List<NewsXJCommentModel> xjCommentModels = new ArrayList<>();
                    /** 先统计需要展示的数据 **/
                    tempList.clear();
                    for (int i = 0;i< jsonArray.length();i++){
                        NewsXJCommentModel model = new NewsXJCommentModel();
                        model.ParseJSONObject(jsonArray.getJSONObject(i));
                        xjCommentModels.add(model);
                    }


                    for (int i = 0;i< xjCommentModels.size();i++){
                        NewsXJCommentModel model = xjCommentModels.get(i);
                        TKViewModel vm = new TKViewModel(model);
                        vm.viewType = NewsXjCommentCell.cellID;
                        _adapter.add(vm);
                        if (Integer.valueOf(model.getChild()) == 1){
                            //二级评论
                            JSONArray array = new JSONArray(model.getComments());
                            NewsXJCommentLevelModel levelModel = new NewsXJCommentLevelModel();
                            levelModel.ParseJSONObject(array.getJSONObject(0));
                            TKViewModel vm1 = new TKViewModel(levelModel);
                            vm1.viewType = NewsXJCommentLevelCell.cellID;
                            _adapter.add(vm1);
                        } else if (Integer.valueOf(model.getChild()) == 0){

                        }else {
                            JSONArray array = new JSONArray(model.getComments());
                            NewsXJCommentLevelModel levelModel = new NewsXJCommentLevelModel();
                            levelModel.ParseJSONObject(array.getJSONObject(0));
                            TKViewModel vm1 = new TKViewModel(levelModel);
                            vm1.viewType = NewsXJCommentLevelCell.cellID;
                            _adapter.add(vm1);
                            CommentMoreModel moreModel = new CommentMoreModel();
                            moreModel.setChildNum(model.getChild());
                            moreModel.setShowNum(1);
                            moreModel.setComment_id(model.getId());
                            vm = new TKViewModel(moreModel);
                            vm.viewType = CommentXjMoreCell.cellID;
                            _adapter.add(vm);
                        }

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailed(String s) {
            }
        });

    }

    /**
     * 显示全部评论
     * @param comment_id
     * @param showNum
     * @param childNum
     * @param postion
     */
    public void getChildComments(final String comment_id, final int showNum, final int childNum, final int postion) {

        // Collapses a fully expanded thread. With showNum replies shown, they sit at
        // postion-showNum through postion-1 and the more row sits at postion; the first reply is
        // kept.
        if (showNum == childNum && showNum != 1){
            TKViewModel tkViewModel = _adapter.getItem(postion);
            CommentMoreModel moreModel = (CommentMoreModel) tkViewModel.getData();

            // Example: showNum 3 and postion 10 put replies at 7, 8 and 9. Removing index 8 twice
            // drops replies 2 and 3, the removal at 495 drops the more row, which has shifted to
            // 8, and a new more row with showNum 1 goes in at 8.
            for (int i = 0; i < showNum-1; i++){
                _adapter.remove(postion - showNum + 1);
            }
            _adapter.remove(postion - showNum + 1);
            CommentMoreModel model = new CommentMoreModel();
            model.setComment_id(moreModel.getComment_id());
            model.setShowNum(1);
            model.setChildNum(moreModel.getChildNum());

            TKViewModel vm1 = new TKViewModel(model);

            vm1.viewType = CommentXjMoreCell.cellID;
            _adapter.insert(vm1,postion - showNum + 1);
        }else {

            // Both branches make the same request; the remaining-count test is repeated in the
            // callback, which decides how showNum is updated.
            if (showNum < childNum && (childNum - showNum) <= 5){
                GetXJLevelCommentList(comment_id, showNum, postion, childNum);
            }else {
                GetXJLevelCommentList(comment_id, showNum, postion, childNum);
            }
        }
    }
    /**
     * Example: showNum 1 gives page 1, 6 gives page 2, and 10 gives page 3. The reply page is its
     * own, so the page of top-level comments is left as it is.
     */
    public void GetXJLevelCommentList(final String comment_id, final int showNum, final int postion, final int childNum){
        // 每页5条，按已显示条数计算要加载的页
        int page;
        if (showNum < 5) {
            page = 1;
        }else {
            page = (showNum/5) + 1;
        }
        // Uses a local page, not the field, and a fixed page size of 5.
        DataHub.Instance().GetXJLevelCommentList(getContext(), page, comment_id, 5, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jobj) {
                try {
                    // The reply array sits directly under data, unlike the top-level list, which
                    // sits under data.list.
                    JSONArray replies = jobj.getJSONArray("data");
                    // Final batch: at most 5 replies are left. The new more row gets showNum equal
                    // to childNum, so the next tap takes the collapse path in getChildComments.
                    if (showNum < childNum && (childNum - showNum) <= 5){//剩余小于5
                        // The old more row is read before any insert, while it is still at
                        // postion; the inserts then push it down.
                        CommentMoreModel moreModel = (CommentMoreModel) _adapter.getItem(postion).getData();
                        int n = 0;
                        for (int i = 0; i < replies.length(); i++) {

                            NewsXJCommentLevelModel levelModel = new NewsXJCommentLevelModel();
                            levelModel.ParseJSONObject(replies.getJSONObject(i));
                            TKViewModel vm1 = new TKViewModel(levelModel);
                            vm1.viewType = NewsXJCommentLevelCell.cellID;
                            // Each reply goes in at postion+n, which puts the replies in response
                            // order above the more row. Example: 3 replies with postion 8 land at
                            // 8, 9 and 10, and the old more row moves to 11.
                            _adapter.insert(vm1,postion + n);
                            n++;

                        }
                        // After the loop the old more row sits at postion+n, so it is removed and
                        // its replacement is inserted at the same index.
                        _adapter.remove(postion + n);
                        CommentMoreModel model = new CommentMoreModel();
                        model.setComment_id(moreModel.getComment_id());
                        model.setShowNum(Integer.valueOf(moreModel.getChildNum()));
                        model.setChildNum(moreModel.getChildNum());

                        TKViewModel vm1 = new TKViewModel(model);

                        vm1.viewType = CommentXjMoreCell.cellID;
                        _adapter.insert(vm1,postion + n);
                    }else {
                        CommentMoreModel moreModel = (CommentMoreModel) _adapter.getItem(postion).getData();
                        int n = 0;
                        for (int i = 0; i < replies.length(); i++) {

                            NewsXJCommentLevelModel levelModel = new NewsXJCommentLevelModel();
                            levelModel.ParseJSONObject(replies.getJSONObject(i));
                            TKViewModel vm1 = new TKViewModel(levelModel);
                            vm1.viewType = NewsXJCommentLevelCell.cellID;
                            _adapter.insert(vm1,postion + n);
                            n++;

                        }
                        _adapter.remove(postion + n);
                        CommentMoreModel model = new CommentMoreModel();
                        model.setComment_id(moreModel.getComment_id());
                        // For a middle batch, showNum grows by the page size of 5, whatever number
                        // of replies came back.
                        model.setShowNum(moreModel.getShowNum() + 5);
                        model.setChildNum(moreModel.getChildNum());

                        TKViewModel vm1 = new TKViewModel(model);

                        vm1.viewType = CommentXjMoreCell.cellID;
                        _adapter.insert(vm1,postion + n);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String s) {

            }
        });
    }

    /**
     * 获取评论展开全部
     */
    public void getSpandData(String comment_id, String level, int postion) {
        // Uses the page field and pagecount, so the reply request shares its page number with the
        // top-level list.
        DataHub.Instance().GetNewsLevelCommentList(getContext(), page, comment_id,level, pagecount, new DataHub.DataHubCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccessObj(JSONObject jobj) {
                try {
                    JSONObject dataJson = jobj.getJSONObject("data");
                    JSONArray jsonArray = dataJson.getJSONArray("list");
                    // Removes the row that was tapped at postion before counting, so postion now
                    // points at the row that followed it.
                    _adapter.remove(postion);
                    int j = 0;
                    int m = 0;
                    // m counts the more rows above postion; those rows have no entry in dataList,
                    // so the dataList indexes below subtract them.
                    for (int k = 0;k < _adapter.getCount();k++){
                        if (k < postion){

                            if (_adapter.getItem(k).viewType == CommentXjMoreCell.cellID){
                                m++;
                            }
                        }
                    }
                    TKViewModel xjCom = _adapter.getItem(postion);

                    if (level.equals("2")){
                        // For level "2", the first five entries are skipped, and j counts the run
                        // of level-3 entries that follows; the loop stops at the first entry of
                        // another level.
                        for (int i = 5; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            NewsCommentModel model = new NewsCommentModel();
                            model.ParseJSONObject(jsonObject);
                            if(!model.getLevel().equals("3")){
                                break;
                            }
                            j++;

                        }
                        int z = 5 + j;
                        for (int i = 5 + j; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            NewsCommentModel model = new NewsCommentModel();
                            model.ParseJSONObject(jsonObject);
                            TKViewModel vm = new TKViewModel(model);
                            vm.viewType = NewsXjCommentCell.cellID;
                            // Entries after that run are inserted as comment rows starting at
                            // postion. Example: list length 9 with entries 5 and 6 at level 3
                            // gives j=2 and z=7; entry 7 goes to postion and entry 8 to postion+1,
                            // and into dataList at postion-m-1 and postion-m.
                            _adapter.insert(vm,postion + i - 5 - j);
                            dataList.add(postion + i - z - m-1,model);
                        }
                    }else {
                        for (int i = 5; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            NewsCommentModel model = new NewsCommentModel();
                            model.ParseJSONObject(jsonObject);

                            TKViewModel vm = new TKViewModel(model);
                            vm.viewType = NewsXjCommentCell.cellID;
                            _adapter.insert(vm,postion + i - 5);
                            // For other levels, every entry from index 5 onward is inserted from
                            // postion, and into dataList at one less than that adapter index minus
                            // m.
                            dataList.add(postion + i - 5-1-m,model);
                        }
                    }
                    // Separator flags are recomputed over the whole dataList after the inserts,
                    // followed by a full redraw.
                    calcCellTreeView();
                    _adapter.notifyDataSetChanged();

                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailed(String s) {

            }
        });
    }
    public interface CommentUserListener {
        /**
         * Gets the author name and id of the tapped comment or reply, and its adapter position at
         * the time of the tap.
         */
        void comment(String user_name,String id,int postion);
    }
}
