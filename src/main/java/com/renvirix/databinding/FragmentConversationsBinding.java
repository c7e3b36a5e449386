package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.fragment_conversations, as the build tool would generate it.
 */
public final class FragmentConversationsBinding implements ViewBinding {

    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;
    public final com.google.android.material.appbar.AppBarLayout appBarBanner;
    public final androidx.cardview.widget.CardView cvBanner;
    public final android.widget.TextView tvBannersMassage;
    public final android.widget.ImageView ivClose;
    public final android.widget.FrameLayout header;
    public final com.renvirix.ui.views.CustomSearchView csvSearchConversation;
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout srlRefreshDiscussions;
    public final androidx.recyclerview.widget.RecyclerView rvConversations;
    public final android.widget.TextView clCreateDiscussionHint;
    public final com.google.android.material.floatingactionbutton.FloatingActionButton fabCreateConversation;

    private FragmentConversationsBinding(androidx.coordinatorlayout.widget.CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBarBanner = rootView.findViewById(R.id.app_bar_banner);
        cvBanner = rootView.findViewById(R.id.cv_banner);
        tvBannersMassage = rootView.findViewById(R.id.tv_banners_massage);
        ivClose = rootView.findViewById(R.id.iv_close);
        header = rootView.findViewById(R.id.header);
        csvSearchConversation = rootView.findViewById(R.id.csv_search_conversation);
        srlRefreshDiscussions = rootView.findViewById(R.id.srl_refresh_discussions);
        rvConversations = rootView.findViewById(R.id.rv_conversations);
        clCreateDiscussionHint = rootView.findViewById(R.id.cl_create_discussion_hint);
        fabCreateConversation = rootView.findViewById(R.id.fab_create_conversation);
    }

    @Override
    public androidx.coordinatorlayout.widget.CoordinatorLayout getRoot() {
        return rootView;
    }

    public static FragmentConversationsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentConversationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_conversations, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentConversationsBinding bind(View rootView) {
        return new FragmentConversationsBinding((androidx.coordinatorlayout.widget.CoordinatorLayout) rootView);
    }
}
