/*
 * Abstract flow collector with no members of its own; subclasses must implement `emit`.
 */
package com.fensaren.project_common.cache;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class CacheFlowCollector implements FlowCollector {
}
