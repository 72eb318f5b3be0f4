/*
 * Builds a GL program from a ShaderSource and hands out cached uniform and attribute handles for
 * it. link compiles both stages, attaches them and links them, throwing RuntimeException if a step
 * fails. It needs a current GL context and must run before use, getUniform or getAttribute,
 * because those act on programId, which stays 0 until then. Locations are cached by name on first
 * lookup and are never refreshed.
 */
package fi.jalriria.vhsrecorder.gl;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

public final class ShaderProgram {
    private int programId;
    private final ShaderSource shaderSource;

    private final Map<String, Uniform> uniforms;
    private final Map<String, VertexAttribute> attributes;
    private final String logTag;

    public ShaderProgram(ShaderSource shaderSource) {
        this.shaderSource = shaderSource;
        uniforms = new HashMap<>();
        attributes = new HashMap<>();
        logTag = "ShaderProgram";
    }

    /**
     * Call this once per program: a second call creates a new program, while the uniform and
     * attribute caches keep the locations from the first.
     */
    public final void link() {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, shaderSource.getVertexShader());
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, shaderSource.getFragmentShader());

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked, 0);
        if (programId == 0 || linked[0] == 0) {
            throw new RuntimeException("unable to create shader");
        }
    }

    public final void use() {
        GLES20.glUseProgram(programId);
    }

    public final int compileShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // handle compilation failure
        int[] success = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, success, 0);
        // A zero status means compilation failed; the exception carries the driver's info log for
        // this shader.
        if (success[0] == 0) {
            throw new RuntimeException(GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public final Uniform getUniform(String name) {
        Uniform uniform = uniforms.get(name);
        if (uniform == null) {
            // A name the program does not use yields -1, which is cached as well; GL ignores
            // uniform writes to location -1.
            uniform = new Uniform(GLES20.glGetUniformLocation(programId, name));
            uniforms.put(name, uniform);
        }
        return uniform;
    }

    public final VertexAttribute getAttribute(String name) {
        VertexAttribute attribute = attributes.get(name);
        if (attribute == null) {
            attribute = new VertexAttribute(GLES20.glGetAttribLocation(programId, name));
            attributes.put(name, attribute);
        }
        return attribute;
    }
}
