/*
 * Marks inventory network sources as a NetSource without adding members.
 */
package com.fensaren.data.inventory.repository;

import com.fensaren.project_common.net.NetSource;

public abstract class InventoryNetSource implements NetSource {
}
