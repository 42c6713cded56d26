/*
 * Joins several SyntheticJavaPartsProvider instances into one by forwarding every call to each of
 * them in list order. Methods that return lists concatenate the providers' lists. Methods that
 * take a result collection let every provider add to that same collection in turn, so later
 * providers see what earlier ones added.
 */
package app.resolve

import ab.f
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.jvm.SyntheticJavaPartsProvider

class CompositeSyntheticJavaPartsProvider(
    val providers: List<SyntheticJavaPartsProvider>
) : SyntheticJavaPartsProvider {
    override fun a(thisDescriptor: ClassDescriptor): List<f> {
        return providers.flatMap {
            it.a(thisDescriptor)
        }
    }

    /**
     * With an empty providers list the collection is left untouched, and the list methods return
     * empty lists.
     */
    override fun b(
        thisDescriptor: ClassDescriptor, name: f, result: MutableCollection<SimpleFunctionDescriptor>
    ) {
        providers.forEach {
            it.b(thisDescriptor, name, result)
        }
    }

    override fun c(thisDescriptor: ClassDescriptor, result: MutableList<ClassDescriptor>) {
        providers.forEach {
            it.c(thisDescriptor, result)
        }
    }

    override fun d(
        thisDescriptor: ClassDescriptor, name: f, result: MutableCollection<PropertyDescriptor>
    ) {
        providers.forEach {
            it.d(thisDescriptor, name, result)
        }
    }

    override fun e(thisDescriptor: ClassDescriptor): List<ClassConstructorDescriptor> {
        return providers.flatMap {
            it.e(thisDescriptor)
        }
    }
}
