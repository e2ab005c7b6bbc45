package com.velsavio.madsandroidsdk.parameters

import android.content.Context
import java.lang.ref.WeakReference

/**
 * What a mediation starts with: the context, held weakly, and the app key where the mediation needs one.
 */
class MediationInitParameters(context: Context, val appKey: String? = null) {
    private val context = WeakReference(context)

    fun getContext(): Context? = context.get()
}
