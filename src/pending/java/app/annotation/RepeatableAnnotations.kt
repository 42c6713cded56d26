/*
 * Exposes top-level class IDs for a fixed set of JVM annotation names, plus the Repeatable
 * annotation's ID. It also tests whether a compiled Kotlin/JVM class carries the repeatable
 * meta-annotation. Both IDs are built once, when the object first initializes, by wrapping each
 * fully qualified name with ClassId.topLevel. The check feeds the class's annotations through a
 * visitor that sets a local flag on a match.
 */
package app.annotation

import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import annotations.MetaAnnotations
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

object RepeatableAnnotations {
    /**
     * Stored as a Set, so callers test membership rather than rely on order.
     */
    private val ANNOTATION_CLASS_IDS = listOf(
        JvmAnnotationNames.METADATA_FQ_NAME,
        JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
        JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION,
        JvmAnnotationNames.TARGET_ANNOTATION,
        JvmAnnotationNames.RETENTION_ANNOTATION,
        JvmAnnotationNames.DOCUMENTED_ANNOTATION,
    ).map { ClassId.topLevel(it) }.toSet()

    private val REPEATABLE_ANNOTATION_ID = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    fun getRepeatableAnnotationId(): ClassId = REPEATABLE_ANNOTATION_ID

    /**
     * Returns top-level class IDs of the annotation names listed above.
     */
    fun getAnnotationClassIds(): Set<ClassId> = ANNOTATION_CLASS_IDS

    /**
     * Checks if the class is annotated with [MetaAnnotations.repeatableMetaAnnotation].
     */
    fun hasRepeatableAnnotation(klass: KotlinJvmBinaryClass): Boolean {
        // Captured by the anonymous visitor and read only after loadClassAnnotations returns.
        var hasRepeatableAnnotation = false
        klass.loadClassAnnotations(object : KotlinJvmBinaryClass.AnnotationVisitor {
            override fun visitAnnotation(
                classId: ClassId,
                source: SourceElement
            ): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
                // Matches MetaAnnotations.repeatableMetaAnnotation, not REPEATABLE_ANNOTATION_ID.
                if (classId == MetaAnnotations.repeatableMetaAnnotation) {
                    hasRepeatableAnnotation = true
                }
                // Returning null skips the arguments of every annotation, since only its class ID
                // matters.
                return null
            }

            override fun visitEnd() = Unit
        }, null)
        return hasRepeatableAnnotation
    }
}
