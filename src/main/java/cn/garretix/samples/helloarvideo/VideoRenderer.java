package cn.garretix.samples.helloarvideo;

import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.garretix.Matrix44F;
import cn.garretix.Vec2F;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import ru.elvofen.app.IndexModel;
import ru.elvofen.app.MediaTableItem;

/**
 * Draws one marker's video on a quad: the marker-sized rectangle centred on the origin, which
 * layoutM44f moves onto `layout`. As the layout renderers draw, texture u 0 lies at +width/2 and
 * v 0 at +height/2. The GL calls must run on the GL thread.
 */
public class VideoRenderer {

    public enum TAG { DEFAULT, DDD, LAYOUT }

    public TAG tag = TAG.DEFAULT;
    public String markerName = "";
    public ARVideo video;
    public float fade = 0.0f;
    public boolean raycastResult = false;
    public boolean previousRaycastResult = false;
    public boolean alwaysRaycastSuccess = false;

    /**
     * x, y, w, h as fractions of the marker measured from its left and top edges, then the angle
     * in degrees about the rectangle's centre. The default is the whole marker.
     */
    public float[] layout = new float[]{0.0f, 0.0f, 1.0f, 1.0f, 0.0f};
    public Matrix44F layoutM44f = new Matrix44F(
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1);
    public MediaTableItem mediaTableItem;
    /**
     * 2: the video is the file at mediaTableItem.absolutePath; otherwise the app asset at its
     * relativePath.
     */
    public int storageType = 1;
    public IndexModel data;
    public int arMapIndex;

    static final String FRAGMENT_HEAD = "#ifdef GL_ES\n"
            + "precision highp float;\n"
            + "#endif\n"
            + "varying vec2 vtexcoord;\n"
            + "uniform sampler2D texture;\n"
            + "uniform float fade;\n";

    int program = 0;
    private int textureId = 0;
    private int coordVar, texcoordVar, ptlVar, fadeVar;
    private FloatBuffer vertices;

    public VideoRenderer(IndexModel data, int arMapIndex) {
        this.data = data;
        this.arMapIndex = arMapIndex;
    }

    /**
     * The video's colour with its alpha scaled by fade.
     */
    String fragmentSource() {
        return FRAGMENT_HEAD
                + "void main(void)\n"
                + "{\n"
                + "     vec4 c = texture2D(texture, vtexcoord);\n"
                + "     gl_FragColor = vec4(c.rgb, c.a * fade);\n"
                + "}\n";
    }

    /**
     * Makes the program and the video texture, then opens the video, which plays once it is ready
     * and the marker is found.
     */
    public void init() {
        program = createProgram("uniform mat4 PTL;\n"
                + "attribute vec4 coord;\n"
                + "attribute vec2 texcoord;\n"
                + "varying vec2 vtexcoord;\n"
                + "void main(void)\n"
                + "{\n"
                + "    vtexcoord = texcoord;\n"
                + "    gl_Position = PTL*coord;\n"
                + "}\n", fragmentSource());
        coordVar = GLES20.glGetAttribLocation(program, "coord");
        texcoordVar = GLES20.glGetAttribLocation(program, "texcoord");
        ptlVar = GLES20.glGetUniformLocation(program, "PTL");
        fadeVar = GLES20.glGetUniformLocation(program, "fade");
        GLES20.glUseProgram(program);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "texture"), 0);
        textureId = generateTexture();
        vertices = ByteBuffer.allocateDirect(6 * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        video = new ARVideo(data, arMapIndex);
        if (storageType == 2) {
            video.openStreamingVideo(mediaTableItem.getAbsolutePath(), textureId);
        } else {
            video.openVideoFile(mediaTableItem.getRelativePath(), textureId);
        }
    }

    protected static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(vertexShader, vertexSource);
        GLES20.glCompileShader(vertexShader);
        GLES20.glShaderSource(fragmentShader, fragmentSource);
        GLES20.glCompileShader(fragmentShader);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Linked shaders can go at once; GL frees them with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        GarreTixController.printGlErrors("createProgram");
        return program;
    }

    /**
     * A texture with linear filtering clamped to the edge, left bound.
     */
    static int generateTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /**
     * The centre of the layout rectangle goes to (width * (0.5 - x - w/2), height * (0.5 - y -
     * h/2)), so fraction 0 lands on +width/2 and +height/2; the quad is then turned by the angle
     * and scaled by w, h. The whole marker gives the identity.
     */
    public void updateLayout(Vec2F size) {
        float[] m = layoutM44f.data;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, size.data[0] * (0.5f - layout[0] - layout[2] / 2), size.data[1] * (0.5f - layout[1] - layout[3] / 2), 0);
        Matrix.rotateM(m, 0, layout[4], 0, 0, 1);
        Matrix.scaleM(m, 0, layout[2], layout[3], 1);
    }

    /**
     * Hits when the screen centre, where the aiming dot sits (viewport 0, 0), falls inside the
     * projected quad, edges included. previousRaycastResult keeps the previous result so that the
     * controller can tell in from out.
     */
    public void raycast(Matrix44F projection, Matrix44F cameraview, Vec2F size, Matrix44F layoutM44f) {
        previousRaycastResult = raycastResult;
        if (alwaysRaycastSuccess) {
            raycastResult = true;
            return;
        }
        float[] ptl = ptl(projection, cameraview, layoutM44f);
        float w = size.data[0] / 2;
        float h = size.data[1] / 2;
        float[] a = project(ptl, w, h);
        float[] b = project(ptl, w, -h);
        float[] c = project(ptl, -w, -h);
        float[] d = project(ptl, -w, h);
        Triangle.setup(a[0], a[1], b[0], b[1], c[0], c[1]);
        boolean hit = Triangle.contains(0, 0);
        Triangle.setup(a[0], a[1], c[0], c[1], d[0], d[1]);
        raycastResult = hit || Triangle.contains(0, 0);
    }

    private static float[] ptl(Matrix44F projection, Matrix44F cameraview, Matrix44F layout) {
        float[] pv = new float[16];
        float[] ptl = new float[16];
        Matrix.multiplyMM(pv, 0, projection.data, 0, cameraview.data, 0);
        Matrix.multiplyMM(ptl, 0, pv, 0, layout.data, 0);
        return ptl;
    }

    /**
     * The quad point (x, y) in normalised viewport coordinates.
     */
    private static float[] project(float[] m, float x, float y) {
        float[] p = new float[4];
        Matrix.multiplyMV(p, 0, m, 0, new float[]{x, y, 0, 1}, 0);
        return new float[]{p[0] / p[3], p[1] / p[3]};
    }

    public void render(Matrix44F projection, Matrix44F cameraview, Vec2F size) {
        float w = size.data[0] / 2;
        float h = size.data[1] / 2;
        // x, y, z, u, v of the two triangles
        vertices.position(0);
        vertices.put(new float[]{
                w, h, 0, 0, 0,
                w, -h, 0, 0, 1,
                -w, -h, 0, 1, 1,
                w, h, 0, 0, 0,
                -w, -h, 0, 1, 1,
                -w, h, 0, 1, 0});

        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(ptlVar, 1, false, ptl(projection, cameraview, layoutM44f), 0);
        GLES20.glUniform1f(fadeVar, fade);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // The vertices come from client memory, so no array buffer may stay bound.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        vertices.position(0);
        GLES20.glVertexAttribPointer(coordVar, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        vertices.position(3);
        GLES20.glVertexAttribPointer(texcoordVar, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        GLES20.glEnableVertexAttribArray(coordVar);
        GLES20.glEnableVertexAttribArray(texcoordVar);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        GLES20.glDisableVertexAttribArray(coordVar);
        GLES20.glDisableVertexAttribArray(texcoordVar);
    }

    /**
     * The marker is found: the video plays once it is ready.
     */
    public void foundBehaviour() {
        if (video != null) {
            video.onFound();
        }
    }

    /**
     * The marker is lost: the video pauses where it is.
     */
    public void lostBehaviour() {
        if (video != null) {
            video.onLost();
        }
    }

    /**
     * The screen centre entered the quad; a plain video does nothing.
     */
    public void inBehaviour() {
    }

    /**
     * The screen centre left the quad; a plain video does nothing.
     */
    public void outBehaviour() {
    }

    /**
     * Frees the video and the GL objects. Ids are cleared so a second call deletes nothing.
     */
    public void dispose() {
        if (video != null) {
            video.dispose();
            video = null;
        }
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        GLES20.glDeleteProgram(program);
        textureId = 0;
        program = 0;
    }
}
