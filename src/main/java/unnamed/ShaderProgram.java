/*
 * Compiles a vertex and a fragment shader and links them into a GLES program whose id is kept in
 * programId. A failed compile or link throws a RuntimeException carrying the GL info log. Like all
 * GLES20 calls, it needs a current GL context on the calling thread.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * A GLES program linked from one vertex and one fragment shader.
 */
public class ShaderProgram {
    public int programId;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment;
        try {
            fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (RuntimeException e) {
            GLES20.glDeleteShader(vertex);
            throw e;
        }
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertex);
        GLES20.glAttachShader(programId, fragment);
        GLES20.glLinkProgram(programId);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders can be deleted once they are attached and linked; GL keeps them until the
        // program itself is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(programId);
            GLES20.glDeleteProgram(programId);
            throw new RuntimeException("error - program link: " + log);
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 means failure. The shader is deleted so that only the error
        // message leaves this method.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("error - shader compile: " + log);
        }
        return shader;
    }

    public void release() {
        GLES20.glDeleteProgram(programId);
        // Setting the id to -1 marks the program as released, since -1 is never a valid program
        // id.
        programId = -1;
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
    }
}
