/*
 * Wraps a no-argument callback and exposes it cast to Lambda.
 */
package app.wrap

import kotlin.jvm.internal.Lambda

class LambdaHolder(clickAction: () -> Any?) {

    val function: Lambda<*> = clickAction as? Lambda<*> ?: object : Lambda<Any?>(0), () -> Any? {
        override fun invoke(): Any? = clickAction()
    }

}
