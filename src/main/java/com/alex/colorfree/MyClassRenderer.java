/*
 * Animates and draws a colour-shifting, rippling mesh through a GLSurfaceView. The constructor
 * sizes a staggered vertex grid from the static width0 and height0, builds one triangle-strip
 * index list, lets Mosaic0 fill a per-vertex sample field for the pattern in Settings.Image, then
 * runs Mosaic and getNormal once. On each drawn frame onDrawFrame calls Mosaic, which rotates the
 * samples by three drifting angles, turns them into colours through Settings.Color, advances a
 * damped ripple fed by onTouchEvent and sets inner vertex heights; getNormal then derives normals
 * and copies positions, normals and colours into the buffers read by the shader built in
 * onSurfaceCreated.
 */
package com.alex.colorfree;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyClassRenderer implements GLSurfaceView.Renderer {
    /**
     * Kept only to load the drawable textures in ScreenChanged and onSurfaceCreated.
     */
    private Context context;
    /**
     * Direct native-order buffer of three floats per vertex. onSurfaceCreated links this same
     * object once, so getNormal refills it in place each frame and rewinds it to position 0 after
     * the put.
     */
    private FloatBuffer vertexBuffer;
    /**
     * Three floats per vertex, filled and rewound by getNormal together with the vertex buffer, in
     * the same row-major vertex order.
     */
    private FloatBuffer normalBuffer;
    /**
     * Four floats per vertex (red, green, blue, alpha 1), taken from the smoothed colour arrays by
     * getNormal.
     */
    private FloatBuffer colorBuffer;
    /**
     * Holds 16-bit indices, so the vertex count (jmax+1)*(imax+1) must stay at or below 32767 for
     * the short casts to keep their values; a 1080x1920 screen gives 125*71 = 8875 vertices.
     */
    private ShortBuffer indexBuffer;

    /**
     * View matrix times an identity model matrix, fixed once in the constructor; onSurfaceChanged
     * combines it with the projection.
     */
    private float[] modelViewMatrix;
    /**
     * Recomputed on every onSurfaceChanged as projection times model-view, then passed to the
     * shader.
     */
    private float[] modelViewProjectionMatrix;

    /**
     * The light sits at (0, 0, 100) in the same untransformed space as the grid, because the
     * vertex shader hands the raw a_vertex to the fragment shader.
     */
    private float xLightPosition;
    private float yLightPosition;
    private float zLightPosition;
    /**
     * The camera at (0, 0, 1) looks at the origin with +y up; the same point is passed to the
     * shader as u_camera for the specular and refraction terms.
     */
    private float xCamera;
    private float yCamera;
    private float zCamera;

    /**
     * Null until onSurfaceCreated runs; ScreenChanged and onSurfaceChanged both call it, so
     * neither may run before that.
     */
    private Shader mShader;
    private Texture mTexture0;

    /**
     * Number of grid vertices, (jmax+1)*(imax+1); the flat ji loops in Mosaic and Mosaic0 walk
     * exactly this many samples.
     */
    private int ij_max;

    /**
     * Cell counts: jmax rows top to bottom and imax columns left to right; every per-vertex 2D
     * array is indexed [row][column] with sizes jmax+1 by imax+1.
     */
    private int jmax;
    private int imax;

    /**
     * Screen size in pixels, read by the constructor, Mosaic and Mosaic0. Both appear as divisors,
     * so they must hold nonzero values before a renderer is constructed.
     */
    public static int width0;
    public static int height0;

    /**
     * Raw per-vertex colours, rewritten by every Mosaic call before smoothing reads them.
     */
    private float [][] colorR;
    private float [][] colorG;
    private float [][] colorB;
    /**
     * Seven-point averages of the raw colours at inner vertices and plain copies on the border;
     * these feed both the colour buffer and the surface height.
     */
    private float [][] smoothedR;
    private float [][] smoothedG;
    private float [][] smoothedB;
    /**
     * x and y never change after the constructor; z is rewritten for inner vertices by Mosaic each
     * frame, while border vertices keep z = 0.
     */
    private float [][] x;
    private float [][] y;
    private float [][] z;
    /**
     * Ripple height at the start of the current wave step; Mosaic adds it to the colour-derived
     * height of each inner vertex.
     */
    private float [][] previousHeight;
    /**
     * Unnormalised face normals, two triangles per cell: cell column i of cell row j uses slots 2i
     * and 2i+1.
     */
    private float [][] faceNormalX;
    private float [][] faceNormalY;
    private float [][] faceNormalZ;
    /**
     * Per-vertex sums of the adjacent face normals; their length is left as is because the vertex
     * shader normalises a_normal.
     */
    private float [][] vertexNormalX;
    private float [][] vertexNormalY;
    private float [][] vertexNormalZ;
    /**
     * Between wave steps this holds the ripple height from one step earlier; during the first pass
     * of the step it holds the new height before damping.
     */
    private float [][] heightVelocity;
    /**
     * Current ripple height per vertex, raised by touches and replaced by each wave step.
     */
    private float [][] height;
    /**
     * Pattern field in flat row-major order, ji = j*(imax+1)+i. Only Mosaic0 writes it; Mosaic
     * reads it through the rotation each frame.
     */
    private float [] sampleX;
    private float [] sampleY;
    private float [] sampleZ;

    /**
     * Staging arrays in the same row-major order, copied whole into the direct buffers at the end
     * of getNormal.
     */
    private float [] vertex;
    private float [] color;
    private float [] normal;

    /**
     * Starts as the index allocation size and is then replaced by the count of indices actually
     * written, which glDrawElements draws.
     */
    private int sizeindex;

    /**
     * Pattern number that the current samples were built for; Mosaic compares it with
     * Settings.Image, and values below 20 and from 20 up select separate palette families.
     */
    private int ImageAlg;

    /**
     * Phase angles in radians; Mosaic pulls each back below 2 pi before advancing it.
     */
    private float anglePhaseS;
    private float anglePhaseL;
    private float anglePhaseJ;

    /**
     * Per-angle rates, zero until the first Mosaic call picks them at random; nothing resets them
     * afterwards.
     */
    private float anglePhaseStepS;
    private float anglePhaseStepL;
    private float anglePhaseStepJ;

    /**
     * Last touch position in view pixels, from ACTION_DOWN or ACTION_MOVE.
     */
    private float xdown, ydown;
    /**
     * When 1, the next Mosaic call adds a bump at xdown and ydown and then sets it back to 0, so
     * each touch event produces a single impulse.
     */
    private float move_0;
    /**
     * Index of the texture last loaded, compared with Settings.Texture by Mosaic.
     */
    private int texture = 0;
    /**
     * Colour multiplier for most palettes: 1.4 for textures 0 and 1, otherwise 1.0; it stays 0
     * until ScreenChanged first runs.
     */
    private float bright;

    /**
     * Builds everything that needs no GL context: matrices, grid, strip indices, direct buffers
     * and the first colours and normals. The order Mosaic0, Mosaic, getNormal matters: Mosaic
     * reads the samples that Mosaic0 writes, and getNormal reads the z values and smoothed colours
     * that Mosaic writes.
     */
    public MyClassRenderer(Context context) {
        this.context = context;
        xLightPosition = 0.0f;
        yLightPosition = 0.0f;
        zLightPosition = 100.0f;
        float [] modelMatrix = new float[16];
        float [] viewMatrix = new float[16];
        modelViewMatrix = new float[16];
        projectionMatrix = new float[16];
        modelViewProjectionMatrix = new float[16];

        Matrix.setIdentityM(modelMatrix, 0);
        xCamera = 0.0f;
        yCamera = 0.0f;
        zCamera = 1.0f;
        // The eye sits one unit in front of the z=0 grid, which together with the frustum from
        // onSurfaceChanged makes the grid exactly fill the view.
        Matrix.setLookAtM(viewMatrix, 0, xCamera, yCamera, zCamera, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        // The model matrix is the identity, so the model-view matrix equals the view matrix.
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);

        // Width over height, e.g. 1080/1920 = 0.5625; x positions are scaled by it so cells keep
        // roughly equal width and height.
        float ratio = 1.0f * MyClassRenderer.width0 / MyClassRenderer.height0;

        // The shorter side gets 70 cells and the longer side scales by integer division; e.g.
        // 1080x1920 gives imax = 70 and jmax = 70*1920/1080 = 124. A square screen gives 70 by 70.
        if (MyClassRenderer.width0 > MyClassRenderer.height0)
        {
            // Landscape branch: 70 rows, and the column count grows with the aspect ratio,
            // truncated by integer division.
            jmax=70;
            imax=jmax*MyClassRenderer.width0/MyClassRenderer.height0;
        }

        // Uses <=, so a square screen takes this branch and gets 70 by 70.
        if (MyClassRenderer.width0 <= MyClassRenderer.height0)
        {
            imax=70;
            jmax=imax*MyClassRenderer.height0/MyClassRenderer.width0;
        }

        // Every per-vertex array has one more entry than the cell count in each direction.
        colorR = new float[jmax+1][imax + 1];
        colorG = new float[jmax+1][imax + 1];
        colorB = new float[jmax+1][imax + 1];
        smoothedR = new float[jmax+1][imax + 1];
        smoothedG = new float[jmax+1][imax + 1];
        smoothedB = new float[jmax+1][imax + 1];
        x = new float[jmax+1][imax + 1];
        y = new float[jmax+1][imax + 1];
        z = new float[jmax+1][imax + 1];
        previousHeight = new float[jmax+1][imax + 1];
        // Two triangles per cell give 2*imax used slots per row, indices 0 to 2*imax-1.
        faceNormalX = new float[jmax+1][(imax )*2+1];
        faceNormalY = new float[jmax+1][(imax )*2+1];
        faceNormalZ = new float[jmax+1][(imax )*2+1];
        vertexNormalX = new float[jmax+1][imax + 1];
        vertexNormalY = new float[jmax+1][imax + 1];
        vertexNormalZ = new float[jmax+1][imax + 1];
        heightVelocity = new float[jmax+1][imax + 1];
        height = new float[jmax+1][imax + 1];
        // Flat copies of the grid, indexed ji = j*(imax+1)+i, the order the ji loops walk.
        sampleX = new float[(jmax+1)*(imax + 1)];
        sampleY = new float[(jmax+1)*(imax + 1)];
        sampleZ = new float[(jmax+1)*(imax + 1)];

        vertex = new float [(jmax+1)*(imax + 1) * 3];
        color = new float [(jmax+1)*(imax + 1) * 4];
        normal = new float [(jmax+1)*(imax + 1) * 3];

        // Also the loop bound for the flat sample walks in Mosaic and Mosaic0.
        ij_max=(jmax+1)*(imax + 1);

        // inner vertices of even and odd rows are shifted in opposite directions
        for (int j = 0; j <= jmax; j++)
            for (int i = 0; i <= imax; i++)
            {
                // Even rows push inner vertices right by a quarter column and odd rows push them
                // left, so adjacent rows sit half a column apart; border columns stay at plus or
                // minus 0.5*ratio to keep the sides straight. With imax 70 and ratio 0.5625,
                // vertex i=1 sits at -0.2712 on even rows and -0.2752 on odd rows.
                if ((j%2)==0)
                {
                    if ((i==0)||(i==imax)) x[j][i]=(-0.5f+1.0f*i/imax)*ratio;
                    if ((i>0)&&(i<imax)) x[j][i]=(-0.5f+1.0f*i/imax+0.25f/imax)*ratio;
                }
                if ((j%2)!=0)
                {
                    if ((i==0)||(i==imax)) x[j][i]=(-0.5f+1.0f*i/imax)*ratio;
                    if ((i>0)&&(i<imax)) x[j][i]=(-0.5f+1.0f*i/imax-0.25f/imax)*ratio;
                }
                // Row 0 is at the top (y = 0.5) and row jmax at the bottom (y = -0.5), matching
                // screen y that grows downward.
                y[j][i]=0.5f-1.0f*j/jmax;
                z[j][i]=0.0f;
            }

        // Write position in the index array; its final value becomes the draw count.
        int k=0;
        // Upper bound on the strip length used only to size the arrays; the loop below writes
        // fewer entries.
        sizeindex=((jmax+1)*(imax+1)+jmax)*2+1;
        short[] index=new short[sizeindex];
        // triangle strip alternating between row j and row j+1
        for (int j = 0; j < jmax; j++)
            for (int i = 0; i <= imax; i++)
            {
                // Even rows emit (row j+1, row j) pairs from left to right and repeat the first
                // and the last index, adding two indices to the row's 2*(imax+1); the repeats
                // yield zero-area triangles where rows join.
                if(j%2==0)
                {
                    if(i==0)
                    {
                        // Vertex (j+1, i) is at flat position (j+1)*(imax+1)+i, which this sum
                        // expands; for j=0, i=0 and imax=70 it gives 71.
                        index[k]=(short)(i+j+1+(j+1)*imax);
                        k=k+1;
                    }
                    index[k]=(short)(i+j+1+(j+1)*imax);
                    k=k+1;
                    // Vertex (j, i) at flat position j*(imax+1)+i.
                    index[k]=(short)(i+j+imax*j);
                    k=k+1;
                    // Repeats the row's last top vertex before the next row begins.
                    if(i==imax)
                    {
                        index[k]=(short)(i+j+imax*j);
                        k=k+1;
                    }
                }
                // Odd rows emit (row j, row j+1) pairs with no repeated indices, 2*(imax+1)
                // entries.
                if(j%2!=0)
                {
                    index[k]=(short)(i+j+imax*j);
                    k=k+1;
                    index[k]=(short)(i+j+1+(j+1)*imax);
                    k=k+1;
                }
            }

        // Two bytes per 16-bit index, in native byte order as GL expects for client-side arrays.
        ByteBuffer bi = ByteBuffer.allocateDirect(sizeindex * 2);
        bi.order(ByteOrder.nativeOrder());
        indexBuffer = bi.asShortBuffer();
        indexBuffer.put(index);
        indexBuffer.position(0);

        // Real strip length: 1080x1920 gives 124 cell rows of 142 entries plus 2 for each of the
        // 62 even rows, 17732, against 17999 allocated.
        sizeindex=k;

        int sizeindex0 = (jmax+1) * (imax + 1);

        // Three floats of four bytes per vertex.
        ByteBuffer vb = ByteBuffer.allocateDirect(sizeindex0 * 3 * 4);
        vb.order(ByteOrder.nativeOrder());
        vertexBuffer = vb.asFloatBuffer();

        vertexBuffer.position(0);

        ByteBuffer nb = ByteBuffer.allocateDirect(sizeindex0 * 3 * 4);
        nb.order(ByteOrder.nativeOrder());
        normalBuffer = nb.asFloatBuffer();

        normalBuffer.position(0);

        // Four floats per vertex for RGBA.
        ByteBuffer bcolor = ByteBuffer.allocateDirect(sizeindex0 * 4 * 4);
        bcolor.order(ByteOrder.nativeOrder());

        colorBuffer = bcolor.asFloatBuffer();

        ImageAlg=Settings.Image;

        texture=Settings.Texture;

        // Mosaic0 must come first because Mosaic rotates its samples, and getNormal last because
        // it packs what Mosaic computed. The texture field was just set from Settings.Texture, so
        // this Mosaic call never reaches ScreenChanged, which would need mShader.
        Mosaic0();
        Mosaic();
        getNormal();

        // The first drawn frame adds a bump at xdown and ydown, which are 0 until a touch, the
        // top-left corner.
        move_0 = 1.0f;
    }

    /**
     * Loads the texture selected by Settings.Texture and links it to the shader, so mShader must
     * already exist: it runs from onSurfaceCreated and from Mosaic when the setting changes. An
     * index outside 0 to 11 keeps the previous texture while bright is still reset.
     */
    void ScreenChanged(){
        texture=Settings.Texture;
        bright = 1.0f;
        // Textures 0 and 1 get a 1.4 colour gain; all others use 1.0.
        if (texture<2) bright= 1.4f;
        if (texture==0) this.mTexture0 = new Texture(context, R.drawable.texture1);
        if (texture==1) this.mTexture0 = new Texture(context, R.drawable.texture2);
        if (texture==2) this.mTexture0 = new Texture(context, R.drawable.texture3);
        if (texture==3) this.mTexture0 = new Texture(context, R.drawable.texture4);
        if (texture==4) this.mTexture0 = new Texture(context, R.drawable.texture5);
        if (texture==5) this.mTexture0 = new Texture(context, R.drawable.texture6);
        if (texture==6) this.mTexture0 = new Texture(context, R.drawable.texture7);
        if (texture==7) this.mTexture0 = new Texture(context, R.drawable.texture8);
        if (texture==8) this.mTexture0 = new Texture(context, R.drawable.texture9);
        if (texture==9) this.mTexture0 = new Texture(context, R.drawable.texture10);
        if (texture==10) this.mTexture0 = new Texture(context, R.drawable.texture11);
        if (texture==11) this.mTexture0 = new Texture(context, R.drawable.texture12);
        // Replaces the texture the shader samples as u_texture0.
        mShader.linkTexture(mTexture0, null);
        // Requests a touch impulse on the next Mosaic call, at the last touch position.
        move_0=1.0f;
    }

    /**
     * Derives vertex normals from the current x, y and z, then copies positions, normals and
     * smoothed colours into the direct buffers. Face normals are left unnormalised, so each
     * triangle contributes in proportion to its area when summed at a vertex.
     */
    private void getNormal() {
            float x1, y1, z1;
            float x2, y2, z2;
            float x3, y3, z3;
            float a0, a1, a2;
            float b0, b1, b2;

        for (int j = 0; j < jmax; j++)
            for (int i = 0; i < imax; i++)
            {
                // Even cell rows split each cell from its top-left vertex to its bottom-right
                // vertex. Each normal is (p2-p1) cross (p3-p1); on the flat grid its z part is
                // ratio/(imax*jmax), e.g. 0.5625/8680 = 0.0000648 for a 1080x1920 screen,
                // positive, so normals face the camera.
                if ((j%2)==0)
                {
                    x1 = x[j][i];
                    x2 = x[j+1][i];
                    x3 = x[j+1][i+1];
                    y1 = y[j][i];
                    y2 = y[j+1][i];
                    y3 = y[j+1][i+1];
                    z1 = z[j][i];
                    z2 = z[j+1][i];
                    z3 = z[j+1][i+1];
                    a0 = x2 - x1;
                    a1 = y2 - y1;
                    a2 = z2 - z1;
                    b0 = x3 - x1;
                    b1 = y3 - y1;
                    b2 = z3 - z1;
                    // The first triangle of cell i goes in slot 2i and the second in 2i+1, the
                    // layout every vertex sum below assumes.
                    faceNormalX[j][i*2] = a1*b2 - a2*b1;
                    faceNormalY[j][i*2] = a2*b0 - a0*b2;
                    faceNormalZ[j][i*2] = a0*b1 - a1*b0;
                    x1 = x[j][i];
                    x2 = x[j+1][i+1];
                    x3 = x[j][i+1];
                    y1 = y[j][i];
                    y2 = y[j+1][i+1];
                    y3 = y[j][i+1];
                    z1 = z[j][i];
                    z2 = z[j+1][i+1];
                    z3 = z[j][i+1];
                    a0 = x2 - x1;
                    a1 = y2 - y1;
                    a2 = z2 - z1;
                    b0 = x3 - x1;
                    b1 = y3 - y1;
                    b2 = z3 - z1;
                    faceNormalX[j][i*2+1] = a1*b2 -a2*b1;
                    faceNormalY[j][i*2+1] = a2*b0 -a0*b2;
                    faceNormalZ[j][i*2+1] = a0*b1 -a1*b0;
                }
                // Odd cell rows split each cell from the bottom-left vertex to the top-right
                // vertex, matching the opposite row shift.
                if ((j%2)!=0)
                {
                    x1 = x[j][i];
                    x2 = x[j+1][i];
                    x3 = x[j][i+1];
                    y1 = y[j][i];
                    y2 = y[j+1][i];
                    y3 = y[j][i+1];
                    z1 = z[j][i];
                    z2 = z[j+1][i];
                    z3 = z[j][i+1];
                    a0 = x2 - x1;
                    a1 = y2 - y1;
                    a2 = z2 - z1;
                    b0 = x3 - x1;
                    b1 = y3 - y1;
                    b2 = z3 - z1;
                    faceNormalX[j][i*2] = a1*b2 - a2*b1;
                    faceNormalY[j][i*2] = a2*b0 - a0*b2;
                    faceNormalZ[j][i*2] = a0*b1 - a1*b0;
                    x1 = x[j+1][i];
                    x2 = x[j+1][i+1];
                    x3 = x[j][i+1];
                    y1 = y[j+1][i];
                    y2 = y[j+1][i+1];
                    y3 = y[j][i+1];
                    z1 = z[j+1][i];
                    z2 = z[j+1][i+1];
                    z3 = z[j][i+1];
                    a0 = x2 - x1;
                    a1 = y2 - y1;
                    a2 = z2 - z1;
                    b0 = x3 - x1;
                    b1 = y3 - y1;
                    b2 = z3 - z1;
                    faceNormalX[j][i*2+1] = a1*b2 -a2*b1;
                    faceNormalY[j][i*2+1] = a2*b0 -a0*b2;
                    faceNormalZ[j][i*2+1] = a0*b1 -a1*b0;
                }
            }

        // Row 0 is an even row; both triangles of its first cell touch the top-left vertex.
        vertexNormalX[0][0] = faceNormalX[0][0] + faceNormalX[0][1];
        vertexNormalY[0][0] = faceNormalY[0][0] + faceNormalY[0][1];
        vertexNormalZ[0][0] = faceNormalZ[0][0] + faceNormalZ[0][1];
        // Only triangle 2*imax-1 touches the top-right vertex, so it is doubled to keep a two-face
        // weight.
        vertexNormalX[0][imax] = 2 * faceNormalX[0][imax*2-1];
        vertexNormalY[0][imax] = 2 * faceNormalY[0][imax*2-1];
        vertexNormalZ[0][imax] = 2 * faceNormalZ[0][imax*2-1];
        // Each inner top vertex touches the second triangle of the cell to its left and both
        // triangles of the cell to its right.
        for (int i = 1; i < imax; i++)
        {
            vertexNormalX[0][i] = faceNormalX[0][(i-1)*2+1] + faceNormalX[0][i*2] + faceNormalX[0][i*2+1];
            vertexNormalY[0][i] = faceNormalY[0][(i-1)*2+1] + faceNormalY[0][i*2] + faceNormalY[0][i*2+1];
            vertexNormalZ[0][i] = faceNormalZ[0][(i-1)*2+1] + faceNormalZ[0][i*2] + faceNormalZ[0][i*2+1];
        }

        // The inner loop runs once, with i = imax. Even rows touch one triangle in each of the two
        // adjacent cell rows, scaled by 3; odd rows touch two in each, scaled by 1.5, both giving
        // the six-face weight of inner vertices. The vertex shader normalises a_normal, so these
        // factors leave the shaded direction unchanged.
        for (int j = 1; j < jmax; j++)
            for (int i = imax; i == imax; i++)
            {
                if ((j%2)==0)
                {
                    vertexNormalX[j][i] = 3*(faceNormalX[j-1][(i-1)*2+1] + faceNormalX[j][(i-1)*2+1]);
                    vertexNormalY[j][i] = 3*(faceNormalY[j-1][(i-1)*2+1] + faceNormalY[j][(i-1)*2+1]);
                    vertexNormalZ[j][i] = 3*(faceNormalZ[j-1][(i-1)*2+1] + faceNormalZ[j][(i-1)*2+1]);
                }
                if ((j%2)!=0)
                {
                    vertexNormalX[j][i] = 1.5f*(faceNormalX[j-1][(i-1)*2] + faceNormalX[j-1][(i-1)*2+1] + faceNormalX[j][(i-1)*2] + faceNormalX[j][(i-1)*2+1]);
                    vertexNormalY[j][i] = 1.5f*(faceNormalY[j-1][(i-1)*2] + faceNormalY[j-1][(i-1)*2+1] + faceNormalY[j][(i-1)*2] + faceNormalY[j][(i-1)*2+1]);
                    vertexNormalZ[j][i] = 1.5f*(faceNormalZ[j-1][(i-1)*2] + faceNormalZ[j-1][(i-1)*2+1] + faceNormalZ[j][(i-1)*2] + faceNormalZ[j][(i-1)*2+1]);
                }
            }

        // The inner loop runs once, with i = 0: even rows touch both first-cell triangles of the
        // rows above and below, odd rows only triangle 0 of each.
        for (int j = 1; j < jmax; j++)
            for (int i = 0; i == 0; i++)
            {
                if ((j%2)==0)
                {
                    vertexNormalX[j][i] = 1.5f*(faceNormalX[j-1][0] + faceNormalX[j-1][1] + faceNormalX[j][0] + faceNormalX[j][1]);
                    vertexNormalY[j][i] = 1.5f*(faceNormalY[j-1][0] + faceNormalY[j-1][1] + faceNormalY[j][0] + faceNormalY[j][1]);
                    vertexNormalZ[j][i] = 1.5f*(faceNormalZ[j-1][0] + faceNormalZ[j-1][1] + faceNormalZ[j][0] + faceNormalZ[j][1]);
                }
                if ((j%2)!=0)
                {
                    vertexNormalX[j][i] = 3*(faceNormalX[j-1][0] + faceNormalX[j][0]);
                    vertexNormalY[j][i] = 3*(faceNormalY[j-1][0] + faceNormalY[j][0]);
                    vertexNormalZ[j][i] = 3*(faceNormalZ[j-1][0] + faceNormalZ[j][0]);
                }
            }

        // The bottom row touches the triangles of cell row jmax-1, whose split follows its parity.
        for (int i = 1; i < imax; i++)
        {
            // Subtracting jmax%2 moves all three slots one step left when the last cell row is
            // even. jmax 124 (last cell row odd) sums slots 2i-1, 2i and 2i+1; an odd jmax sums
            // 2i-2, 2i-1 and 2i.
            vertexNormalX[jmax][i] = faceNormalX[jmax-1][(i-1)*2+1-jmax%2] + faceNormalX[jmax-1][i*2-jmax%2] + faceNormalX[jmax-1][i*2+1-jmax%2];
            vertexNormalY[jmax][i] = faceNormalY[jmax-1][(i-1)*2+1-jmax%2] + faceNormalY[jmax-1][i*2-jmax%2] + faceNormalY[jmax-1][i*2+1-jmax%2];
            vertexNormalZ[jmax][i] = faceNormalZ[jmax-1][(i-1)*2+1-jmax%2] + faceNormalZ[jmax-1][i*2-jmax%2] + faceNormalZ[jmax-1][i*2+1-jmax%2];
        }
        // When jmax is odd only triangle 0 touches the bottom-left vertex and is counted twice;
        // when jmax is even triangles 0 and 1 both touch it.
        vertexNormalX[jmax][0] = faceNormalX[jmax-1][0] + faceNormalX[jmax-1][1-jmax%2];
        vertexNormalY[jmax][0] = faceNormalY[jmax-1][0] + faceNormalY[jmax-1][1-jmax%2];
        vertexNormalZ[jmax][0] = faceNormalZ[jmax-1][0] + faceNormalZ[jmax-1][1-jmax%2];
        // Mirrors the bottom-left rule: with jmax even slot 2*imax-1 is counted twice, with jmax
        // odd slots 2*imax-2 and 2*imax-1 are summed.
        vertexNormalX[jmax][imax] = faceNormalX[jmax-1][imax*2-1] + faceNormalX[jmax-1][imax*2-1-jmax%2];
        vertexNormalY[jmax][imax] = faceNormalY[jmax-1][imax*2-1] + faceNormalY[jmax-1][imax*2-1-jmax%2];
        vertexNormalZ[jmax][imax] = faceNormalZ[jmax-1][imax*2-1] + faceNormalZ[jmax-1][imax*2-1-jmax%2];

        // Each inner vertex sums the six triangles around it, three from the cell row above and
        // three from the cell row below, with slots chosen by the parity split of each row.
        for (int j = 1; j < jmax; j++)
            for (int i = 1; i < imax; i++)
            {
                if ((j%2)==0)
                {
                    vertexNormalX[j][i] = faceNormalX[j-1][(i-1)*2+1] + faceNormalX[j-1][i*2] + faceNormalX[j-1][i*2+1] + faceNormalX[j][(i-1)*2+1] + faceNormalX[j][i*2] + faceNormalX[j][i*2+1];
                    vertexNormalY[j][i] = faceNormalY[j-1][(i-1)*2+1] + faceNormalY[j-1][i*2] + faceNormalY[j-1][i*2+1] + faceNormalY[j][(i-1)*2+1] + faceNormalY[j][i*2] + faceNormalY[j][i*2+1];
                    vertexNormalZ[j][i] = faceNormalZ[j-1][(i-1)*2+1] + faceNormalZ[j-1][i*2] + faceNormalZ[j-1][i*2+1] + faceNormalZ[j][(i-1)*2+1] + faceNormalZ[j][i*2] + faceNormalZ[j][i*2+1];
                }

                if ((j%2)!=0)
                {
                    vertexNormalX[j][i] = faceNormalX[j-1][(i-1)*2] + faceNormalX[j-1][(i-1)*2+1] + faceNormalX[j-1][i*2] + faceNormalX[j][(i-1)*2] + faceNormalX[j][(i-1)*2+1] + faceNormalX[j][i*2];
                    vertexNormalY[j][i] = faceNormalY[j-1][(i-1)*2] + faceNormalY[j-1][(i-1)*2+1] + faceNormalY[j-1][i*2] + faceNormalY[j][(i-1)*2] + faceNormalY[j][(i-1)*2+1] + faceNormalY[j][i*2];
                    vertexNormalZ[j][i] = faceNormalZ[j-1][(i-1)*2] + faceNormalZ[j-1][(i-1)*2+1] + faceNormalZ[j-1][i*2] + faceNormalZ[j][(i-1)*2] + faceNormalZ[j][(i-1)*2+1] + faceNormalZ[j][i*2];
                }
            }

        int k=0;
        int vk=0;
        int rk=0;

        // Packs vertices in row-major order, the same numbering the strip indices and the flat
        // sample arrays use.
        for (int j = 0; j <= jmax; j++)
            for (int i = 0; i <= imax; i++)
            {
                normal[k] = vertexNormalX[j][i];
                k=k+1;
                normal[k] = vertexNormalY[j][i];
                k=k+1;
                normal[k] = vertexNormalZ[j][i];
                k=k+1;
                vertex[vk] = x[j][i];
                vk=vk+1;
                vertex[vk] = y[j][i];
                vk=vk+1;
                vertex[vk] = z[j][i];
                vk=vk+1;
                color[rk] = smoothedR[j][i];
                rk=rk+1;
                color[rk] = smoothedG[j][i];
                rk=rk+1;
                color[rk] = smoothedB[j][i];
                rk=rk+1;
                // Alpha is always 1.
                color[rk] = 1.0f;
                rk=rk+1;
            }

        // Writes from position 0 and rewinds so GL reads from the first vertex; the buffers'
        // capacity equals the staging array lengths.
        this.normalBuffer.put(normal);
        this.normalBuffer.position(0);
        this.vertexBuffer.put(vertex);
        this.vertexBuffer.position(0);
        this.colorBuffer.put(color);
        this.colorBuffer.position(0);
    }

    /**
     * Filled by onSurfaceChanged; the constructor only allocates it.
     */
    private float [] projectionMatrix;

    /**
     * Sets the viewport and a frustum with near plane 0.1 and half-height 0.05, i.e. a half-height
     * of 0.5 at the grid's distance of 1 and a half-width of 0.5*ratio, the grid's own extent. The
     * grid uses width0/height0 while this uses the surface size, so they line up when the two
     * match.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        float ratio = (float) width / height;
        float left = -0.05f * ratio;
        float right = 0.05f * ratio;
        float bottom = -0.05f;
        float top = 0.05f;
        float near = 0.1f;
        float far = 10.0f;
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
        Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
        // Pushes the new matrix to the shader; needs mShader from onSurfaceCreated.
        mShader.linkModelViewProjectionMatrix(modelViewProjectionMatrix);
    }

    /**
     * Runs on the GL thread once a context exists: records that thread, sets GL state, compiles
     * the shaders and links the buffers, matrix, camera, light and a first texture.
     */
    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // onDrawFrame compares against this value and skips work on any thread whose hash code
        // differs.
        this.threadH=Thread.currentThread().hashCode();
        // Triangles facing away from the camera are discarded, with GL's default counter-clockwise
        // front face.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);
        // The vertex shader transforms positions for display but passes the untransformed position
        // on as v_vertex, so the fragment shader works in grid space, where the camera and light
        // are given.
        String vertexShaderCode = "" +
                "uniform mat4 u_modelViewProjectionMatrix;" +
                "attribute vec3 a_vertex;" +
                "attribute vec3 a_normal;" +
                "attribute vec4 a_color;" +
                "varying vec3 v_vertex;" +
                "varying vec3 v_normal;" +
                "varying vec4 v_color;" +
                "void main() {" +
                "v_vertex=a_vertex;" +
                "vec3 n_normal=normalize(a_normal);" +
                "v_normal=n_normal;" +
                "v_color=a_color;" +
                "gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);}";
        // Lighting uses ambient 0.1, diffuse 0.7 and specular 0.3 at exponent 40 to scale the
        // vertex colour; myrefract bends the eye ray by factor 1.2 about the normal, and the bent
        // ray is followed to z=0 to pick a texel. Head-on, IN = -n gives nv = -1 and knormal =
        // -0.2, so OUT = -1.2n keeps its direction; on a flat grid the lookup is (0.5+x, 0.5-y),
        // so vertex (0, 0.25, 0) samples (0.5, 0.25).
        String fragmentShaderCode = "" +
                "precision mediump float;" +
                "uniform vec3 u_camera;" +
                "uniform vec3 u_lightPosition;" +
                "uniform sampler2D u_texture0;" +
                "uniform float u_ratio;" +
                "varying vec3 v_vertex;" +
                "varying vec3 v_normal;" +
                "varying vec4 v_color;" +
                "vec3 myrefract(vec3 IN, vec3 NORMAL, float k){" +
                "float nv=dot(NORMAL,IN);" +
                "float v2 = dot(IN,IN);" +
                "float knormal=(sqrt(((k*k-1.0)*v2)/(nv*nv)+1.0)-1.0)*" +
                " nv;" +
                "vec3 OUT = IN + (knormal * NORMAL);" +
                "return OUT;" +
                "}" +
                "void main() {" +

                  "vec3 n_normal=normalize(v_normal);" +

                  "vec3 lightvector = normalize(u_lightPosition - v_vertex);" +

                  "vec3 lookvector = normalize(u_camera - v_vertex);" +

                  "float ambient=0.1;" +
                  "float k_diffuse=0.7;" +
                  "float k_specular=0.3;" +

                  "float diffuse = k_diffuse * max(dot(n_normal, lightvector), 0.0);" +

                  "vec3 reflectvector = reflect(-lightvector, n_normal);" +
                  "float specular = k_specular * pow( max(dot(lookvector,reflectvector),0.0), 40.0 );" +
                  "vec4 lightColors=(ambient+diffuse+specular)*v_color;" +

                "vec3 OUT=myrefract(-lookvector, n_normal, 1.2);" +
                "float zs=0.0;float xs=0.5+v_vertex.x+OUT.x*(zs-v_vertex.z)/OUT.z;" +
                "float ys=0.5-v_vertex.y-OUT.y*(zs-v_vertex.z)/OUT.z;" +
                "vec2 texCoords = vec2(xs,ys);" +
                "vec4 textureColors=texture2D(u_texture0, texCoords);" +

                "gl_FragColor=lightColors*textureColors;" +
                "}";
        // A first texture so the shader has one linked; ScreenChanged at the end swaps in the
        // configured one.
        this.mTexture0 = new Texture(context, R.drawable.texture1);
        this.mShader = new Shader(vertexShaderCode, fragmentShaderCode);
        // Each buffer object is linked once here; getNormal refills the same objects every frame.
        this.mShader.linkVertexBuffer(this.vertexBuffer);
        this.mShader.linkNormalBuffer(this.normalBuffer);
        this.mShader.linkColorBuffer(this.colorBuffer);
        this.mShader.linkTexture(mTexture0, null);
        this.mShader.linkModelViewProjectionMatrix(this.modelViewProjectionMatrix);
        this.mShader.linkCamera(xCamera, yCamera, zCamera);
        this.mShader.linkLightSource(xLightPosition, yLightPosition, zLightPosition);
        // Last, because it calls mShader; it also sets bright, which Mosaic multiplies into most
        // palettes.
        ScreenChanged();
    }

    /**
     * Hash code of the thread that ran onSurfaceCreated; 0 until then.
     */
    private int threadH=0;

    /**
     * Paces frames, then updates and draws only on the recorded GL thread.
     */
    @Override
    public void onDrawFrame(GL10 unused) {

        // keep at least 40 ms between frames
        long sinceLastFrame=System.currentTimeMillis()-lastFrameTime;
        // Sleeps only for the part of the 40 ms not yet used: 15 ms since the last frame gives a
        // 25 ms sleep. The first frame, with lastFrameTime 0, never sleeps, a zero or negative gap
        // skips the sleep, and an interrupt just ends it early.
        if(sinceLastFrame > 0)
            if(sinceLastFrame  < 40)
                try {
                    Thread.sleep(40-sinceLastFrame);
                } catch (InterruptedException e) {
                }

        // Taken after the sleep, so the next gap is measured from the start of this frame's work.
        lastFrameTime=System.currentTimeMillis();

        if(Thread.currentThread().hashCode()==this.threadH) {
        synchronized (Thread.currentThread()){
        // Mosaic updates heights and colours, and getNormal must follow to rebuild normals and
        // refill the buffers before drawing.
        this.Mosaic();
        this.getNormal();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Draws the whole mesh as one strip using the count computed in the constructor.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, this.sizeindex,
                GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        }
        }
    }



    /**
     * Wall-clock time of the previous frame in milliseconds, 0 before the first.
     */
    private long lastFrameTime=0;

    /**
     * DOWN and MOVE store the position and request a bump on the next Mosaic call; UP cancels a
     * pending bump. Other action values fall through unchanged. Positions are view pixels, which
     * Mosaic maps with width0 and height0.
     */
    public void onTouchEvent(MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.xdown=event.getX();
                this.ydown=event.getY();
                move_0 = 1.0f;
                break;
            case MotionEvent.ACTION_UP:
                move_0 = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                xdown=event.getX();
                ydown=event.getY();
                move_0 = 1.0f;
                break;
        }
    }


    /**
     * One animation step: rebuilds samples or texture if settings changed, advances the rotation
     * angles, applies any touch bump, runs one damped wave step, colours every vertex from the
     * rotated samples, then smooths the colours and sets inner heights.
     */
    void Mosaic()
    {
        int j;
        int i;
        int ji;

        float x0;
        float y0;
        float z0;
        float x00;
        float y00;
        float z00;

        // A new pattern rebuilds the whole sample field; Mosaic0 also zeroes the three phases,
        // restarting the rotation.
        if(ImageAlg!=Settings.Image)
        {
        ImageAlg=Settings.Image;
        Mosaic0();
        }

        // ScreenChanged calls mShader and so needs onSurfaceCreated to have run; from onDrawFrame
        // this runs on the GL thread.
        if(texture!=Settings.Texture)
        {
            texture=Settings.Texture;
            ScreenChanged();
        }

        Random rnd;
        rnd=new Random();
        // Picked once per renderer, each step at least 0.0125: L from 0.0125 to 0.02375, S from
        // 0.0126 to 0.0252, J from 0.0127 to 0.02667.
        if(anglePhaseStepL==0)anglePhaseStepL = 0.0125f + 0.00125f * rnd.nextInt(10);
        if(anglePhaseStepS==0)anglePhaseStepS = 0.0126f + 0.00126f * rnd.nextInt(11);
        if(anglePhaseStepJ==0)anglePhaseStepJ = 0.0127f + 0.00127f * rnd.nextInt(12);

        float twoPi=6.2831855f;
        // A single subtraction suffices because each advance is far smaller than 2 pi.
        if(anglePhaseL >= twoPi) anglePhaseL=anglePhaseL-twoPi;
        if(anglePhaseS >= twoPi) anglePhaseS=anglePhaseS-twoPi;
        if(anglePhaseJ >= twoPi) anglePhaseJ=anglePhaseJ-twoPi;

        // With a Settings.Speed of 10 and step 0.0125, L advances 10*0.0125*0.025 = 0.003125 rad
        // per call.
        anglePhaseL += Settings.Speed * anglePhaseStepL * 0.025f;
        anglePhaseS += Settings.Speed * anglePhaseStepS * 0.025f;
        anglePhaseJ += Settings.Speed * anglePhaseStepJ * 0.025f;

        // rotation of the sample space by the three phase angles
        float l1 = (float) ( Math.cos(anglePhaseL)*Math.cos(anglePhaseJ) - Math.cos(anglePhaseS)*Math.sin(anglePhaseL)*Math.sin(anglePhaseJ) );
        // The nine values are the rows of the z-x-z Euler rotation matrix with L, S and J as
        // first, second and third angle; being orthonormal, the rotation keeps each sample's
        // distance from the origin and only changes its direction.
        float m1 = (float) ( Math.sin(anglePhaseL)*Math.cos(anglePhaseJ) + Math.cos(anglePhaseS)*Math.cos(anglePhaseL)*Math.sin(anglePhaseJ) );
        float n1 = (float) ( Math.sin(anglePhaseS)*Math.sin(anglePhaseJ) );
        float l2 = (float) ( -Math.cos(anglePhaseL)*Math.sin(anglePhaseJ) - Math.cos(anglePhaseS)*Math.sin(anglePhaseL)*Math.cos(anglePhaseJ) );
        float m2 = (float) ( -Math.sin(anglePhaseL)*Math.sin(anglePhaseJ) + Math.cos(anglePhaseS)*Math.cos(anglePhaseL)*Math.cos(anglePhaseJ) );
        float n2 = (float) ( Math.sin(anglePhaseS)*Math.cos(anglePhaseJ) );
        float l3 = (float) ( Math.sin(anglePhaseS)*Math.sin(anglePhaseL) );
        float m3 = (float) ( - Math.sin(anglePhaseS)*Math.cos(anglePhaseL) );
        float n3 = (float) ( Math.cos(anglePhaseS) );

        // The touch is mapped to 0..ratio across and 0..1 down; grid points go to the same frame
        // below via x+0.5*ratio and 0.5-y. On 1080x1920, a touch at (540, 960) becomes (0.28125,
        // 0.5), which is exactly the grid centre.
        float ratio = 1.0f * MyClassRenderer.width0 / MyClassRenderer.height0;
        float i_down=xdown*ratio/MyClassRenderer.width0;
        float j_down=1.0f*ydown/MyClassRenderer.height0;
        float x_down;
        float y_down;
        float xy0;
        float xy1;
        float h0;
        float v;
        // Bumps reach 0.025 screen heights from the touch. v scales them by Settings.Segment, and
        // sa1 caps heights at half the peak: Segment 2 gives v 1 and cap 0.0125, so a point 0.01
        // away gains 0.015 and is cut back to 0.0125.
        float sa0=0.025f;
        v=0.5f*Settings.Segment;
        float sa1=0.5f*sa0*v;

        // The cap is checked at every vertex, so a touch frame also trims existing crests anywhere
        // on the grid down to sa1; Segment 0 sets the cap to 0.
        if(move_0 == 1.0f) {
            for (j = 0; j <= jmax; j++)
                for (i = 0; i <= imax; i++) {
                    x_down = i_down - (x[j][i] + 0.5f * ratio);
                    y_down = j_down - (0.5f - y[j][i]);
                    xy0 = (float) Math.hypot(x_down, y_down);
                    xy1 = v * (sa0-xy0);
                    if(xy1<0.0f) xy1=0.0f;
                    height[j][i] = height[j][i] + xy1;
                    if(height[j][i]>sa1)
                    {
                        height[j][i]=sa1;
                    }
                }
        }

        // Cleared even if no bump was added, so one touch event yields at most one impulse.
        move_0=0.0f;

        float na = 0.95f;

        // damped wave propagation over the grid
        for (j = 1; j < jmax; j++) {
            // New height is half the sum of the four neighbours minus the height one step back. A
            // lone unit bump on a flat grid gives each of its four neighbours 0.5 (0.475 after
            // damping) and leaves the centre at 0.
            for (i = 1; i < imax; i++) {
                h0 = 0.5f*(height[j - 1][i] + height[j + 1][i] + height[j][i - 1] + height[j][i + 1]);
                heightVelocity[j][i] = h0 - heightVelocity[j][i];
            }
        }

        // Rotates the three layers: current height becomes the one-step-back value, and the new
        // height is damped by 0.95. Border entries were never updated above, so they just swap
        // with the older layer and decay.
        for (j = 0; j <= jmax; j++) {
                for (i = 0; i <= imax; i++) {
                    previousHeight[j][i] = height[j][i];
                    height[j][i] = heightVelocity[j][i] * na;
                    heightVelocity[j][i] = previousHeight[j][i];
                }
        }

        // j and i are stepped by hand inside the flat ji loops so the 2D arrays stay in step with
        // the flat samples.
        j = 0;
        i = 0;

        // A Settings.Color outside 0 to 7 matches no branch, leaving the raw colours from the
        // previous call.
        int palette=Settings.Color;

        // Patterns below 20 use this family of palette formulas.
        if(ImageAlg<20) {

            if(palette==0) {
            // The fold ladder reflects each rotated coordinate into 0..1: 7.3 becomes 2.7 at the 5
            // step, 1.3 at the 2 step, then 0.7. Inputs in 0..10 end in 0..1; inputs above 10 turn
            // negative at the first step and no later step changes them.
            for (ji = 0; ji < ij_max; ji++) {
                x0 = sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1;
                y0 = sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2;
                z0 = sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3;
                x0 = Math.abs(x0);
                y0 = Math.abs(y0);
                z0 = Math.abs(z0);

                if (x0 > 5.0f) {
                    x0 = 10.0f - x0;
                }
                if (y0 > 5.0f) {
                    y0 = 10.0f - y0;
                }
                if (z0 > 5.0f) {
                    z0 = 10.0f - z0;
                }
                if (x0 > 4.0f) {
                    x0 = 8.0f - x0;
                }
                if (y0 > 4.0f) {
                    y0 = 8.0f - y0;
                }
                if (z0 > 4.0f) {
                    z0 = 8.0f - z0;
                }
                if (x0 > 3.0f) {
                    x0 = 6.0f - x0;
                }
                if (y0 > 3.0f) {
                    y0 = 6.0f - y0;
                }
                if (z0 > 3.0f) {
                    z0 = 6.0f - z0;
                }
                if (x0 > 2.0f) {
                    x0 = 4.0f - x0;
                }
                if (y0 > 2.0f) {
                    y0 = 4.0f - y0;
                }
                if (z0 > 2.0f) {
                    z0 = 4.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                // Border vertices get no seven-point average, so their smoothed colour is the raw
                // one.
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                // Advances the grid position in row-major order, matching ji = j*(imax+1)+i.
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
            }

            // Square roots compress the range before folding; each channel is then divided by a
            // sum involving the darkness of itself and the next channel, and folded again.
            // Channels of 0.8 and 0.8 give 2.4/1.8 = 1.333, folded to 0.667; all channels at 0.5
            // stay 0.5.
            if(palette==1) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 2.0f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 2.0f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 2.0f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));
                x0 = Math.abs(x0);
                y0 = Math.abs(y0);
                z0 = Math.abs(z0);

                if (x0 > 5.0f) {
                    x0 = 10.0f - x0;
                }
                if (y0 > 5.0f) {
                    y0 = 10.0f - y0;
                }
                if (z0 > 5.0f) {
                    z0 = 10.0f - z0;
                }
                if (x0 > 4.0f) {
                    x0 = 8.0f - x0;
                }
                if (y0 > 4.0f) {
                    y0 = 8.0f - y0;
                }
                if (z0 > 4.0f) {
                    z0 = 8.0f - z0;
                }
                if (x0 > 3.0f) {
                    x0 = 6.0f - x0;
                }
                if (y0 > 3.0f) {
                    y0 = 6.0f - y0;
                }
                if (z0 > 3.0f) {
                    z0 = 6.0f - z0;
                }
                if (x0 > 2.0f) {
                    x0 = 4.0f - x0;
                }
                if (y0 > 2.0f) {
                    y0 = 4.0f - y0;
                }
                if (z0 > 2.0f) {
                    z0 = 4.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                x00=2.0f*(1.0f-x0);
                y00=2.0f*(1.0f-y0);
                z00=2.0f*(1.0f-z0);
                x0=3.0f*x0/(1.0f+x00+y00);
                y0=3.0f*y0/(1.0f+y00+z00);
                z0=3.0f*z0/(1.0f+z00+x00);

                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
            }

        // Like palette 1, except that after the folds at 5, 4 and 3 a value above 2 is halved
        // instead of reflected: 2.6 becomes 1.3, then 0.7.
        if(palette==2) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 2.0f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 2.0f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 2.0f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));
                x0 = Math.abs(x0);
                y0 = Math.abs(y0);
                z0 = Math.abs(z0);

                if (x0 > 5.0f) {
                    x0 = 10.0f - x0;
                }
                if (y0 > 5.0f) {
                    y0 = 10.0f - y0;
                }
                if (z0 > 5.0f) {
                    z0 = 10.0f - z0;
                }
                if (x0 > 4.0f) {
                    x0 = 8.0f - x0;
                }
                if (y0 > 4.0f) {
                    y0 = 8.0f - y0;
                }
                if (z0 > 4.0f) {
                    z0 = 8.0f - z0;
                }
                if (x0 > 3.0f) {
                    x0 = 6.0f - x0;
                }
                if (y0 > 3.0f) {
                    y0 = 6.0f - y0;
                }
                if (z0 > 3.0f) {
                    z0 = 6.0f - z0;
                }
                if (x0 > 2.0f) {
                    x0 = x0 / 2.0f;
                }
                if (y0 > 2.0f) {
                    y0 = y0 / 2.0f;
                }
                if (z0 > 2.0f) {
                    z0 = z0 / 2.0f;
                }

                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }

                x00=2.0f*(1.0f-x0);
                y00=2.0f*(1.0f-y0);
                z00=2.0f*(1.0f-z0);
                x0=3.0f*x0/(1.0f+x00+y00);
                y0=3.0f*y0/(1.0f+y00+z00);
                z0=3.0f*z0/(1.0f+z00+x00);

                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

        // Halves each channel up to five times while it exceeds 1, so 7 becomes 0.875, then mixes
        // each channel with the next without bright. With x0 0.875 and z0 0.5, red is 0.875 -
        // 0.125*0.5 = 0.8125; the result can drop below 0.
        if(palette==3) {

            for (ji = 0; ji < ij_max; ji++) {

                x0 = sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1;
                y0 = sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2;
                z0 = sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3;
                x0 = Math.abs(x0);
                y0 = Math.abs(y0);
                z0 = Math.abs(z0);

                if (x0 > 1.0f) {x0 = x0 / 2.0f;}
                if (y0 > 1.0f) {y0 = y0 / 2.0f;}
                if (z0 > 1.0f) {z0 = z0 / 2.0f;}
                if (x0 > 1.0f) {x0 = x0 / 2.0f;}
                if (y0 > 1.0f) {y0 = y0 / 2.0f;}
                if (z0 > 1.0f) {z0 = z0 / 2.0f;}
                if (x0 > 1.0f) {x0 = x0 / 2.0f;}
                if (y0 > 1.0f) {y0 = y0 / 2.0f;}
                if (z0 > 1.0f) {z0 = z0 / 2.0f;}
                if (x0 > 1.0f) {x0 = x0 / 2.0f;}
                if (y0 > 1.0f) {y0 = y0 / 2.0f;}
                if (z0 > 1.0f) {z0 = z0 / 2.0f;}
                if (x0 > 1.0f) {x0 = x0 / 2.0f;}
                if (y0 > 1.0f) {y0 = y0 / 2.0f;}
                if (z0 > 1.0f) {z0 = z0 / 2.0f;}
                if (x0 > 1.0f) {x0 = 1.0f;}
                if (y0 > 1.0f) {y0 = 1.0f;}
                if (z0 > 1.0f) {z0 = 1.0f;}

                colorR[j][i]=x0-(1.0f-x0)*z0;
                colorG[j][i]=y0-(1.0f-y0)*x0;
                colorB[j][i]=z0-(1.0f-z0)*y0;

                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }

                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

        // |3 sin v| lies in 0..3 and the two folds bring it into 0..1; a sine of 0.9 gives 2.7,
        // 1.3, then 0.7. The blend x + (1-x)*y stays within 0..1, e.g. 0.7 and 0.5 give 0.85;
        // bright is not applied.
        if(palette==4) {

            for (ji = 0; ji < ij_max; ji++) {

                x0 = sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1;
                y0 = sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2;
                z0 = sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3;

                x0 = (float)Math.abs(3.0*Math.sin(x0));
                y0 = (float)Math.abs(3.0*Math.sin(y0));
                z0 = (float)Math.abs(3.0*Math.sin(z0));

                if (x0 > 2.0f) {x0 = 4.0f - x0;}
                if (y0 > 2.0f) {y0 = 4.0f - y0;}
                if (z0 > 2.0f) {z0 = 4.0f - z0;}
                if (x0 > 1.0f) {x0 = 2.0f - x0;}
                if (y0 > 1.0f) {y0 = 2.0f - y0;}
                if (z0 > 1.0f) {z0 = 2.0f - z0;}

                colorR[j][i]=x0+(1.0f-x0)*y0;
                colorG[j][i]=y0+(1.0f-y0)*z0;
                colorB[j][i]=z0+(1.0f-z0)*x0;

                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }

                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

        // After the ladder, x becomes 2x/(1+(1-x)^2) and is folded: 0.5 gives 0.8, 0.8 gives 1.538
        // folded to 0.462, and 1 gives 2 folded to 0.
        if(palette==5) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1);
                y0 = Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2);
                z0 = Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3);

                if (x0 > 5.0f) {
                    x0 = 10.0f - x0;
                }
                if (y0 > 5.0f) {
                    y0 = 10.0f - y0;
                }
                if (z0 > 5.0f) {
                    z0 = 10.0f - z0;
                }
                if (x0 > 4.0f) {
                    x0 = 8.0f - x0;
                }
                if (y0 > 4.0f) {
                    y0 = 8.0f - y0;
                }
                if (z0 > 4.0f) {
                    z0 = 8.0f - z0;
                }
                if (x0 > 3.0f) {
                    x0 = 6.0f - x0;
                }
                if (y0 > 3.0f) {
                    y0 = 6.0f - y0;
                }
                if (z0 > 3.0f) {
                    z0 = 6.0f - z0;
                }
                if (x0 > 2.0f) {
                    x0 = 4.0f - x0;
                }
                if (y0 > 2.0f) {
                    y0 = 4.0f - y0;
                }
                if (z0 > 2.0f) {
                    z0 = 4.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                x00=1.0f*(1.0f-x0);
                y00=1.0f*(1.0f-y0);
                z00=1.0f*(1.0f-z0);
                x0=2.0f*x0/(1.0f+x00*x00);
                y0=2.0f*y0/(1.0f+y00*y00);
                z0=2.0f*z0/(1.0f+z00*z00);

                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

        // sin(1.57*x) lifts mid values while keeping 0 and about 1 at the ends: 0.5 becomes about
        // 0.707.
        if(palette==6) {

            for (ji = 0; ji < ij_max; ji++) {

                x0 = Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1);
                y0 = Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2);
                z0 = Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3);

                if (x0 > 5.0f) {
                    x0 = 10.0f - x0;
                }
                if (y0 > 5.0f) {
                    y0 = 10.0f - y0;
                }
                if (z0 > 5.0f) {
                    z0 = 10.0f - z0;
                }
                if (x0 > 4.0f) {
                    x0 = 8.0f - x0;
                }
                if (y0 > 4.0f) {
                    y0 = 8.0f - y0;
                }
                if (z0 > 4.0f) {
                    z0 = 8.0f - z0;
                }
                if (x0 > 3.0f) {
                    x0 = 6.0f - x0;
                }
                if (y0 > 3.0f) {
                    y0 = 6.0f - y0;
                }
                if (z0 > 3.0f) {
                    z0 = 6.0f - z0;
                }
                if (x0 > 2.0f) {
                    x0 = 4.0f - x0;
                }
                if (y0 > 2.0f) {
                    y0 = 4.0f - y0;
                }
                if (z0 > 2.0f) {
                    z0 = 4.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 2.0f - x0;
                }
                if (y0 > 1.0f) {
                    y0 = 2.0f - y0;
                }
                if (z0 > 1.0f) {
                    z0 = 2.0f - z0;
                }
                if (x0 > 1.0f) {
                    x0 = 1.0f;
                }
                if (y0 > 1.0f) {
                    y0 = 1.0f;
                }
                if (z0 > 1.0f) {
                    z0 = 1.0f;
                }

                x0 = (float)Math.sin(1.57f*x0);
                y0 = (float)Math.sin(1.57f*y0);
                z0 = (float)Math.sin(1.57f*z0);

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }

                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

        // |2 sin v| lies in 0..2, and subtracting 1 above 1 makes a sawtooth in 0..1: 1.5 becomes
        // 0.5.
        if(palette==7) {

            for (ji = 0; ji < ij_max; ji++) {

                x0 = sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1;
                y0 = sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2;
                z0 = sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3;

                x0 = (float)Math.abs(2.0*Math.sin(x0));
                y0 = (float)Math.abs(2.0*Math.sin(y0));
                z0 = (float)Math.abs(2.0*Math.sin(z0));

                if (x0 > 1.0f) {x0 = x0 - 1.0f;}
                if (y0 > 1.0f) {y0 = y0 - 1.0f;}
                if (z0 > 1.0f) {z0 = z0 - 1.0f;}

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }

                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }
        }

        // Patterns 20 and above use these palettes.
        if(ImageAlg>19)
        {

            // Halves the magnitude, divides by 4 above 3 and by 3 above 2, then reflects about 2:
            // 5 gives 2.5 then 0.833; 14 gives 7, 1.75, then 0.25.
            if(palette==0) {

            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.5f*Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1);
                y0 = 0.5f*Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2);
                z0 = 0.5f*Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3);

                if (x0 > 3.0f) {x0 = x0/ 4.0f;}
                if (y0 > 3.0f) {y0 = y0/ 4.0f;}
                if (z0 > 3.0f) {z0 = z0/ 4.0f;}
                if (x0 > 2.0f) {x0 = x0/ 3.0f;}
                if (y0 > 2.0f) {y0 = y0/ 3.0f;}
                if (z0 > 2.0f) {z0 = z0/ 3.0f;}
                if (x0 > 1.0f) {x0 = Math.abs(2.0f - x0);}
                if (y0 > 1.0f) {y0 = Math.abs(2.0f - y0);}
                if (z0 > 1.0f) {z0 = Math.abs(2.0f - z0);}
                if (x0 > 1.0f) {x0 = 1.0f;}
                if (y0 > 1.0f) {y0 = 1.0f;}
                if (z0 > 1.0f) {z0 = 1.0f;}

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
            }

            // Each subtraction step applies at most once: |dot| 20 gives 0.5*sqrt(20) = 2.236,
            // which only the 2 step changes, to 0.236.
            if(palette==1) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 5.0f) {x0 = x0 - 5.0f;}
                if (y0 > 5.0f) {y0 = y0 - 5.0f;}
                if (z0 > 5.0f) {z0 = z0 - 5.0f;}
                if (x0 > 4.0f) {x0 = x0 - 4.0f;}
                if (y0 > 4.0f) {y0 = y0 - 4.0f;}
                if (z0 > 4.0f) {z0 = z0 - 4.0f;}
                if (x0 > 3.0f) {x0 = x0 - 3.0f;}
                if (y0 > 3.0f) {y0 = y0 - 3.0f;}
                if (z0 > 3.0f) {z0 = z0 - 3.0f;}
                if (x0 > 2.0f) {x0 = x0 - 2.0f;}
                if (y0 > 2.0f) {y0 = y0 - 2.0f;}
                if (z0 > 2.0f) {z0 = z0 - 2.0f;}
                if (x0 > 1.0f) {x0 = x0 - 1.0f;}
                if (y0 > 1.0f) {y0 = y0 - 1.0f;}
                if (z0 > 1.0f) {z0 = z0 - 1.0f;}

                if (x0 > 1.0f) {x0 = 1.0f;}
                if (y0 > 1.0f) {y0 = 1.0f;}
                if (z0 > 1.0f) {z0 = 1.0f;}

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

            // Only values above 1.25 are reduced, by 1, and nothing clamps the result: |dot| 16
            // gives 2.2, then 1.2.
            if(palette==2) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.55f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.55f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.55f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 1.25f) {x0 = x0 - 1.0f;}
                if (y0 > 1.25f) {y0 = y0 - 1.0f;}
                if (z0 > 1.25f) {z0 = z0 - 1.0f;}

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

            // Values above 2 go black; the rest reach 0..1 through the shift and the fold, and the
            // square root brightens them: |dot| 9 gives 1.5, 0.5, then about 0.707 times bright.
            if(palette==3) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 2.0f) {x0 = 0.0f;}
                if (y0 > 2.0f) {y0 = 0.0f;}
                if (z0 > 2.0f) {z0 = 0.0f;}

                if (x0 > 1.25f) {x0 = x0 - 1.0f;}
                if (y0 > 1.25f) {y0 = y0 - 1.0f;}
                if (z0 > 1.25f) {z0 = z0 - 1.0f;}
                if (x0 > 1.0f) {x0 = 2.0f - x0;}
                if (y0 > 1.0f) {y0 = 2.0f - y0;}
                if (z0 > 1.0f) {z0 = 2.0f - z0;}

                colorR[j][i] = (float)(bright * Math.sqrt(x0));
                colorG[j][i] = (float)(bright * Math.sqrt(y0));
                colorB[j][i] = (float)(bright * Math.sqrt(z0));
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

            // Above 2 goes black and above 1 drops by 1 before the square root: |dot| 6.25 gives
            // 1.25, 0.25, then 0.5 times bright.
            if(palette==4) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.5f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 2.0f) {x0 = 0.0f;}
                if (y0 > 2.0f) {y0 = 0.0f;}
                if (z0 > 2.0f) {z0 = 0.0f;}

                if (x0 > 1.0f) {x0 = x0 - 1.0f;}
                if (y0 > 1.0f) {y0 = y0 - 1.0f;}
                if (z0 > 1.0f) {z0 = z0 - 1.0f;}

                colorR[j][i] = (float)(bright * Math.sqrt(x0));
                colorG[j][i] = (float)(bright * Math.sqrt(y0));
                colorB[j][i] = (float)(bright * Math.sqrt(z0));
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

            // Black above 4, halved above 2, reflected about 2 above 1: a scaled value of 3
            // becomes 1.5, then 0.5.
            if(palette==5) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.95f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.95f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.95f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 4.0f) {x0 = 0.0f;}
                if (y0 > 4.0f) {y0 = 0.0f;}
                if (z0 > 4.0f) {z0 = 0.0f;}

                if (x0 > 2.0f) {x0 = x0 / 2.0f;}
                if (y0 > 2.0f) {y0 = y0 / 2.0f;}
                if (z0 > 2.0f) {z0 = z0 / 2.0f;}
                if (x0 > 1.0f) {x0 = Math.abs(2.0f - x0);}
                if (y0 > 1.0f) {y0 = Math.abs(2.0f - y0);}
                if (z0 > 1.0f) {z0 = Math.abs(2.0f - z0);}

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

            // Divided by 3 above 2 and reflected about 2 above 1, then square-rooted: 2.4 becomes
            // 0.8, then about 0.894 times bright.
            if(palette==6) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.75f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.75f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.75f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 2.0f) {x0 = x0 / 3.0f;}
                if (y0 > 2.0f) {y0 = y0 / 3.0f;}
                if (z0 > 2.0f) {z0 = z0 / 3.0f;}
                if (x0 > 1.0f) {x0 = Math.abs(2.0f - x0);}
                if (y0 > 1.0f) {y0 = Math.abs(2.0f - y0);}
                if (z0 > 1.0f) {z0 = Math.abs(2.0f - z0);}

                colorR[j][i] = (float)(bright * Math.sqrt(x0));
                colorG[j][i] = (float)(bright * Math.sqrt(y0));
                colorB[j][i] = (float)(bright * Math.sqrt(z0));
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }

            // Divided by 3 above 2, then folded about 1: 1.4 becomes 0.6.
            if(palette==7) {
            for (ji = 0; ji < ij_max; ji++) {
                x0 = 0.7f*(float)Math.sqrt(Math.abs(sampleX[ji]*l1+sampleY[ji]*m1+sampleZ[ji]*n1));
                y0 = 0.7f*(float)Math.sqrt(Math.abs(sampleX[ji]*l2+sampleY[ji]*m2+sampleZ[ji]*n2));
                z0 = 0.7f*(float)Math.sqrt(Math.abs(sampleX[ji]*l3+sampleY[ji]*m3+sampleZ[ji]*n3));

                if (x0 > 2.0f) {x0 = x0 / 3.0f;}
                if (y0 > 2.0f) {y0 = y0 / 3.0f;}
                if (z0 > 2.0f) {z0 = z0 / 3.0f;}

                if (x0 > 1.0f) {x0 = 2.0f - x0;}
                if (y0 > 1.0f) {y0 = 2.0f - y0;}
                if (z0 > 1.0f) {z0 = 2.0f - z0;}

                colorR[j][i] = bright * x0;
                colorG[j][i] = bright * y0;
                colorB[j][i] = bright * z0;
                if ((i == 0) || (i == imax) || (j == 0) || (j == jmax)) {
                    smoothedR[j][i] = colorR[j][i];
                    smoothedG[j][i] = colorG[j][i];
                    smoothedB[j][i] = colorB[j][i];
                }
                i = i + 1;
                if (i == imax + 1) {
                    j = j + 1;
                    i = 0;
                }
            }
        }
        }

        // Runs after every raw colour of this frame is known, since each average reads neighbours
        // on both sides; 0.143 is roughly 1/7 for the seven terms.
        for (j = 1; j < jmax; j++) {
            for (i = 1; i < imax; i++) {
                // Even rows sit right of their neighbours, so their upper and lower neighbours are
                // columns i and i+1; odd rows use i-1 and i. Together with left and right this
                // gives the six neighbours of the staggered layout.
                if ((j % 2) == 0) {
                    smoothedR[j][i] = 0.143f * (colorR[j][i] + colorR[j][i - 1] + colorR[j - 1][i] + colorR[j - 1][i + 1] + colorR[j][i + 1] + colorR[j + 1][i + 1] + colorR[j + 1][i]);
                    smoothedG[j][i] = 0.143f * (colorG[j][i] + colorG[j][i - 1] + colorG[j - 1][i] + colorG[j - 1][i + 1] + colorG[j][i + 1] + colorG[j + 1][i + 1] + colorG[j + 1][i]);
                    smoothedB[j][i] = 0.143f * (colorB[j][i] + colorB[j][i - 1] + colorB[j - 1][i] + colorB[j - 1][i + 1] + colorB[j][i + 1] + colorB[j + 1][i + 1] + colorB[j + 1][i]);
                }
                if ((j % 2) != 0) {
                    smoothedR[j][i] = 0.143f * (colorR[j][i] + colorR[j][i - 1] + colorR[j - 1][i - 1] + colorR[j - 1][i] + colorR[j][i + 1] + colorR[j + 1][i] + colorR[j + 1][i - 1]);
                    smoothedG[j][i] = 0.143f * (colorG[j][i] + colorG[j][i - 1] + colorG[j - 1][i - 1] + colorG[j - 1][i] + colorG[j][i + 1] + colorG[j + 1][i] + colorG[j + 1][i - 1]);
                    smoothedB[j][i] = 0.143f * (colorB[j][i] + colorB[j][i - 1] + colorB[j - 1][i - 1] + colorB[j - 1][i] + colorB[j][i + 1] + colorB[j + 1][i] + colorB[j + 1][i - 1]);
                }
                // Height is 0.05 times the colour's length plus the ripple: a smoothed white of
                // (1, 1, 1) gives 0.0866 before the ripple term.
                z[j][i] = (float) (0.05f * Math.sqrt(smoothedR[j][i] * smoothedR[j][i] + smoothedG[j][i] * smoothedG[j][i] + smoothedB[j][i] * smoothedB[j][i]) + previousHeight[j][i]);
            }
        }
    }

    /**
     * Builds the fixed sample field for pattern Settings.Image, one three-value sample per vertex,
     * by mapping each vertex position through that pattern's formula. Only Mosaic reads the
     * result, through the rotation, so this runs only at construction and when the pattern
     * changes. A pattern outside 0 to 27 matches no branch and leaves the earlier samples.
     */
    void Mosaic0()
    {
        int j;
        int i;
        int ji;

        float xf0;
        float yf0;
        float af0;
        float x0;
        float y0;
        float z0;
        float x00;
        float y00;
        float z00;

        // Also resets the rotation, so every pattern starts with the same three angles.
        ImageAlg=Settings.Image;

        anglePhaseL = 0.0f;
        anglePhaseS = 0.0f;
        anglePhaseJ = 0.0f;

        int n4;

        float [] xf=new float[12];
        float [] yf=new float[12];
        float [] af=new float[12];

        float sx;
        float sy;
        // sy equals jmax, so the 1-2j/sy used by many patterns equals 2y of the grid, running from
        // 1 at the top to -1 at the bottom.
        sx=imax*1.0f;
        sy=jmax*1.0f;

        float ratio = 1.0f * MyClassRenderer.width0 / MyClassRenderer.height0;

        j=0;
        i=0;

        // Walks the vertices in the same row-major order as the flat sample index ji.
        for (ji = 0; ji < ij_max; ji++) {

            // Position scaled to about -0.5..0.5 in both directions, and its distance from the
            // centre divided by 1.42; the top-left corner gives about 0.498. Only patterns 21 and
            // 22 read these three as computed here.
            x00 = x[j][i] / ratio;
            y00 = y[j][i];
            z00 = (float)(Math.sqrt(x00 * x00 + y00 * y00 + 0.000001f) / 1.42f);

            // most patterns use x0 as the polar radius and y0 as the polar angle of the grid point
            if(ImageAlg==0) {
                // Radius of (2x/ratio, 2y) and its angle from straight up, in 0..pi; a point at
                // x/ratio 0.25, y 0.25 gives radius 0.707 and angle pi/4. The tiny term keeps the
                // centre from dividing by zero.
                x0 = (float)Math.sqrt(Math.pow(2.0f * y[j][i], 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.000000100f);

                y0 = (float)Math.acos(2.0f * y[j][i] / x0);

                double x1;
                double y1;
                double r1;

                // Iterates the point through a sine map with a constant drift for at most 101
                // steps, stopping once its squared radius exceeds 10; r is taken before each step,
                // and n4 ends at the stopping step, or 101 when none stops it.
                x1=0.95*y0;
                y1=0.000+x0*x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dxc=-0.2f;
                double dyc=0.2f;
                double p=0.01;
                double p1=0.2;
                double p2=8;
                double dt=0.005;

                for(n4=0; n4 <=100; n4++)
                {
                    r=x1*x1+y1*y1;
                    xc=x1-Math.sin(p2*y1+Math.exp(Math.abs(y1)*p1))*dt+p*dxc;
                    yc=y1-Math.sin(p2*x1+Math.exp(Math.abs(x1)*p1))*dt+p*dyc;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    if(r>10)break;
                }

                r1=r;
                // The 0.01*n4 term lets points that stop at different steps get different samples.
                sampleX[ji] = (float) (0.75 * xc + 0.01f * n4);
                sampleY[ji] = (float) (0.75 * yc + 0.01f * n4);
                sampleZ[ji] = (float) (0.75 * r1 + 0.01f * n4);
            }

            if(ImageAlg==1) {
                // Same radius and angle as pattern 0, since 1-2j/sy equals 2y here.
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=y0;
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double p=2;
                double p2=5.0;
                double dt=0.01;

                // Runs all 61 steps with no early exit; n4 does not reach the output.
                for(n4=0; n4 <=60; n4++)
                {
                    xc=x1+Math.sin(p2*y1+Math.log(0.1+p*y1))*dt;
                    yc=y1+Math.sin(p2*x1+Math.log(0.1+p*x1))*dt;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=Math.sqrt(x1*x1+y1*y1);
                }

                sampleX[ji] = (float) (0.75 * xc + 0.3);
                sampleY[ji] = (float) (0.75 * yc + 0.3);
                sampleZ[ji] = (float) (0.75 * r + 0.3);
            }

            // Absolute sines of a tangent-driven term, with a fixed drift of p*(-0.2, 0.2) per
            // step.
            if(ImageAlg==2) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=1.0f*y0;
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dxc=-0.2f;
                double dyc=0.2f;
                double p=0.075;
                double p2=5;
                double p3=2;
                double dt=0.01f;
                r=x1*x1+y1*y1;

                for(n4=0; n4 <=60; n4++)
                {
                    xc=x1+Math.abs(Math.sin(Math.tan(p2*y1)*Math.atan(p3*y1)))*dt+p*dxc;
                    yc=y1+Math.abs(Math.sin(Math.tan(p2*x1)*Math.atan(p3*x1)))*dt+p*dyc;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;

                }

                // Without an early exit n4 always ends at 61, so every sample gets the same 0.305
                // offset.
                sampleX[ji] = (float) (0.75 * xc) + 0.005f * n4;
                sampleY[ji] = (float) (0.75 * yc) + 0.005f * n4;
                sampleZ[ji] = (float) (0.75 * r) + 0.005f * n4;
            }

            // 1-1.5j/sy reaches 0 two thirds of the way down, so the polar centre moves below the
            // middle: with jmax 124 it falls between rows 82 and 83.
            if(ImageAlg==3) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-1.5f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-1.5f*j/sy) / x0);

                double x1=Math.abs(y0);
                double y1=1.0f*Math.abs(x0);
                double r=0;
                double xc=0;
                double yc=0;
                double dxc=0.2f;
                double dyc=0.2f;
                double p=0.05;
                double p2=8;
                double dt=0.005;

                for(n4=0; n4 <=100; n4++)
                {
                    xc=x1+Math.sin(p2*y1)*dt+p*dxc;
                    yc=y1+Math.sin(1.5*p2*x1)*dt+p*dyc;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                    // Stops once the squared radius exceeds 10, so n4 records how quickly the
                    // point left.
                    if(r>10)break;
                }


                sampleX[ji] = (float) (0.75 * xc) + 0.01f * n4;
                sampleY[ji] = (float) (0.75 * yc) + 0.01f * n4;
                sampleZ[ji] = (float) (0.75 * r) + 0.01f * n4;
            }

            // Each step subtracts an absolute sine and adds p times the other coordinate, 51 steps
            // in all.
            if(ImageAlg==4) {
                x0 = (float)Math.sqrt(Math.pow(2.0f*y[j][i], 2.0) + Math.pow(2.0f*x[j][i]/ratio, 2.0) + 0.000000100f);

                y0 = (float)Math.acos(2.0f*y[j][i]/x0);

                double x1=Math.abs(y0);
                double y1=x0;
                double r=0;
                double xc=0;
                double yc=0;
                double dt=0.01;
                double p=0.005;
                double p2=5;

                for(n4=0; n4 <=50; n4++)
                {
                    xc=x1-Math.abs(Math.sin(p2*y1))*dt+p*y1;
                    yc=y1-Math.abs(Math.sin(p2*x1))*dt+p*x1;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                // Stores the absolute values after the last step rather than the raw xc and yc.
                sampleX[ji] = (float) (0.75 * x1 + 0.1);
                sampleY[ji] = (float) (0.75 * y1 + 0.1);
                sampleZ[ji] = (float) (0.75 * r + 0.1);
            }

            // 1-j/sy reaches 0 at the bottom row, so the polar centre sits at the bottom middle of
            // the screen.
            if(ImageAlg==5) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-j/sy) / x0);
                z0 = (float)(Math.sqrt(x0*x0+y0*y0+0.00001f) / 1.42f);

                // Radius, angle and their combined length are scaled by 5 pi before the coupled
                // sine offsets.
                xf0 =(float) (5 * Math.PI * Math.abs(y0));
                yf0 =(float) (5 * Math.PI * Math.abs(x0));
                af0 =(float) (5 * Math.PI * Math.abs(z0));

                // Each component adds a sine of the previous one, so y depends on x and the last
                // on y.
                xf[0] = (float) (xf0 + (1.8f - Math.abs(Math.sin(af0))));
                yf[0] = (float) (yf0 + (1.8f + Math.abs(Math.sin(xf[0]))));
                af[0] = (float) (af0 + (1.8f - Math.abs(Math.sin(yf[0]))));

                // Square roots compress the large scaled values; the tiny term keeps the argument
                // positive.
                sampleX[ji] = (float)Math.sqrt(Math.abs(xf[0])+0.0001f);
                sampleY[ji] = (float)Math.sqrt(Math.abs(yf[0])+0.0001f);
                sampleZ[ji] = (float)Math.sqrt(Math.abs(af[0])+0.0001f);
            }

            // Polar pattern whose angle is mirrored on the right half, so it runs from 0 up
            // through about 6.28 around the centre.
            if(ImageAlg==6) {
                x0 = (float)Math.sqrt(Math.pow(2.0f*y[j][i], 2.0) + Math.pow(2.0f*x[j][i]/ratio, 2.0) + 0.00000010f);

                x00=0.5f+x[j][i]/ratio;

                y0 = (float)Math.acos(2.0f*y[j][i] / x0);

                // x00 > 0.5 means the point is right of centre.
                if(x00>0.5f)y0 = 6.28f - y0;

                // Three radial waves that differ only in how fast the angular term turns with
                // radius (6, 8 and 10).
                float waveX = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.sin(3.0f*y0 + 6.0f*x0));
                float waveY = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.sin(3.0f*y0 + 8.0f*x0));
                float waveZ = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.sin(3.0f*y0 + 10.0f*x0));

                x0=Math.abs(waveX);
                y0=Math.abs(waveY);
                z0=Math.abs(waveZ);

                // Divides by (1+5(1-x))^3 to keep only near-peak values: x = 1 gives 2, while x =
                // 0.8 gives 1.6/8 = 0.2.
                float q=5.0f;
                x00=1.0f+q*(1.0f-x0);
                y00=1.0f+q*(1.0f-y0);
                z00=1.0f+q*(1.0f-z0);
                x0=2.0f*x0/(x00*x00*x00);
                y0=2.0f*y0/(y00*y00*y00);
                z0=2.0f*z0/(z00*z00*z00);

                sampleX[ji] = x0;
                sampleY[ji] = y0;
                sampleZ[ji] = z0;
            }

            // Like pattern 6 but without the small radius term; a zero radius takes angle 0.
            if(ImageAlg==7) {
                x0 = (float)Math.sqrt(Math.pow(2.0f*y[j][i], 2.0) + Math.pow(2.0f*x[j][i]/ratio, 2.0));

                x00=0.5f+x[j][i]/ratio;

                if (x0!=0)
                {
                    y0 = (float)Math.acos(2.0f*y[j][i] / x0);
                }
                else
                {
                    y0 = 0;
                }

                if(x00>0.5f)y0 = 6.28f - y0;

                // Frequencies 6, 7 and 8 with small opposite phase shifts on the outer two.
                float waveX = (float) Math.sin(0.5f*x0 + 1.57f + 0.15f*Math.sin(2.0f*y0 + 6.0f*x0 - 0.00785f));
                float waveY = (float) Math.sin(0.5f*x0 + 1.57f + 0.15f*Math.sin(2.0f*y0 + 7.0f*x0));
                float waveZ = (float) Math.sin(0.5f*x0 + 1.57f + 0.15f*Math.sin(2.0f*y0 + 8.0f*x0 + 0.00785f));

                x0=Math.abs(waveX);
                y0=Math.abs(waveY);
                z0=Math.abs(waveZ);

                float q=5.0f;
                x00=1.0f+q*(1.0f-x0);
                y00=1.0f+q*(1.0f-y0);
                z00=1.0f+q*(1.0f-z0);

                float m=3.0f;
                x0=m*x0/(x00*x00*x00);
                y0=m*y0/(y00*y00*y00);
                z0=m*z0/(z00*z00*z00);

                sampleX[ji] = x0;
                sampleY[ji] = y0;
                sampleZ[ji] = z0;
            }

            // Exponential term uses the signed coordinate, with 71 steps and no early exit.
            if(ImageAlg==8) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);
                double x1=1.0f*y0;
                double y1=x0;
                double r=0.0;
                double xc=0.0;
                double yc=0.0;
                double p=0.01;
                double p2=10.0;
                double p1=0.2;
                double dt=0.005;
                double dx=-0.2f;
                double dy=0.2f;

                for(n4=0; n4 <=70; n4++)
                {
                    xc=x1-Math.sin(p2*y1+Math.exp(0+p1*y1))*dt+p*dx;
                    yc=y1-Math.sin(p2*x1+Math.exp(0+p1*x1))*dt+p*dy;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                sampleX[ji] = (float) (0.75 * xc) + 0.1f;
                sampleY[ji] = (float) (0.75 * yc) + 0.1f;
                sampleZ[ji] = (float) (0.75 * r) + 0.1f;
            }


            // Like pattern 0 with a larger drift and a stop once the squared radius exceeds 10.
            if(ImageAlg==9) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=0.95*y0;
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dx=-0.2f;
                double dy=0.2f;
                double p=0.04;
                double p1=0.1;
                double p2=10.0;
                double dt=0.005;

                for(n4=0; n4 <=100; n4++)
                {
                    xc=x1-Math.sin(p2*y1+Math.exp(Math.abs(y1)*p1))*dt+p*dx;
                    yc=y1-Math.sin(p2*x1+Math.exp(Math.abs(x1)*p1))*dt+p*dy;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                    if(r>10.0)break;
                }

                sampleX[ji] = (float) (0.75 * xc) + 0.005f * n4;
                sampleY[ji] = (float) (0.75 * yc) + 0.005f * n4;
                sampleZ[ji] = (float) (0.75 * r) + 0.005f * n4;
            }

            // Uses asin, so the angle runs -pi/2..pi/2 measured from the horizontal.
            if(ImageAlg==10) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.000001f);

                if (x0!=0)
                {
                    y0 = (float)Math.asin((1.0f-2.0f*j/sy) / x0);
                }
                else
                {
                    y0 = 0;
                }

                // Exactly on the middle row the numerator is 0; the angle is recomputed as if the
                // row were 0.1 lower.
                if(j/sy==0.5)
                {
                    y0 = (float)Math.asin((1.0-2.0*(j+0.1)/sy) / x0);
                }

                double dx=-0.5;
                double dy=0.5;

                double x1=y0;
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dt=0.01;
                double p=0.005;
                double p2=7.0;
                double p1=0.85;

                for(n4=0; n4 <=50; n4++)
                {
                    xc=x1-Math.sin(p2*y1+Math.exp(Math.abs(y1)*p1))*dt+p*dx;
                    yc=y1-Math.sin(p2*x1+Math.exp(Math.abs(x1)*p1))*dt+p*dy;
                    // Unlike most patterns, keeps signed coordinates between steps.
                    x1=xc;
                    y1=yc;
                    r=Math.sqrt(x1*x1+y1*y1);
                }

                sampleX[ji] = (float) (0.75 * xc + 0.5);
                sampleY[ji] = (float) (0.75 * yc + 0.5);
                sampleZ[ji] = (float) (0.75 * r + 0.5);
            }

            // Mirrored polar angle as in pattern 6.
            if(ImageAlg==11) {
                x0 = (float)Math.sqrt(Math.pow(2.0f*y[j][i], 2.0) + Math.pow(2.0f*x[j][i]/ratio, 2.0) + 0.0000001f);

                x00=0.5f+x[j][i]/ratio;

                y0 = (float)Math.acos(2.0f*y[j][i] / x0);

                if(x00>0.5f)y0 = 6.28f - y0;

                // each component feeds into the next one
                float waveX = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.abs(Math.sin(4.0f*y0 + 6.0f*x0)));
                float waveY = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.abs(Math.sin(4.0f*waveX + 8.0f*x0)));
                float waveZ = (float) Math.sin(0.5f*waveY + 1.57f + 0.25f*waveY*Math.abs(Math.sin(4.0f*waveX - 10.0f*waveY)));

                x0=Math.abs(waveX);
                y0=Math.abs(waveY);
                z0=Math.abs(waveZ);


                // A larger q sharpens the peaks further: x = 0.9 gives 1+10*0.1 = 2, so 5*0.9/8 =
                // 0.5625.
                float q=10.0f;
                x00=1.0f+q*(1.0f-x0);
                y00=1.0f+q*(1.0f-y0);
                z00=1.0f+q*(1.0f-z0);

                float m=5.0f;
                x0=m*x0/(x00*x00*x00);
                y0=m*y0/(y00*y00*y00);
                z0=m*z0/(z00*z00*z00);

                sampleX[ji] = x0;
                sampleY[ji] = y0;
                sampleZ[ji] = z0;
            }

            // Angle offset by 0.3, with log terms that grow with each coordinate.
            if(ImageAlg==12) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=Math.abs(y0)+0.3;
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dt=0.01;
                double p=0.005;
                double p1=5.0;
                double p2=5.0;

                for(n4=0; n4 <=50; n4++)
                {
                    xc=x1-Math.abs(Math.sin(p2*y1+Math.log(1.0+p1*y1)))*dt+p*y1;
                    yc=y1-Math.abs(Math.sin(p2*x1+Math.log(1.0+p1*x1)))*dt+p*x1;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                sampleX[ji] = (float) (0.75 * xc + 0.2);
                sampleY[ji] = (float) (0.75 * yc + 0.2);
                sampleZ[ji] = (float) (0.75 * r + 0.2);
            }

            // log(2|y1|) makes the step grow strongly near zero coordinates.
            if(ImageAlg==13) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=Math.abs(y0);
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dt=0.005;
                double p1=2.0f;
                double p2=8.0;

                for(n4=0; n4 <=60; n4++)
                {
                    xc=x1+Math.sin(p2*y1+Math.log(p1*Math.abs(y1)))*dt;
                    yc=y1+Math.sin(p2*x1+Math.log(p1*Math.abs(x1)))*dt;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                // With no early exit n4 ends at 61 for every point.
                sampleX[ji] = (float) (0.75 * xc + 0.01f*n4);
                sampleY[ji] = (float) (0.75 * yc + 0.01f*n4);
                sampleZ[ji] = (float) (0.75 * r + 0.01f*n4);
            }

            // Tangent-driven steps of 0.0025 with drift p*(-0.2, 0.2).
            if(ImageAlg==14) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.000001);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=Math.abs(y0);
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dx=-0.2f;
                double dy=0.2f;
                double p=0.01;
                double p1=2.0f;
                double p2=5.0;
                double dt=0.0025;

                for(n4=0; n4 <=60; n4++)
                {
                    // r is measured before the step, so the stored r lags x1 and y1 by one step.
                    r=x1*x1+y1*y1;
                    xc=x1+Math.sin(Math.tan(p2*y1)+Math.log(p1*Math.abs(y1)))*dt+p*dx;
                    yc=y1+Math.sin(Math.tan(1.5*p2*x1)+Math.log(p1*Math.abs(x1)))*dt+p*dy;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                }

                sampleX[ji] = (float) (0.75 * x1) + 0.01f*n4;
                sampleY[ji] = (float) (0.75 * y1) + 0.01f*n4;
                sampleZ[ji] = (float) (0.75 * r) + 0.01f*n4;
            }

            // Uses grid indices rather than screen positions: x1 runs from 1 at the left to -1 at
            // the right and y1 from 1 at the top to -1 at the bottom, ignoring the row shift and
            // the aspect ratio.
            if(ImageAlg==15) {

                double x1 = (1.0f * (1.0f - 2.0f * i / imax));
                double y1 = (1.0f * (1.0f - 2.0f * j / jmax));
                double xc = 0;
                double yc = 0;
                double r = 0;
                double p2 = 5.0;
                double dt = 0.075;

                for (n4 = 0; n4 <= 100; n4++) {
                    xc = x1 - Math.sin(2 * p2 * y1) * dt;
                    yc = y1 - Math.sin(p2 * x1) * dt;
                    x1 = xc;
                    y1 = yc;
                    r = Math.sqrt(x1 * x1 + y1 * y1);
                    // Here r is a length, not a squared length, so points stop beyond radius 3.
                    if (r > 3) break;
                }

                sampleX[ji] = (float) (0.5 * x1 + 0.01f * n4);
                sampleY[ji] = (float) (0.5 * y1 + 0.01f * n4);
                sampleZ[ji] = (float) (0.5 * r + 0.01f * n4);
            }

            // Sums of two tangents inside the sine, 51 steps with drift.
            if(ImageAlg==16) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-2.0f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-2.0f*j/sy) / x0);

                double x1=y0;
                double y1=x0;
                double xc=0;
                double yc=0;
                double r=0;
                double p=0.1;
                double p2=8.0;
                double dx=-0.2f;
                double dy=0.2f;
                double dt=0.005;

                for(n4=0; n4 <=50; n4++)
                {
                    xc=x1+Math.sin(Math.tan(p2*y1)+Math.tan(0.5*p2*x1))*dt+p*dx;
                    yc=y1+Math.sin(Math.tan(p2*x1)+Math.tan(0.25*p2*y1))*dt+p*dy;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                sampleX[ji] = (float) (0.75 * xc) + 0.005f*n4;
                sampleY[ji] = (float) (0.75 * yc) + 0.005f*n4;
                sampleZ[ji] = (float) (0.75 * r) + 0.005f*n4;
            }

            // Like pattern 5, with the polar centre at the bottom middle, but the radius and
            // combined length are scaled by 2 pi rather than 5 pi.
            if(ImageAlg==17) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-j/sy) / x0);
                z0 = (float)(Math.sqrt(x0*x0+y0*y0+0.00001f) / 1.42f);

                xf0 =(float) (5 * Math.PI * Math.abs(y0));
                yf0 =(float) (2 * Math.PI * Math.abs(x0));
                af0 =(float) (2 * Math.PI * Math.abs(z0));

                xf[0] = (float) (1.0f * xf0 + 1.0f * Math.abs(Math.sin(af0)));
                yf[0] = (float) (1.0f * yf0 + 1.0f * Math.abs(Math.sin(xf[0])));
                af[0] = (float) (1.0f * af0 + 1.0f * Math.abs(Math.sin(yf[0])));

                sampleX[ji] = (float)Math.sqrt(Math.abs(xf[0])+0.0001f);
                sampleY[ji] = (float)Math.sqrt(Math.abs(yf[0])+0.0001f);
                sampleZ[ji] = (float)Math.sqrt(Math.abs(af[0])+0.0001f);
            }

            // Same map as pattern 3 without the early exit, stored with weaker scaling.
            if(ImageAlg==18) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-1.5f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-1.5f*j/sy) / x0);

                double x1=Math.abs(y0);
                double y1=x0;
                double r=0;
                double xc=0;
                double yc=0;
                double dw=0.2f;
                double dg=0.2f;
                double p=0.05;
                double p2=8;
                double dt=0.005;

                for(n4=0; n4 <=100; n4++)
                {
                    xc=x1+Math.sin(p2*y1)*dt+p*dw;
                    yc=y1+Math.sin(1.5*p2*x1)*dt+p*dg;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }


                sampleX[ji] = (float)(xc + 0.01f * n4);
                sampleY[ji] = (float)(yc + 0.01f * n4);
                sampleZ[ji] = (float)(0.5f * r + 0.01f * n4);
            }

            // Here y1 holds the radius and x1 the angle, the reverse of most patterns.
            if(ImageAlg==19) {

                double y1 = (float)Math.sqrt(Math.pow(1.0f-1.5f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                double x1 = (float)Math.acos((1.0f-1.5f*j/sy) / y1);

                double xc=0;
                double yc=0;
                double r=0;
                double dt=0.01;
                double p2=1.5*Math.PI;

                for(n4=0; n4 <=50; n4++)
                {
                    xc=x1+Math.abs(Math.sin(p2*y1))*dt;
                    yc=y1+Math.abs(Math.sin(p2*x1))*dt;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                sampleX[ji] =(float)(0.5f + x1);
                sampleY[ji] =(float)(0.5f + y1);
                sampleZ[ji] =(float)(0.5f*r + 0.5f);
            }

            // Uses 1.42 minus the radius, so the centre starts at 1.42 and points farther out
            // start lower.
            if(ImageAlg==20) {
                x0 = (float)Math.sqrt(Math.pow(1.0f - 1.5f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f - 1.5f*j/sy) / x0);

                double x1=1.0*y0;
                double y1=1.42-x0;
                double xc=0;
                double yc=0;
                double r=0;
                double dw=0.2f;
                double dg=0.2f;
                double p=0.05;
                double p2=5.0;
                double dt=0.005;

                for(n4=0; n4 <=100; n4++)
                {
                    xc=x1+(Math.sin(p2*y1+0.5f*Math.tan(y1)))*dt+p*dw;
                    yc=y1+(Math.sin(2.0f*p2*x1+0.5f*Math.tan(x1)))*dt+p*dg;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                sampleX[ji] = (float) (1.5 * xc + 0.01f*n4);
                sampleY[ji] = (float) (1.5 * yc + 0.01f*n4);
                sampleZ[ji] = (float) (1.5 * r + 0.01f*n4);
            }


            // Reads the scaled position and distance computed at the top of the loop.
            if(ImageAlg==21) {
                xf0 =(float) (8 * Math.PI * (0.5f + x00));
                yf0 =(float) (8 * Math.PI * (0.5f + y00));
                af0 =(float) (8 * Math.PI * (0.5f - z00));

                xf[0] = (float) (1.0f * xf0 + 1.0f * Math.sin(af0));
                yf[0] = (float) (1.0f * yf0 + 1.0f * Math.sin(xf[0]));
                af[0] = (float) (1.0f * af0 + 1.0f * Math.sin(yf[0]));

                sampleX[ji] = (float)(2.0f * Math.sqrt(Math.abs(xf[0])+0.0001f));
                sampleY[ji] = (float)(2.0f * Math.sqrt(Math.abs(yf[0])+0.0001f));
                sampleZ[ji] = (float)(2.0f * Math.sqrt(Math.abs(af[0])+0.0001f));
            }

            // Same coupled sine chain as pattern 21 but with weight 2 and no square root.
            if(ImageAlg==22) {
                xf0 =(float) (2 * Math.PI * (0.0f + x00));
                yf0 =(float) (2 * Math.PI * (0.5f + y00));
                af0 =(float) (2 * Math.PI * z00);

                xf[0] = (float) (1.0f * xf0 + 2.0f * Math.sin(af0));
                yf[0] = (float) (1.0f * yf0 + 2.0f * Math.sin(xf[0]));
                af[0] = (float) (1.0f * af0 + 2.0f * Math.sin(yf[0]));

                sampleX[ji] = xf[0];
                sampleY[ji] = yf[0];
                sampleZ[ji] = af[0];
            }

            // Same iteration as pattern 3, stored with 2.5 times gain and an unscaled r.
            if(ImageAlg==23) {
                x0 = (float)Math.sqrt(Math.pow(1.0f-1.5f*j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.0f-1.5f*j/sy) / x0);

                double x1=Math.abs(y0);
                double y1=x0;
                double r=0;
                double xc=0;
                double yc=0;
                double dx=0.2f;
                double dy=0.2f;
                double p=0.05;
                double p2=8;
                double dt=0.005;

                for(n4=0; n4 <=100; n4++)
                {
                    xc=x1+Math.sin(p2*y1)*dt+p*dx;
                    yc=y1+Math.sin(1.5*p2*x1)*dt+p*dy;
                    x1=Math.abs(xc);
                    y1=Math.abs(yc);
                    r=x1*x1+y1*y1;
                }

                sampleX[ji] = (float) (2.5 * xc + 0.5);
                sampleY[ji] = (float) (2.5 * yc + 0.5);
                sampleZ[ji] = (float) (0.5 + r);
            }

            // Starting points fill the square 0.95..2.2 on both axes from grid indices; up to 201
            // steps, stopping once the squared radius exceeds 15.
            if(ImageAlg==24) {

                double y1 = 0.95f + 1.25f*j/sy;
                double x1 = 0.95f + 1.25f*i/sx;

                double xc=0;
                double yc=0;
                double r=0;
                double dt=0.075;
                double p2 = 2;

                for(n4=0; n4 <=200; n4++)
                {
                    xc=x1-Math.sin(2*p2*y1)*dt;
                    yc=y1-Math.sin(p2*x1)*dt;
                    x1=xc;
                    y1=yc;
                    r=x1*x1+y1*y1;
                    if(r>15)break;
                }

                sampleX[ji] = (float) (0.75 * x1 + 0.01f*n4);
                sampleY[ji] = (float) (0.75 * y1 + 0.01f*n4);
                sampleZ[ji] = (float) (0.75 * r + 0.01f*n4);
            }

            // 1.01 moves the centre just below the bottom row, so that row has vertical offset
            // 0.01, not 0.
            if(ImageAlg==25) {
                x0 = (float)Math.sqrt(Math.pow(1.01f-j/sy, 2.0) + Math.pow(2.0f * x[j][i]/ratio, 2.0) + 0.0000001f);

                y0 = (float)Math.acos((1.01f-j/sy) / x0);
                z0 = (float)(Math.sqrt(x0*x0+y0*y0+0.00001f) / 1.42f);

                xf0 =(float) (3 * Math.PI * Math.abs(y0));
                yf0 =(float) (3 * Math.PI * Math.abs(x0));
                af0 =(float) (3 * Math.PI * Math.abs(z0));

                xf[0] = (float) (1.0f * xf0 + 1.0f * Math.abs(Math.sin(af0)));
                // Couples to the unshifted values xf0 and yf0, not to the chained results.
                yf[0] = (float) (1.0f * yf0 + 1.0f * Math.abs(Math.sin(xf0)));
                af[0] = (float) (1.0f * af0 + 1.0f * Math.abs(Math.sin(yf0)));

                sampleX[ji] = xf[0];
                sampleY[ji] = yf[0];
                sampleZ[ji] = af[0];
            }

            // Cartesian pattern: x0 spans -1..1 across and y0 runs 0..3 down, with z0 the length
            // of their sines.
            if(ImageAlg==26) {

                x0=1.0f*(2.0f*x[j][i]/ratio);
                y0=3.0f*j/sy;

                z0=(float)Math.sqrt(Math.pow(Math.sin(x0), 2.0) + Math.pow(Math.sin(y0), 2.0) + 0.000001);


                xf0 =(float) (2 * Math.PI * Math.abs(x0));
                yf0 =(float) (2 * Math.PI * Math.abs(y0));
                af0 =(float) (2 * Math.PI * Math.abs(z0));

                xf[0] = (float) (1.0f * xf0 + Math.sin(af0));
                yf[0] = (float) (1.0f * yf0 + Math.sin(xf[0]));
                af[0] = (float) (1.0f * af0 + Math.sin(yf[0]));

                sampleX[ji] = xf[0];
                sampleY[ji] = yf[0];
                sampleZ[ji] = af[0];
            }


            // Same waves as pattern 6 with a gentler q of 4 and gain 5: x = 0.8 gives 4/1.8^3,
            // about 0.686.
            if(ImageAlg==27) {
                x0 = (float)Math.sqrt(Math.pow(2.0f*y[j][i], 2.0) + Math.pow(2.0f*x[j][i]/ratio, 2.0) + 0.0000001f);

                x00=0.5f+x[j][i]/ratio;

                y0 = (float)Math.acos(2.0f*y[j][i] / x0);

                if(x00>0.5f)y0 = 6.28f - y0;

                float waveX = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.sin(3.0f*y0 + 6.0f*x0));
                float waveY = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.sin(3.0f*y0 + 8.0f*x0));
                float waveZ = (float) Math.sin(0.5f*x0 + 1.57f + 0.25f*x0*Math.sin(3.0f*y0 + 10.0f*x0));

                x0=Math.abs(waveX);
                y0=Math.abs(waveY);
                z0=Math.abs(waveZ);

                float q=4.0f;
                x00=1.0f+q*(1.0f-x0);
                y00=1.0f+q*(1.0f-y0);
                z00=1.0f+q*(1.0f-z0);
                x0=5.0f*x0/(x00*x00*x00);
                y0=5.0f*y0/(y00*y00*y00);
                z0=5.0f*z0/(z00*z00*z00);

                sampleX[ji] = x0;
                sampleY[ji] = y0;
                sampleZ[ji] = z0;
            }

            // Moves to the next column, wrapping to the next row after column imax.
            i=i+1;
            if (i==imax+1) {j=j+1;i=0;}
        }
    }

}
