/*
 * Builds the personal screen and switches it between a logged-out layout and a logged-in layout
 * based on the token held by DataHub. onCreateView inflates the layout, keeps the view references,
 * wires the settings and tab clicks, and fills a menu list whose items carry action names. It then
 * calls initView. initView records the current token in beforeToken and shows either the login
 * prompt or the profile header with a two-page ViewPager. onResume reads the token again and
 * reruns initView only when it differs. Profile text comes from the first user row in the local
 * database when one exists, and otherwise from the in-memory UserInfo. getFcount writes follower
 * counts back into that row. Saved and restored state goes to the page adapter so the collect list
 * keeps its layout-manager position.
 */
package com.dalmeno.newsapp.Sections.Mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltefen.util.ExtJavaKt;
import com.dalmeno.newsapp.R;
import com.dalmeno.newsapp.activity.FinishPersonalInfoActivity;
import com.dalmeno.newsapp.activity.LoginActivity;
import com.dalmeno.newsapp.activity.SettingActivity;
import com.dalmeno.newsapp.adapter.PersonalAdapter;
import com.dalmeno.newsapp.bean.UserInfo;
import com.dalmeno.newsapp.core.NewsApi;
import com.dalmeno.newsapp.dao.UserEntity;
import com.dalmeno.newsapp.model.MineSettingListModel;
import com.dalmeno.newsapp.util.DataHub;
import com.dalmeno.ui_component.TKFragment;
import com.dalmeno.ui_component.TKViewModel;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.midelix.ydyl.greendao.gen.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  MineFragment extends TKFragment {
    /**
     * Host activity captured in onCreateView. initView builds its login and profile intents from
     * it, and it is handed to the page adapter as that adapter's context.
     */
    private Activity mContext;
    private PersonalAdapter adapter;
    private ViewPager personal_fragment_viewPager;
    private ImageView personal_fragment_logo;
    private RelativeLayout personal_fragment_login_layout;
    private ImageView personal_portrait_image;
    private Button personal_login_btn;
    private ImageView personal_fragment_setting;
    private TextView personal_nickname;
    private ImageView personal_sex_img;
    private TextView personal_location;
    private LinearLayout persoanl_fragment_collect_layout;
    private LinearLayout persoanl_fragment_manage_layout;
    private View persoanl_fragment_collect_view;
    private View persoanl_fragment_manage_view;
    /**
     * Assigned only on the logged-in branch of initView. It stays null while the user is logged
     * out, which is why both state callbacks check it before forwarding.
     */
    private MinePageAdapter mMinePageAdapter;
    private View personal_without_login_btn;
    private View personal_fragment_without_login_layout;
    private View personal_fragment_without_login_setting;

    private List<Map<String, String>> personalCellBeanList = new ArrayList<>();//数据源

    /**
     * Nickname and avatar address last shown in the header, read either from the cached database
     * row or from UserInfo.
     */
    private String nickname = "";
    private String header = "";
    /**
     * Token seen by the most recent initView run. LoginStatusChanged compares the current token
     * against it.
     */
    private String beforeToken = "";

    /**
     * Lazily creates one shared fragment. The method is synchronized so two concurrent first calls
     * cannot create two instances. A MineFragment built directly with the constructor is a
     * separate object from this one.
     */
    public static synchronized MineFragment getInstance(){
        if(instance == null){
            instance = new MineFragment();
        }
        return instance;
    }
    private static MineFragment instance = null;

    /**
     * Forwards to the page adapter, which stores the collect list's layout-manager state under
     * that list's key. Nothing is added while logged out because the adapter is still null.
     */
    @Override
    public void onSaveState(@NotNull Bundle state) {
        super.onSaveState(state);
        if(mMinePageAdapter != null){
            mMinePageAdapter.onSaveInstanceState(state);
        }
    }

    /**
     * Mirror of onSaveState. The adapter applies saved positions only to collect lists that
     * already exist in its page slots.
     */
    @Override
    public void onRestoreState(@NotNull Bundle state) {
        super.onRestoreState(state);
        if(mMinePageAdapter != null){
            mMinePageAdapter.onRestoreInstanceState(state);
        }
    }

    /**
     * Passes the layout id to TKFragment. onCreateView below also inflates this same layout
     * itself.
     */
    public MineFragment(){
        super(R.layout.personal_fragment_layout);
    }
    /**
     * Builds the view tree, stores every view reference, registers the click handlers and menu
     * rows, and finishes with initView. initView reads those references, so they must all be
     * assigned first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View view = LayoutInflater.from(mContext).inflate(R.layout.personal_fragment_layout,null);
        personal_portrait_image = view.findViewById(R.id.personal_portrait_image);
        personal_login_btn = view.findViewById(R.id.personal_login_btn);
        personal_nickname = view.findViewById(R.id.personal_nickname);
        personal_fragment_logo = view.findViewById(R.id.personal_fragment_logo);
        personal_fragment_login_layout = view.findViewById(R.id.personal_fragment_login_layout);
        personal_fragment_viewPager = view.findViewById(R.id.personal_fragment_viewPager);
        personal_fragment_setting = view.findViewById(R.id.personal_fragment_setting);
        persoanl_fragment_collect_layout = view.findViewById(R.id.persoanl_fragment_collect_layout);
        persoanl_fragment_manage_layout = view.findViewById(R.id.persoanl_fragment_manage_layout);
        persoanl_fragment_collect_view = view.findViewById(R.id.persoanl_fragment_collect_view);
        persoanl_fragment_manage_view = view.findViewById(R.id.persoanl_fragment_manage_view);
        personal_fragment_without_login_layout = view.findViewById(R.id.personal_fragment_without_login_layout);
        personal_fragment_without_login_setting = view.findViewById(R.id.personal_fragment_without_login_setting);
        personal_without_login_btn = view.findViewById(R.id.personal_without_login_btn);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setAutoMeasureEnabled(true);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // Chooses the holder class from each item's viewType by comparing it against the cells'
        // static values in order; an unmatched type falls back to MineNoticeListCell. For example,
        // the divider model carries MineDividerListCell.viewType and therefore gets a
        // MineDividerListCell.
        RecyclerArrayAdapter listAdapter = new RecyclerArrayAdapter<TKViewModel>(this.getActivity()){
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

                if(viewType == MineNoticeListCell.viewType){
                    return new MineNoticeListCell(parent);
                }else if(viewType == MineHBListCell.viewType){
                    return new MineHBListCell(parent);
                } else if(viewType == MineSettingListCell.viewType){
                    return new MineSettingListCell(parent);
                } else if(viewType == MineDividerListCell.viewType){
                    return new MineDividerListCell(parent);
                }else {
                    return new MineNoticeListCell(parent);
                }

            }

            @Override
            public int getViewType(int position) {
                // The type is read straight from the TKViewModel field, so every model must set
                // viewType before it is added.
                return this.getItem(position).viewType;
            }
        };
        // The header settings icon and the logged-out settings icon below both open
        // SettingActivity.
        personal_fragment_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        personal_fragment_without_login_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // A non-empty action string is handed, together with this fragment, to
        // ExtJavaKt.callMethod0. The action values added below have the same names as the public
        // no-argument methods near the end of this class, so renaming one side breaks the link.
        listAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TKViewModel vm = (TKViewModel)listAdapter.getItem(position);
                if (!vm.action.isEmpty()){
                    ExtJavaKt.callMethod0(MineFragment.this,vm.action);
                }
            }
        });

        // The two tabs select page 0 and page 1. initView registers equivalent handlers again on
        // its logged-in branch.
        persoanl_fragment_collect_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personal_fragment_viewPager.setCurrentItem(0);
            }
        });
        persoanl_fragment_manage_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                personal_fragment_viewPager.setCurrentItem(1);
            }
        });

        // Rows are added in display order. Each row's action must equal the name of one of the
        // public methods at the end of this class; for example, "myPublish" leads to myPublish,
        // which opens MinePublishActivity.
        MineSettingListModel vm = new MineSettingListModel();
        vm.title = "发布";
        vm.action = "myPublish";
        vm.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm);

        MineSettingListModel vm1 = new MineSettingListModel();
        vm1.title = "收藏";
        vm1.action = "myFav";
        vm1.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm1);


        MineSettingListModel vm2 = new MineSettingListModel();
        vm2.title = "评论";
        vm2.action = "myComment";
        vm2.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm2);

        MineSettingListModel vm_order = new MineSettingListModel();
        vm_order.title = "订阅";
        vm_order.action = "order";
        vm_order.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm_order);

        // The divider row sets no title or action. Only its viewType matters, because it picks the
        // divider holder.
        MineSettingListModel vm_divider = new MineSettingListModel();
        vm_divider.viewType = MineDividerListCell.viewType;
        listAdapter.add(vm_divider);

        MineSettingListModel vm4 = new MineSettingListModel();
        vm4.title = "更多设置";
        vm4.action = "moreSetting";
        vm4.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm4);

        MineSettingListModel vm6 = new MineSettingListModel();
        vm6.title = "隐私条款";
        vm6.action = "sercet";
        vm6.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm6);

        MineSettingListModel vm9 = new MineSettingListModel();
        vm9.title = "关于";
        vm9.action = "about";
        vm9.viewType = MineSettingListCell.viewType;
        listAdapter.add(vm9);



        // Must run after every findViewById above, because it reads those fields and sets their
        // visibility.
        initView();


        return view;

    }

    /**
     * Applies the current login state to the screen. On the logged-in branch it creates a fresh
     * MinePageAdapter each time, so a rerun from onResume rebuilds both pages. Because it adds
     * page-change listeners to the pager, each run adds listeners rather than replacing them.
     */
    private void initView() {
        personal_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });
        personal_without_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });
        personal_portrait_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile-completion screen only when NewsApi reports the user as logged
                // in; otherwise the tap does nothing.
                if(NewsApi.getInstance(mContext).checkLoginStatus(mContext)){
                    Intent intent=new Intent();
                    intent.setClass(mContext, FinishPersonalInfoActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });
        personal_fragment_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    persoanl_fragment_collect_view.setVisibility(View.VISIBLE);
                    persoanl_fragment_manage_view.setVisibility(View.INVISIBLE);
                } else {
                    persoanl_fragment_collect_view.setVisibility(View.VISIBLE);
                    persoanl_fragment_manage_view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The token is remembered before branching so that onResume can detect a login or logout
        // that happens after this point.
        String token = DataHub.Instance().getToken();
        beforeToken = token;
        Log.d("Vin_LOG_mine",token);
        // An empty token or the literal text "null" counts as logged out. In that case the login
        // button, logo and logged-out layout are shown, while the portrait, nickname and pager are
        // hidden, and the portrait is reset to the placeholder image.
        if(token.equals("")||token == null ||token.equals("null") ){
            personal_login_btn.setVisibility(View.VISIBLE);
            personal_nickname.setVisibility(View.INVISIBLE);
            personal_fragment_logo.setVisibility(View.VISIBLE);
            personal_fragment_login_layout.setVisibility(View.VISIBLE);
            personal_fragment_without_login_layout.setVisibility(View.VISIBLE);
            personal_fragment_setting.setVisibility(View.VISIBLE);
            personal_portrait_image.setVisibility(View.INVISIBLE);
            personal_nickname.setVisibility(View.INVISIBLE);
            personal_fragment_viewPager.setVisibility(View.GONE);
            personal_portrait_image.setImageResource(R.mipmap.temp_header);
            personal_fragment_viewPager.setCurrentItem(0);//setDefaultItem
        }else{

            // setContext must run before setViews, because setViews creates its placeholder views
            // with that context.
            MinePageAdapter adapter=new MinePageAdapter();

            adapter.setContext(mContext);
            adapter.setViews();
            personal_fragment_viewPager.setAdapter(adapter);
            personal_fragment_viewPager.setCurrentItem(0);
            mMinePageAdapter = adapter;
            personal_fragment_logo.setVisibility(View.INVISIBLE);
            personal_fragment_login_layout.setVisibility(View.GONE);
            personal_fragment_without_login_layout.setVisibility(View.GONE);
            personal_portrait_image.setVisibility(View.VISIBLE);
            personal_nickname.setVisibility(View.VISIBLE);
            personal_fragment_viewPager.setVisibility(View.VISIBLE);
            personal_fragment_setting.setVisibility(View.INVISIBLE);
            // When a user row is cached, the first row supplies the nickname and avatar, and
            // follower counts are fetched only if its fans or concern field is null. Without a
            // cached row, getFcount runs immediately and UserInfo supplies the name and avatar.
            if(loadCacheData()){
                UserEntity user = DBManager.getInstance(mContext).queryUser().get(0);

                personal_login_btn.setVisibility(View.INVISIBLE);
                personal_nickname.setVisibility(View.VISIBLE);
                nickname = user.getUserNickName();
                header = user.getUserHeader();
                personal_nickname.setText(nickname);
                // The avatar is loaded only for a non-null, non-empty address. Otherwise the image
                // keeps whatever it showed before.
                if(header!=null&&!header.equals("")){
                    NewsApi.getInstance(mContext).setNetIcon(mContext,header,personal_portrait_image);
                }

                if(user.getUserConcern() == null || null == user.getUserFans()){
                    getFcount();
                }

            }else{
                getFcount();
                personal_login_btn.setVisibility(View.INVISIBLE);
                personal_nickname.setVisibility(View.VISIBLE);
                nickname = UserInfo.getUserInfo().getNickname();
                header = UserInfo.getUserInfo().getHeader();
                personal_nickname.setText(nickname);
                if(header!=null&&!header.equals("")){
                    NewsApi.getInstance(mContext).setNetIcon(mContext,header,personal_portrait_image);
                }
            }
            // Moves the underline between the tabs: page 0 shows the collect indicator, and any
            // other page shows the manage indicator.
            personal_fragment_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        persoanl_fragment_collect_view.setVisibility(View.VISIBLE);
                        persoanl_fragment_manage_view.setVisibility(View.INVISIBLE);
                    } else {
                        persoanl_fragment_collect_view.setVisibility(View.INVISIBLE);
                        persoanl_fragment_manage_view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            persoanl_fragment_collect_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personal_fragment_viewPager.setCurrentItem(0);
                }
            });
            persoanl_fragment_manage_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personal_fragment_viewPager.setCurrentItem(1);
                }
            });
        }

    }

    /**
     * Rebuilds the screen only when the token changed since the last initView. For example,
     * returning from LoginActivity with a new token triggers a rebuild, while returning from
     * settings with the same token does not.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(LoginStatusChanged()){
            initView();
        }
    }

    /**
     * Two-page adapter whose _views list starts with plain placeholder views that instantiateItem
     * replaces. Page 0 becomes a MineCollectListView and page 1 becomes the inflated manager menu.
     * The state methods walk this same list.
     */
    class MinePageAdapter extends PagerAdapter {

        /**
         * Context used to create the placeholders, the collect list and the inflated menu. It must
         * be set before setViews or instantiateItem runs.
         */
        public Context mContext;

        private ViewGroup _container;
        /**
         * One slot per page position, indexed by position. destroyItem detaches a view but leaves
         * it in its slot.
         */
        private ArrayList<View> _views = new ArrayList<>();

        /**
         * Appends one placeholder per page so that get(0) and get(1) succeed in instantiateItem;
         * it must be called once, before the adapter is attached.
         */
        public void setViews() {

            int controllerItems = 2;

            for(int i=0;i<controllerItems;i++){
                _views.add(new View(mContext));
            }

            notifyDataSetChanged();
        }

        public void setContext(Context context){
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Fixed at 2, matching the two slots that setViews creates.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in _views, which lets page 0 be reattached later
            // without rebuilding its list.
            container.removeView(_views.get(position));
        }

        /**
         * Page 1 is rebuilt on every call: the old view is detached, a new menu layout is inflated
         * and wired, stored in slot 1, and added. Page 0 reuses an existing MineCollectListView.
         * Only while its slot still holds the placeholder does it build a new list and load cached
         * data.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            _container = container;

            View view = _views.get(position);

            if(position != 0){
                // Detaches whatever view the slot held before the fresh menu replaces it.
                _container.removeView(view);

                View inflate = View.inflate(mContext,R.layout.mine_manager_layout, null);
                TextView mine_manager_publish = inflate.findViewById(R.id.mine_manager_publish);
                TextView mine_manager_comment = inflate.findViewById(R.id.mine_manager_comment);
                TextView mine_manager_order = inflate.findViewById(R.id.mine_manager_order);
                TextView mine_manager_setting = inflate.findViewById(R.id.mine_manager_setting);
                TextView mine_manager_secret = inflate.findViewById(R.id.mine_manager_secret);
                TextView mine_manager_about = inflate.findViewById(R.id.mine_manager_about);

                mine_manager_publish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), MinePublishActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
                mine_manager_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), MineCommentActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
                mine_manager_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), MineConcernActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
                mine_manager_setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), SettingActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
                mine_manager_secret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), SecretActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
                mine_manager_about.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.setClass(getActivity(), AboutActivity.class);
                        getActivity().startActivity(intent);
                    }
                });

                // Storing the inflated menu in the slot lets destroyItem later remove this exact
                // view.
                _views.set(position,inflate);
                _container.addView(inflate);

                return inflate;
            }else{

                // Reattaching the existing list keeps its items and scroll position.
                if(view instanceof  MineCollectListView){
                    container.addView(view);
                    return view;
                }

                _container.removeView(view);

                MineCollectListView collectListView = new MineCollectListView(mContext);
                LinearLayoutManager manager = new LinearLayoutManager(container.getContext());
                collectListView.setLayoutManager(manager);
                // Default pager layout params let the ViewPager size the list as a full page.
                collectListView.setLayoutParams(new ViewPager.LayoutParams());

                _views.set(position,collectListView);

                _container.addView(collectListView);

                // Enables view-state saving on both the wrapper and its inner RecyclerView.
                collectListView.setSaveEnabled(true);
                collectListView.getRecyclerView().setSaveEnabled(true);

                // Cached data is loaded only when the list is first built, not on every reattach.
                collectListView.loadCacheData();

                return collectListView;
            }
        }

        /**
         * Only slots already replaced by a MineCollectListView are saved, and placeholders are
         * skipped. A list saves nothing when it has no layout manager or the manager returns null
         * state.
         */
        public void onSaveInstanceState(Bundle outState) {
            for (View view :_views){
                if(view instanceof MineCollectListView){
                    MineCollectListView listView = (MineCollectListView)view;
                    LinearLayoutManager lm = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();

                    if(lm != null) {
                        Parcelable p = lm.onSaveInstanceState();
                        if (p != null)
                            outState.putParcelable(listView.getStateKey(), p);
                    }
                }
            }
        }
        /**
         * A null bundle is ignored. State is applied only to collect lists that already exist, and
         * only when both the saved value under the list's key and its layout manager are present.
         */
        public void onRestoreInstanceState(Bundle state) {
            if(state == null)
                return;
            for (View view :_views){
                if(view instanceof MineCollectListView){
                    MineCollectListView listView = (MineCollectListView)view;
                    Parcelable p = state.getParcelable(listView.getStateKey());
                    LinearLayoutManager lm = (LinearLayoutManager) listView.getRecyclerView().getLayoutManager();
                    if(p != null && lm != null){
                        lm.onRestoreInstanceState(p);
                    }
                }
            }
        }
    }

    /**
     * Requests the profile with the current token and copies fields from the "data" object into
     * UserInfo. Every getString runs before the first setter, so a missing key throws a
     * JSONException that is caught and leaves UserInfo unchanged. Array replies and failures are
     * ignored.
     */
    public void getPersonalInfo(){
        DataHub.Instance().GetPersonalInfo(mContext, DataHub.Instance().getToken(), new DataHub.DataHubCallback() {
            @Override
            public void onSuccessObj(JSONObject data) {
                try {
                    JSONObject json = data.getJSONObject("data");
                    String id = json.getString("id");
                    String user = json.getString("name");
                    String phone = json.getString("phone");
                    String nickname = json.getString("nickname");
                    String token = json.getString("token");
                    String header = json.getString("header");
                    String sex = json.getString("sex");
                    String intro = json.getString("intro");
                    String invite_code = json.getString("invite_code");
                    UserInfo.getUserInfo().setId(id);
                    UserInfo.getUserInfo().setPhone(phone);
                    UserInfo.getUserInfo().setNickname(nickname);
                    UserInfo.getUserInfo().setHeader(header);
                    UserInfo.getUserInfo().setSex(sex);
                    UserInfo.getUserInfo().setIntro(intro);
                    UserInfo.getUserInfo().setInvite_code(invite_code);

                } catch (JSONException e) {
                }

            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    /**
     * Returns true when the user table has at least one row. The database is queried on every
     * call.
     */
    public boolean loadCacheData(){
        if(DBManager.getInstance(mContext).queryUser().size()!=0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Sends the UserInfo id, or an empty string when it is null. On success it reads fcount and
     * scount from "data", checks again that a cached row still exists, copies that row's fields
     * into a new entity with fans set to fcount and concern set to scount, and saves it with
     * updateUser. For example, {"data":{"fcount":"3","scount":"5"}} stores fans "3" and concern
     * "5". Only the database row changes; no view is updated.
     */
    public void getFcount(){
        String userId = "";
        if(UserInfo.getUserInfo().getId() != null){
            userId = UserInfo.getUserInfo().getId();
        }
        DataHub.Instance().GetFcount(mContext,userId, new DataHub.DataHubCallback() {

            @Override
            public void onSuccessObj(JSONObject data) {
                try {
                    JSONObject json = data.getJSONObject("data");
                    String fcount = json.getString("fcount");
                    String scount = json.getString("scount");
                    if (!loadCacheData()) return;
                    UserEntity oldUser = DBManager.getInstance(mContext).queryUser().get(0);
                    UserEntity user = new UserEntity();
                    user.setUserId(oldUser.getUserId());
                    user.setUserNickName(oldUser.getUserNickName());
                    user.setUserHeader(oldUser.getUserHeader());
                    user.setUserLocation(oldUser.getUserLocation());
                    user.setUserPhone(oldUser.getUserPhone());
                    user.setUserEmail(oldUser.getUserEmail());
                    user.setUserSex(oldUser.getUserSex());
                    user.setUserIntro(oldUser.getUserIntro());
                    user.setUserFans(fcount);
                    user.setUserConcern(scount);
                    DBManager.getInstance(mContext).updateUser(user);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccess(JSONArray data) {

            }

            @Override
            public void onFailed(String msg) {

            }

        });
    }

    /**
     * Targets for the menu actions, each named exactly like an action string in onCreateView. For
     * example, the action "myFav" opens MineCollectActivity.
     */
    public void myPublish(){ startActivity(new Intent(getActivity(), MinePublishActivity.class)); }
    public void myFav(){ startActivity(new Intent(getActivity(), MineCollectActivity.class)); }
    public void myComment(){ startActivity(new Intent(getActivity(), MineCommentActivity.class)); }
    public void order(){ startActivity(new Intent(getActivity(), MineConcernActivity.class)); }
    public void moreSetting(){ startActivity(new Intent(getActivity(), SettingActivity.class)); }
    public void sercet(){ startActivity(new Intent(getActivity(), SecretActivity.class)); }
    public void about(){ startActivity(new Intent(getActivity(), AboutActivity.class)); }

    /**
     * Returns true when the token differs from the one recorded by initView. For example, a
     * beforeToken of "" followed by a new non-empty token after login gives true. Because
     * equals(null) is false, a null token also counts as changed.
     */
    public boolean LoginStatusChanged(){
        String token = DataHub.Instance().getToken();
        return !beforeToken.equals(token);
    }
}
