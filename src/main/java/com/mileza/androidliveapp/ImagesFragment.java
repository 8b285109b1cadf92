/*
 * Shows one image as a fragment page, built from a Bundle that newInstance fills. onCreateView
 * reads the drawable id, text and scale flag back out of that Bundle to set up the inflated view.
 */
package com.mileza.androidliveapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileza.androidliveapp.jsonparser.Image;

public class ImagesFragment extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.image_view_item_full_width, container, false);

        ImageView image = (ImageView) view.findViewById(R.id.imageItem);

        TextView text = (TextView) view.findViewById(R.id.adTitle);


        // A drawable id of 0 leaves the layout's own image in place.
        if (getArguments().getInt("image_url") != 0) {
            image.setImageDrawable(getResources().getDrawable(getArguments().getInt("image_url")));
        }

        // newInstance stores an empty string here, so the title is set to empty text.
        if (getArguments().getString("image_text") != null) {
            text.setText(getArguments().getString("image_text"));
        }

        // With scale false the image stretches to fill the view; with scale true it keeps its
        // scale type and gets a click listener.
        if (!getArguments().getBoolean("image_scale")) {
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getArguments().getString("image_id") != null) {

                    }
                }
            });
        }

        return view;
    }

    public static Fragment newInstance(Image image, boolean scale) {
        ImagesFragment f = new ImagesFragment();

        Bundle b = new Bundle();
        int imageUrl = 0;
        String imageText = "";
        String imageId = "";

        // A null image or a zero drawable id leaves imageUrl at 0.
        if (image != null) {
            if (image.getImageUrl() != 0) {
                imageUrl = image.getImageUrl();
            }

        }
        b.putString("image_text", imageText);
        b.putInt("image_url", imageUrl);
        b.putString("image_id", imageId);
        b.putBoolean("image_scale", scale);

        f.setArguments(b);
        return f;
    }
}
