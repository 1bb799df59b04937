/*
 * Builds one GLES 2 program at construction (compile each source, attach, link, make current) and
 * then takes the renderer's inputs in any order. Attributes are handed over as client-side float
 * arrays through linkAttribute, while uniforms and the sampler are set directly. Each input is
 * looked up by its GLSL name on every call, so no location is cached between frames.
 */
package com.alex.colorfree;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES 2 program built from a vertex and a fragment shader. Each link call makes the program
 * current and hands one attribute, uniform or texture to it, so the renderer can draw right after.
 */
public class Shader {
    private final int program;

    public Shader(String vertexShaderCode, String fragmentShaderCode) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
    }

    /**
     * Gives the new shader object its source and compiles it, then returns the handle for the
     * constructor to attach.
     */
    private static int compile(int type, String code) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void linkVertexBuffer(FloatBuffer vertexBuffer) {
        linkAttribute("a_vertex", 3, vertexBuffer);
    }

    public void linkNormalBuffer(FloatBuffer normalBuffer) {
        linkAttribute("a_normal", 3, normalBuffer);
    }

    public void linkColorBuffer(FloatBuffer colorBuffer) {
        // Four floats per vertex here, against three for positions and normals, so n vertices take
        // 4n colour floats but 3n position floats.
        linkAttribute("a_color", 4, colorBuffer);
    }

    /**
     * GL keeps the buffer itself, so the values put into it later are drawn without a new link.
     */
    private void linkAttribute(String name, int size, FloatBuffer buffer) {
        GLES20.glUseProgram(program);
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        // Stride 0 means the floats are packed with no gap, so the values for vertex k start at
        // float k*size.
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /**
     * The fragment shader samples only u_texture0, so the second texture is not used.
     */
    public void linkTexture(Texture texture0, Texture texture1) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0.getName());
        // The sampler uniform holds the unit number 0, which matches the unit activated above, not
        // the texture name.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture0"), 0);
    }

    public void linkModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
        GLES20.glUseProgram(program);
        // One 4x4 matrix of 16 floats from offset 0, not transposed, so GL reads it column-major,
        // as android.opengl.Matrix builds it.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_modelViewProjectionMatrix"),
                1, false, modelViewProjectionMatrix, 0);
    }

    public void linkCamera(float xCamera, float yCamera, float zCamera) {
        GLES20.glUseProgram(program);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "u_camera"), xCamera, yCamera, zCamera);
    }

    public void linkLightSource(float xLightPosition, float yLightPosition, float zLightPosition) {
        GLES20.glUseProgram(program);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "u_lightPosition"),
                xLightPosition, yLightPosition, zLightPosition);
    }
}
