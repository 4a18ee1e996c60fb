/*
 * Shows membership plans loaded from the server, lets the user pick one, and starts payment
 * through WeChat or Alipay. onResume calls getprice, which merges the server's per-payment-type
 * rows by goods name into one row per plan. It stores them in info, shows them through the adapter
 * and resets viptype to 0. The open button passes the row at viptype to payment, whose chooser
 * dialog leads to addPreTradingRecord for WeChat or alipay for Alipay. Success arrives either as
 * an Alipay result posted to mHandler or as a sticky FirstEvent, and both go to showdiogsuccess;
 * the EventBus registration in onCreate is paired with the unregister in onDestroy.
 */
package com.elredor.passportphoto.view.sonview.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.convenientbanner.ConvenientBannerss;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.adapter.MembersAdapter;
import com.elredor.passportphoto.api.ApiRetrofit;
import com.elredor.passportphoto.entity.Alipayentity;
import com.elredor.passportphoto.entity.FirstEvent;
import com.elredor.passportphoto.entity.MemberPricesBean;
import com.elredor.passportphoto.entity.MemberPricessBean;
import com.elredor.passportphoto.entity.Wxplyentity;
import com.elredor.passportphoto.utils.NetWorkUtils;
import com.elredor.passportphoto.utils.PayResult;
import com.elredor.passportphoto.utils.SharedUtil;
import com.elredor.passportphoto.utils.Sharepayment;
import com.elredor.passportphoto.utils.Showbuffer;
import com.elredor.passportphoto.utils.sin.SignForInster;
import com.elredor.passportphoto.view.main.activity.BaseActivity;
import com.elredor.passportphoto.view.main.activity.MainActivity;
import com.elredor.passportphoto.view.main.activity.WebViewActivity;
import com.elredor.passportphoto.view.sonview.my.login.OneKeyLoginActivity;
import com.elredor.passportphoto.weight.CenterCropRoundCornerTransform;
import com.elredor.passportphoto.weight.CountdownsView;
import com.elredor.passportphoto.wxapi.WXEntryActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 开通会员页面
 */
public class MembersActivity extends BaseActivity {
    /**
     * Message code that marks an Alipay result posted to mHandler; handleMessage acts on this
     * value only.
     */
    private static final int SDK_PAY_FLAG = 1;
    private CheckBox protocol;
    private LinearLayout openmember;
    private List<String> localImages;
    private ConvenientBannerss convenientBanner;
    private TextView pricetext;
    private TextView discountprice;
    private MembersAdapter adapter;
    /**
     * Merged plan list from the last successful price load, or null before one succeeds. The
     * adapter shows the same list, so viptype indexes into it.
     */
    private MemberPricesBean info;
    private AlertDialog alertDialog;
    /**
     * Index of the selected row in info's list, not a plan code. A row click sets it and every
     * price load resets it to 0.
     */
    int viptype = 0;
    /**
     * Built during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper. This lets the Alipay result computed on a worker thread be handled where UI
     * work is allowed.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only the success status reacts; any other status leaves the page
                        // unchanged and shows no message.
                        showdiogsuccess();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Read from the launching intent's "phone" extra; when non-null both payment requests send it
     * as beinvitedPhone.
     */
    private String phone;
    /**
     * Created anew each time a WeChat pre-order response reports success.
     */
    private IWXAPI api;
    private CountdownsView countdownView;
    private LinearLayout datetimeidly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);

        // Lets the layout draw behind a transparent status bar; KitKat instead gets the
        // translucent status flag.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Sets both flags together because setSystemUiVisibility replaces the value set
                // just above instead of adding to it.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The close icon goes through the same exit flow as the back key, so the first attempt
        // shows the retention dialog.
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdiogback();

            }
        });
        TextView tText = findViewById(R.id.numberopentext);
        // The shown user count comes from elapsed time, not from the server: milliseconds since a
        // fixed start instant divided by 2000, one user per two seconds. Example: 10 days elapsed
        // is 864,000,000 ms, shown as 432,000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = "2021-12-01 00:00:00";
        Date date = null;
        long t = 0;
        try {
            date = format.parse(nowTime);
            t = new Date().getTime() - date.getTime();
            long vallongtime = (t / 2000);
            tText.setText("已超过" + vallongtime + "用户开通会员");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        findViewById(R.id.picerbtton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdiogPrice();
            }
        });

        discountprice = findViewById(R.id.discountprice);
        pricetext = findViewById(R.id.pricetext);
        RecyclerView rl = findViewById(R.id.rl);
        rl.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MembersAdapter(this);
        // A row click updates the adapter highlight, viptype and both price labels. The discount
        // is originalPrice minus price through subtract, e.g. "68" and "38" give "30".
        adapter.setOnItemClickListener(new MembersAdapter.OnItemClickListener() {
            @Override
            public void onClick(MemberPricesBean.PersonalvipBean infoBean, int position) {
                adapter.setPositions(position);
                viptype = position;
                pricetext.setText("￥" + infoBean.getPrice());
                discountprice.setText("已 优 惠 :￥" + subtract(infoBean.getOriginalPrice(), infoBean.getPrice()));
            }
        });
        rl.setAdapter(adapter);
        datetimeidly = findViewById(R.id.datetimeidly);
        countdownView = findViewById(R.id.datetimeid);

        protocol = findViewById(R.id.protocol);
        openmember = findViewById(R.id.openmember);
        openmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // info stays null until a price load succeeds, and a load may bring no rows, so
                // payment is blocked until there is a row to pay for.
                if (info == null || info.getPersonalvip().isEmpty()) {
                    Toast.makeText(MembersActivity.this, "系统维护中", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Payment goes ahead only once the service-terms checkbox is ticked.
                if (protocol.isChecked()) {
                    payment(info.getPersonalvip().get(viptype));
                } else {
                    Toast.makeText(MembersActivity.this, "请先勾选服务条例", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Because onMsgEvent is a sticky subscriber, a matching FirstEvent already posted is
        // delivered as soon as this registration happens.
        EventBus.getDefault().register(this);
        phone = getIntent().getStringExtra("phone");
        // Opens the member service terms in WebViewActivity, with the title and the URL taken from
        // resources.
        findViewById(R.id.vipPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MembersActivity.this, WebViewActivity.class);
                intent.putExtra("title", "会员服务条例");
                intent.putExtra("url", getString(R.string.vipPolicy));
                startActivity(intent);
            }
        });
        // Same flow for the user agreement page.
        findViewById(R.id.userPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MembersActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", getString(R.string.userPolicy));
                startActivity(intent);
            }
        });

        ImageView vipimagebanner = findViewById(R.id.vipimagebanner);
        convenientBanner = findViewById(R.id.convenientBanner);

        // The static banner image is shown and the carousel hidden, whether or not the ismember
        // flag is set.
        vipimagebanner.setVisibility(View.VISIBLE);
        convenientBanner.setVisibility(View.GONE);
        if (SharedUtil.getBoolean("ismember")) {
            vipimagebanner.setVisibility(View.VISIBLE);
            convenientBanner.setVisibility(View.GONE);
        }


        TextView textvip1 = findViewById(R.id.textvip1);
        LinearLayout wenxintextly = findViewById(R.id.wenxintextly);


    }

    /**
     * Saves the row's vtype under "vtype" before any check, so it is stored even when the network
     * check fails. The chooser dialog gets the row's own WeChat and Alipay flags, and its
     * callbacks route to the matching payment method.
     */
    public void payment(MemberPricesBean.PersonalvipBean infoBean) {
        SharedUtil.putString("vtype", infoBean.getVtype() + "");
        if (NetWorkUtils.isNetworkAvailable(MembersActivity.this)) {
            if (info.isWxStatus() || info.isZfbStatus()) {
                new Sharepayment().showDialog(MembersActivity.this, infoBean, infoBean.isWxStatus(), infoBean.isZfbStatus(), new Sharepayment.OnClicklistener() {
                    @Override
                    public void onClickwx() {
                        addPreTradingRecord(infoBean);
                    }

                    @Override
                    public void onClickzfb() {
                        alipay(infoBean);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                // Reached when neither list-level payment flag on info is set.
                Toast.makeText(MembersActivity.this, "支付系统在维护", Toast.LENGTH_SHORT).show();

            }

        } else {
            Toast.makeText(MembersActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prices are reloaded on every resume, e.g. after returning from login or payment. The
        // displayed price and the selected row are reset to the first row each time.
        getprice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so events stop reaching a destroyed page.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Shows a loading dialog and requests prices with joinType, appStore and the user token. The
     * reply is parsed on the main thread into the list, the first row's prices and the countdown.
     */
    private void getprice() {
        Showbuffer showbuffer = new Showbuffer().showdialoggolden(MembersActivity.this);
        // "no" is sent in place of the token when no user is logged in.
        ApiRetrofit.getInstance().getApiService().getPrices(getString(R.string.joinType), SharedUtil.getString("appStore"), SharedUtil.getString("userID") == null ? "no" : SharedUtil.getString("userID"))

                .subscribeOn(Schedulers.io())//请求在新的线程中执行

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Subscriber<MemberPricessBean>() {

                    @Override
                    public void onCompleted() {

                        // RxJava calls either onCompleted or onError, so the loading dialog is
                        // closed on both paths.
                        showbuffer.closedialog();

                    }

                    @Override
                    public void onError(Throwable e) {

                        System.out.println(e);
                        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + e);
                        showbuffer.closedialog();
                        Toast.makeText(MembersActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(MemberPricessBean Response) {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + Response);
                        // Any code other than 1 leaves the old list and prices in place and shows
                        // no message.
                        if (Response.getCode() == 1) {
                            List<String> strings = new ArrayList<>();
                            List<MemberPricessBean.InfoBean> info = Response.getInfo();
                            // Sorts the server rows in place by quanZhong parsed as an integer,
                            // ascending. Since the sort changes Response's own list, getinfobean
                            // below scans it in this order and returns the lowest-weight match.
                            Collections.sort(info, new Comparator<MemberPricessBean.InfoBean>() {
                                @Override
                                public int compare(MemberPricessBean.InfoBean o1, MemberPricessBean.InfoBean o2) {
                                    return Integer.parseInt(o1.getQuanZhong()) - Integer.parseInt(o2.getQuanZhong());
                                }
                            });

                            // Collects distinct goods names in weight order, so each plan sits
                            // where its lightest row sits. Example: rows (A, wx, 1), (B, zfb, 2),
                            // (A, zfb, 3) give names [A, B].
                            for (MemberPricessBean.InfoBean bean : info) {
                                if (!strings.contains(bean.getGoodsName())) {
                                    strings.add(bean.getGoodsName());
                                }
                            }
                            Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + strings.toString());

                            List<MemberPricesBean.PersonalvipBean> personalvipBeans = new ArrayList<>();

                            for (String s : strings) {
                                // For each name, takes the first row whose payType contains "wx"
                                // and the first whose payType contains "zfb"; either may be null.
                                MemberPricessBean.InfoBean wxinfobean = getinfobean(s, "wx", Response);
                                Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + String.valueOf(wxinfobean));
                                MemberPricessBean.InfoBean zfbinfobean = getinfobean(s, "zfb", Response);
                                Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + String.valueOf(zfbinfobean));

                                // With both rows present, the id, original price, days, name and
                                // description come from the WeChat row, and the Alipay row
                                // supplies only the price passed in the fourth position.
                                if (wxinfobean != null && zfbinfobean != null) {

                                    MemberPricesBean.PersonalvipBean personalvipBean = new MemberPricesBean.PersonalvipBean(true, true, wxinfobean.getId(), zfbinfobean.getPrice(), wxinfobean.getPrice(), wxinfobean.getYuanPrice(), wxinfobean.getHuiyuanDays(), wxinfobean.getPrice(), wxinfobean.getGoodsName(), wxinfobean.getDescription());
                                    personalvipBeans.add(personalvipBean);
                                    Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + personalvipBean.toString());

                                } else if (wxinfobean != null) {

                                    // With only a WeChat row, both price positions are filled from
                                    // that row and the leading flags are (false, true).
                                    MemberPricesBean.PersonalvipBean personalvipBean = new MemberPricesBean.PersonalvipBean(false, true, wxinfobean.getId(), wxinfobean.getPrice(), wxinfobean.getPrice(), wxinfobean.getYuanPrice(), wxinfobean.getHuiyuanDays(), wxinfobean.getPrice(), wxinfobean.getGoodsName(), wxinfobean.getDescription());
                                    personalvipBeans.add(personalvipBean);
                                } else if (zfbinfobean != null) {
                                    // With only an Alipay row, its price fills the fourth and
                                    // eighth positions and "0" fills the position the other cases
                                    // fill with the WeChat price; the flags are (true, false).
                                    MemberPricesBean.PersonalvipBean personalvipBean = new MemberPricesBean.PersonalvipBean(true, false, zfbinfobean.getId(), zfbinfobean.getPrice(), "0", zfbinfobean.getYuanPrice(), zfbinfobean.getHuiyuanDays(), zfbinfobean.getPrice(), zfbinfobean.getGoodsName(), zfbinfobean.getDescription());
                                    personalvipBeans.add(personalvipBean);
                                }


                            }

                            // The list-level flags are set to true for every successful load; only
                            // the per-row flags differ.
                            MembersActivity.this.info = new MemberPricesBean(true, true, personalvipBeans);
                            Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + MembersActivity.this.info);
                            adapter.setDatas(personalvipBeans);
                            // The selection goes back to the first row with the shown price.
                            viptype = 0;
                            adapter.setPositions(0);
                            // Assumes at least one row was built. An empty list makes get(0)
                            // throw into onError, and openmember then finds no row to pay for.
                            pricetext.setText("￥" + MembersActivity.this.info.getPersonalvip().get(0).getPrice());
                            discountprice.setText("已 优 惠 :￥" + subtract(MembersActivity.this.info.getPersonalvip().get(0).getOriginalPrice(), MembersActivity.this.info.getPersonalvip().get(0).getPrice()));
                            // Logged out: the countdown runs to the next local midnight. Logged in
                            // with the Discount flag: it runs to 24 hours (86,400,000 ms) after
                            // the stored registertime. Otherwise it is hidden.
                            if (SharedUtil.getString("userID") == null) {

                                datetimeidly.setVisibility(View.VISIBLE);
                                countdownView.setVisibility(View.VISIBLE);
                                countdownView.setlongtime(gettimelong());
                            } else {
                                if (SharedUtil.getBoolean("Discount")) {
                                    try {
                                        datetimeidly.setVisibility(View.VISIBLE);
                                        countdownView.setVisibility(View.VISIBLE);
                                        // If registertime doesn't parse, the views are already
                                        // visible but setlongtime is not called on this load.
                                        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SharedUtil.getString("registertime")).getTime();

                                        countdownView.setlongtime(time + 24 * 60 * 60 * 1000);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    datetimeidly.setVisibility(View.GONE);
                                    countdownView.setVisibility(View.GONE);


                                }
                            }

                        }


                    }

                });

    }

    /**
     * Linear scan that returns the first row whose goodsName equals goodsName and whose payType
     * contains paytype as a substring, or null if none matches.
     */
    public static  MemberPricessBean.InfoBean getinfobean(String goodsName, String paytype, MemberPricessBean response) {
        for (MemberPricessBean.InfoBean bean : response.getInfo()
        ) {
            if (bean.getGoodsName().equals(goodsName) && bean.getPayType().contains(paytype)) {
                return bean;
            }
        }
        return null;

    }


    /**
     * Returns the next local midnight in milliseconds, using the default time zone. Calendar is
     * lenient by default, so hour 24 rolls over to 00:00 of the following day. Example: at 15:20
     * it gives 00:00:00.000 tomorrow, and at exactly 00:00 it gives the midnight 24 hours later.
     */
    public static long gettimelong() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);// 控制时
        calendar.set(Calendar.SECOND, 0);// 控制秒
        calendar.set(Calendar.MINUTE, 0);// 控制分
        calendar.set(Calendar.MILLISECOND, 0);// 控制毫秒
        return calendar.getTimeInMillis();
    }

    /**
     * Alipay path. Without a login it only shows a toast, unlike the WeChat path, which also opens
     * the login page. It then posts the order parameters as a form body and starts the SDK payment
     * with the returned order string.
     */
    public void alipay(MemberPricesBean.PersonalvipBean infoBean) {
        if (SharedUtil.getString("userID") == null) {
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // The TreeMap orders keys by String.compareTo, so maptobody receives beinvitedPhone,
        // dayNum, goodsId, joinType, total_amount, userToken in that order.
        Map<String, String> testsign = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {

                return str1.compareTo(str2);
            }
        });


        testsign.put("joinType", getString(R.string.joinType));

        testsign.put("userToken", SharedUtil.getString("userID"));

        testsign.put("goodsId", infoBean.getId());

        // Alipay charges the row's price, while the WeChat path in addPreTradingRecord
        // charges getWxprice().
        testsign.put("total_amount", infoBean.getPrice());
        testsign.put("dayNum", infoBean.getDay());
        // beinvitedPhone is added only when the page was opened with a phone extra.
        if (phone != null) {
            testsign.put("beinvitedPhone", phone);
        }

        String s = SignForInster.maptobody(testsign);
        RequestBody jsonBodys = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), s);

        ApiRetrofit.getInstance().getApiService().alipay(jsonBodys).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipayentity>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        Toast.makeText(MembersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Alipayentity Response) {

                        System.out.println(Response.toString());
                        if (Response.getCode() == 1) {


                            // payV2 blocks until the payment flow ends, so it runs on a new thread
                            // and its result map is handed to mHandler for main-thread handling.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(MembersActivity.this);
                                    Map<String, String> result = alipay.payV2(Response.getOrderString(), true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else {
                            // The server returned a code other than 1, so no order string is
                            // available to pay with.
                            Toast.makeText(MembersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }

                    }


                });
    }

    /**
     * BigDecimal works on the decimal strings directly, avoiding binary float rounding: "39.9"
     * minus "19.9" gives "20.0". The result keeps the larger scale of the two inputs; a null or
     * non-numeric input throws.
     */
    public String subtract(String v1, String v2) {
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);
        return b1.subtract(b2).toString();
    }


    /**
     * 微信特权支付
     */

    public void addPreTradingRecord(MemberPricesBean.PersonalvipBean infoBean) {
        // WeChat path. Without a login it opens OneKeyLoginActivity and returns, so the user must
        // tap pay again after logging in.
        if (SharedUtil.getString("userID") == null) {
            startActivity(new Intent(MembersActivity.this, OneKeyLoginActivity.class));
            Toast.makeText(this, "请登录后在进行操作", Toast.LENGTH_SHORT).show();
            return;
        }
        // This loading dialog is closed in onCompleted or onError, whichever ends the request.
        Showbuffer showbuffer = new Showbuffer().showdialog(this);

        Map<String, String> testsign = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });


        testsign.put("joinType", getString(R.string.joinType));

        testsign.put("userToken", SharedUtil.getString("userID"));

        testsign.put("goodsId", infoBean.getId());

        // The WeChat amount is the row's WeChat price, so it can differ from the Alipay amount for
        // the same plan.
        testsign.put("total_amount", infoBean.getWxprice());
        testsign.put("dayNum", infoBean.getDay());
        if (phone != null) {
            testsign.put("beinvitedPhone", phone);
        }

        String s = SignForInster.maptobody(testsign);
        RequestBody jsonBodys = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), s);


        ApiRetrofit.getInstance().getApiService().addPreTradingRecord(jsonBodys).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wxplyentity>() {

                    @Override
                    public void onCompleted() {
                        showbuffer.closedialog();

                    }

                    @Override
                    public void onError(Throwable e) {
                        showbuffer.closedialog();

                        System.out.println(e);
                        Toast.makeText(MembersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onNext(Wxplyentity Response) {
                        System.out.println(Response);
                        // Success is judged by the nested errorMsg being exactly "success";
                        // otherwise the top-level msg is shown as a toast.
                        if (Response.getInfo().getErrorMsg().equals("success")) {
                            // Creates the API object with signature checking on and registers the
                            // app id before any request is sent.
                            api = WXAPIFactory.createWXAPI(MembersActivity.this, WXEntryActivity.WX_APP_ID, true);
                            // 将该app注册到微信
                            api.registerApp(WXEntryActivity.WX_APP_ID);
                            // All PayReq fields except packageValue are copied from the server's
                            // app_response, and the timestamp is turned into a string. Nothing
                            // here waits for the outcome once sendReq hands the request over.
                            if (api.isWXAppInstalled()) {
                                PayReq request = new PayReq();
                                request.appId = Response.getInfo().getResponseData().getApp_response().getAppid();
                                request.partnerId = Response.getInfo().getResponseData().getApp_response().getPartnerid();
                                request.prepayId = Response.getInfo().getResponseData().getApp_response().getPrepayid();
                                request.nonceStr = Response.getInfo().getResponseData().getApp_response().getNoncestr();
                                request.timeStamp = Response.getInfo().getResponseData().getApp_response().getTimestamp() + "";
                                request.packageValue = "Sign=WXPay";
                                request.sign = Response.getInfo().getResponseData().getApp_response().getSign();
                                api.sendReq(request);
                            } else {
                                Toast.makeText(MembersActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();

                            }


                        } else {
                            Toast.makeText(MembersActivity.this, Response.getMsg(), Toast.LENGTH_SHORT).show();
                        }


                    }


                });
    }

    /**
     * Runs on the main thread. Removing the sticky event stops it from being delivered again on a
     * later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMsgEvent(FirstEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // Any message containing "success" as a substring counts as a paid result.
        if (event.getMsg().contains("success")) {
            showdiogsuccess();


        }


    }

    /**
     * Refreshes user info through MainActivity.getUserInfo; the page finishes only when that
     * call's onOk callback runs.
     */
    public void showdiogsuccess() {
        MainActivity.getUserInfo(getString(R.string.joinType), new MainActivity.OnClickListeners() {
            @Override
            public void onOk() {
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is skipped, so leaving goes only through showdiogback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            showdiogback();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Exit state: true until the first exit attempt, and never reset afterwards.
     */
    boolean isfirst = true;

    /**
     * The first exit attempt shows a retention dialog and later attempts finish at once. The
     * dialog can't be cancelled by back or an outside tap; its close button or a tap on its
     * content dismisses it.
     */
    public void showdiogback() {
        if (isfirst) {
            isfirst = false;
            View inflate = LayoutInflater.from(MembersActivity.this).inflate(R.layout.dialog_memberback, null);
            inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });
            ImageView backbc = inflate.findViewById(R.id.backbc);

            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });
            // alertDialog is shared with showdiogPrice, so the close handlers dismiss whichever
            // dialog was created last.
            alertDialog = new AlertDialog.Builder(MembersActivity.this, R.style.TransparentDialog).setView(inflate).create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            finish();
        }


    }

    /**
     * Shows the price explanation dialog. It is cancelable by default and overwrites the shared
     * alertDialog field.
     */
    public void showdiogPrice() {
        View inflate = LayoutInflater.from(MembersActivity.this).inflate(R.layout.dialog_price, null);
        inflate.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

        alertDialog = new AlertDialog.Builder(MembersActivity.this, R.style.TransparentDialog).setView(inflate).create();
        alertDialog.show();

    }

    /**
     * Standalone Java entry point, not part of the activity lifecycle. It prints the date one
     * month from now in yyyy.MM.dd form.
     */
    public static void main(String[] args) {

        /*首先得拿到当前的时间*/
        Calendar instance = Calendar.getInstance();

        /*假设是一个月*/
        instance.add(Calendar.MONTH, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        /*时间戳转化为日期*/
        String format = simpleDateFormat.format(instance.getTimeInMillis());
        System.out.println(format);
    }

    /**
     * Carousel page holder for banner image URLs. createView must run before UpdateUI, because it
     * inflates the item layout and keeps the ImageView that UpdateUI loads into.
     */
    public static class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_vipbanner, null, false);
            imageView = inflate.findViewById(R.id.imagebaner);
            return inflate;
        }

        @Override
        public void UpdateUI(Context context, int position, final String data) {

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .error(android.R.drawable.stat_notify_error)
                    .priority(Priority.HIGH);

            // The URL is loaded with a rounded-corner transform (argument 40) and automatic disk
            // caching.
            RequestOptions options1 = RequestOptions.bitmapTransform(new CenterCropRoundCornerTransform(40)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // Both listener methods return false, so Glide still sets the loaded image or the
            // failure result on the view itself.
            Glide.with(context)
                    .load(data)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(options1)
                    .into(imageView);
        }
    }

}
