/*
 * Coil cache keyer that appends a configuration fingerprint to android.resource URIs. The same
 * resource URI can then cache separately per device configuration, while other URIs share one key.
 */
package app.image.cache

import android.content.ContentResolver
import android.net.Uri
import coil.key.Keyer
import coil.request.Options
import util.ConfigurationUtils

/**
 * 对 `android.resource://` URI 在 key 中拼接当前配置指纹，其余 URI 直接以字符串作为 key。
 */
internal class AndroidResourceUriKeyer : Keyer<Uri> {

    override fun key(data: Uri, options: Options): String {
        if (data.scheme != ContentResolver.SCHEME_ANDROID_RESOURCE) {
            return data.toString()
        }
        val fp = ConfigurationUtils.configurationKey(options.context.resources.configuration)
        return "$data-$fp"
    }
}
