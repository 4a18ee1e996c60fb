/*
 * Lets the user take or pick a picture and returns the path of a saved copy. Builder holds the
 * options, and show builds a bottom dialog in code. Choosing camera or album calls start, which
 * attaches a new ResultFragment to the activity and launches the picker from it, so the result
 * comes back to that fragment. The fragment reads the picture, crops and scales it when needCrop
 * is set, and saves it with SDCardUtil.savePhotoToSD. It then passes the path to the callback and
 * removes itself.
 */
package com.elredor.passportphoto.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the camera or the album and hands back the path of a saved copy. A bottom
 * dialog offers camera, album and cancel; the chosen app is started through a headless fragment
 * added to the activity (which must be a FragmentActivity), which also receives the result. When
 * cropping is on, the picture is centre-cropped to the aspect ratio and scaled to the output size
 * before it is saved with SDCardUtil.
 */
public class AvatarStudio {

    private static final String TAG = "AvatarStudio";

    /**
     * Collects the options, then shows the dialog with show.
     */
    public static class Builder {
        private final Activity activity;
        /**
         * Off by default; the aspect and output settings apply only when this is true.
         */
        private boolean needCrop = false;
        private int textColor = Color.parseColor("#333333");
        private boolean dimEnabled = true;
        /**
         * These defaults give a square crop kept at its cropped size, with no scaling.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX = 0;
        private int outputY = 0;
        /**
         * Default labels of the three dialog items; setText replaces them.
         */
        private String cameraText = "拍照";
        private String albumText = "相册";
        private String cancelText = "取消";

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder dimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setAspect(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /**
         * Size in pixels of the cropped picture; 0 keeps the cropped size.
         */
        public Builder setOutput(int outputX, int outputY) {
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        public Builder setText(String camera, String album, String cancel) {
            this.cameraText = camera;
            this.albumText = album;
            this.cancelText = cancel;
            return this;
        }

        /**
         * Shows the choice dialog. callback receives the path of the saved picture.
         */
        public void show(final CallBack callBack) {
            final Dialog dialog = new Dialog(activity);
            // Removes the title bar so the dialog shows only the three items.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // The items appear top to bottom in the order they are added.
            TextView camera = addItem(layout, cameraText);
            TextView album = addItem(layout, albumText);
            TextView cancel = addItem(layout, cancelText);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            // getWindow can return null, and then the dialog shows with default placement and
            // dimming.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pins the dialog to the bottom at full width, then either dims the screen behind
                // it by half or turns dimming off.
                if (dimEnabled) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setDimAmount(0.5f);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each item dismisses the dialog before acting, so the dialog is not left open
                    // behind the picker.
                    dialog.dismiss();
                    // No output URI is given, so the camera returns only a small thumbnail in the
                    // result's "data" extra, which readPicture reads.
                    start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), callBack);
                }
            });
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Accepts any image type that the album or file picker offers.
                    intent.setType("image/*");
                    start(intent, callBack);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        private TextView addItem(LinearLayout layout, String text) {
            TextView item = new TextView(activity);
            // Converts 16dp to pixels for this screen, e.g. 32 px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    activity.getResources().getDisplayMetrics());
            item.setPadding(padding, padding, padding, padding);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(textColor);
            item.setText(text);
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return item;
        }

        private void start(Intent intent, CallBack callBack) {
            // Without a FragmentActivity the pick is logged and dropped, and the callback is never
            // called.
            if (!(activity instanceof FragmentActivity)) {
                Log.e(TAG, "the activity must be a FragmentActivity");
                return;
            }
            // A new fragment is made for every pick. The commit must be immediate so the fragment
            // is attached before startActivityForResult, which needs an added fragment; allowing
            // state loss lets the commit run even after the activity has saved its state.
            ResultFragment fragment = new ResultFragment();
            fragment.builder = this;
            fragment.callBack = callBack;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG).commitNowAllowingStateLoss();
            try {
                // This throws when no app handles the intent, e.g. there is no camera app. The
                // user then sees a toast, and the fragment is removed so none is left behind.
                fragment.startActivityForResult(intent, ResultFragment.REQUEST_PICTURE);
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot start " + intent, e);
                Toast.makeText(activity, "无法打开", Toast.LENGTH_SHORT).show();
                fragment.remove();
            }
        }
    }

    /**
     * Headless fragment that starts the camera or album and receives the picture. Its options
     * live in memory only, so a result that arrives after the activity was recreated is dropped.
     */
    public static class ResultFragment extends Fragment {
        /**
         * Request code matched in onActivityResult.
         */
        static final int REQUEST_PICTURE = 0x5A;

        Builder builder;
        CallBack callBack;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results with other request codes return early and leave the fragment in place.
            if (requestCode != REQUEST_PICTURE) {
                return;
            }
            // A cancel, an empty result or lost options skip straight to remove without calling
            // the callback.
            if (resultCode == Activity.RESULT_OK && data != null && builder != null && callBack != null) {
                Context context = requireContext();
                // Reading, cropping and saving all run here on the main thread, before the
                // callback.
                Bitmap bitmap = readPicture(context, data);
                if (bitmap != null) {
                    if (builder.needCrop) {
                        bitmap = crop(bitmap, builder.aspectX, builder.aspectY, builder.outputX, builder.outputY);
                    }
                    String path = SDCardUtil.savePhotoToSD(bitmap, context);
                    // The callback fires only when the picture was both read and saved; a failure
                    // at either step is silent.
                    if (path != null) {
                        callBack.callback(path);
                    }
                }
            }
            // Runs for every result with this request code, so each pick leaves no fragment
            // behind.
            remove();
        }

        void remove() {
            // Skips a fragment that is already removed or was never attached. Allowing state loss
            // lets the removal happen after the activity has saved its state.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        /**
         * The camera's thumbnail from the "data" extra, or the album picture read from its URI.
         */
        private Bitmap readPicture(Context context, Intent data) {
            Uri uri = data.getData();
            // No URI means a camera result, whose thumbnail Bitmap sits under "data"; anything
            // else stored there gives null.
            if (uri == null) {
                Bundle extras = data.getExtras();
                Object thumbnail = extras == null ? null : extras.get("data");
                return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
            }
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                // decodeStream returns null for data it cannot decode, and the caller treats that
                // like a failed read.
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "cannot read " + uri, e);
                return null;
            } finally {
                // Closes the stream on every path, including after a read or decode error.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.e(TAG, "cannot close " + uri, e);
                    }
                }
            }
        }

        /**
         * Cuts the largest centred area of the aspect ratio out of the picture, then scales it to
         * the output size when one is set.
         */
        private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap cropped = source;
            // A non-positive aspect value skips the cut and keeps the whole picture.
            if (aspectX > 0 && aspectY > 0) {
                int cropWidth = width;
                // Tries the full width first and derives the height from it; the float cast avoids
                // integer truncation and overflow. E.g. a 1000×800 picture at 3:4 gives a height
                // of 1333, which is more than 800, so the height becomes 800 and the width
                // round(800×3/4) = 600.
                int cropHeight = Math.round((float) width * aspectY / aspectX);
                if (cropHeight > height) {
                    cropHeight = height;
                    cropWidth = Math.round((float) height * aspectX / aspectY);
                }
                // Clamping keeps the area between 1 pixel and the picture's size, whatever the
                // rounding.
                cropWidth = Math.max(1, Math.min(cropWidth, width));
                cropHeight = Math.max(1, Math.min(cropHeight, height));
                // Centres the area; in the example the left edge is (1000−600)/2 = 200 and the top
                // edge is 0.
                cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            }
            if (outputX > 0 && outputY > 0) {
                // Scales to exactly outputX×outputY with filtering, so the picture is stretched if
                // that ratio differs from the aspect.
                cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            }
            return cropped;
        }
    }

    /**
     * Receives the path of the saved picture.
     */
    public interface CallBack {
        /**
         * Called on the main thread, once per successful pick, with the file path returned by
         * SDCardUtil.savePhotoToSD.
         */
        void callback(String uri);
    }
}
