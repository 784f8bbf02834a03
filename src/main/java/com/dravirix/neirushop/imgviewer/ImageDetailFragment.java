/*
 * A page that shows one image. newInstance stores the url in the fragment's arguments.
 * onCreateView inflates the page and has Picasso load that url into the ImageView. The spinner is
 * hidden whether the load succeeds or fails, and a failure also shows a toast if an activity is
 * still attached.
 */
package com.dravirix.neirushop.imgviewer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravirix.neirushop.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * One page of ImgViewerActivity: the image at the url argument, with a spinner until it has
 * loaded.
 */
public class ImageDetailFragment extends Fragment {
    private static final String EXTRA_URL = "url";

    /**
     * The url goes in the arguments rather than a field because Android recreates fragments
     * through the no-argument constructor and restores their arguments.
     */
    public static Fragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        final ProgressBar loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // getArguments() is set only when the fragment was made by newInstance, so creating it any
        // other way leaves it null here.
        Picasso.with(getActivity()).load(getArguments().getString(EXTRA_URL)).into(image, new Callback() {
            @Override
            public void onSuccess() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                loading.setVisibility(View.GONE);
                // The load finishes asynchronously and may end after the fragment has left its
                // activity; getActivity() is then null and no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
