/*
 * Binds one page of an attachments pager. Its FrameLayout root holds a not-found message, a
 * zoomable image, a type icon, file name and size, a video preview and a play icon. Both inflate
 * overloads end in bind, which casts the root and resolves each child once in the private
 * constructor.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;
import com.renvirix.ui.views.ZoomImageView;

/** View binding of R.layout.item_attachments_pager, as the build tool would generate it. */
public final class ItemAttachmentsPagerBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final TextView tvFileNotFound;
    public final ZoomImageView ivImage;
    public final ImageView ivType;
    public final TextView tvFileName;
    public final TextView tvFileSize;
    public final ImageView ivVideoPreview;
    public final ImageView ivPlay;

    private ItemAttachmentsPagerBinding(FrameLayout rootView) {
        this.rootView = rootView;
        tvFileNotFound = rootView.findViewById(R.id.tv_file_not_found);
        // Declared as ZoomImageView, so the image view under this id must be that class or a
        // subclass for the assignment cast to succeed.
        ivImage = rootView.findViewById(R.id.iv_image);
        ivType = rootView.findViewById(R.id.iv_type);
        tvFileName = rootView.findViewById(R.id.tv_file_name);
        tvFileSize = rootView.findViewById(R.id.tv_file_size);
        ivVideoPreview = rootView.findViewById(R.id.iv_video_preview);
        ivPlay = rootView.findViewById(R.id.iv_play);
    }

    @Override
    public FrameLayout getRoot() { return rootView; }

    public static ItemAttachmentsPagerBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static ItemAttachmentsPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The page is inflated with attachToRoot false and attached only when asked, after which
        // the same root is bound. A true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.item_attachments_pager, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemAttachmentsPagerBinding bind(View rootView) { return new ItemAttachmentsPagerBinding((FrameLayout) rootView); }
}
