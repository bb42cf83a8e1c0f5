// Stand-in for asksira BSImagePicker: a support DialogFragment, built by its Builder, that hands the
// images the user picked (deliverImages, what the user's picking does) to the parent fragment or
// activity implementing OnMultiImageSelectedListener, then closes.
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
     * the builder's minimum and maximum (exactly one without multi-select); returns whether the
     * images were handed over.
     */
    public boolean deliverImages(List<Uri> uris) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        boolean multi = args.getBoolean("multiSelect");
        int min = multi ? args.getInt("minimumCount", 1) : 1;
        int max = multi ? args.getInt("maximumCount", Integer.MAX_VALUE) : 1;
        if (uris.size() < min || uris.size() > max) return false;
        OnMultiImageSelectedListener listener = null;
        if (getParentFragment() instanceof OnMultiImageSelectedListener) {
            listener = (OnMultiImageSelectedListener) getParentFragment();
        } else if (getActivity() instanceof OnMultiImageSelectedListener) {
            listener = (OnMultiImageSelectedListener) getActivity();
        }
        if (listener == null) return false;
        listener.onMultiImageSelected(new ArrayList<>(uris));
        dismiss();
        return true;
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        /** The authority of the app's FileProvider, for photos taken from the picker. */
        public Builder(String fileProviderAuthority) {
            args.putString("providerAuthority", fileProviderAuthority);
        }

        public Builder isMultiSelect() {
            args.putBoolean("multiSelect", true);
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
            args.putInt("multiSelectTextColor", colorResId);
            return this;
        }

        public Builder setOverSelectTextColor(int colorResId) {
            args.putInt("overSelectTextColor", colorResId);
            return this;
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }
    }
}
