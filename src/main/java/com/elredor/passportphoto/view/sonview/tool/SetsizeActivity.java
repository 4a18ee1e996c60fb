/*
 * Picks an image through CropActivity's shared picker and decodes it into bitmap. On save it reads
 * two pixel sizes from the fields, checks them, scales the bitmap to exactly that width and height
 * and passes the result to CropActivity.save. The aspect ratio is not kept: typing 800 and 600
 * over a 1000 by 1000 picture stretches it.
 */
package com.elredor.passportphoto.view.sonview.tool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elredor.passportphoto.R;

/**
 * 宽高设置: saves the picked picture scaled to the width and height typed in (pixels).
 */
public class SetsizeActivity extends AppCompatActivity {
    private ImageView image;
    private EditText width;
    private EditText height;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setsize);
        image = findViewById(R.id.image);
        width = findViewById(R.id.width);
        height = findViewById(R.id.height);
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropActivity.pick(SetsizeActivity.this);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int w = toSize(width);
                int h = toSize(height);
                // Sizes are checked before the picture, so bad numbers are reported even when
                // nothing has been picked yet. Both toSize's 0 for bad text and any typed negative
                // number are caught here.
                if (w <= 0 || h <= 0) {
                    Toast.makeText(SetsizeActivity.this, "请输入正确的宽高", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bitmap == null) {
                    Toast.makeText(SetsizeActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With filtering on, createScaledBitmap returns a bitmap of exactly w by h. That
                // new bitmap is saved, and the picked one is left as it was.
                CropActivity.save(SetsizeActivity.this, Bitmap.createScaledBitmap(bitmap, w, h, true));
            }
        });
    }

    /**
     * The field's number, or 0 when it is empty or not a number.
     */
    private int toSize(EditText field) {
        // parseInt accepts a leading sign, so "-5" comes back as -5 and is rejected by the caller.
        // Text beyond the int range throws and becomes 0.
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null leaves the previous bitmap, so a cancelled pick keeps the last picture.
        byte[] bytes = CropActivity.picked(this, requestCode, resultCode, data);
        if (bytes != null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            image.setImageBitmap(bitmap);
        }
    }
}
