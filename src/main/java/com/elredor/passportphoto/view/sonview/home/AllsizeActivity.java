/*
 * Lets the user browse photo sizes by category. A horizontal strip lists categories fetched from
 * the API, and choosing one loads that category's sizes into a vertical list. Tapping a size opens
 * its details screen with the entry passed as the "date" extra. Both lists are sorted ascending by
 * the numeric quanzhong value before they are shown. On load, an optional "name" extra pulls the
 * first category whose title contains it to the front, and that front category's sizes are loaded
 * first; the typelist subscription keeps only one size-list request alive at a time.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.adapter.PhototypeAdapter;
import com.elredor.passportphoto.adapter.PhototypelistAdapter;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.entity.Phototypeentity;
import com.elredor.passportphoto.entity.Phototypelistentity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AllsizeActivity extends AppCompatActivity {

    private PhototypeAdapter adapter;
    private PhototypelistAdapter adapterlist;
    /**
     * Optional filter from the launching intent; it is null when the extra is absent, and then the
     * category order is left as sorted.
     */
    private String name;
    // The running size-list request; a newer category tap cancels it so its late reply is dropped.
    private Subscription typelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allsize);
        Window window = getWindow();
        // From Lollipop on, the layout draws under a transparent status bar; older versions fall
        // back to the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //将状态栏颜色改为透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllsizeActivity.this,SearchActivity.class));
            }
        });
         name = getIntent().getStringExtra("name");
        final RecyclerView typerl = findViewById(R.id.typerl);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typerl.setLayoutManager(linearLayoutManager);
        adapter = new PhototypeAdapter(this);
        adapter.setOnItemClickListener(new PhototypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(Phototypeentity.DataBean dataBean, int position) {
                    // Records the tapped position in the adapter, then requests that category's
                    // sizes; gettypelist cancels the previous request before starting the new one.
                    adapter.setPositions(position);
                    gettypelist(dataBean.getId());
            }
        });
        typerl.setAdapter(adapter);
        RecyclerView typelistrl = findViewById(R.id.typelistrl);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        typelistrl.setLayoutManager(linearLayoutManager2);
        adapterlist = new PhototypelistAdapter(this);
        adapterlist.setOnItemClickListener(new PhototypelistAdapter.OnItemClickListener() {
            @Override
            public void onClick(Phototypelistentity.DataBean dataBean) {
                Intent intent = new Intent(AllsizeActivity.this,SizedetailsActivity.class);
                // The size entry goes under the "date" key, the same key MakesuccessActivity reads
                // it from.
                intent.putExtra("date",dataBean);
                startActivity(intent);
            }
        });
        typelistrl.setAdapter(adapterlist);
        // Starts the chain: the category reply in turn requests the sizes of the first category.
        gettype();
    }

    /**
     * Fetches the categories on an IO thread and handles the reply on the main thread, where the
     * adapters can be touched.
     */
    public void gettype() {
        ApiRetrofit.getInstance().getApiService().gettype("20", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Phototypeentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable errorMessage) {
                        // The strip stays empty and no size list is requested.
                        System.out.println(errorMessage);
                        Toast.makeText(AllsizeActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Phototypeentity data) {
                        System.out.println(data.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>----查询分类--------->" + data.toString());
                       final List<Phototypeentity.DataBean> dataBeans = data.getData();
                        // Sorts in place by the integer parse of quanzhong, smallest first; for
                        // example, weights "3", "1", "2" give the order 1, 2, 3.
                        Collections.sort(dataBeans,new Comparator<Phototypeentity.DataBean>() {
                            @Override
                            public int compare(Phototypeentity.DataBean o1, Phototypeentity.DataBean o2) {
                                return Integer.parseInt(o1.getQuanzhong()) - Integer.parseInt(o2.getQuanzhong());
                            }
                        });
                        // Move the first category whose title contains the requested name to the front
                        if (name != null) {
                            for (int i = 0; i < dataBeans.size(); i++) {
                                if (dataBeans.get(i).getTitle().contains(name)) {
                                    // Inserting at 0 shifts the match from i to i+1, and the next
                                    // line removes it there; for example, [A, B, C] with a match
                                    // at i = 2 becomes [C, A, B, C], then [C, A, B].
                                    dataBeans.add(0, dataBeans.get(i));
                                    dataBeans.remove(i + 1);
                                    break;
                                }
                            }
                        }
                        // The strip shows the reordered list, and the front entry (the name match,
                        // if there is one) gets its sizes requested first.
                        adapter.setDatas(dataBeans);
                        gettypelist(dataBeans.get(0).getId());
                    }
                });
    }

    /**
     * Requests the sizes for one category id, again on IO with the reply delivered on the main
     * thread. Storing the new subscription lets the next call cancel this one, so only the latest
     * category's list reaches the adapter.
     */
    public void gettypelist(String id){
        if (typelist != null) typelist.unsubscribe();
        typelist = ApiRetrofit.getInstance().getApiService().gettypelist("100", "1",id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Phototypelistentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable errorMessage) {
                        // A failed size list is only printed, and the list keeps whatever it
                        // showed before.
                        System.out.println(errorMessage);
                    }

                    @Override
                    public void onNext(Phototypelistentity data) {
                        System.out.println(data.toString());
                        Log.d("print", getClass().getSimpleName() + ">>>>----分类列表--------->" + data.toString());
                        final List<Phototypelistentity.DataBean> dataBeans = data.getData();
                        // Sizes are ordered by their numeric quanzhong, smallest first, the same
                        // rule used for the categories.
                        Collections.sort(dataBeans,new Comparator<Phototypelistentity.DataBean>() {
                            @Override
                            public int compare(Phototypelistentity.DataBean o1, Phototypelistentity.DataBean o2) {
                                return Integer.parseInt(o1.getQuanzhong()) - Integer.parseInt(o2.getQuanzhong());
                            }
                        });
                        adapterlist.setDatas(dataBeans);
                    }
                });
    }
}
