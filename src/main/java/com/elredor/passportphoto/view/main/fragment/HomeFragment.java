/*
 * Serves as the app's home screen: each control either opens another screen or runs a small image
 * action. The size controls build a fixed size record as JSON, parse it with Gson and hand it to
 * the details screen, while the category controls pass only a label to the list screen. The two
 * network controls send a bundled drawable as Base64 to a background task and get the raw reply
 * back in a callback. The gallery picker resolves the chosen image to a file path through the
 * media providers, and the API reply, the avatar crop and the gallery result all show their image
 * in the same preview view. The fragment is subscribed to the event bus and to page statistics
 * only between onResume and onPause.
 */
package com.elredor.passportphoto.view.main.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elredor.passportphoto.R;
import com.elredor.passportphoto.entity.FirstEvent;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.elredor.passportphoto.utils.AvatarStudio;
import com.elredor.passportphoto.utils.GetimageTask;
import com.elredor.passportphoto.utils.GetimagesTask;
import com.elredor.passportphoto.utils.SDCardUtil;
import com.elredor.passportphoto.view.sonview.home.AllsizeActivity;
import com.elredor.passportphoto.view.sonview.home.SizedetailsActivity;
import com.elredor.passportphoto.view.sonview.tool.CompressActivity;
import com.elredor.passportphoto.view.sonview.tool.CropActivity;
import com.elredor.passportphoto.view.sonview.tool.SetsizeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps almost no state of its own. All behaviour lives in the anonymous listeners wired in
 * onCreateView and in the result and lifecycle callbacks, which reach the UI only through the
 * preview field.
 */
public class HomeFragment extends Fragment {


    /**
     * The single preview target written by the API reply callback, the avatar callback and the
     * gallery result. It is assigned at the end of onCreateView, before the view is returned, so
     * it is set before any click listener can run.
     */
    private ImageView iamgeview;
    Handler handler=new Handler();
    /**
     * Inflates the layout and gives every control its click listener, then stores the preview
     * view. Listeners call getActivity() when clicked, not when created, so each intent is built
     * against the activity the fragment is attached to at that moment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.sizeone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A size record written as JSON whose keys are the field names of DataBean. Gson
                // ignores a key with no matching field and leaves a field absent from the text at
                // its default, so a renamed key silently becomes an empty value. The pixel size
                // follows from the print size at the stated DPI: 25 mm / 25.4 × 300 = 295.3,
                // giving 295, and 35 mm gives 413.4, giving 413.
                String datass = "{\n" +
                        "            \"id\": \"161\",\n" +
                        "            \"category\": \"8\",\n" +
                        "            \"title\": \"一寸照（无纸质）\",\n" +
                        "            \"xiangsu_size\": \"295×413px\",\n" +
                        "            \"chongyin_size\": \"25×35mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"#960013\",\n" +
                        "            \"single_bg4\": \"#3855C0\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"#FFFFFF&#A30000\",\n" +
                        "            \"double_bg3\": \"#FFFFFF&#85CFFE\",\n" +
                        "            \"double_bg4\": \"#FFFFFF&#989898\",\n" +
                        "            \"double_bg5\": \"#357EC2&#FFFFFF\",\n" +
                        "            \"double_bg6\": \"#2748D8&#FFFFFF\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                // A new Gson is built on every click. fromJson throws JsonSyntaxException on
                // malformed text, so any edit to the literal above must keep it valid JSON or the
                // click crashes.
                Gson gson = new Gson();
                Phototypelistentity.DataBean date = gson.fromJson(datass, Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                // The parsed record travels under the key "date", which all twelve size handlers
                // in this method use; the receiving screen has to read that same key.
                intent.putExtra("date",date);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.sizeones).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same layout as the record above. At 300 DPI, 33 mm gives 389.8 px and 48 mm
                // gives 566.9 px, stored as 390×567.
                String datass="{\n" +
                        "            \"id\": \"163\",\n" +
                        "            \"category\": \"8\",\n" +
                        "            \"title\": \"大一寸照（无纸质）\",\n" +
                        "            \"xiangsu_size\": \"390×567px\",\n" +
                        "            \"chongyin_size\": \"33×48mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"#960013\",\n" +
                        "            \"single_bg4\": \"#3855C0\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"#FFFFFF&#A30000\",\n" +
                        "            \"double_bg3\": \"#FFFFFF&#85CFFE\",\n" +
                        "            \"double_bg4\": \"#FFFFFF&#989898\",\n" +
                        "            \"double_bg5\": \"#357EC2&#FFFFFF\",\n" +
                        "            \"double_bg6\": \"#2748D8&#FFFFFF\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean date=gson.fromJson(datass,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",date);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.sizetow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 300 DPI, 35 mm gives 413.4 px and 49 mm gives 578.7 px, stored as 413×579.
                // The local names differ from the handlers above, but the steps are the same.
                String datas="{\n" +
                        "            \"id\": \"162\",\n" +
                        "            \"category\": \"8\",\n" +
                        "            \"title\": \"二寸照（无纸质）\",\n" +
                        "            \"xiangsu_size\": \"413×579px\",\n" +
                        "            \"chongyin_size\": \"35×49mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"#960013\",\n" +
                        "            \"single_bg4\": \"#3855C0\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"#FFFFFF&#A30000\",\n" +
                        "            \"double_bg3\": \"#FFFFFF&#85CFFE\",\n" +
                        "            \"double_bg4\": \"#FFFFFF&#989898\",\n" +
                        "            \"double_bg5\": \"#357EC2&#FFFFFF\",\n" +
                        "            \"double_bg6\": \"#2748D8&#FFFFFF\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
               Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
               intent.putExtra("date",data);
                startActivity(intent);

            }
        });

        view.findViewById(R.id.sizeonex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 300 DPI, 22 mm gives 259.8 px and 32 mm gives 377.95 px, stored as 260×378.
                // The same text with id 164 is repeated in the homebottoms4 handler, so editing
                // one copy leaves the other as it was.
                String datas="{\n" +
                        "            \"id\": \"164\",\n" +
                        "            \"category\": \"8\",\n" +
                        "            \"title\": \"小一寸照（无纸质）\",\n" +
                        "            \"xiangsu_size\": \"260×378px\",\n" +
                        "            \"chongyin_size\": \"22×32mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"#960013\",\n" +
                        "            \"single_bg4\": \"#3855C0\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"#FFFFFF&#A30000\",\n" +
                        "            \"double_bg3\": \"#FFFFFF&#85CFFE\",\n" +
                        "            \"double_bg4\": \"#FFFFFF&#989898\",\n" +
                        "            \"double_bg5\": \"#357EC2&#FFFFFF\",\n" +
                        "            \"double_bg6\": \"#2748D8&#FFFFFF\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottoms1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares pixel and print size with record 164 but fills only the first
                // single-colour slot, so the details screen receives one background colour for
                // this entry.
                String datas="{\n" +
                        "            \"id\": \"139\",\n" +
                        "            \"category\": \"7\",\n" +
                        "            \"title\": \"驾驶证（无回执）\",\n" +
                        "            \"xiangsu_size\": \"260×378px\",\n" +
                        "            \"chongyin_size\": \"22×32mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"\",\n" +
                        "            \"single_bg3\": \"\",\n" +
                        "            \"single_bg4\": \"\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"\",\n" +
                        "            \"double_bg3\": \"\",\n" +
                        "            \"double_bg4\": \"\",\n" +
                        "            \"double_bg5\": \"\",\n" +
                        "            \"double_bg6\": \"\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottoms2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry is at 350 DPI rather than 300, and the pixel size follows it: 26 mm /
                // 25.4 × 350 = 358.3, giving 358, and 32 mm gives 440.9, giving 441.
                String datas="{\n" +
                        "            \"id\": \"127\",\n" +
                        "            \"category\": \"7\",\n" +
                        "            \"title\": \"社保卡证件照（无回执）\",\n" +
                        "            \"xiangsu_size\": \"358×441px\",\n" +
                        "            \"chongyin_size\": \"26×32mm\",\n" +
                        "            \"fenbianlv\": \"350DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"\",\n" +
                        "            \"single_bg3\": \"\",\n" +
                        "            \"single_bg4\": \"\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"\",\n" +
                        "            \"double_bg3\": \"\",\n" +
                        "            \"double_bg4\": \"\",\n" +
                        "            \"double_bg5\": \"\",\n" +
                        "            \"double_bg6\": \"\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottoms3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pixel size also appears inside the title text, so changing xiangsu_size
                // alone leaves the title showing the old numbers.
                String datas="{\n" +
                        "            \"id\": \"204\",\n" +
                        "            \"category\": \"11\",\n" +
                        "            \"title\": \"教师资格认定(300*418px)\",\n" +
                        "            \"xiangsu_size\": \"300×418px\",\n" +
                        "            \"chongyin_size\": \"25×35mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"\",\n" +
                        "            \"single_bg3\": \"\",\n" +
                        "            \"single_bg4\": \"\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"\",\n" +
                        "            \"double_bg3\": \"\",\n" +
                        "            \"double_bg4\": \"\",\n" +
                        "            \"double_bg5\": \"\",\n" +
                        "            \"double_bg6\": \"\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottoms4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact copy of the record sent by the sizeonex control, so both controls open
                // the same details.
                String datas="{\n" +
                        "            \"id\": \"164\",\n" +
                        "            \"category\": \"8\",\n" +
                        "            \"title\": \"小一寸照（无纸质）\",\n" +
                        "            \"xiangsu_size\": \"260×378px\",\n" +
                        "            \"chongyin_size\": \"22×32mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"#960013\",\n" +
                        "            \"single_bg4\": \"#3855C0\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"#FFFFFF&#A30000\",\n" +
                        "            \"double_bg3\": \"#FFFFFF&#85CFFE\",\n" +
                        "            \"double_bg4\": \"#FFFFFF&#989898\",\n" +
                        "            \"double_bg5\": \"#357EC2&#FFFFFF\",\n" +
                        "            \"double_bg6\": \"#2748D8&#FFFFFF\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.homebottoms5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values in this record are stored as given. Nothing in this class checks
                // xiangsu_size against chongyin_size and fenbianlv.
                String datas="{\n" +
                        "            \"id\": \"58\",\n" +
                        "            \"category\": \"4\",\n" +
                        "            \"title\": \"全国计算机等级考试（150*210）\",\n" +
                        "            \"xiangsu_size\": \"150×210px\",\n" +
                        "            \"chongyin_size\": \"13×18mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"\",\n" +
                        "            \"single_bg3\": \"\",\n" +
                        "            \"single_bg4\": \"\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"\",\n" +
                        "            \"double_bg3\": \"\",\n" +
                        "            \"double_bg4\": \"\",\n" +
                        "            \"double_bg5\": \"\",\n" +
                        "            \"double_bg6\": \"\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.homebottoms6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 300 DPI, 35 mm gives 413.4 px and 45 mm gives 531.5 px (531.496 before
                // rounding), stored as 413×531.
                String datas="{\n" +
                        "            \"id\": \"166\",\n" +
                        "            \"category\": \"8\",\n" +
                        "            \"title\": \"小二寸照（无纸质）\",\n" +
                        "            \"xiangsu_size\": \"413×531px\",\n" +
                        "            \"chongyin_size\": \"35×45mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"#960013\",\n" +
                        "            \"single_bg4\": \"#3855C0\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"#FFFFFF&#A30000\",\n" +
                        "            \"double_bg3\": \"#FFFFFF&#85CFFE\",\n" +
                        "            \"double_bg4\": \"#FFFFFF&#989898\",\n" +
                        "            \"double_bg5\": \"#357EC2&#FFFFFF\",\n" +
                        "            \"double_bg6\": \"#2748D8&#FFFFFF\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottoms7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two single background colours are filled and every double-colour slot is empty.
                String datas="{\n" +
                        "            \"id\": \"83\",\n" +
                        "            \"category\": \"6\",\n" +
                        "            \"title\": \"英语专业四八级考试\",\n" +
                        "            \"xiangsu_size\": \"295×423px\",\n" +
                        "            \"chongyin_size\": \"25×35mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"\",\n" +
                        "            \"single_bg4\": \"\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"\",\n" +
                        "            \"double_bg3\": \"\",\n" +
                        "            \"double_bg4\": \"\",\n" +
                        "            \"double_bg5\": \"\",\n" +
                        "            \"double_bg6\": \"\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottoms8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same print and pixel size as record 163, with two single background colours
                // instead of the full palette.
                String datas="{\n" +
                        "            \"id\": \"151\",\n" +
                        "            \"category\": \"7\",\n" +
                        "            \"title\": \"上海大学学生证电子照（390*567）\",\n" +
                        "            \"xiangsu_size\": \"390×567px\",\n" +
                        "            \"chongyin_size\": \"33×48mm\",\n" +
                        "            \"fenbianlv\": \"300DPI\",\n" +
                        "            \"single_bg1\": \"#FFFFFF\",\n" +
                        "            \"single_bg2\": \"#81CFFF\",\n" +
                        "            \"single_bg3\": \"\",\n" +
                        "            \"single_bg4\": \"\",\n" +
                        "            \"single_bg5\": \"\",\n" +
                        "            \"double_bg1\": \"\",\n" +
                        "            \"double_bg2\": \"\",\n" +
                        "            \"double_bg3\": \"\",\n" +
                        "            \"double_bg4\": \"\",\n" +
                        "            \"double_bg5\": \"\",\n" +
                        "            \"double_bg6\": \"\",\n" +
                        "            \"ctime\": \"2022-06-07 16:20:09\",\n" +
                        "            \"joinType\": \"73\",\n" +
                        "            \"quanzhong\": \"1\"\n" +
                        "        }";
                Gson gson=new Gson();
                Phototypelistentity.DataBean data= gson.fromJson(datas,Phototypelistentity.DataBean.class);
                Intent intent = new Intent(getActivity(), SizedetailsActivity.class);
                intent.putExtra("date",data);
                startActivity(intent);
            }
        });
        // The category controls pass only a Chinese label under "name" and no record. The list
        // screen works from that label, so homebottom1 and allsize, which send the same label,
        // open the same list.
        view.findViewById(R.id.homebottom1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "普通尺寸");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottom2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "公务员");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottom3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "学历考试");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottom4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "职业资格");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottom5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "财务会计");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.homebottom6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "医药卫生");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.allsize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllsizeActivity.class);
                intent.putExtra("name", "普通尺寸");
                startActivity(intent);
            }
        });
        //大小图裁剪
        view.findViewById(R.id.croply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three tool controls start their screens with no extras.
                startActivity(new Intent(getActivity(), CropActivity.class));
            }
        });
        //压缩
        view.findViewById(R.id.compressly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CompressActivity.class));
            }
        });
        //宽高设置
        view.findViewById(R.id.setsizely).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetsizeActivity.class));
            }
        });
        //api证件照生成
        view.findViewById(R.id.api).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bundled drawable, not a user photo, each time the control is clicked.
                // It is encoded as PNG Base64 together with a background colour and a 1500×2000
                // output size, a 3:4 ratio. JSONObject.put only throws here for a null key or a
                // non-finite number, and if it did, the JSON text would still be sent with
                // whatever fields were already added.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mm);
                JSONObject json = new JSONObject();
                try {
                    json.put("file_base64", bitmapToBase64(bitmap));
                    json.put("background", "#FF55A4");
                    json.put("width", 1500);
                    json.put("height", 2000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The task reports the raw reply text through downSucc, and this callback turns it
                // into either an image load or a toast.
                GetimageTask getimageTask = new GetimageTask(new GetimageTask.OnDownListener() {
                    @Override
                    public void downSucc(String path) {
                        // The link is cut out of the raw reply by position. The start is 9
                        // characters past where "result" begins, which skips those 6 letters and
                        // the 3 characters after them. The end keeps the 4 characters of ".jpg".
                        // With "result" at index 2, the link starts at index 11. A reply without
                        // both, such as an error, is shown as is in a toast.
                        if (path.contains("result") && path.contains(".jpg")) {
                            Glide.with(getActivity()).load(path.substring(path.indexOf("result") + 9, path.indexOf(".jpg") + 4)).into(iamgeview);
                        } else {
                            Toast.makeText(getActivity(), path, Toast.LENGTH_SHORT).show();
                        }
                        // Inside the anonymous listener, this is the listener object rather than
                        // the fragment, so the logged class name is the listener's.
                        Log.d("print", this.getClass().getSimpleName() + ">>>>----获得图片链接--------->" + path);
                    }


                });
                // The task receives the whole request as one JSON string.
                getimageTask.execute(json.toString());
            }
        });
        //检测是否符合标准接口
        view.findViewById(R.id.jiance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same request as the API control but with only the image field. The
                // reply is only logged, and the preview is left unchanged.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mm);
                JSONObject json = new JSONObject();
                try {
                    json.put("file_base64", bitmapToBase64(bitmap));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GetimagesTask getimageTask = new GetimagesTask(new GetimagesTask.OnDownListener() {
                    @Override
                    public void downSucc(String path) {
                        Log.d("print", this.getClass().getSimpleName() + ">>>>----检测图片是否合格--------->" + path);
                    }


                });
                getimageTask.execute(json.toString());
            }
        });
        //打开图片
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 is the value onActivityResult checks, so a change here must be
                // made there too.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 3);
            }
        });
        //切割
        view.findViewById(R.id.cire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a 1:1 crop scaled to 200×200, with button labels for camera, album and
                // cancel. The callback's string is passed to setAvataor, which opens it as a file
                // path.
                AvatarStudio.Builder builder = new AvatarStudio.Builder(getActivity());
                 builder.needCrop(true)
                        .setTextColor(Color.BLUE)
                       .dimEnabled(true)
                        .setAspect(1, 1)
                        .setOutput(200, 200)
                         .setText("打开相机", "从相册中选取", "取消").show(new AvatarStudio.CallBack() {
                        @Override
                        public void callback(String uri) {
                            setAvataor(uri);
                        }
                    });
            }
        });

        //保存
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The value returned by savePhotoToSD is used as a file path for the toast, the
                // MediaStore insert and the scan broadcast. The file has to exist before the next
                // step decodes it again.
                String name = SDCardUtil.savePhotoToSD(BitmapFactory.decodeResource(getResources(),R.drawable.mm), getActivity());
                Toast.makeText(getActivity(),"保存至"+name,Toast.LENGTH_SHORT).show();
                File file = new File(name);
                // insertImage adds a new entry to the media store from a second decode of the
                // saved file, so the gallery gets its own copy in addition to the file written
                // above.
                MediaStore.Images.Media.insertImage(getActivity()
                        .getContentResolver(), BitmapFactory.decodeFile(file.getAbsolutePath()), file.getName(), null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                getActivity().sendBroadcast(intent);

            }
        });
        // Assigned after all listeners are wired but before the view is returned, so it is set
        // before any callback in this class can use it.
        iamgeview=view.findViewById(R.id.iamgeview);
        return view;
    }
    /**
     * Treats the string from the crop callback as a file-system path, not a content URI. When the
     * bytes cannot be decoded, decodeStream gives null and the preview is cleared. When the file
     * cannot be opened, only the stack trace is printed and the preview keeps its old image. The
     * try-with-resources closes the stream in both cases.
     */
    private void setAvataor(String uri) {

        try (FileInputStream ins = new FileInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(ins);
            iamgeview.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    //打开系统的相册调用的方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the gallery request (code 3) with RESULT_OK, so a cancelled pick or a null
        // intent leaves the preview unchanged. The path comes from getphotopath, which may be
        // null.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = getphotopath(data);
                Log.d("print", this.getClass().getSimpleName() + ">>>>-----选择的图片路径-------->" + path);
                // A picker whose provider gives no file path (path null) is read through its URI.
                try (InputStream in = path != null ? new FileInputStream(path) : getActivity().getContentResolver().openInputStream(data.getData())) {
                    // An undecodable stream gives a null bitmap, which clears the preview. A
                    // failure to open or read shows a toast instead.
                    iamgeview.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "无法读取所选图片", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }
    /**
     * The event bus is registered here and unregistered in onPause, so a subscription exists only
     * while the fragment is resumed. EventBus throws if the same subscriber registers twice, so
     * registering anywhere else as well would break this pairing. StatService is also opened here
     * and closed in onPause under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        StatService.onPageStart(getContext(), "HomeFragment");
    }

    /**
     * Delivered on the main thread while the fragment is resumed. It logs the message text of each
     * FirstEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        Log.d("homeFragment",event.getMsg());
        if (event.getMsg().equals("HomeFragment")) {

        }
    }
    /**
     * Undoes both registrations from onResume in the same pairing, so the fragment does not
     * receive events while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        StatService.onPageEnd(getContext(), "HomeFragment");
    }

    //------------------------以下是处理图片路径-----------------

    /**
     * 根据不同的方式选择图片路径
     *
     * @param data
     * @return
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getphotopath(Intent data) {
        // Turns the picker's URI into a file path, or returns null. For a media document with id
        // "image:42", the part after the colon gives the selection "_id=42" on the external images
        // table. A numeric download id is looked up in public downloads. A content URI is queried
        // directly, and a file URI already holds the path.
        String path = null;
        // 判断手机系统版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4及以上系统使用这个方法处理图片
            // 如果是document类型的uri，则通过document id处理
            Uri uri = data.getData();
            if (DocumentsContract.isDocumentUri(getContext(), uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents"
                        .equals(uri.getAuthority())) {
                    // Takes the text after the first colon of the document id, for example "42"
                    // from "image:42".
                    String id = docId.split(":")[1];// 解析出数字格式的Id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    // Looks up the DATA column of the image row with that id.
                    path = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            selection);
                } else if ("com.android.providers.downloads.documents"
                        .equals(uri.getAuthority()) && docId.matches("\\d+")) {
                    // Only a numeric id names a public download; any other id ("raw:…",
                    // "msf:…") leaves path null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    path = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 如果是content类型的Uri
                path = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // 如果是file类型的Uri,直接获取图片路径即可
                path = uri.getPath();
            }
            // Returns from the branch above. The path stays null for a document from any other
            // provider, or for a URI that is neither content nor file.
            return path;
        } else {
            // 4.4以下系统使用这个方法处理图片
            path = getImagePath(data.getData(), null);
        }
        // On systems older than KitKat, the URI is queried directly with no selection.
        return path;
    }
    /**
     * 通过Uri和selection来获取真实的图片路径
     * @param uri
     * @param selection
     * @return
     */
    @SuppressLint("Range")
    private String getImagePath(Uri uri, String selection) {
        // Returns the DATA column of the first row, or null when the query gives no cursor or no
        // rows. When the column is absent, getColumnIndex gives -1, which the Range lint would
        // flag and the annotation suppresses.
        String path = null;
        // 查询本地手机相册
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection,
                null, null);

        // 判断查询的结果是否为空
        if (cursor != null) {
            // moveToFirst is false for an empty result, so the path stays null. The cursor is
            // closed in either case.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor                // 从本地存储中获取该图片的路径
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            }
            // 关闭本地数据查询
            cursor.close();
        }
        return path;
    }



    /*
     *
     * @return String base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Encodes the bitmap as PNG bytes, then Base64 with the DEFAULT flag, which wraps the
        // output with a line break every 76 characters. PNG is lossless, so the quality value 100
        // has no effect. On IOException the stack trace is printed and null is returned.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            baos.flush();
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray after
            // the close still returns every byte written. The second flush and close in finally
            // are equally harmless.
            baos.close();

            byte[] bitmapBytes = baos.toByteArray();
            // The JSON request bodies above carry this string unchanged, line breaks included.
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
