/*
 * Generates one texture name and decodes the drawable into a bitmap. It then binds the name, sets
 * trilinear minification, linear magnification and repeat wrap on both axes, and uploads the
 * bitmap as level 0.
 */
package com.alex.colorfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture made from a drawable, repeated and mipmapped. It must be made on the GL thread.
 */
public class Texture {
    private final int name;

    public Texture(Context context, int resourceId) {
        int[] names = new int[1];
        GLES20.glGenTextures(1, names, 0);
        name = names[0];
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Mipmaps are derived from level 0, so this must follow the upload, and the mipmap min
        // filter set above needs them.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // GL keeps its own copy of the pixels after the upload, so the bitmap can be freed here.
        bitmap.recycle();
    }

    public int getName() {
        return name;
    }
}
