// Stand-in for asksira BSImagePicker: a multi-select support DialogFragment, built by its Builder,
// that hands the images the user picked (deliverImages, what the user's picking does) to the parent
// fragment, which implements OnMultiImageSelectedListener, then closes.
package com.asksira.bsimagepicker;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BSImagePicker extends DialogFragment {

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Confirms a pick of these images. Like the picker's done button, it only takes a count within
     * the builder's minimum and maximum; returns whether the images were handed over.
     */
    public boolean deliverImages(List<Uri> uris) {
        Bundle args = getArguments();
        if (uris.size() < args.getInt("minimumCount") || uris.size() > args.getInt("maximumCount")) return false;
        ((OnMultiImageSelectedListener) getParentFragment()).onMultiImageSelected(new ArrayList<>(uris));
        dismiss();
        return true;
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        /** The authority of the app's FileProvider, for photos taken from the picker (none are here). */
        public Builder(String fileProviderAuthority) {
        }

        /**
         * This stub is always multi-select and ignores the colours below. BSImagePicker picks a
         * single image unless isMultiSelect is called.
         */
        public Builder isMultiSelect() {
            return this;
        }

        public Builder setMinimumMultiSelectCount(int count) {
            args.putInt("minimumCount", count);
            return this;
        }

        public Builder setMaximumMultiSelectCount(int count) {
            args.putInt("maximumCount", count);
            return this;
        }

        public Builder setMultiSelectTextColor(int colorResId) {
            return this;
        }

        public Builder setOverSelectTextColor(int colorResId) {
            return this;
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }
    }
}
