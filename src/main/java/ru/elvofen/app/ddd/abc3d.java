/*
 * Binds a native 3D library through JNA. The shared instance i exposes matrix, quaternion,
 * viewport and OBJ-model functions, and the nested Structure classes mirror the native structs
 * those functions read and fill. Every OBJ function takes the same
 * abc3d_obj_buffers_data_t.ByReference, so one instance carries state from parsing through
 * vertex-buffer construction, queries and freeing. The matrix functions work on caller-owned
 * memory passed as Pointer. Test and log are debugging helpers: one prints a filled matrix
 * natively, the other dumps and then deletes a native log file.
 */
package ru.elvofen.app.ddd;

import android.util.Log;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ru.elvofen.app.JavaUtils.Utils;

@SuppressWarnings("SpellCheckingInspection")
public interface abc3d extends Library {

    /**
     * Native.loadLibrary maps each method of this interface to the native symbol of the same name
     * in library abc3d when the interface is first initialised. If the library cannot be found,
     * that initialisation throws UnsatisfiedLinkError.
     */
    abc3d i = Native.loadLibrary("abc3d", abc3d.class);

    /**
     * Arguments go dest first, then src. Both point to caller-owned native memory, and Test.test1
     * below sizes an m44 buffer as 16 floats, or 64 bytes.
     */
    void m44_copy(Pointer dest, Pointer src);
    Pointer m44_identity(Pointer matrix);
    Pointer m51_identity(Pointer matrix);
    Pointer m41_identity(Pointer matrix);
    Pointer m81_identity(Pointer matrix);
    Pointer m21_identity(Pointer matrix);

    /**
     * A Pointer argument passes only an address, so the caller must allocate a large enough
     * buffer, for example with Memory, and keep it reachable for the whole call.
     */
    int m44_layout(Pointer layout, Pointer size, Pointer out);
    int m44_translate(Pointer matrix, float x, float y, float z);
    int m44_transpose(Pointer matrix);
    int m44_m44(Pointer m44_a, Pointer m44_b, Pointer out);
    int m44_m41(Pointer matrix, Pointer vec4, Pointer out_vect);
    int m44_scale(Pointer matrix, float x, float y, float z);
    int m44_rotate(Pointer matrix, float anglerad, float x, float y, float z);
    void m44_print(Pointer m44);
    int triangle_contains_point(Pointer vect3);

    int m41_viewport(Pointer point, Pointer proj, Pointer view, Pointer model, Pointer out);
    int m44_viewport(Pointer out_m44, Pointer m41, Pointer near, Pointer far);

    /**
     * A Structure parameter without ByReference is still passed as a pointer by JNA. JNA writes
     * the Java fields to native memory before the call and reads them back after it.
     */
    int abc3d_attrib_config_to_stride(abc3d_attributes_config config);
    /**
     * JNA converts filename to a NUL-terminated native string for the duration of the call.
     */
    int abc3d_parse_obj_file(String filename, abc3d_obj_buffers_data_t.ByReference buffers_data);
    int abc3d_free_obj_buffers(abc3d_obj_buffers_data_t.ByReference buffers_data);
    int abc3d_nonnull_index(abc3d_obj_buffers_data_t.ByReference buffers_data);
    float abc3d_bounds(abc3d_obj_buffers_data_t.ByReference buffers_data, int index);
    void abc3d_calculate_bounds(tinyobj_attrib_t.ByReference attrib);
    float abc3d_vbuffer(abc3d_obj_buffers_data_t.ByReference buffers_data, int index);
    int abc3d_construct_output_vertex_buffer(abc3d_obj_buffers_data_t.ByReference buffers_data, abc3d_attributes_config.ByReference config);
    /**
     * The result is a size_t, so its width follows the platform rather than being fixed at int.
     */
    size_t abc3d_vertex_buffer_size(abc3d_obj_buffers_data_t.ByReference buffers_data);
    void abc3d_print_buffer_as_posuv(Pointer buffer, int initial_num_vertices, int stride);

    float q4_norm(Pointer q);
    float q4_magnitude(float x0, float x1, float x2, float x3);

    size_t size_of_abc3d_obj_buffers_data_t();

    /**
     * JNA computes field offsets from getFieldOrder, not from declaration order. The names and
     * their order there must match the native struct exactly.
     */
    @SuppressWarnings("SpellCheckingInspection")
    class tinyobj_attrib_t extends Structure {

        public int num_vertices;
        public int num_normals;
        public int num_texcoords;
        public int num_faces;
        public int verts_per_poligon_length;
        /**
         * pad0 is a real field, so it takes four bytes of the layout between
         * verts_per_poligon_length and vertices.
         */
        public int pad0;
        public Pointer vertices;
        public Pointer normals;
        public Pointer texcoords;
        /**
         * This field holds a native pointer, and JNA reads only the first element it points to.
         * Use faces.toArray(num_faces) to view all of them.
         */
        public tinyobj_vertex_index_t.ByReference faces;
        public Pointer verts_per_poligon;
        public Pointer material_ids;
        /**
         * JNA reads this as a char pointer and converts it to a Java String on each read.
         */
        public String dir_name;
        public Pointer bounds;

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            return Arrays.asList(
"num_vertices",
"num_normals",
"num_texcoords",
"num_faces",
"verts_per_poligon_length",
"pad0",
"vertices",
"normals",
"texcoords",
"faces",
"verts_per_poligon",
"material_ids",
"dir_name",
"bounds");
        }

        /**
         * Marking a subclass ByReference makes JNA treat a field or parameter of this type as a
         * pointer to the struct instead of an inline copy.
         */
        public static class ByReference extends tinyobj_attrib_t implements Structure.ByReference {
        }

    }

    @SuppressWarnings("SpellCheckingInspection")
    class tinyobj_shape_t extends Structure {
        String name; // Name of shape(object)
        int face_offset;
        int length;

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            return Arrays.asList(
"name",
"face_offset",
"length");
        }

        public static class ByReference extends tinyobj_shape_t implements Structure.ByReference {
        }

    }

    @SuppressWarnings("SpellCheckingInspection")
    class tinyobj_material_t extends Structure {

        /* name of material */
        public String name;

        /**
         * Fixed-length arrays are laid out inline, so each float[3] takes twelve bytes. JNA sizes
         * the struct from the array length, so these arrays must not be replaced with arrays of
         * another length.
         */
        public float[] ambient = new float[3];
        public float[] diffuse = new float[3];
        public float[] specular = new float[3];
        public float[] transmittance = new float[3];
        public float[] emission = new float[3];
        public float shininess;
        public float ior; // index of refraction
        public float dissolve;

        /* illumination model */
        public int illum;
        public int pad0;

        /* filenames for textures */
        public String ambient_texname;
        public String diffuse_texname;
        public String specular_texname;
        public String specular_highlight_texname;
        public String bump_texname;
        public String displacement_texname;
        public String alpha_texname;

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            return Arrays.asList(
"name",
"ambient",
"diffuse",
"specular",
"transmittance",
"emission",
"shininess",
"ior",
"dissolve",
"illum",
"pad0",
"ambient_texname",
"diffuse_texname",
"specular_texname",
"specular_highlight_texname",
"bump_texname",
"displacement_texname",
"alpha_texname");
        }

        public static class ByReference extends tinyobj_material_t implements Structure.ByReference {
        }

    }
    @SuppressWarnings("SpellCheckingInspection")
    class tinyobj_vertex_index_t extends Structure {

        public int v_idx;// index in position array
        public int vt_idx;// index in texturecoodrinates array
        public int vn_idx;// index in normals array

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            return Arrays.asList(
"v_idx",
"vt_idx",
"vn_idx");
        }

        public static class ByReference extends tinyobj_vertex_index_t implements Structure.ByReference {
        }

    }
    /**
     * Holds eight attributes, each as three byte fields (a need flag, a size and an offset), for
     * 24 bytes in all, with no padding between bytes.
     */
    @SuppressWarnings("SpellCheckingInspection")
    class abc3d_attributes_config extends Structure {
        public byte need_pos;
        public byte pos_size;
        public byte pos_offset;
        public byte need_uv;
        public byte uv_size;
        public byte uv_offset;
        public byte need_normals;
        public byte normals_size;
        public byte normals_offset;
        public byte need_color;
        public byte color_size;
        public byte color_offset;
        public byte need_light;
        public byte light_size;
        public byte light_offset;
        public byte need_depth;
        public byte depth_size;
        public byte depth_offset;
        public byte need_uv2;
        public byte uv2_size;
        public byte uv2_offset;
        public byte need_color2;
        public byte color2_size;
        public byte color2_offset;

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            return Arrays.asList(
"need_pos",
"pos_size",
"pos_offset",
"need_uv",
"uv_size",
"uv_offset",
"need_normals",
"normals_size",
"normals_offset",
"need_color",
"color_size",
"color_offset",
"need_light",
"light_size",
"light_offset",
"need_depth",
"depth_size",
"depth_offset",
"need_uv2",
"uv2_size",
"uv2_offset",
"need_color2",
"color2_size",
"color2_offset");
        }

        public static class ByReference extends abc3d_attributes_config implements Structure.ByReference {
        }

    }
    @SuppressWarnings("SpellCheckingInspection")
    class abc3d_output_vertex_buffer_data_t extends Structure {

        public Pointer vertex_array;
        public byte vertices_per_poligon;
        public size_t vertex_array_length;

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            // Because JNA follows this list, the native order is vertex_array,
            // vertex_array_length, vertices_per_poligon, which differs from the declaration order
            // above.
            return Arrays.asList(
"vertex_array",
"vertex_array_length",
"vertices_per_poligon");
        }

        public static class ByReference extends abc3d_output_vertex_buffer_data_t implements Structure.ByReference {
        }

    }
    @SuppressWarnings("SpellCheckingInspection")
    class abc3d_obj_buffers_data_t extends Structure {
        public size_t vertex_buffer_data_length;
        public abc3d_output_vertex_buffer_data_t.ByReference vertex_buffer_data;
        public tinyobj_attrib_t.ByReference attrib;
        public size_t shapes_length;
        public tinyobj_material_t.ByReference materials;
        public size_t materials_length;

        public Pointer shapes;

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        protected List getFieldOrder() {
            // The native layout follows this list: vertex_buffer_data, vertex_buffer_data_length,
            // attrib, shapes, materials, shapes_length, materials_length. Reordering the field
            // declarations has no effect on it.
            return Arrays.asList(
"vertex_buffer_data",
"vertex_buffer_data_length",
"attrib",
"shapes",
"materials",
"shapes_length",
"materials_length");
        }

        public static class ByReference extends abc3d_obj_buffers_data_t implements Structure.ByReference {
        }

    }

    /**
     * Gives JNA an unsigned-size integer whose width is Native.SIZE_T_SIZE, which is 4 bytes on
     * 32-bit and 8 bytes on 64-bit processes.
     */
    class size_t extends IntegerType {

        /**
         * Holds zero, and supplies the no-argument constructor JNA needs to create values it reads
         * back.
         */
        public size_t() {
            this(0);
        }

        public size_t(long value) {
            super(Native.SIZE_T_SIZE, value);
        }

    }

    class Test {

        public static Pointer p;

        /**
         * Fills a 4x4 float block with 0 to 15 and has the native side print it, with JNA load
         * diagnostics switched on.
         */
        public static void test1() {
            Native.DEBUG_LOAD = true;
            if(p == null) {
                // The block is allocated once and kept in the static p, so later calls print the
                // same memory without refilling it.
                p = new Memory(64);
                for(int i = 0; i < 16; i++) {
                    // Float i goes at byte offset i*4. For example, i = 3 writes 3.0 at bytes 12
                    // to 15.
                    p.setFloat(i * 4, i);
                }
            }
            abc3d.i.m44_print(p);

            // Logs element 0, which is 0.0 unless the native print changed it.
            Log.w("JNA", " onbeffor: " + 0 + ", after: " + p.getFloat(0));
        }

    }

    @SuppressWarnings("unused")
    class log {

        static void result(abc3d_obj_buffers_data_t data_buffer) {
            Log.w("--result--", "vertex length: " + data_buffer.vertex_buffer_data_length);
        }

        public static void deleteNativeLogFile() {
            String nativeLogFilePath = getNativeLogFilePath();
            if(new File(nativeLogFilePath).exists()) new File(nativeLogFilePath).delete();
        }

        /**
         * Logs the native log file's contents between START and END markers labelled with title.
         * It then deletes the file, so the next call shows only newer output.
         */
        public static void print(String title) {
            try {
                String nativeLogFilePath = getNativeLogFilePath();
                if(new File(nativeLogFilePath).exists())
                    Log.w("native log", "-----------NATIVE-START-(" + title + ")------\n" + Utils.getStringFromFile(nativeLogFilePath) + "\n-----------NATIVE-END-------");
                else
                    Log.w("native log", "-----------NATIVE-START-(" + title + ")------" + "\n-----------NATIVE-END-------");
            } catch(Exception e) {
                e.printStackTrace();
            }
            // This runs after the try block, so the file is removed even when reading it fails.
            deleteNativeLogFile();
        }

        public static String getNativeLogFilePath() {
            // This is a fixed absolute path shared by print and deleteNativeLogFile. It is not
            // built from a Context.
            return "/data/user/0/ru.elvofen.app/files/elvofen_log.txt";
        }

    }
}
