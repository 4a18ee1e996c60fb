/*
 * Shows the tool tab: it inflates its layout and wires three tappable areas so that each one opens
 * its own screen for cropping, compressing or setting a size. No data is put in the intents and no
 * state is kept, so the fragment only launches those screens.
 */
package com.elredor.passportphoto.view.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elredor.passportphoto.R;
import com.elredor.passportphoto.view.sonview.tool.CompressActivity;
import com.elredor.passportphoto.view.sonview.tool.CropActivity;
import com.elredor.passportphoto.view.sonview.tool.SetsizeActivity;

public class ToolFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the view is returned from here and the
        // container attaches it itself.
        View inflate = inflater.inflate(R.layout.fragment_tool, container, false);
        inflate.findViewById(R.id.croply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CropActivity.class));
            }
        });
        inflate.findViewById(R.id.compressly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CompressActivity.class));
            }
        });
        inflate.findViewById(R.id.setsizely).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SetsizeActivity.class));
            }
        });
        return inflate;
    }
}
