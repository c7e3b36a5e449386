package com.renvirix.presentation.screen.inventory

import com.renvirix.presentation.model.inventory.InventoryItem

/**
 * True when the list has no school, class or child: only holder organisations, or nothing.
 */
fun List<InventoryItem>.hasOnlyHolder() = all { it is InventoryItem.Holder }
