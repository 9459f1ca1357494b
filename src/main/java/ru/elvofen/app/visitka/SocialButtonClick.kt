/*
 * Click action for a social button: it always logs the click under the given key. When the link is
 * non-empty, it reports a metrics event whose name comes from the renderer and whose parameters
 * come from the renderer's data, then opens the link.
 */
package ru.elvofen.app.visitka

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.yandex.metrica.YandexMetrica
import java.util.ArrayList
import ru.elvofen.app.getStatParamsMarker
import ru.elvofen.app.openLink

internal class SocialButtonClick(private val key: String, private val link: String, private val statName: String, private val buttonLayout: ViewGroup, private val renderer: VisitkaRenderer, private val viewLayout: ViewGroup, private val viewAtlas: ViewGroup, private val markerViewPort: ViewGroup, private val context: Context, private val buttonRenderers: ArrayList<VisitkaRenderer.ButtonRenderer>) : () -> Unit {
    override operator fun invoke() {
        Log.w("collider", "${key}Button is Clicked")
        // With an empty link, both the report and the navigation are skipped.
        if (!link.isNullOrEmpty()) {
            YandexMetrica.reportEvent(
                renderer.getStatName(statName),
                renderer.data.getStatParamsMarker(0)
            )
            link.openLink(context)
        }
    }
}
