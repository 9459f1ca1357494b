/*
 * Supplies the GLSL source for a textured mesh shader with per-draw alpha. For a linked program,
 * it stores the attribute and uniform locations in options under var_* keys and the program id
 * under "programm". destroy deletes that program and empties the map.
 */
package ru.elvofen.app.ddd;

import android.opengl.GLES20;
import android.util.Log;

import java.util.Hashtable;

public class GLShader {
    Hashtable<String, Integer> options = new Hashtable<String, Integer>();

    /**
     * The program must already be linked. Any name that is not active in it is stored as -1, as
     * the GLES location queries return.
     */
    void initShaderVars(int shaderProgramm) {
        int var_texcoord = GLES20.glGetAttribLocation(shaderProgramm, "texcoord");
        int var_coord = GLES20.glGetAttribLocation(shaderProgramm, "v");
        int var_trans = GLES20.glGetUniformLocation(shaderProgramm, "trans");
        int var_proj = GLES20.glGetUniformLocation(shaderProgramm, "proj");
        int var_alpha = GLES20.glGetUniformLocation(shaderProgramm, "alpha");
        int var_texture = GLES20.glGetUniformLocation(shaderProgramm, "texture");
        Log.w("--glshader--", "---\nvar_coord: " + var_coord + "\nvar_texcoord: " + var_texcoord + "\nvar_trans: " + var_trans + "\nvar_proj: " + var_proj + "\nvar_normal: " + "" + "\nvar_texture: " + var_texture);

        options.put("var_coord", var_coord);
        options.put("var_texcoord", var_texcoord);
        options.put("var_trans", var_trans);
        options.put("var_proj", var_proj);
        options.put("var_texture", var_texture);
        options.put("var_alpha", var_alpha);

        options.put("programm", shaderProgramm);
    }

    void destroy() {
        // Skips the delete when initShaderVars was never called, or destroy already ran, and when
        // the id is 0; like every GLES20 call, it needs the thread that owns the GL context.
        if (options.get("programm") != null && options.get("programm") != 0) {
            GLES20.glDeleteProgram(options.get("programm"));
        }

        options.clear();
    }
    
    /**
     * Samples the texture at 1 - y, which flips it vertically, and multiplies its alpha by the
     * alpha uniform.
     */
    String getFragmentSource() {
        return "#ifdef GL_ES\n" +
                "precision highp float;\n" +
                "#endif\n" +
                "varying vec2 vtexcoord;\n" +
                "uniform sampler2D texture;\n" +
                "uniform float alpha;\n" +
                "void main(void)\n" +
                "{\n" +
                "     vec4 c = texture2D(texture, vec2(vtexcoord.x, 1.0 - vtexcoord.y));\n" +
                "     c.a *= alpha;\n" +
                "     gl_FragColor = c;\n" +
                "}";
    }

    /**
     * Maps the input (x, y, z) to (x, -z, y) before trans and then proj are applied; for example,
     * (1, 2, 3) becomes (1, -3, 2).
     */
    String getVertexSource() {
        return  "uniform mat4 trans;\n" +
                "uniform mat4 proj;\n" +
                "attribute vec3 v;\n" +
                "attribute vec2 texcoord;\n" +
                "varying vec2 vtexcoord;\n" +
                "void main(void)\n" +
                "{\n" +
                "   vtexcoord = texcoord;\n" +
                "   gl_Position = proj*trans*vec4(v.x, -v.z, v.y, 1.0);\n" +
                "}\n";
    }
}
