/*
 * Displays the image file named by the "path" extra and ends in one of three ways: result 9 with
 * the same path, result 16 with the "type" extra echoed back, or finishing with no result set. The
 * caller tells these outcomes apart by result code.
 */
package com.elredor.passportphoto.view.sonview.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.elredor.passportphoto.R;

/**
 * Shows the picked or taken photo ("path" extra). Use answers 9 with the path, retake answers 16
 * with the "type" extra (1 album, 2 camera) so the caller reopens the same source.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        final String path = getIntent().getStringExtra("path");
        // Defaults to 1 when the caller sent no "type", so a retake then reports the album as the
        // source.
        final int type = getIntent().getIntExtra("type", 1);
        ImageView image = findViewById(R.id.image);
        // decodeFile returns null for a missing or undecodable file, which leaves the view empty,
        // but "use" still returns the path unchanged.
        image.setImageBitmap(BitmapFactory.decodeFile(path));

        findViewById(R.id.use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(9, new Intent().putExtra("path", path));
                finish();
            }
        });
        findViewById(R.id.retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(16, new Intent().putExtra("type", type));
                finish();
            }
        });
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // gets neither a path nor a source to reopen.
                finish();
            }
        });
    }
}
