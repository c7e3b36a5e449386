/*
 * Binds the feed screen. Its DrawerLayout root holds a toolbar, an info area with its text, an
 * access-error banner and a refreshable activity list. Both inflate overloads end in bind, which
 * casts the root and calls the private constructor to find each child once.
 */
package com.renvirix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.renvirix.R;

/**
 * View binding of R.layout.fragment_feed, as the build tool would generate it (the included
 * banner is bound as its root view).
 */
public final class FragmentFeedBinding implements ViewBinding {

    private final androidx.drawerlayout.widget.DrawerLayout rootView;
    public final androidx.appcompat.widget.Toolbar toolbar;
    /**
     * Typed as plain View, so callers get no widget-specific methods without casting.
     */
    public final android.view.View infoField;
    public final android.widget.TextView tvInfoZone;
    public final ViewBinding itemBannerAccessError;
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout srlUpdate;
    public final androidx.recyclerview.widget.RecyclerView rvActivityFeed;

    private FragmentFeedBinding(androidx.drawerlayout.widget.DrawerLayout rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        infoField = rootView.findViewById(R.id.info_field);
        tvInfoZone = rootView.findViewById(R.id.tv_info_zone);
        View banner = rootView.findViewById(R.id.item_banner_access_error);
        // The banner gets no binding class of its own. Instead, a lambda implementing ViewBinding
        // captures the found view. Its getRoot returns that view, or null if the id was absent,
        // and it offers no typed children.
        itemBannerAccessError = () -> banner;
        srlUpdate = rootView.findViewById(R.id.srl_update);
        rvActivityFeed = rootView.findViewById(R.id.rv_activity_feed);
    }

    @Override
    public androidx.drawerlayout.widget.DrawerLayout getRoot() {
        return rootView;
    }

    public static FragmentFeedBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentFeedBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_feed, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentFeedBinding bind(View rootView) {
        return new FragmentFeedBinding((androidx.drawerlayout.widget.DrawerLayout) rootView);
    }
}
