/*
 * Lets the user search photo size types by keyword. Focusing the input shows the saved search
 * history. A search starts from the keyboard's search key, the search icon, a history chip or a
 * suggested word, and each of these calls onsearch. onsearch hides the keyboard, swaps the history
 * panel for a loading spinner, starts searchaddress, and records the term at the front of a
 * history list of at most 15 entries, stored as JSON through SharedUtil. searchaddress queries the
 * API off the main thread and shows results, an empty notice or a network error. Tapping a result
 * opens SizedetailsActivity for it.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.adapter.HistoryAdapter;
import com.elredor.passportphoto.adapter.PhototypelistAdapter;
import com.elredor.passportphoto.adapter.WordAdapter;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.entity.Groupnameentity;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.view.main.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivity {

    private EditText searchedittext;
    private LinearLayout historyly;
    private ImageView historyimage;
    private RecyclerView rllist;
    private TextView historytext;
    private HistoryAdapter historyAdapter;

    //尺寸列表
    private PhototypelistAdapter adapter;

    //搜索结果列表
    private RecyclerView recyclerView;
    private FrameLayout relist;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    private ProgressBar bufferid;

    //关键字搜索热门推荐列表
    private RecyclerView wordry;
    private WordAdapter wordadapter;
    private String searchname;

    /**
     * Search history, newest first. The focus handler replaces it with the stored copy, and
     * onsearch prepends to it and writes it back, so both read and write the same "searchnamelist"
     * key.
     */
    private List<String> list = new ArrayList<>();
    // The running search; a newer search cancels it so its late reply is dropped.
    private Subscription search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //状态栏透明
        Window window = getWindow();
        // From Lollipop the window draws its own transparent status bar with content laid out
        // beneath it. KitKat only gets the translucent flag, and older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索结果列表
        relist = findViewById(R.id.relist);
        tv_no_date = findViewById(R.id.tv_no_date);
        icon_novisitor = findViewById(R.id.image_no_visitor);
        bufferid = findViewById(R.id.bufferid);
        recyclerView = findViewById(R.id.rl);
        //创建默认的线性LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //创建并设置Adapter
        adapter = new PhototypelistAdapter(this);
        recyclerView.setAdapter(adapter);
        // The tapped row's DataBean is passed to SizedetailsActivity under the key "date".
        adapter.setOnItemClickListener(new PhototypelistAdapter.OnItemClickListener() {
            @Override
            public void onClick(Phototypelistentity.DataBean date) {
                //执行点击事件
                Intent it = new Intent(SearchActivity.this, SizedetailsActivity.class);
                it.putExtra("date",date);
                startActivity(it);
            }
        });

        //EditText使用
        searchedittext = findViewById(R.id.searchedittext);
        searchedittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //搜索历史
        historyly = findViewById(R.id.historyly);
        historyimage = findViewById(R.id.historyimage);
        historytext = findViewById(R.id.historytext);
        rllist = findViewById(R.id.rllist);
        // History chips are laid out four per row in a vertical staggered grid, like the
        // suggestion words below.
        rllist.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        historyAdapter = new HistoryAdapter(this);
        rllist.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new HistoryAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, String date) {
                // The text is set before onsearch because onsearch reads the term back from the
                // field.
                searchedittext.setText(date);
                onsearch();
            }
        });

        //搜索推荐列表
        wordry = findViewById(R.id.rv);
        wordry.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        wordadapter = new WordAdapter(this);
        wordry.setAdapter(wordadapter);
        wordadapter.setOnItemClickListener(new WordAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String date) {
                searchedittext.setText(date);
                onsearch();
            }
        });
        // This local list shadows the history field and only feeds the fixed suggestion words to
        // the adapter.
        List<String> list = new ArrayList<>();
        list.add("中级会计");
        list.add("四六级");
        list.add("省考");
        list.add("普通话");
        list.add("专升本");
        list.add("社保卡");
        list.add("教师");
        list.add("简历");
        list.add("计算机");
        wordadapter.setDatas(list);

        // The search icon submits whatever is in the field, the same as the keyboard's search
        // action.
        ImageView imageView = findViewById(R.id.searchtext);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onsearch();
            }
        });


        searchedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; returning false leaves the
                // event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d("print",this.getClass().getSimpleName()+">>>>-----回车--搜索------>"+actionId);
                    onsearch();
                }
                return false;
            }
        });

        // The listener is installed before the field requests focus at the end of onCreate, so
        // that first focus already fills the history view.
        searchedittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus switches from results back to history: the result panel and
                // spinner are hidden, and history is reloaded from storage each time, so it
                // reflects the latest onsearch write.
                if (hasFocus) {
                    Log.d("print",this.getClass().getSimpleName()+">>>>-----获得焦点-------->");
                    relist.setVisibility(View.GONE);
                    bufferid.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    historyly.setVisibility(View.VISIBLE);
                    String namelist = SharedUtil.getString("searchnamelist");
                    // When no history is stored, the in-memory list is emptied instead of
                    // replaced.
                    if (namelist !=null) {
                        Groupnameentity nameentity = new Gson().fromJson(namelist, Groupnameentity.class);
                        SearchActivity.this.list = nameentity.getList();
                        Log.d("print",this.getClass().getSimpleName()+">>>>-----搜索历史-------->"+String.valueOf(SearchActivity.this.list));
                    } else {
                        SearchActivity.this.list.clear();
                    }
                    // An empty history shows the placeholder image and text instead of the chip
                    // grid. The adapter still receives the list in both branches, so stale chips
                    // are replaced either way.
                    if (SearchActivity.this.list.size() == 0) {
                        historyimage.setVisibility(View.VISIBLE);
                        historytext.setVisibility(View.VISIBLE);
                        historyAdapter.setDatas(SearchActivity.this.list);
                        rllist.setVisibility(View.GONE);
                    } else {
                        historyimage.setVisibility(View.GONE);
                        historytext.setVisibility(View.GONE);
                        historyAdapter.setDatas(SearchActivity.this.list);
                        rllist.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.d("print",this.getClass().getSimpleName()+">>>>-----失去焦点-------->");
                }
            }
        });
        //设置获得焦点
        searchedittext.requestFocus();
    }


    /**
     * Clearing focus first takes the field out of the history state before the result panel is
     * shown. Empty input falls back to the default term, so every call reaches the search and the
     * history update below.
     */
    public void onsearch() {
        //使EditText清除焦点
        searchedittext.clearFocus();
        //收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchedittext.getWindowToken(), 0);
        searchname = searchedittext.getText().toString();
        //判断用户是否输入了搜索内容
        if (TextUtils.isEmpty(searchname)) {
            searchname = "证件照";
        }
        if (!TextUtils.isEmpty(searchname)) {
            historyly.setVisibility(View.GONE);
            relist.setVisibility(View.VISIBLE);
            tv_no_date.setVisibility(View.GONE);
            icon_novisitor.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            // While the request runs only the spinner is visible; the list, empty image and notice
            // stay hidden until a callback picks one of them.
            bufferid.setVisibility(View.VISIBLE);
            adapter.refresh();
            searchaddress(searchname);
            //往列表集合插入数据
            list.add(0,searchname);
            // The term is prepended without removing earlier copies, then the list is cut back to
            // 15 from the end. With 15 entries, a new term makes 16, the loop removes index 15,
            // and the oldest term drops out.
            if (list.size()>15) {
                for (int i=list.size()-1;i>=15;i--) {
                    list.remove(i);
                }
            }
            // The whole list is wrapped in Groupnameentity, serialized as JSON, and overwrites the
            // stored history on every search.
            Groupnameentity entity = new Groupnameentity();
            entity.setList(list);
            SharedUtil.putString("searchnamelist",new Gson().toJson(entity));
        }
    }

    //搜索操作
    public void searchaddress(String searchname) {
        if (search != null) search.unsubscribe();
        // The request runs on the IO scheduler and its callbacks run on the main thread, which is
        // what lets them change views. The term is sent along with the fixed arguments "100" and
        // "1".
        search = ApiRetrofit.getInstance().getApiService().searchlist("100","1",searchname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Phototypelistentity>() {
                    @Override
                    public void onCompleted() {
                        //加载完成的时候调用
                        bufferid.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Throwable e) {
                        //请求错误回调
                        System.out.println(e);
                        // A failure swaps the spinner for the refresh-failed image and network
                        // message and keeps the list hidden. RxJava does not call onCompleted
                        // after onError, so the spinner has to be hidden here too.
                        icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        tv_no_date.setText("网络故障，请检查网络");
                        tv_no_date.setVisibility(View.VISIBLE);
                        bufferid.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    @Override
                    public void onNext(Phototypelistentity entity) {
                        //请求成功返回的json格式内容
                        System.out.println(entity.toString());
                        Log.d("print",this.getClass().getSimpleName()+">>>>----分类列表--------->"+entity.toString());
                        // Only code 1 counts as success. Any other code changes no view, so once
                        // onCompleted hides the spinner the result panel shows nothing.
                        if(entity.getCode() == 1){
                            // An empty data list shows the search logo and the no-data notice
                            // instead of the list.
                            if (entity.getData().size() == 0) {
                                icon_novisitor.setImageResource(R.drawable.icon_searchlogo);
                                icon_novisitor.setVisibility(View.VISIBLE);
                                tv_no_date.setText("暂无搜索数据");
                                tv_no_date.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                tv_no_date.setVisibility(View.GONE);
                                icon_novisitor.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.setDatas(entity.getData());
                            }
                        }
                    }
                });
    }
}
