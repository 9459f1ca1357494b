package cn.garretix.samples.helloarvideo;

import android.opengl.GLES20;

import cn.garretix.Matrix44F;
import cn.garretix.Vec2F;

import ru.elvofen.app.IndexModel;

/**
 * A video whose alpha is scaled by a mask image laid over the same quad. init makes the mask
 * texture (maskId); loadMask (VideoMaskedRendererExtensions.kt) fills it and stores the mask's pixel size in
 * maskSize. Until then the mask is empty.
 */
public class VideoMaskedRenderer extends VideoRenderer {

    public int[] maskSize = new int[]{0, 0};
    private int maskTexture = 0;

    public VideoMaskedRenderer(IndexModel data, int arMapIndex) {
        super(data, arMapIndex);
    }

    @Override
    String fragmentSource() {
        // The mask's red times its alpha, so both grey and transparent masks work.
        return FRAGMENT_HEAD
                + "uniform sampler2D mask;\n"
                + "void main(void)\n"
                + "{\n"
                + "     vec4 c = texture2D(texture, vtexcoord);\n"
                + "     vec4 m = texture2D(mask, vtexcoord);\n"
                + "     gl_FragColor = vec4(c.rgb, c.a * m.r * m.a * fade);\n"
                + "}\n";
    }

    @Override
    public void init() {
        super.init();
        maskTexture = generateTexture();
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "mask"), 1);
    }

    public int maskId() {
        return maskTexture;
    }

    @Override
    public void render(Matrix44F projection, Matrix44F cameraview, Vec2F size) {
        // The mask sits on unit 1; the video takes unit 0 in super.render.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        super.render(projection, cameraview, size);
    }

    @Override
    public void dispose() {
        super.dispose();
        GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        maskTexture = 0;
    }
}
