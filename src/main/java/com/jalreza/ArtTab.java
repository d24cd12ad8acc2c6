/*
 * Shows art items in a paged list, filtered by a type chosen from a horizontal menu that is built
 * from a network fetch. loadArtsType and loadArtsList make their network calls on worker threads
 * and report back through mHandler, whose cases change views, mDataList, the footer and dialogs on
 * the main thread. The type fetch posts message 1, whose menu build starts the first-page load for
 * the first type. Paging state lives in mArtsNews, which the workers, the scroll listener and the
 * menu clicks all share. While the footer is attached to the list, a next-page load is in
 * progress.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.ArtsItem;
import com.jalreza.Entity.ArtsList;
import com.jalreza.Entity.ArtsNews;
import com.jalreza.Entity.ArtsType;
import com.jalreza.adapter.ArsAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives both its own list-row clicks and title-button clicks. mLeftBtn, mRightBtn, mContext and
 * setTitleContent are not declared here, so they are inherited from BaseActivity.
 */
public class ArtTab extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private ListView mListView;
    /**
     * The type-fetch worker thread fills this before it posts message 1, and showChildMenu reads
     * it on the main thread, so that message orders the write before the read.
     */
    private List<ArtsType> mTypes = new ArrayList<ArtsType>();
    private HorizontalScrollView mMenuScrollView;
    private LinearLayout mMenuLayout;
    private DisplayMetrics mDMetrics;
    private boolean mIsInit = false;
    /**
     * Rows the list shows. The adapter is built over this same list, so handler cases change it in
     * place and then notify.
     */
    private List<ArtsItem> mDataList;
    /**
     * uid of the selected menu type. Loads use 0 in its place while the menu is hidden.
     */
    private int mGoodsTypeId = 0;
    private ArsAdapter<ArtsItem> mAdapter;
    /**
     * Inflated the first time it is needed and reused after that. While it is attached, the scroll
     * listener starts no other next-page load.
     */
    private LinearLayout mFootView;
    /**
     * Last page response, written by the list worker. Its mPageInfo decides whether to load
     * another page and which one, and null means there is no page info.
     */
    private ArtsNews mArtsNews;
    /**
     * True while the type menu is shown. The right title button flips it.
     */
    private boolean mIsShowTypeMenu = true;
    private boolean mIsRegisterReceiver = false;
    AnimationDrawable mAd;
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.art_tab);
        mDataList = new ArrayList<ArtsItem>();
        mDMetrics = new DisplayMetrics();
        IntentFilter filter = new IntentFilter();
        filter.addAction("switch_language_action");
        // Setting the flag right after registering lets onDestroy unregister only once this
        // registration has happened.
        registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;
        // The views must exist before loadArtsType runs, because its worker's messages update
        // them.
        initComponent();
        loadArtsType();
    }
    
    protected void onDestroy()
    {
        if(mIsRegisterReceiver)
        {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * Registered in onCreate for the language-switch action and unregistered in onDestroy.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                intent.getAction().equals("switch_language_action");
            }
        }
    };
    
    /**
     * Recycles each non-null bitmap in the map that is not yet recycled, then clears the map and
     * asks for garbage collection. An empty map is left as it is, and a null map throws.
     */
    private void freeBitmap(HashMap<String, Bitmap> pMap)
    {
        if(!pMap.isEmpty())
        {
            Iterator iterator = pMap.values().iterator();
            while(iterator.hasNext())
            {
                Bitmap bitmap = (Bitmap)iterator.next();
                if(bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
            pMap.clear();
            System.gc();
        }
        return;
    }
    
    private void initComponent()
    {
        setTitleContent(0, R.drawable.classificatio, R.string.arts);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mMenuScrollView = (HorizontalScrollView)findViewById(R.id.menu_scroll);
        mMenuLayout = (LinearLayout)findViewById(R.id.menu_layout);
        // Menu entries slide in one at a time. ORDER_REVERSE starts with the last child, and a
        // delay of 1 offsets each child by one full animation duration.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
        lac.setDelay(1);
        mMenuLayout.setLayoutAnimation(lac);
        mListView = (ListView)findViewById(R.id.contact_list);
        // A cache colour hint of 0 keeps the list background transparent while it scrolls.
        mListView.setCacheColorHint(0);
        mListView.setOnItemClickListener(this);
        mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
        mListView.setDivider(null);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // getCount() includes the footer once it is added, so this fires when the list
                // comes to rest (state 0 is idle) at its last row. A null mArtsNews means no page
                // info yet, so loading more is allowed.
                if(view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == 0)
                {
                    Log.e("FriendsLoopActivity-onScrollStateChanged", "加载更多数据");
                    boolean isLoadMore = false;
                    if(mArtsNews != null)
                    {
                        // More pages remain while the current page differs from the total. For
                        // example, page 2 of 5 allows another load, while page 5 of 5 leads to the
                        // no-more-data toast.
                        if(mArtsNews.mPageInfo.currentPage != mArtsNews.mPageInfo.totalPage)
                        {
                            isLoadMore = true;
                        }
                    }
                    else
                    {
                        isLoadMore = true;
                    }
                    
                    if(isLoadMore)
                    {
                        // The footer stays in the list until a next-page load ends, so one in the
                        // list means a load is already on its way.
                        if(mListView.getFooterViewsCount() != 0)
                        {
                            return;
                        }
                        if(mFootView == null)
                        {
                            mFootView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.hometab_listview_footer, null);
                        }
                        ProgressBar pb = (ProgressBar)mFootView.findViewById(R.id.hometab_addmore_progressbar);
                        pb.setVisibility(View.VISIBLE);
                        TextView more = (TextView)mFootView.findViewById(R.id.hometab_footer_text);
                        more.setText(mContext.getString(R.string.add_more_loading));
                        if(mListView.getFooterViewsCount() == 0)
                        {
                            mListView.addFooterView(mFootView);
                        }
                        // This Handler is created in a scroll callback, which runs on the main
                        // thread, so loadArtsList starts from there two seconds after the footer
                        // appears.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                loadArtsList(MainActivity.LIST_LOAD_MORE, mIsShowTypeMenu ? mGoodsTypeId : 0);
                            }
                        }, 2000);
                    }
                    else
                    {
                        Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
                    }
                }
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        // mTypes is still empty at this point, so this adds no entries. Message 1 calls it again
        // once the types arrive.
        showChildMenu();
    }
    
    /**
     * Fetches the type list on a worker thread. On a non-empty result it adds the types to mTypes
     * and posts 1; the menu build then starts the first list load, and that load's worker hides
     * the progress dialog shown here. A null or empty result only hides the dialog and builds no
     * menu.
     */
    private void loadArtsType()
    {
        // When offline, only the network toast appears, and no dialog is shown.
        if(!JalrezaCommon.verifyNetwork(mContext))
        {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
            return;
        }
        Thread thread = new Thread(){
            
            public void run()
            {
                try
                {
                    JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getResources()
                        .getString(R.string.add_more_loading));
                    ArtsList artsList = JalrezaCommon.getJalrezaInfo().getArtType();
                    if(artsList != null && artsList.artsLst != null && artsList.artsLst.size() > 0)
                    {
                        // The types are added before message 1 is posted, so showChildMenu sees
                        // them.
                        mTypes.addAll(artsList.artsLst);
                        mHandler.sendEmptyMessage(1);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    }
                }
                catch(JalrezaException e)
                {
                    // The exception's status code serves as a string resource id for the toast
                    // text.
                    JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(
                        e.getStatusCode()));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                }
            }
        };
        thread.start();
    }
    
    // loadType: LIST_LOAD_FIRST loads the first page anew, LIST_LOAD_REFERSH refreshes, LIST_LOAD_MORE loads the next page
    private void loadArtsList(final int loadType, final int typeId)
    {
        // When offline, each load type clears its own indicator. LIST_LOAD_MORE has no break, so
        // it also sends HIDE_SCROLLREFRESH. Its HIDE_LOADINGMORE_INDECATOR carries no rows, so the
        // handler only removes the footer.
        if(!JalrezaCommon.verifyNetwork(mContext))
        {
            switch(loadType)
            {
                case MainActivity.LIST_LOAD_FIRST:
                    mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    break;
                case MainActivity.LIST_LOAD_MORE:
                    mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
                case MainActivity.LIST_LOAD_REFERSH:
                    mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
                    break;
            }
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
        }
        else
        {
            Thread thread = new Thread(){
                
                public void run()
                {
                    try
                    {
                        // When the stored page is already the last one, a next-page request skips
                        // the network call, sends an empty row list, and reports nothing new
                        // through message 2.
                        boolean isExitsData = true;
                        List<ArtsItem> items = new ArrayList<ArtsItem>();
                        if(mArtsNews != null)
                        {
                            if(mArtsNews.mPageInfo.currentPage == mArtsNews.mPageInfo.totalPage
                                && loadType == MainActivity.LIST_LOAD_MORE)
                            {
                                isExitsData = false;
                            }
                        }
                        // LIST_LOAD_FIRST and LIST_LOAD_REFERSH always start from page 1. LIST_LOAD_MORE uses the server's pageNext.
                        int page = 0;
                        if(loadType == MainActivity.LIST_LOAD_REFERSH || loadType == MainActivity.LIST_LOAD_FIRST)
                        {
                            page = 1;
                        }
                        else if(loadType == MainActivity.LIST_LOAD_MORE)
                        {
                            // pageNext comes from the stored response, so a next-page load depends
                            // on an earlier load having set mArtsNews.
                            page = mArtsNews.mPageInfo.pageNext;
                        }
                        if(isExitsData)
                        {
                            // mArtsNews is replaced even by a null response. The scroll listener
                            // then sees no page info and allows loading more.
                            mArtsNews = JalrezaCommon.getJalrezaInfo().getArtsNews(typeId, page);
                            // The rows go to the main thread, which replaces (LIST_LOAD_FIRST) or extends (LIST_LOAD_MORE)
                            // the list. If getArtsNews throws, the previous list stays in place.
                            if(mArtsNews != null && mArtsNews.artsList != null && mArtsNews.artsList.size() > 0)
                            {
                                isExitsData = true;
                                items = mArtsNews.artsList;
                            }
                            else
                            {
                                isExitsData = false;
                            }
                        }
                        
                        // The dialog is hidden for every load type before the rows are sent.
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        
                        switch(loadType)
                        {
                            case MainActivity.LIST_LOAD_FIRST:
                                // Message 3 carries the rows, or an empty list, and they replace
                                // mDataList.
                                JalrezaCommon.sendMsg(mHandler, 3, items);
                                break;
                            // LIST_LOAD_MORE falls through into LIST_LOAD_REFERSH, so a next-page load sends HIDE_LOADINGMORE_INDECATOR and then
                            // HIDE_SCROLLREFRESH.
                            case MainActivity.LIST_LOAD_MORE:
                                JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_LOADINGMORE_INDECATOR, items);
                            case MainActivity.LIST_LOAD_REFERSH:
                                mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
                                break;
                        }
                        // Message 2 comes after the result message. When a load brings no rows, it
                        // removes a footer that is still attached and refreshes the list.
                        if(!isExitsData)
                        {
                            mHandler.sendEmptyMessage(2);
                        }
                        
                    }
                    catch(JalrezaException e)
                    {
                        // MSG_TICE_OUT_EXCEPTION hides the dialog; a next-page load also drops its footer.
                        mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_MORE ? MainActivity.HIDE_LOADINGMORE_INDECATOR : MainActivity.HIDE_PROGRESS_DIALOG);
                        JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(
                            e.getStatusCode()));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // Unlike the success path, LIST_LOAD_MORE does not fall through here.
                        switch(loadType)
                        {
                            case MainActivity.LIST_LOAD_FIRST:
                                mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                                break;
                            case MainActivity.LIST_LOAD_REFERSH:
                                mHandler.sendEmptyMessage(MainActivity.HIDE_SCROLLREFRESH);
                                break;
                            case MainActivity.LIST_LOAD_MORE:
                                mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
                                break;
                        }
                        // The dialog is hidden again whatever the load type.
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    }
                }
            };
            thread.start();
        }
    }
    
    /**
     * Adds one menu entry per type to mMenuLayout. Up to four types split the screen width evenly;
     * with more than four, each gets a quarter and the menu scrolls. On a 1080 px screen, 3 types
     * get 360 px each, while 6 types get 270 px each and two stay off screen. The division runs
     * only inside the loop, so mTypes is never empty when it happens.
     */
    private void showChildMenu()
    {
        getWindowManager().getDefaultDisplay().getMetrics(mDMetrics);
        for(int i = 0; i < mTypes.size(); i++)
        {
            View view = LayoutInflater.from(mContext).inflate(R.layout.top_type, null);
            RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.toptypelayout);
            if(mTypes.size() <= 4)
            {
                layout.setLayoutParams(new ViewGroup.LayoutParams(mDMetrics.widthPixels / mTypes.size(),
                    LinearLayout.LayoutParams.FILL_PARENT));
            }
            else
            {
                layout.setLayoutParams(new ViewGroup.LayoutParams(mDMetrics.widthPixels / 4,
                    LinearLayout.LayoutParams.FILL_PARENT));
            }
            final TextView textView = (TextView)view.findViewById(R.id.typename);
            textView.setText(mTypes.get(i).name);
            final int pos = i;
            // So every call with types present highlights entry 0, stores its uid and reloads the
            // list for it, whatever was selected before.
            if(i == 0)
            {
                textView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
                mGoodsTypeId = mTypes.get(i).uid;
                loadArtsList(MainActivity.LIST_LOAD_FIRST, mGoodsTypeId);
            }
            else
            {
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            // pos and textView are captured per entry. The loop below relies on each menu child
            // being a RelativeLayout whose first child is the name TextView.
            view.setOnClickListener(new View.OnClickListener()
            {
                
                public void onClick(View v)
                {
                    for(int j = 0; j < mMenuLayout.getChildCount(); j++)
                    {
                        if(j != pos)
                        {
                            TextView textView = (TextView)((RelativeLayout)mMenuLayout.getChildAt(j))
                                .getChildAt(0);
                            textView.setTextColor(mContext.getResources().getColor(R.color.white));
                        }
                    }
                    // Clearing the page info makes this a fresh first load. It also lets scrolling
                    // load more until the new response arrives.
                    mArtsNews = null;
                    mGoodsTypeId = mTypes.get(pos).uid;
                    JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在加载数据,请稍后...");
                    loadArtsList(MainActivity.LIST_LOAD_FIRST, mGoodsTypeId);
                    // textView here is the clicked entry's own label, captured above, not the
                    // variable inside the loop.
                    textView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
                }
            });
            mMenuLayout.addView(view);
        }
    }
    
    /**
     * Returns without touching the view when mDataList is null or empty. Otherwise it notifies any
     * old adapter, then always sets a new ArsAdapter over the same mDataList.
     */
    private void updateListView()
    {
        if(mDataList != null)
        {
            if(mDataList.size() == 0)
            {
                return;
            }
            mListView.setVisibility(View.VISIBLE);
            if(mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
            mAdapter = new ArsAdapter(mContext, mDataList);
            mListView.setAdapter(mAdapter);
        }
    }
    
    /**
     * Data rows come first and the footer sits right after them, so position mDataList.size() is
     * the footer.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(position < mDataList.size())
        {
            Intent intent = new Intent(mContext, NewArsDetailActivity.class);
            // This extra compiles only if ArtsItem is Serializable or Parcelable.
            intent.putExtra("arts", mDataList.get(position));
            startActivity(intent);
        }
        else if(position == mDataList.size())
        {
            if(JalrezaCommon.verifyNetwork(mContext))
            {
                if(mFootView != null)
                {
                    // A footer click loads the next page at once through
                    // SHOW_LOADINGMORE_INDECATOR, without the two-second delay of the scroll path.
                    Message message = new Message();
                    message.what = MainActivity.SHOW_LOADINGMORE_INDECATOR;
                    message.obj = mFootView;
                    mHandler.sendMessage(message);
                }
            }
            else
            {
                Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Created with the activity on the main thread, so every case runs there. Worker threads reach
     * the views and mDataList only through these messages.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // The types have arrived, so this builds the menu, which also starts the first
                // list load.
                case 1:
                    showChildMenu();
                    break;
                // no more data: hide the dialog and drop the footer
                case 2:
                    hideProgressDialog();
                    if(mFootView != null && mListView.getFooterViewsCount() > 0)
                    {
                        mListView.removeFooterView(mFootView);
                    }
                    if(mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // The worker's first page replaces the rows here, on the main thread.
                    mDataList.clear();
                    mDataList.addAll((List<ArtsItem>)msg.obj);
                    updateListView();
                    break;
                // footer clicked: load the next page
                case MainActivity.SHOW_LOADINGMORE_INDECATOR:
                    LinearLayout footView = (LinearLayout)msg.obj;
                    ProgressBar pb = (ProgressBar)footView.findViewById(R.id.hometab_addmore_progressbar);
                    pb.setVisibility(View.VISIBLE);
                    TextView more = (TextView)footView.findViewById(R.id.hometab_footer_text);
                    more.setText(mContext.getString(R.string.add_more_loading));
                    // While the menu is hidden the list holds every type (id 0), as the filter
                    // button loaded it.
                    loadArtsList(MainActivity.LIST_LOAD_MORE, mIsShowTypeMenu ? mGoodsTypeId : 0);
                    break;
                // loading more finished
                case MainActivity.HIDE_LOADINGMORE_INDECATOR:
                    // obj is null when the offline branch sends this, and then the case only
                    // removes the footer.
                    if(msg.obj != null)
                    {
                        mDataList.addAll((List<ArtsItem>)msg.obj);
                    }
                    // Removing the footer lets the scroll listener start the next load.
                    if(mListView.getFooterViewsCount() != 0)
                    {
                        mListView.removeFooterView(mFootView);
                    }
                    if(mAdapter != null)
                    {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MainActivity.SHOW_PROGRESS_DIALOG:
                    String dialogMsg = (String)msg.obj;
                    showProgressDialog(dialogMsg);
                    break;
                case MainActivity.HIDE_PROGRESS_DIALOG:
                    hideProgressDialog();
                    break;
                case MainActivity.MSG_NETWORK_ERROR:
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case MainActivity.MSG_TICE_OUT_EXCEPTION:
                    hideProgressDialog();
                    String timeout = (String)msg.obj;
                    // A missing or empty message falls back to the generic timeout text.
                    if(timeout == null || timeout.equals(""))
                    {
                        timeout = mContext.getResources().getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, timeout, Toast.LENGTH_LONG).show();
                    break;
                // Shows the detail text, or the generic load-error text when none is given.
                case MainActivity.MSG_LOAD_ERROR:
                    String error_Detail = (String)msg.obj;
                    if(error_Detail == null || error_Detail.equals(""))
                    {
                        Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                    }
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Handles title-button clicks. mLeftBtn also reports here, but only right_btn has a case.
     * Hiding the menu slides it right by the screen width and reloads every type with id 0.
     * Showing it makes it visible first, slides it back from the right and reloads the selected
     * type. In both cases the first page replaces the list.
     */
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.right_btn:
                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                TranslateAnimation animation = null;
                if(mIsShowTypeMenu)
                {
                    mIsShowTypeMenu = false;
                    mRightBtn.setImageResource(R.drawable.shuaixuan);
                    animation = new TranslateAnimation(0, width, 0, 0);
                    loadArtsList(MainActivity.LIST_LOAD_FIRST, 0);
                }
                else
                {
                    mIsShowTypeMenu = true;
                    mRightBtn.setImageResource(R.drawable.classificatio);
                    // The menu must be visible before the slide-in starts. When hiding, GONE is
                    // set only in onAnimationEnd, so the menu stays visible while it slides out.
                    mMenuScrollView.setVisibility(View.VISIBLE);
                    animation = new TranslateAnimation(width, 0, 0, 0);
                    loadArtsList(MainActivity.LIST_LOAD_FIRST, mGoodsTypeId);
                }
                animation.setDuration(300);
                animation.setAnimationListener(mAnimationListener);
                mMenuScrollView.startAnimation(animation);
                break;
            default:
                break;
        }
    }
    /**
     * Only onAnimationEnd does anything.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener()
    {
        
        @Override
        public void onAnimationStart(Animation animation)
        {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // The flag is checked when the animation ends, so a toggle back during the slide
            // leaves the menu visible.
            if(!mIsShowTypeMenu)
            {
                mMenuScrollView.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Slides the list up or down by the art_scroll height over 300 ms. No fillAfter is set, so the
     * list returns to its place when the animation ends.
     */
    private void moveListView(boolean isUp)
    {
        float titleHeight = mContext.getResources().getDimension(R.dimen.title_bar);
        float scrollheight = mContext.getResources().getDimension(R.dimen.art_scroll);
        TranslateAnimation animation = null;
        if(isUp)
        {
            animation = new TranslateAnimation(0, 0, 0, -scrollheight);
        }
        else
        {
            animation = new TranslateAnimation(0, 0, 0, scrollheight);
        }
        animation.setDuration(300);
        mListView.startAnimation(animation);
    }
    
}
