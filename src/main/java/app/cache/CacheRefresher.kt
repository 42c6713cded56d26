package app.cache

/** The sign-out path's name for the one CacheRefresher. */
typealias CacheRefresher = cache.CacheRefresher
