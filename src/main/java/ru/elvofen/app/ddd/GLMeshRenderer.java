/*
 * Loads a packed 3D model for a tracked marker and draws it with OpenGL ES 2.0, moving a little
 * further on each render call. A state field drives the work: an extractor unpacks the archive,
 * and a background thread parses the .obj file through native calls into vertex data and bounds.
 * On the next frame that data is uploaded into a GL vertex buffer, textures and a shader program,
 * and the native result is freed. Textures finish loading asynchronously. Their callback, or the
 * first frame of a model with no textures, moves the state to TEXTURE_READY, which starts an alpha
 * fade-in and shrinks oversized models. Progress goes out on LiveSignal channels keyed by
 * signalKey(), and marker found, lost, in and out events toggle touch handling and post signals.
 */
package ru.elvofen.app.ddd;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.animation.DecelerateInterpolator;

import cn.garretix.Matrix44F;
import cn.garretix.Vec2F;
import cn.garretix.samples.helloarvideo.VideoRenderer;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.yandex.metrica.YandexMetrica;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import kotlin.Triple;

import ru.elvofen.app.IndexModel;
import ru.elvofen.app.JavaUtils.Utils;
import ru.elvofen.app.MMRSExtensionsKt;
import ru.elvofen.app.Signals.LiveSignal;
import ru.elvofen.app.ddd.constants.ParsingSignals;

/**
 * Overrides the render and marker callbacks of VideoRenderer. render() is the only place that
 * reads the state machine; between frames, only the extractor, the parse thread and the texture
 * callbacks move it forward.
 */
public class GLMeshRenderer extends VideoRenderer {

    /**
     * Current load stage, switched on by render() every frame. It is written from the render path,
     * from the parse thread (PARSING, PARSED, ERROR) and from the texture load callback
     * (TEXTURE_READY).
     */
    Mesh3DState state = Mesh3DState.NOT_READY;
    /**
     * Archive path. The extractor, the output directory lookup and signalKey() are all derived
     * from it, and FOUND and LOST signals are skipped while it is empty.
     */
    String path = "";
    /**
     * Native parse output. It is held from the end of parse() until gpuInitialize() has copied it
     * to the GPU, then freed and nulled by destroyBuffers().
     */
    abc3d.abc3d_obj_buffers_data_t.ByReference parseResult = null;
    /**
     * One-element GL name arrays as filled by glGenBuffers; null means no buffer is held and
     * destroyGPU() skips it.
     */
    int[] glVertBufferId = null;
    int[] glFaceBufferId = null;
    int[] glUVBufferId = null;

    /**
     * One entry per material with a diffuse texture: file name, one-element GL texture id array,
     * and the Point that the load callback later fills with the decoded image size.
     */
    ArrayList<Triple<String, int[], Point>> glTextures = new ArrayList<>();
    GLShader shader = null;

    /**
     * Vertex count passed to glDrawArrays, equal to the float count divided by five. Zero makes
     * gpuRender() return before drawing.
     */
    int verticesLength = 0;
    int facesLength = 0;

    /**
     * Float.MIN_VALUE is a sentinel meaning the fade-in has not started. completeAnimation()
     * compares against it exactly, and until then the shader receives this tiny positive alpha, so
     * the model is practically invisible.
     */
    float alpha = Float.MIN_VALUE;

    /**
     * Six floats copied out of the native parse result. They outlive the native buffers, are
     * shared with transform.bounds and drive gpuAutoScaleToMaxSize().
     */
    float[] bounds = null;

    private Extractor3D _extractor = null;

    GLMeshTransform transform = new GLMeshTransform();
    public GLMeshRenderer(IndexModel data, int arMapIndex) {
        super(data, arMapIndex);
        tag = TAG.DDD;

        Log.w("alloc", "GLMeshRenderer " + this);
    }

    @Override
    protected void finalize() throws Throwable {
        Log.w("dealloc", "GLMeshRenderer " + this);
        super.finalize();
    }

    @Override
    public void init() {

    }

    @Override
    public void outBehaviour() {
        Log.w("arController", "MARKER " + this.mediaTableItem.getRelativePath() + " OUT");
        // Touch handling stays off while the marker is out and is turned back on by inBehaviour().
        transform.touchesEnabled = false;
    }

    @Override
    public void inBehaviour() {
        Log.w("arController", "MARKER " + this.mediaTableItem.getRelativePath() + " IN");
        transform.touchesEnabled = true;
    }

    @Override
    public void foundBehaviour() {
        Log.w("arController", "MARKER " + this.mediaTableItem.getRelativePath() + " FOUND");

        if (this.path != null && !this.path.isEmpty()) {
            LiveSignal.Companion.get(ParsingSignals.FOUND.getValue()).postValue(this.signalKey());
        }

        YandexMetrica.reportEvent("MARKER_FOUND", MMRSExtensionsKt.getStatParamsMarker(this.data, this.arMapIndex));
    }

    @Override
    public void lostBehaviour() {
        // Clears both raycast flags inherited from the base class so no earlier hit survives the
        // loss.
        raycastResult = previousRaycastResult = false;

        if (this.path!=null && !this.path.isEmpty()) {
            LiveSignal.Companion.get(ParsingSignals.LOST.getValue()).postValue(this.signalKey());
        }

        YandexMetrica.reportEvent("MARKER_LOST", MMRSExtensionsKt.getStatParamsMarker(this.data, this.arMapIndex));
        Log.w("arController", "MARKER " + this.mediaTableItem.getRelativePath() + " LOST");

    }

    /**
     * Creates the extractor lazily from the current path. Later changes to path do not reach the
     * cached instance.
     */
    Extractor3D getExtractor3D() {
        if (_extractor != null) {
            return _extractor;
        } else {
            _extractor = new Extractor3D(path);
            return _extractor;
        }
    }

    /**
     * Frees native data first, then GL objects, and resets to NOT_READY so a later render() starts
     * loading again through prepare().
     */
    void destroy() {
        destroyBuffers();
        destroyGPU();
        state = Mesh3DState.NOT_READY;
    }

    void destroyBuffers() {
        Log.w("destroyBuffers", "--destroyBuffers-- START");
        // The null check and reset let repeated calls, such as gpuInitialize() followed by
        // dispose(), free the native buffers only once.
        if (parseResult != null) {
            abc3d.i.abc3d_free_obj_buffers(parseResult);
            parseResult = null;
        }
        Log.w("destroyBuffers", "--destroyBuffers-- END");
    }

    @Override
    public void dispose() {
        super.dispose();
        destroy();
        transform.deinitScrollEvents();
    }

    /**
     * GL deletes act on the context current on the calling thread, so this must run where the
     * context that created these objects is current.
     */
    void destroyGPU() {
        if (glVertBufferId != null) {
            GLES20.glDeleteBuffers(1, glVertBufferId, 0);
            glVertBufferId = null;
        }
        if (glFaceBufferId != null) {
            GLES20.glDeleteBuffers(1, glFaceBufferId, 0);
            glFaceBufferId = null;
        }
        if (glUVBufferId != null) {
            GLES20.glDeleteBuffers(1, glUVBufferId, 0);
            glUVBufferId = null;
        }

        if (glTextures != null) {
            for (int i = 0; i < glTextures.size(); ++i) {
                GLES20.glDeleteTextures(1, glTextures.get(i).getSecond(), 0);
            }
            glTextures.clear();
            // Left empty rather than null, so a render after destroy loads the textures again.
            glTextures = new ArrayList<>();
        }

        // Nulling the shader after destroying it makes gpuRender() return early until
        // gpuInitializeProgramm() runs again.
        if (shader != null) {
            this.shader.destroy();
            this.shader = null;
        }
    }

    /**
     * Acts only while NOT_READY; from any other state it returns without touching the extractor.
     */
    void prepare(String path) {
        if (state == Mesh3DState.NOT_READY) {
            // Если нет распарсенных данных - запускаем процесс парсинга
            Extractor3D.Status st = getExtractor3D().getStatus();
            Extractor3D extractor = getExtractor3D();
            // Maps extractor status to the next stage. Nothing extracted yet starts extractAsync,
            // an extraction in flight is just awaited, and a finished one goes straight to
            // parseAsync(), which sets PARSING. An extractor error ends in ERROR.
            switch (st) {
                case UNDEFINED:
                case NOT_EXTRACTED:
                    state = Mesh3DState.EXTRACTING;
                    extractor.extractAsync(path, null);
                    break;
                case EXTRACTING:
                    state = Mesh3DState.EXTRACTING;
                    break;
                case EXTRACTED:
                    parseAsync();
                    break;
                case ERROR:
                    state = Mesh3DState.ERROR;
                    break;
            }
        }
    }

    /**
     * отфильтрует файлы по расширению
     *
     * @param directoryName - путь рассматриваемой папки
     * @param files - сюда добавятся все найденные файлы
     */
    public void listf(String directoryName, ArrayList<File> files, String extension, boolean include_subfolders) {
        // Appends matching regular files to files and recurses into subdirectories only when
        // include_subfolders is set. A null extension takes every file; otherwise endsWith is
        // case-sensitive, so "model.OBJ" does not match ".obj".
        File directory = new File(directoryName);

        // получаем все вложенные объекты в директории
        File[] fList = directory.listFiles();
        // listFiles() returns null when the path is not a directory or cannot be read, which
        // leaves files unchanged.
        if (fList != null){
            for (File file : fList) {
                if (file.isFile()) {

                    if (extension != null) {
                        if (file.getName().endsWith(extension)) {
                            files.add(file);
                        }
                    } else {
                        files.add(file);
                    }

                } else if (file.isDirectory() && include_subfolders) {
                    listf(file.getAbsolutePath(), files, extension, include_subfolders);
                }
            }
        }
    }

    /**
     * Searches only the top level of the extractor's output directory and returns the first hit in
     * listFiles() order, which File does not guarantee to be sorted. Returns null when nothing
     * matches.
     */
    File get3DSourceFile(String extension) {
        String outputDir = Extractor3D.Companion.getOutputDir(this.path);
        if (extension != null) {
            // пытаемся искать по расширению
            ArrayList<File> subfiles = new ArrayList<File>();
            listf(outputDir, subfiles, extension, false);
            if (subfiles.size() > 0) {
                return subfiles.get(0);
            }
        } else {
            // берём первый попавшийся файл
            ArrayList<File> subfiles = new ArrayList<File>();
            listf(outputDir, subfiles, null, false);
            if (subfiles.size() > 0) {
                return subfiles.get(0);
            }
        }

        return null;
    }


    public static void deleteNativeLogFile() {
        String path = GLMeshRenderer.getNativeLogFilePath();
        if (new File(path).exists()) {
            new File(path).delete();
        }
    }

    /**
     * Logs the whole native log file between start and end markers carrying the title, or an empty
     * marker pair when no file exists. A read failure is only printed, and the file is deleted
     * either way.
     */
    public static void logNativeLog(String title) {
        try {

            String path = GLMeshRenderer.getNativeLogFilePath();
            if (new File(path).exists()) {
                Log.w("native log", "-----------NATIVE-START-(" + title + ")------\n" + Utils.getStringFromFile(path) + "\n-----------NATIVE-END-------" );
            } else {
                Log.w("native log", "-----------NATIVE-START-(" + title + ")------\n" + "-----------NATIVE-END-------" );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deleting here means each dump shows only what native code wrote since the previous dump.
        GLMeshRenderer.deleteNativeLogFile();
    }


    /**
     * Extension searched by parse(). Including the dot keeps endsWith from matching a name such as
     * "scenobj".
     */
    String get3DSourceFileExtension() {
        return ".obj";
    }

    /**
     * Called from the thread started by parseAsync(). It makes no GL calls and hands results to
     * the render path only through parseResult, bounds and state.
     */
    void parse() {
        // Распарсим скачанную модель данную модель, получим массив трехмерных данных
        state = Mesh3DState.PARSING;


        String extension = get3DSourceFileExtension();
        ArrayList<File> files = new ArrayList<File>();
        // This full listing is built only for the log lines, including the message logged when no
        // .obj file is found.
        listf(Extractor3D.Companion.getOutputDir(this.path), files, null, false);
        Log.w("--parce--", "--parce-- " + files);
        // If no file matches, the method sets ERROR and returns; no ERROR signal is posted.
        File file = get3DSourceFile(extension);
        // With no matching file the mesh ends in ERROR; no ERROR signal is posted.
        if (file == null) {
            Log.w("--parse--", "There is no 3d file with extension: \"" + extension + "\" in the archive: " + files);
            state = Mesh3DState.ERROR;
            return;
        }

        String objFilePath = "";
        try {
            objFilePath = file.getCanonicalPath();
        } catch (IOException e) {
            state = Mesh3DState.ERROR;
            Log.e("--parse--", e.getLocalizedMessage());
            return;
        }

        logNativeLog("beefor parsing \"" + objFilePath + "\"");

        // A local instance is filled first and published to the field only after the bounds are
        // read, just before state turns PARSED.
        abc3d.abc3d_obj_buffers_data_t.ByReference parseResult = new abc3d.abc3d_obj_buffers_data_t.ByReference();

        abc3d.abc3d_attributes_config.ByReference config = getAttributesConfigForVertexBuffer();

        // Выполним парсинг obj файла
        abc3d.i.abc3d_parse_obj_file(objFilePath, parseResult);

        // Создадим буфер, который уйдет на видеокарту
        abc3d.i.abc3d_construct_output_vertex_buffer(parseResult, null);
        // The six bounds are read as consecutive 4-byte floats at byte offsets 0, 4, 8, 12, 16 and
        // 20.
        bounds = new float[]{
                parseResult.attrib.bounds.getFloat(0 * 4),
                parseResult.attrib.bounds.getFloat(1 * 4),
                parseResult.attrib.bounds.getFloat(2 * 4),
                parseResult.attrib.bounds.getFloat(3 * 4),
                parseResult.attrib.bounds.getFloat(4 * 4),
                parseResult.attrib.bounds.getFloat(5 * 4)
        };
        transform.bounds = bounds;

        Log.w("--parse--", "abc3d_vertex_buffer_size: " + abc3d.i.abc3d_vertex_buffer_size(parseResult).intValue());
        Log.w("--parce--", "bounds[" + parseResult.attrib.bounds + "]: " + bounds[0] + ", " + bounds[1] + ", " + bounds[2] + ", " + bounds[3] + ", " + bounds[4] + ", " + bounds[5]);
        Log.w("--parce--", "bounds2[" + abc3d.i.abc3d_bounds(parseResult, 0) + "]: " + abc3d.i.abc3d_bounds(parseResult, 0) + ", " + abc3d.i.abc3d_bounds(parseResult, 1) + ", " + abc3d.i.abc3d_bounds(parseResult, 2) + ", " + abc3d.i.abc3d_bounds(parseResult, 3) + ", " + abc3d.i.abc3d_bounds(parseResult, 4) + ", " + abc3d.i.abc3d_bounds(parseResult, 5));

        this.parseResult = parseResult;



        logNativeLog("after parsing \"" + objFilePath + "\"");

        // PARSED tells the next render() to call gpuInitialize().
        state = Mesh3DState.PARSED;
    }

    /**
     * Describes the interleaved layout: three position floats at offset 0, then two UV floats at
     * offset 3, five floats per vertex. gpuEnableVertexAttributes() takes the attribute sizes and
     * the UV byte offset (3 * 4 = 12) from this config.
     */
    abc3d.abc3d_attributes_config.ByReference getAttributesConfigForVertexBuffer() {
        abc3d.abc3d_attributes_config.ByReference config = new abc3d.abc3d_attributes_config.ByReference();
        config.need_pos = 1;
        config.pos_offset = 0;
        config.pos_size = 3;
        config.need_uv = 1;
        config.uv_offset = 3;
        config.uv_size = 2;

        return config;
    }

    /**
     * State is set to PARSING before the thread starts, so the next render() call does not start a
     * second parse.
     */
    void parseAsync() {
        state = Mesh3DState.PARSING;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                parse();
            }
        });
        // Priority 9 is one below Thread.MAX_PRIORITY (10).
        thread.setPriority(9);
        thread.start();
    }

    void logBuffers() {
        // IntBuffer.allocate starts at zero, so a size GL does not write is logged as 0.
        IntBuffer iBuf = IntBuffer.allocate(1);
        IntBuffer vBuf = IntBuffer.allocate(1);
        GLES20.glGetBufferParameteriv(GLES20.GL_ELEMENT_ARRAY_BUFFER, GLES20.GL_BUFFER_SIZE, iBuf);
        GLES20.glGetBufferParameteriv(GLES20.GL_ARRAY_BUFFER, GLES20.GL_BUFFER_SIZE, vBuf);
        Log.w("logBuffers", "GL_ELEMENT_ARRAY_BUFFER GL_BUFFER_SIZE = " + iBuf.get(0) + ", GL_ARRAY_BUFFER GL_BUFFER_SIZE = " + vBuf.get(0));
    }

    void logProgrammInfo() {
        String log = GLES20.glGetProgramInfoLog(shader.options.get("programm"));
        Log.w("GLES20", "programm info:\n" + log);
    }

    /**
     * ключ для ассоциации со {@link LiveSignal}
     *
     */
    protected String signalKey() {
        // Uses the last two path components: "/x/models/cat.zip" gives "models/cat.zip". path must
        // have a parent component, since getParentFile() returns null otherwise.
        return (new File(path)).getParentFile().getName() + "/" + (new File(path)).getName();
    }

    @Override
    public void render(Matrix44F projection, Matrix44F view, Vec2F size) {
        switch (state) {
            case NOT_READY:
                Log.w("render", "state: NOT_READY");
                prepare(path);

                LiveSignal.Companion.get(ParsingSignals.STARTED.getValue()).postValue(this.signalKey());


                break;

            case EXTRACTING:
                // Polls the extractor each frame while extraction runs; only EXTRACTED and ERROR
                // move the state forward here.
                Extractor3D.Status st = getExtractor3D().getStatus();
                switch (st) {
                    case UNDEFINED: {
                        Log.w("render", "state: EXTRACTING, UNDEFINED");
                        prepare(path);

                        LiveSignal.Companion.get(ParsingSignals.STARTED.getValue()).postValue(this.signalKey());

                        break;
                    }

                    case NOT_EXTRACTED: {
                        Log.w("render", "state: EXTRACTING, NOT_EXTRACTED");
                        prepare(path);

                        LiveSignal.Companion.get(ParsingSignals.STARTED.getValue()).postValue(this.signalKey());

                        break;
                    }

                    case EXTRACTING: {
                        Log.w("render", "state: EXTRACTING, EXTRACTING");

                        LiveSignal.Companion.get(ParsingSignals.CONTINUE.getValue()).postValue(new Pair(this.signalKey(), this.getMarkerPosition(projection, view)));

                        break;
                    }

                    case EXTRACTED: {
                        Log.w("render", "state: EXTRACTING, EXTRACTED");
                        // parseAsync() sets PARSING at once, so this branch fires only once per
                        // extraction.
                        parseAsync();

                        LiveSignal.Companion.get(ParsingSignals.STARTED.getValue()).postValue(this.signalKey());

                        break;
                    }

                    case ERROR: {
                        Log.w("render", "state: EXTRACTING, ERROR");
                        state = Mesh3DState.ERROR;
                        // The pair carries signalKey() and the extractor's error. Moving to ERROR
                        // first stops this branch from posting again.
                        LiveSignal.Companion.get(ParsingSignals.ERROR.getValue()).postValue(new Pair(this.signalKey(), getExtractor3D().getError()));

                        break;
                    }
                }
                break;

            case PARSING:
                Log.w("render", "state: PARSING");


                LiveSignal.Companion.get(ParsingSignals.CONTINUE.getValue()).postValue(new Pair(this.signalKey(), this.getMarkerPosition(projection, view)));


                break;

            case PARSED:
                Log.w("render", "state: PARSED");
                // GPU setup runs inside render(), the same call path that draws, and ends in
                // READY. If parseResult is null it only logs, the state stays PARSED, and setup is
                // retried on the next frame.
                gpuInitialize();
                LiveSignal.Companion.get(ParsingSignals.CONTINUE.getValue()).postValue(new Pair(this.signalKey(), this.getMarkerPosition(projection, view)));
                break;

            case ERROR:
                Log.w("render", "state: ERROR");
                break;

            case READY:
                // READY draws the model while textures are still loading; TEXTURE_READY draws the
                // same way but stops the CONTINUE posts.
                gpuRender(view, projection, size);

                LiveSignal.Companion.get(ParsingSignals.CONTINUE.getValue()).postValue(new Pair(this.signalKey(), this.getMarkerPosition(projection, view)));

                break;

            case TEXTURE_READY:
                // Отрисуем
                gpuRender(view, projection, size);

                break;

        }
    }

    /**
     * Pushes the origin (0,0,0,1) through the combined projection and view matrices in native
     * memory. It returns the first two result floats, at byte offsets 0 and 4, multiplied by 1000
     * and truncated, so 0.1234 and -0.5 give (123, -500). No divide by w is applied.
     */
    private Point getMarkerPosition(Matrix44F projection, Matrix44F view) {
        // Room for four floats for the point and sixteen for each matrix, four bytes per float.
        Pointer rv = new Memory(4 * 4);
        Pointer projOut = new Memory(4 * 16);
        Pointer viewOut = new Memory(4 * 16);
        projOut.write(0, projection.data, 0, projection.data.length);
        viewOut.write(0, view.data, 0, view.data.length);

        rv.write(0, new float[]{
                0, 0, 0, 1
        }, 0, 4);

        abc3d.i.m44_transpose(projOut);
        abc3d.i.m44_transpose(viewOut);
        abc3d.i.m44_m44(projOut, viewOut, projOut); // [proj].T * [view].T -> [proj].T
        abc3d.i.m44_m41(projOut, rv, rv);

        return new Point((int) (rv.getFloat(0) * 1_000), (int) (rv.getFloat(4) * 1_000));
    }

    /**
     * Order matters here. The buffer and material steps read parseResult, the program is built
     * next, and only then are the native buffers freed. bounds survives because parse() already
     * copied it into a Java array.
     */
    void gpuInitialize() {
        if (parseResult == null) {
            Log.e("--MeshRenderer--", "--MeshRenderer-- gpuInitialize parseResult is nil");
            return;
        }
        gpuInitializeBuffers(parseResult);
        gpuInitializeMaterials(parseResult);
        gpuInitializeProgramm();
        destroyBuffers();
        state = Mesh3DState.READY;
        Log.w("--MeshRenderer--", "state: READY");
    }


    void gpuInitializeBuffers(abc3d.abc3d_obj_buffers_data_t parsedObjData) {
        // данные для буферов
        Pointer buf = parsedObjData.vertex_buffer_data.vertex_array;
        abc3d.size_t count = parsedObjData.vertex_buffer_data.vertex_array_length;
        // count is a number of floats, so bytes = count * 4. For example, 15000 floats make 60000
        // bytes and a verticesLength of 3000.
        int size = count.intValue() * 4;

        // The native bytes are copied as they are into a Java array, so the float bit layout
        // reaches GL without any byte-order conversion.
        byte[] arr = buf.getByteArray(0, size);
        ByteBuffer bb = ByteBuffer.wrap(arr);


        int[] buffers = null;

        IntBuffer intBuffer = IntBuffer.allocate(1);
        GLES20.glGenBuffers(1, intBuffer);
        buffers = intBuffer.array();
        this.glVertBufferId = buffers;
        // The buffer is left bound to GL_ARRAY_BUFFER after upload; gpuRender() binds it again
        // before every draw.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, bb, GLES20.GL_STATIC_DRAW);
        Log.w("gpuInitializeBuffers", "gpuInitializeBuffers vertex buffer size in floats: " + count + " in bytes: " + size);

        verticesLength = count.intValue() / 5; // 5 - because of vertices and UVs
    }

    void gpuInitializeMaterials(abc3d.abc3d_obj_buffers_data_t parsedObjData) {
        String outputDir = Extractor3D.Companion.getOutputDir(this.path);
        ArrayList<String> textureNames = new ArrayList<>();

        // Materials without a diffuse texture name add nothing, so glTextures can stay empty, and
        // gpuRender() then draws lines.
        Structure[] materials = parsedObjData.materials.toArray(parsedObjData.materials_length.intValue());
        for (int a = 0; a < materials.length; ++a) {
            abc3d.tinyobj_material_t mat = (abc3d.tinyobj_material_t) materials[a];

            if (mat.diffuse_texname != null) {
                textureNames.add(mat.diffuse_texname);
            }
        }


        Log.w("gpuInitializeMaterial", "--gpuInitializeMaterials-- START");

        for (int a = 0 ; a < textureNames.size(); ++a) {
            String textureName = textureNames.get(a);
            // Texture file names are resolved relative to the extractor output directory.
            Triple<String, int[], Point> texture = this.gpuInitializeTexture(new File(outputDir, textureName));
            this.glTextures.add(texture);
        }

        Log.w("gpuInitializeMaterial", "--gpuInitializeMaterials-- END");
    }

    /**
     * Creates the GL texture id now and returns it at once, while the pixels arrive later through
     * TextureLoader.loadAsync. The returned Point is the same object that the callback fills with
     * the image width and height.
     */
    Triple<String, int[], Point> gpuInitializeTexture(File textureFile) {
        String textname = textureFile.getName();
        Point texsize = new Point(0, 0);
        // Stays 0 if an exception is thrown before glGenTextures, and the triple is still returned
        // with id 0 and size (0,0).
        int texid = 0;
        try {
            // инициализация текстуры в оперативной памяти
            IntBuffer textureIdBuffer = IntBuffer.allocate(1);
            {
                // узнаем максимальный размер текстуры, который поддерживается устройством
                int[] maxTextureSize = new int[1];
                maxTextureSize[0] = 0;
                // The device's texture size limit is passed to both readSize and loadAsync.
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, IntBuffer.wrap(maxTextureSize));

                // получаем размеры изображения
                texsize = TextureLoader.readSize(textureFile.getCanonicalPath(), maxTextureSize[0]);

                // выделяем память под текстуру
                GLES20.glGenTextures(1, textureIdBuffer);

                texid = textureIdBuffer.get(0);


                // загружаем изображение асинхронно
                Log.w("gpuInitializeTexture", textname + ", size: [" + texsize.x + ", " + texsize.y + "] START");
                Point finalTexsize = texsize;
                int finalTexid = texid;
                TextureLoader.loadAsync(textureFile.getCanonicalPath(), maxTextureSize[0], new TextureLoader.OnComplete() {
                    @Override
                    public void onTextureLoaderComplete(Bitmap image) {

                        if (image != null) {

                            {
                                finalTexsize.x = image.getWidth();
                                finalTexsize.y = image.getHeight();
                            }

                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, finalTexid);
                            // Only level 0 is uploaded and no mipmaps are built. The GL_LINEAR min
                            // filter below keeps the texture complete; the default mipmapped min
                            // filter would leave it unusable.
                            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, image, GLES20.GL_UNSIGNED_BYTE, 0);


                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                            // bounded texture
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                            // The bitmap is recycled only after texImage2D has copied its pixels
                            // to GL.
                            image.recycle();
                        }
                        // The first texture to finish switches the whole renderer to
                        // TEXTURE_READY and posts END; a missing or unreadable one stays
                        // empty, and the model is shown all the same.
                        state = Mesh3DState.TEXTURE_READY;
                        LiveSignal.Companion.get(ParsingSignals.END.getValue()).postValue(GLMeshRenderer.this.signalKey());
                        Log.w("gpuInitializeTexture", textname + ", size: [" + finalTexsize.x + ", " + finalTexsize.y + "] END");

                    }
                });
            }
        }  catch (Exception e) {
            Log.e("gpuInitializeTexture", e.getLocalizedMessage());
        }


        return new Triple<>(textname, new int[]{ texid }, texsize);
    }

    /**
     * glGetError can hold several error flags, so the loop logs and clears each one until
     * GL_NO_ERROR comes back.
     */
    void glPrintError(String message) {
        int errorCode;
        errorCode = GLES20.glGetError();
        while (errorCode != GLES20.GL_NO_ERROR){
            Log.w("GL_ERROR", message + " GL_ERROR: "+ Integer.toString(errorCode));
            errorCode = GLES20.glGetError();
        }
    }

    void gpuInitializeProgramm() {
        Log.w("gpuInitializeProgramm", "--gpuInitializeProgramm-- START");
        final GLShader shader = new GLShader();

        // создание программы
        int programm = GLES20.glCreateProgram();

        // Создание шейдеров
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

        // указание наших программ к соответсвующим шейдерам
        GLES20.glShaderSource(vertexShader, shader.getVertexSource());
        GLES20.glCompileShader(vertexShader);

        GLES20.glShaderSource(fragmentShader, shader.getFragmentSource());
        GLES20.glCompileShader(fragmentShader);

        GLES20.glAttachShader(programm, vertexShader);
        glPrintError("glAttachShader vertexShader");
        GLES20.glAttachShader(programm, fragmentShader);
        glPrintError("glAttachShader fragmentShader");
        GLES20.glLinkProgram(programm);
        glPrintError("glLinkProgram");
        // Deleting the shaders right after linking is allowed in GL: they stay alive while
        // attached and are freed together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        GLES20.glUseProgram(programm);
        glPrintError("glUseProgram");

        shader.initShaderVars(programm);

        // The field is set only after setup finishes, so gpuRender() keeps returning early until
        // the program exists.
        this.shader = shader;
        Log.w("gpuInitializeProgramm", "--gpuInitializeProgramm-- END");
    }

    void gpuEnableVertexAttributes() {
        // A negative attribute location counts as missing, and nothing is enabled in that case.
        if (this.shader == null || this.shader.options.get("var_coord") < 0 || this.shader.options.get("var_texcoord") < 0) {
            return;
        }
        int var_coord = this.shader.options.get("var_coord");
        int var_texcoord = this.shader.options.get("var_texcoord");


        abc3d.abc3d_attributes_config.ByReference config = getAttributesConfigForVertexBuffer();

        // Активируем аттрибуты
        GLES20.glEnableVertexAttribArray(var_coord);
        GLES20.glEnableVertexAttribArray(var_texcoord);
        // Передача растекторов
        GLES20.glVertexAttribPointer(var_coord, config.pos_size, GLES20.GL_FLOAT, false, 5 * 4, 0);
        GLES20.glVertexAttribPointer(var_texcoord, config.uv_size, GLES20.GL_FLOAT, false, 5 * 4, config.uv_offset * 4);
        glPrintError("glVertexAttribPointer");
    }


    /**
     * Shrinks only models whose largest absolute bound is at least maxsize, animating the uniform
     * scale from 1 to meters / maxValue over 500 ms. With meters 0.7 and maxsize 10, as passed by
     * completeAnimation(), a largest bound of 20 gives a target scale of 0.035. A largest bound of
     * 8 leaves the scale untouched.
     */
    void gpuAutoScaleToMaxSize(float meters, float maxsize) {
        if (bounds == null) {
            return;
        }

        float maxValue = 0;
        for (int a = 0; a < bounds.length; ++a) {
            if (Math.abs(bounds[a]) > maxValue) {
                maxValue = Math.abs(bounds[a]);
            }
        }

        if (maxValue == 0 || maxValue < maxsize) {
            Log.w("gpuAutoScaleToMaxSize", "gpuAutoScaleToMaxSize fail because maxValue: " + maxValue);
            return;
        }

        Log.w("gpuAutoScaleToMaxSize", "maxValue: " + maxValue);

        ValueAnimator animator = ValueAnimator.ofFloat(1, meters / maxValue);
        animator.setDuration(500).setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                transform.scale[0] = transform.scale[1] = transform.scale[2] = (float) animation.getAnimatedValue();

            }
        });

        // ValueAnimator only runs on a Looper thread, so start() is posted to the main looper. The
        // update listener then writes transform.scale from that thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    /**
     * Draws the uploaded buffer with a single glDrawArrays call. It returns early until the
     * buffer, the shader, every location and a non-zero vertex count are present.
     */
    void gpuRender(Matrix44F view, Matrix44F projection, Vec2F size) {
        if (this.glVertBufferId == null || this.shader == null || this.shader.options.get("var_coord") < 0 || this.shader.options.get("var_texcoord") < 0 || this.shader.options.get("var_trans") < 0 || this.shader.options.get("var_alpha") < 0 || this.shader.options.get("var_proj") < 0 || this.shader.options.get("programm") < 0 || this.verticesLength == 0) {
            return;
        }
        int programm = this.shader.options.get("programm");
        int var_trans = this.shader.options.get("var_trans");
        int var_proj = this.shader.options.get("var_proj");
        int var_alpha = this.shader.options.get("var_alpha");
        int var_coord = this.shader.options.get("var_coord");
        int var_texcoord = this.shader.options.get("var_texcoord");

        GLES20.glUseProgram(programm);
        // Depth testing is on and face culling off, so both sides of every triangle are drawn.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Включаем возможность видеть прозрачность - переходы исчезающих пикселей в видимые
        GLES20.glEnable(GLES20.GL_BLEND);
        // Если ничего не произошло - то корректно будет доставать alpha прямо из 4 канала текстуры, взяв остаток
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        glPrintError("glEnable(GL_DEPTH_TEST)");

        // Указываем какой буфер данных из коллекции мы собираемся использовать
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.glVertBufferId[0]);
        // Передаем данные в переменные языка GLSL
        gpuEnableVertexAttributes();

        // Сформируем трансформацию
        transform.updateM44();

        // The view matrix is copied into native memory so it can be multiplied with the transform.
        Pointer m4 = new Memory(4 * 16);
        for (int a = 0; a < 16; ++a) {
            m4.setFloat(a * 4, view.data[a]);
        }

        // The product overwrites transform.m44 and is uploaded as var_trans; the projection is
        // uploaded separately as var_proj.
        abc3d.i.m44_m44(transform.m44, m4, transform.m44);
        GLES20.glUniformMatrix4fv(var_trans, 1, false, FloatBuffer.wrap(transform.m44.getFloatArray(0, 16)));
        GLES20.glUniformMatrix4fv(var_proj, 1, false, FloatBuffer.wrap(projection.data));
        glPrintError("glUniformMatrix4fv");

        // без текстур модель рисуется линиями
        int drawMode = GLES20.GL_LINES;
        if (glTextures.size() != 0) {
            drawMode = GLES20.GL_TRIANGLES;
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Texture unit 0 is cleared first, so a model without textures does not sample whatever
        // texture was bound before.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0); // отчищаем локальный объект

        // отрисовываем имеющиеся текстуры
        if (0 < glTextures.size()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextures.get(0).getSecond()[0]);
            // An id of zero means glGenTextures never ran for this texture, so it does not start
            // the fade. completeAnimation() still waits for TEXTURE_READY in any case.
            if (0 != glTextures.get(0).getSecond()[0]) {
                this.completeAnimation();
            }
            glPrintError("glBindTexture");
        }


        {
            // A model with no textures never gets a load callback, so this is its only path to
            // TEXTURE_READY and END. The state check makes it fire once.
            if (0 == glTextures.size() && Mesh3DState.TEXTURE_READY != state) {
                state = Mesh3DState.TEXTURE_READY;
                LiveSignal.Companion.get(ParsingSignals.END.getValue()).postValue(GLMeshRenderer.this.signalKey());
                this.completeAnimation();
            }
        }

        GLES20.glUniform1f(var_alpha, this.alpha);

        // Выведем буфер на экран
        GLES20.glDrawArrays(drawMode, 0, this.verticesLength);
        glPrintError("glDrawElements");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);//unbind the array buffer
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // Отпускаем аттрибуты
        GLES20.glDisableVertexAttribArray(var_coord);
        GLES20.glDisableVertexAttribArray(var_texcoord);

    }

    /**
     * Runs at most once. The sentinel check, together with setting alpha to 0 at once, makes later
     * frames skip it even before the animator starts, and it does nothing until the state is
     * TEXTURE_READY.
     */
    void completeAnimation() {
        if (this.alpha == Float.MIN_VALUE && Mesh3DState.TEXTURE_READY == state) {
            this.alpha = 0;

            // Fades alpha from 0 to 1 over 300 ms; each update writes the field that gpuRender()
            // reads on the next frame.
            ValueAnimator va = ValueAnimator.ofFloat(this.alpha, 1F).setDuration(300);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alpha = (float) animation.getAnimatedValue();
                }
            });

            // animation callback
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                @Override
                public void onAnimationStart(Animator animation) {}
            });

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    va.start();
                }
            });

            // Auto-scaling starts together with the fade and brings models with a bound of 10 or
            // more down to a largest extent of 0.7.
            gpuAutoScaleToMaxSize(0.7F, 10);
        }
    }


    /**
     * Prints the 16 floats in storage order, four per row, each with a sign and two decimals.
     */
    void printM44(String title, float[] data) {
        String s = String.format(title + "-\n---------------------------------\n");
        s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", (data[0]), (data[1]), (data[2]), (data[3]));
        s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", (data[4]), (data[5]), (data[6]), (data[7]));
        s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", (data[8]), (data[9]), (data[10]), (data[11]));
        s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", (data[12]), (data[13]), (data[14]), (data[15]));
        s += String.format("---------------------------------\n");
        Log.w("render", s);
    }



    /**
     * файл, в котором NDK system пишет в логи
     *
     */
    public static String getNativeLogFilePath() {
        // A fixed absolute path shared by deleteNativeLogFile() and logNativeLog(); it is not
        // derived from the app's Context.
        return "/data/user/0/ru.elvofen.app/files/elvofen_log.txt";
    }

}
