/*
 * Binds the conversations list screen. Its CoordinatorLayout root holds a banner in an app bar, a
 * header with a search view, a pull-to-refresh list, a hint text and a floating create button. The
 * inflate overloads route to bind, which casts the root and calls the private constructor. The
 * constructor resolves every child once, so callers use plain fields afterwards.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvirix.R;
import com.renvirix.ui.views.CustomSearchView;

/** View binding of R.layout.fragment_conversations, as the build tool would generate it. */
public final class FragmentConversationsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBarBanner;
    public final CardView cvBanner;
    public final TextView tvBannersMassage;
    public final ImageView ivClose;
    public final FrameLayout header;
    public final CustomSearchView csvSearchConversation;
    public final SwipeRefreshLayout srlRefreshDiscussions;
    public final RecyclerView rvConversations;
    /**
     * Declared as a TextView, so the cast on assignment requires the view under this id to be a
     * TextView or a subclass.
     */
    public final TextView clCreateDiscussionHint;
    public final FloatingActionButton fabCreateConversation;

    private FragmentConversationsBinding(CoordinatorLayout rootView) {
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
    public CoordinatorLayout getRoot() { return rootView; }

    public static FragmentConversationsBinding inflate(LayoutInflater inflater) { return inflate(inflater, null, false); }

    public static FragmentConversationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout params. The optional addView below
        // attaches the root, and it throws if the flag is true while parent is null.
        View root = inflater.inflate(R.layout.fragment_conversations, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    /**
     * A root of any other class makes this cast throw ClassCastException at once. A
     * CoordinatorLayout lacking these ids still binds, with null fields.
     */
    public static FragmentConversationsBinding bind(View rootView) { return new FragmentConversationsBinding((CoordinatorLayout) rootView); }
}
