/*
 * Abstract flow collector with no members of its own; subclasses must implement `emit`.
 */
package com.fensaren.project_common.cache;

import kotlinx.coroutines.flow.FlowCollector;

abstract public class ExpiringCacheCollector implements FlowCollector {
}
