/*
 * Runs the chain from a size spec to a finished photo. It fetches the first spec of category 1
 * from TestServer, opens SizedetailsActivity with it, calls startm on a temporary JPEG, and builds
 * MakesuccessActivity from the intent that call starts. It then checks the colour swatches, the
 * make call and the two saved files. A second tap on the same makephoto button saves instead of
 * making. Swatch selection is read from the stroke width of each swatch's GradientDrawable
 * background.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.TestServer;
import com.elredor.passportphoto.entity.Phototypelistentity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Making: swatches from the spec, colour and size sent to the make call, saving the photo and a print sheet. */
@RunWith(RobolectricTestRunner.class)
public class MakesuccessActivityTest {

    private static int stroke(View v) {
        // Assumes the background is a GradientDrawable. Its shadow reports the stroke width, which
        // the checks expect to be 6 on the selected swatch and 0 on the others.
        return shadowOf((GradientDrawable) v.getBackground()).getStrokeWidth();
    }

    @Test
    public void swatchesPickTheColourMakeThePhotoThenSaveItAndASheet() throws Exception {
        TestServer.start();
        // The spec is decoded with Gson from TestServer's typelist answer, so colours are compared
        // with the served values rather than fixed ones.
        Phototypelistentity.DataBean spec = new Gson().fromJson(TestServer.call("GET", "api/typelist?limit=1&page=1&id=1", null), Phototypelistentity.class).getData().get(0);
        SizedetailsActivity details = Robolectric.buildActivity(SizedetailsActivity.class, new Intent().putExtra("date", spec)).setup().get();
        // startm is called directly with the path of a 300×400 JPEG, skipping the login, credit
        // and picker steps covered in SizedetailsActivityTest.
        details.startm(SizedetailsActivityTest.file(SizedetailsActivityTest.picture(300, 400)));
        MakesuccessActivity m = Robolectric.buildActivity(MakesuccessActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        View[] swatch = {m.findViewById(R.id.view1), m.findViewById(R.id.view2), m.findViewById(R.id.view3), m.findViewById(R.id.view4)};
        View preview = m.findViewById(R.id.view);
        // For this spec, two swatches are shown and the other two are GONE.
        assertEquals(View.VISIBLE, swatch[0].getVisibility());
        assertEquals(View.VISIBLE, swatch[1].getVisibility());
        assertEquals(View.GONE, swatch[2].getVisibility());
        assertEquals(View.GONE, swatch[3].getVisibility());
        assertEquals(6, stroke(swatch[0]));
        // The preview starts on single_bg1 with the first swatch stroked. Tapping the second
        // swatch moves both the stroke and the preview colour to single_bg2.
        assertEquals(Color.parseColor(spec.getSingle_bg1()), ((ColorDrawable) preview.getBackground()).getColor());
        swatch[1].performClick();
        assertEquals(0, stroke(swatch[0]));
        assertEquals(6, stroke(swatch[1]));
        int colour = Color.parseColor(spec.getSingle_bg2());
        assertEquals(colour, ((ColorDrawable) preview.getBackground()).getColor());

        TextView makephoto = m.findViewById(R.id.makephoto);
        makephoto.performClick();
        // The button's new text is the sign that the made image has arrived.
        TestServer.idleUntil(() -> makephoto.getText().toString().equals("下载照片"));
        Bitmap made = ((BitmapDrawable) ((ImageView) m.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        // The made image has the spec's pixel size, 295×413. Its corner pixel equals the chosen
        // colour exactly, so the background was filled with it.
        assertEquals(295, made.getWidth());
        assertEquals(413, made.getHeight());
        assertEquals(colour, made.getPixel(2, 2));

        // A second tap on the same button saves. The toast carries the saved path after a prefix,
        // which replace strips.
        makephoto.performClick();
        String saved = ShadowToast.getTextOfLatestToast().replace("保存至", "");
        List<Intent> scans = shadowOf(m.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(new File(saved)), scans.get(0).getData());
        List<String> sizes = new ArrayList<>();
        for (Intent scan : scans) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            Bitmap b = BitmapFactory.decodeFile(scan.getData().getPath());
            sizes.add(b.getWidth() + "x" + b.getHeight());
        }
        // Every broadcast must be a scan of a decodable image: first the photo at its own size,
        // then a 1500×1051 sheet. The two MediaStore inserts match the two files.
        assertEquals(Arrays.asList("295x413", "1500x1051"), sizes);
        assertEquals(2, shadowOf(m.getContentResolver()).getInsertStatements().size());
    }
}
