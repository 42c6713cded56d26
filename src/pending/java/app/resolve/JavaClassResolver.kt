/*
 * Finds the ClassDescriptor for a JavaClass. Source classes with a name come from the resolver
 * cache, nested classes are looked up by name in their resolved outer class, and other classes
 * come from the first package fragment of their package.
 */
package app.resolve

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind
import qa.e
import ra.g_2

class JavaClassResolver(
    val packageFragmentProvider: e,
    val javaResolverCache: JavaResolverCache,
) {
    fun resolveClass(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.e()
        if (fqName != null && javaClass.I() == LightClassOriginKind.SOURCE) {
            // Source classes are taken from the resolver cache
            return javaResolverCache.e(fqName)
        }
        // The outer class is resolved recursively, and a missing outer descriptor or a found
        // member that is not a ClassDescriptor gives null.
        val outerClass = javaClass.k()
        if (outerClass != null) {
            val classifierDescriptor = resolveClass(outerClass)?.P()?.e(javaClass.name, NoLookupLocation.FROM_JAVA_LOADER)
            return classifierDescriptor as? ClassDescriptor
        } else if (fqName == null) {
            return null
        }
        // Only the first fragment for the package is used; when there are none, the result is
        // null.
        val packageFragment = packageFragmentProvider.c(fqName.e()).firstOrNull() as g_2?
        return packageFragment?.G0(javaClass)
    }
}
