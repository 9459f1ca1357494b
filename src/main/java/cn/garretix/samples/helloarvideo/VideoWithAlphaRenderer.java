package cn.garretix.samples.helloarvideo;

import ru.elvofen.app.IndexModel;

/**
 * A video whose alpha lies beside its colour: colour in the left half and alpha in the right one
 * when horizontalLayout, otherwise colour in the top half and alpha in the bottom one. The alpha
 * is read from the red channel. horizontalLayout must be set before init.
 */
public class VideoWithAlphaRenderer extends VideoRenderer {

    public boolean horizontalLayout = false;

    public VideoWithAlphaRenderer(IndexModel data, int arMapIndex) {
        super(data, arMapIndex);
    }

    @Override
    String fragmentSource() {
        // Horizontal: u 0.3 on the quad reads the colour at u 0.15 and the alpha at u 0.65.
        String half = horizontalLayout ? "vec2(0.5, 1.0)" : "vec2(1.0, 0.5)";
        String offset = horizontalLayout ? "vec2(0.5, 0.0)" : "vec2(0.0, 0.5)";
        return FRAGMENT_HEAD
                + "void main(void)\n"
                + "{\n"
                + "     vec2 uv = vtexcoord * " + half + ";\n"
                + "     vec4 c = texture2D(texture, uv);\n"
                + "     float a = texture2D(texture, uv + " + offset + ").r;\n"
                + "     gl_FragColor = vec4(c.rgb, a * fade);\n"
                + "}\n";
    }
}
