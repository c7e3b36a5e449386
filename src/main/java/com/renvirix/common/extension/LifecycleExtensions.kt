/*
 * Links flows and LiveData to a lifecycle, and helps with fragment transactions. A flow is
 * collected only while its owner is started. Several LiveData values are merged into one value.
 */
package com.renvirix.common.extension

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Collects a flow while the owner is started.
 */
class FlowObserverImpl<T>(owner: LifecycleOwner, flow: Flow<T>, collector: suspend (T) -> Unit) {
    init {
        owner.lifecycleScope.launch {
            // Collection stops when the owner drops below STARTED and starts over on the next
            // start, so a cold flow is collected again from the beginning. Everything ends when
            // the owner is destroyed.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collect { collector(it) } }
        }
    }
}

/**
 * Combines the latest values of its sources, once each of them has one.
 */
class CombinedLiveData<R>(vararg sources: LiveData<*>, private val combine: (List<Any?>) -> R) : MediatorLiveData<R>() {
    private val sources = sources.toList()

    init {
        // Each source's change recomputes the whole result. MediatorLiveData only observes sources
        // while this has active observers.
        sources.forEach { source -> addSource(source) { update() } }
    }

    private fun update() {
        // A source whose value is null blocks any output. With A=1 and B unset nothing is emitted;
        // after B becomes 2, combine receives [1, 2] in constructor order.
        if (sources.all { it.value != null }) value = combine(sources.map { it.value })
    }
}

/**
 * The fragment is added and hidden in one transaction, so it is created but not shown. The caller
 * still commits it.
 */
fun FragmentTransaction.addAndHide(@IdRes containerId: Int, fragment: Fragment, tag: String): FragmentTransaction =
    add(containerId, fragment, tag).hide(fragment)

fun showOrHide(transaction: FragmentTransaction, fragment: Fragment, show: Boolean): FragmentTransaction =
    if (show) transaction.show(fragment) else transaction.hide(fragment)
