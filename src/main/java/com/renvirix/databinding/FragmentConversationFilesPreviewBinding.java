/*
 * View binding for the conversation files preview screen, whose root must be a LinearLayout. The
 * constructor looks up the toolbar, the attachments pager and the page indicator. Both inflate
 * overloads end in bind.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.renvirix.R;

/** View binding of R.layout.fragment_conversation_files_preview, as the build tool would generate it. */
public final class FragmentConversationFilesPreviewBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    /**
     * A ViewPager from the androidx viewpager library, not ViewPager2, so it takes a PagerAdapter.
     */
    public final ViewPager attachmentsPager;
    public final TextView tvPageIndicator;

    /**
     * Lookups happen once here; each field keeps the view found at construction.
     */
    private FragmentConversationFilesPreviewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        attachmentsPager = rootView.findViewById(R.id.attachments_pager);
        tvPageIndicator = rootView.findViewById(R.id.tv_page_indicator);
    }

    @Override
    public LinearLayout getRoot() { return rootView; }

    /**
     * Inflates with no parent and no attaching.
     */
    public static FragmentConversationFilesPreviewBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static FragmentConversationFilesPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the parent only shapes layout params. attachToParent then
        // calls addView, so it needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_conversation_files_preview, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * The cast throws ClassCastException for any root that is not a LinearLayout.
     */
    public static FragmentConversationFilesPreviewBinding bind(View rootView) { return new FragmentConversationFilesPreviewBinding((LinearLayout) rootView); }
}
