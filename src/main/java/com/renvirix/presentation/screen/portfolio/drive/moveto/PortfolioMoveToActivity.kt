/*
 * A container activity that hosts PortfolioMoveToFragment. newIntent packs the root folder, source
 * folder, file id and file name as extras under the fragment's own key constants. onCreate reads
 * them back with the same keys and passes them to the fragment's newInstance. Because the keys are
 * shared, the two classes must agree on them.
 */
package com.renvirix.presentation.screen.portfolio.drive.moveto

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import com.renvirix.R
import com.renvirix.presentation.base.activity.BaseContainerActivity

/**
 * Hosts the choice of the folder a portfolio file moves to; its result says whether it moved.
 */
class PortfolioMoveToActivity : BaseContainerActivity(R.layout.fragment_container) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(
                    R.id.fragmentContainer,
                    PortfolioMoveToFragment.newInstance(
                        intent.getStringExtra(PortfolioMoveToFragment.ROOT_FOLDER_ID),
                        intent.getStringExtra(PortfolioMoveToFragment.SOURCE_FOLDER_ID),
                        intent.getStringExtra(PortfolioMoveToFragment.FILE_ID),
                        intent.getStringExtra(PortfolioMoveToFragment.FILE_NAME)
                    ),
                    PortfolioMoveToFragment.TAG
                )
            }
        }
    }

    companion object {
        /**
         * Any of the four values may be null. Each is still put, so the fragment receives null for
         * an absent one.
         */
        fun newIntent(context: Context, rootFolderId: String?, sourceFolderId: String?, fileId: String?, fileName: String?): Intent =
            Intent(context, PortfolioMoveToActivity::class.java)
                .putExtra(PortfolioMoveToFragment.ROOT_FOLDER_ID, rootFolderId)
                .putExtra(PortfolioMoveToFragment.SOURCE_FOLDER_ID, sourceFolderId)
                .putExtra(PortfolioMoveToFragment.FILE_ID, fileId)
                .putExtra(PortfolioMoveToFragment.FILE_NAME, fileName)
    }
}
