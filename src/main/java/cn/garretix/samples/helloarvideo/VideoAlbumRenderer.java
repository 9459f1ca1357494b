package cn.garretix.samples.helloarvideo;

import ru.elvofen.app.IndexModel;

/**
 * One item of an album page: a masked video whose layout MarkerAlbumPage sets from the item's
 * normolizedRect and angle, and whose mask (maskId) it uploads from the item's mask file.
 */
public class VideoAlbumRenderer extends VideoMaskedRenderer {

    public VideoAlbumRenderer(IndexModel data, int arMapIndex) {
        super(data, arMapIndex);
    }
}
