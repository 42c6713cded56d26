/*
 * Wraps a TableApi and gains NetSource's members through inheritance.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.request.TableApi
import com.fensaren.project_common.net.NetSource

class TableRepository(val tableApi: TableApi) : NetSource
