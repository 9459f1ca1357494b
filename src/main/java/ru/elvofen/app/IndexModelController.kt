/*
 * Turns the model's AR map into live trackers, once, on the next render pass: each map entry's
 * marker image is loaded into the image tracker, and a marker object is set up to play that
 * entry's content. The class of that object depends on the content's media type and, for
 * video-like content, on the model's category and on whether a second media entry is present. Each
 * marker object gets the entry's position in the map, the shared controller and model, and the id
 * path as its prefix. Nothing runs if the model has no AR map or no media table at that time.
 */
package ru.elvofen.app

import cn.garretix.ImageTracker
import cn.garretix.samples.helloarvideo.GarreTixController
import ru.elvofen.app.ddd.Marker3DContent
import ru.elvofen.app.flaer.MarkerFlaer
import ru.elvofen.app.visitka.MarkerVisitka
import ru.elvofen.app.zodiak.ZodiakMarker
import java.io.File

/**
 * Holds no state of its own; the model, tracker and controller are shared with every marker object
 * it creates.
 */
class IndexModelController(val model: IndexModel,
                           val imageTracker: ImageTracker,
                           val arController: GarreTixController) {
    /**
     * Only registers the work and returns at once, so markers exist only after the controller runs
     * its render-once handlers; the result is true in every case.
     */
    fun prepareMarkers(idPath: String): Boolean {
        // The body runs once, inside the controller's render pass, so the model's AR map and media
        // table are read at that moment, not when this method is called.
        arController.addOnRenderOnceHandler(object : GarreTixController.CanCall {
            override fun call() {
                // If either the map or the media table is null, the handler does nothing.
                model.arMap?.let {arMap ->
                    model.mediaTable?.let {mediaTable ->
                        for ((i, mapItem) in arMap.withIndex()) {
                            // Entries of mediaContent and marker_i are indexes into mediaTable; an
                            // index outside the table throws here and ends the loop for the
                            // remaining entries.
                            val markerItem = mediaTable[mapItem.marker_i]
                            // Only the first content entry decides the branch; an entry with an
                            // empty mediaContent list throws.
                            val contentItem = mediaTable[mapItem.mediaContent[0]]
                            // The marker image path is resolved against idPath and normalized, so
                            // segments such as ".." inside relativePath are collapsed.
                            var path = File(idPath, markerItem.relativePath).canonicalPath
                            // A content type that matches none of the branches below loads nothing
                            // and creates no marker.
                            if (contentItem.type == MediaType.LAYOUT.value) {
                                // With an empty idPath the canonical path still begins with a
                                // slash; trimming slashes from both ends turns "/pages/p1.jpg"
                                // into "pages/p1.jpg".
                                if (idPath.isEmpty()) {
                                    path = path.trim('/')
                                }
                                // Layout pages load their image without unloading first, and
                                // always get an album page marker.
                                arController.loadFromImage(imageTracker, path)
                                print("СТраница альбома")
                                var marker = MarkerAlbumPage(i, arController, model)
                                marker.absolutePrefixPath = idPath
                                marker.setup()
                            } else if (contentItem.type == MediaType.MARKER.value) {
                                if (idPath.isEmpty()) {
                                    path = path.trim('/')
                                }
                                arController.loadFromImage(imageTracker, path)
                                // For plain markers the category alone picks the class: cards,
                                // flyers and the three calendar kinds get their own classes,
                                // everything else a plain video marker.
                                if (model.meta.category == CategoryType.CARD.value) {
                                    print("Видео без маски но с прозрачностью")
                                    var marker = MarkerVisitka(i, arController, model)
                                    marker.absolutePrefixPath = idPath
                                    marker.setup()
                                } else if (model.meta.category == CategoryType.FLAER.value) {
                                    print("Видео без маски но с прозрачностью")
                                    var marker = MarkerFlaer(i, arController, model)
                                    marker.absolutePrefixPath = idPath
                                    marker.setup()
                                } else if (model.meta.category == CategoryType.CALENDAR_CIRCLE.value ||
                                    model.meta.category == CategoryType.CALENDAR_DESKTOP.value ||
                                    model.meta.category == CategoryType.CALENDAR_A3.value) {
                                    print("Видео без маски но с прозрачностью")
                                    var marker = ZodiakMarker(i, arController, model)
                                    marker.absolutePrefixPath = idPath
                                    marker.setup()
                                } else {
                                    print("Видео без маски")
                                    var marker = MarkerVideo(i, arController, model)
                                    marker.absolutePrefixPath = idPath
                                    marker.setup()
                                }
                            } else if (contentItem.type == MediaType.VIDEO_AR.value) {
                                if (idPath.isEmpty()) {
                                    path = path.trim('/')
                                }
                                // unloadMarker returns how many markers were removed for this
                                // path; the image is then loaded again whatever that count is.
                                val markersUnloaded = arController.unloadMarker(path)
                                arController.loadFromImage(imageTracker, path)
                                // A new marker object is created only when nothing was unloaded,
                                // so a path whose marker was already present gets its image
                                // reloaded but no second marker object.
                                if (markersUnloaded == 0) {
                                    // The masked variant is chosen when a second content index
                                    // exists and lies inside the media table; for example
                                    // mediaContent [4, 7] with a 10-entry table gives masked
                                    // video, while [4, 12] falls through to the category checks.
                                    if (mapItem.mediaContent.size>1 && mapItem.mediaContent[1]<mediaTable.size) {
                                        print("Видео с маской")
                                        var marker = MarkerMaskedVideo(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else if (model.meta.category == CategoryType.CARD.value) {
                                        print("Видео без маски но с прозрачностью")
                                        var marker = MarkerVisitka(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else if (model.meta.category == CategoryType.FLAER.value) {
                                        print("Видео без маски но с прозрачностью")
                                        var marker = MarkerFlaer(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else if (model.meta.category == CategoryType.CALENDAR_CIRCLE.value ||
                                        model.meta.category == CategoryType.CALENDAR_DESKTOP.value ||
                                        model.meta.category == CategoryType.CALENDAR_A3.value) {
                                        print("Видео без маски но с прозрачностью")
                                        var marker = ZodiakMarker(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else {
                                        print("Видео без маски")
                                        var marker = MarkerVideo(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    }
                                }
                            } else if (contentItem.type == MediaType.AR_ALPHA_VIDEO.value || contentItem.type == MediaType.AR_ALPHA_V_VIDEO.value) {
                                if (idPath.isEmpty()) {
                                    path = path.trim('/')
                                }
                                // Same unload-then-load order as the VIDEO_AR branch, with the
                                // same rule that only a zero count leads to a new marker.
                                val markersUnloaded = arController.unloadMarker(path)
                                arController.loadFromImage(imageTracker, path)
                                // The category checks match the VIDEO_AR branch; only the final
                                // fallback differs.
                                if (markersUnloaded == 0) {
                                    if (mapItem.mediaContent.size>1 && mapItem.mediaContent[1]<mediaTable.size) {
                                        print("Видео с маской")
                                        var marker = MarkerMaskedVideo(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else if (model.meta.category == CategoryType.CARD.value) {
                                        print("Видео без маски но с прозрачностью")
                                        var marker = MarkerVisitka(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else if (model.meta.category == CategoryType.FLAER.value) {
                                        print("Видео без маски но с прозрачностью")
                                        var marker = MarkerFlaer(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else if (model.meta.category == CategoryType.CALENDAR_CIRCLE.value ||
                                        model.meta.category == CategoryType.CALENDAR_DESKTOP.value ||
                                        model.meta.category == CategoryType.CALENDAR_A3.value) {
                                        print("Видео без маски но с прозрачностью")
                                        var marker = ZodiakMarker(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    } else {
                                        // Alpha video that is neither masked nor in a special
                                        // category uses the alpha video marker instead of the
                                        // plain video marker.
                                        print("Видео без маски но с прозрачностью")
                                        var marker = MarkerAlphaVideo(i, arController, model)
                                        marker.absolutePrefixPath = idPath
                                        marker.setup()
                                    }
                                }
                            } else if (contentItem.type == MediaType.CONTENT_3D.value) {
                                if (idPath.isEmpty()) {
                                    path = path.trim('/')
                                }
                                // 3D content follows the same unload count rule, with no category
                                // or mask choice.
                                val markersUnloaded = arController.unloadMarker(path)
                                arController.loadFromImage(imageTracker, path)
                                if (markersUnloaded == 0) {
                                    print("Маркер с 3D")
                                    // Every marker class gets the map index i, which is how it
                                    // finds its own entry in the model.
                                    var marker = Marker3DContent(i, arController, model)
                                    // The prefix is assigned before setup() is called, as in every
                                    // branch.
                                    marker.absolutePrefixPath = idPath
                                    marker.setup()
                                }
                            }
                        }
                    }
                }
            }
        })
        // The return value does not report whether any marker was loaded.
        return true
    }
}
