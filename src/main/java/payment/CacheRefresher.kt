package payment

/** The splash's name for the one CacheRefresher. */
typealias CacheRefresher = cache.CacheRefresher
