package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.item_attachments_pager, as the build tool would generate it.
 */
public final class ItemAttachmentsPagerBinding implements ViewBinding {

    private final android.widget.FrameLayout rootView;
    public final android.widget.TextView tvFileNotFound;
    public final com.renvirix.ui.views.ZoomImageView ivImage;
    public final android.widget.ImageView ivType;
    public final android.widget.TextView tvFileName;
    public final android.widget.TextView tvFileSize;
    public final android.widget.ImageView ivVideoPreview;
    public final android.widget.ImageView ivPlay;

    private ItemAttachmentsPagerBinding(android.widget.FrameLayout rootView) {
        this.rootView = rootView;
        tvFileNotFound = rootView.findViewById(R.id.tv_file_not_found);
        ivImage = rootView.findViewById(R.id.iv_image);
        ivType = rootView.findViewById(R.id.iv_type);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
        tvFileSize = rootView.findViewById(R.id.tv_file_size);
        ivVideoPreview = rootView.findViewById(R.id.iv_video_preview);
        ivPlay = rootView.findViewById(R.id.iv_play);
    }

    @Override
    public android.widget.FrameLayout getRoot() {
        return rootView;
    }

    public static ItemAttachmentsPagerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemAttachmentsPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_attachments_pager, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemAttachmentsPagerBinding bind(View rootView) {
        return new ItemAttachmentsPagerBinding((android.widget.FrameLayout) rootView);
    }
}
