/*
 * Stand-in for ButterKnife's runtime, which is not served without its annotation processor: binds
 * the @BindView fields of a target (and of its superclasses) to the views of a root by reflection.
 */
package butterknife

import android.app.Activity
import android.view.View

object ButterKnife {

    @JvmStatic
    fun bind(target: Activity) = bind(target, target.window.decorView)

    @JvmStatic
    fun bind(target: Any, source: View) {
        var type: Class<*>? = target.javaClass
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                val id = field.getAnnotation(BindView::class.java)?.value ?: continue
                field.isAccessible = true
                field.set(target, source.findViewById(id))
            }
            type = type.superclass
        }
    }
}
