package com.elredor.passportphoto.view.main.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.elredor.passportphoto.utils.SDCardUtil;

/**
 * Takes one photo with the device's camera app and saves it. Answers result 2 with the saved
 * file's "path"; when no photo comes back it closes without a result.
 */
public class Camera4Activity extends AppCompatActivity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the camera is already open and its result still arrives here.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
            Parcelable photo = data.getParcelableExtra("data");
            if (photo instanceof Bitmap) {
                String path = SDCardUtil.savePhotoToSD((Bitmap) photo, this);
                setResult(2, new Intent().putExtra("path", path));
            }
        }
        finish();
    }
}
