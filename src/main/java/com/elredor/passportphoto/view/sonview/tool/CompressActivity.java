/*
 * Picks an image through CropActivity's shared picker and keeps both the raw picked bytes and the
 * decoded bitmap. On compress it halves the bitmap, saves it with CropActivity.save and compares
 * the saved file's size with the length of the picked bytes. When the new file is larger, the raw
 * bytes are written over it, so the result ends no bigger than the original. Both sizes are shown
 * in kilobytes with one decimal place.
 */
package com.elredor.passportphoto.view.sonview.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elredor.passportphoto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 压缩: saves the picked picture at half its width and height and shows the file size before and
 * after. Where that comes out larger than the picked file, the picked file is kept as it was.
 */
public class CompressActivity extends AppCompatActivity {
    private ImageView image;
    private TextView sizeinfo;
    /**
     * Null until a pick decodes. It is set in the same step as picked, so a non-null bitmap means
     * picked is set too.
     */
    private Bitmap bitmap;
    /**
     * The picked file's bytes.
     */
    private byte[] picked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress);
        image = findViewById(R.id.image);
        sizeinfo = findViewById(R.id.sizeinfo);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropActivity.pick(CompressActivity.this);
            }
        });
        findViewById(R.id.compress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard also protects picked.length below, because picked is set whenever
                // bitmap is.
                if (bitmap == null) {
                    Toast.makeText(CompressActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Integer halving rounds down, and max keeps each side at least 1 pixel. For
                // example, 1001x1 becomes 500x1 instead of a zero height, which createScaledBitmap
                // rejects.
                Bitmap half = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
                String path = CropActivity.save(CompressActivity.this, half);
                long before = picked.length;
                long after = new File(path).length();
                // Example: a 300 KB picked file whose half-size copy saves at 420 KB has its
                // original bytes written over that file, and both figures then read 300.0 KB.
                if (after > before) {
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        out.write(picked);
                        // Set only after the write succeeds. If the write fails, the larger size
                        // is the one shown.
                        after = before;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Locale.US keeps the decimal point a dot. Dividing by 1024f turns 153600 bytes
                // into 150.0 KB.
                sizeinfo.setText(String.format(Locale.US, "压缩前 %.1f KB，压缩后 %.1f KB",
                        before / 1024f, after / 1024f));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns null for another request code, a cancelled pick or unreadable content, and the
        // previous picture then stays in place.
        byte[] bytes = CropActivity.picked(this, requestCode, resultCode, data);
        if (bytes != null) {
            picked = bytes;
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            image.setImageBitmap(bitmap);
        }
    }
}
