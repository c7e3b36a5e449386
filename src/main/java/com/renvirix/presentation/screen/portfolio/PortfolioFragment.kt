/*
 * Shows the PortfolioViewModel's current folder as a list, with a back arrow and a folder name
 * taken from the opened path. A file's move action opens PortfolioMoveToActivity and reloads the
 * folder when it returns RESULT_OK. A non-null activation pair puts the activation screen into a
 * child container, and null removes it. A folder id arriving through MainViewModel's push flow is
 * opened as a linked folder.
 */
package com.renvirix.presentation.screen.portfolio

import android.app.Activity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.renvirix.R
import com.renvirix.common.extension.FlowObserverImpl
import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.entities.PortfolioUserInfo
import com.renvirix.databinding.FragmentPortfolioBinding
import com.renvirix.presentation.adapter.portfolio.PortfolioItemsAdapter
import com.renvirix.presentation.base.fragment.BaseViewBindingFragment
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem
import com.renvirix.presentation.screen.main.MainViewModel
import com.renvirix.presentation.screen.portfolio.activation.PortfolioActivationFragment
import com.renvirix.presentation.screen.portfolio.drive.moveto.PortfolioMoveToActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The class tab's portfolio: its folders and files (from a portfolio link's folder), a file moved through PortfolioMoveToActivity;
 * the activation screen over it while the class has no portfolio.
 */
class PortfolioFragment : BaseViewBindingFragment<PortfolioViewModel, FragmentPortfolioBinding>(R.layout.fragment_portfolio) {

    override val viewBinding: FragmentPortfolioBinding by viewBinding(CreateMethod.BIND)
    override val viewModel: PortfolioViewModel by viewModel()
    private val parentViewModel: MainViewModel by sharedViewModel()

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is created.
     */
    private val moveFile = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) viewModel.reloadFolder()
    }

    private val adapter = PortfolioItemsAdapter(object : PortfolioItemsAdapter.Listener {
        override fun onItemClicked(item: PortfolioDriveItem) {
            // Clicks on files do nothing; only folders open.
            if (item.isFolder) viewModel.openFolder(item)
        }

        // Passes the root and current folder ids and the file's id and name to the move screen.
        override fun onMoveClicked(item: PortfolioDriveItem) = moveFile.launch(
            PortfolioMoveToActivity.newIntent(requireContext(), viewModel.rootFolderId, viewModel.folderId, item.id, item.name)
        )
    })

    override fun init() {
        super.init()
        with(viewBinding) {
            rvItems.layoutManager = LinearLayoutManager(requireContext())
            rvItems.adapter = adapter
            ivBack.setOnClickListener { viewModel.onBack() }
            viewModel.folders.observe(viewLifecycleOwner) { opened ->
                ivBack.isVisible = opened.size > 1
                tvFolderName.text = opened.last().name.takeIf { opened.size > 1 } ?: getString(R.string.tab_portfolio)
            }
            viewModel.items.observe(viewLifecycleOwner) {
                adapter.submitList(it)
                // The empty text shows exactly when the submitted list has no items.
                tvEmpty.isVisible = it.isEmpty()
            }
        }
        viewModel.activation.observe(viewLifecycleOwner) { showActivation(it) }
        // A push whose folderId is null is ignored.
        FlowObserverImpl(viewLifecycleOwner, parentViewModel.openPortfolioFromPush) { params -> params.folderId?.let { viewModel.openLinkedFolder(it) } }
    }

    private fun showActivation(activation: Pair<PortfolioUserInfo, PortfolioStatusClass>?) {
        viewBinding.flActivation.isVisible = activation != null
        // Each non-null activation replaces the container with a new fragment. With null, the
        // existing one is removed if there is one.
        childFragmentManager.commit {
            if (activation != null) {
                replace(R.id.fl_activation, PortfolioActivationFragment.newInstance(activation.first, activation.second))
            } else {
                childFragmentManager.findFragmentById(R.id.fl_activation)?.let { remove(it) }
            }
        }
    }

    companion object {
        fun newInstance() = PortfolioFragment()
    }
}
