// Stands in for the device's OpenGL ES 1 (GL10) under Robolectric: accepts every call, hands out texture names, counts draw calls, renders nothing.
package com.pellerio.gameisafoot;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Takes every GL10 call and draws nothing: where a driver would render, this only counts draw
 * calls, and no state the game sets is kept or can be read back.
 */
public class GS60_GL10_StandIn implements GL10
{
	/**
	 * Fixed at 2048, unlike a driver, where GL_MAX_TEXTURE_SIZE depends on the GPU.
	 */
	public static final int MAX_TEXTURE_SIZE = 2048;
	/** glDrawArrays and glDrawElements calls so far. */
	public int draw_calls = 0;
	private int last_texture_name = 0;

	public void glGenTextures(int n, int[] textures, int offset)
	{
		for (int i = 0; i < n; i++)
		{
			// Names run 1, 2, 3 and so on and are never reused, because glDeleteTextures does
			// nothing here; a driver may hand out a deleted name again.
			textures[offset + i] = ++last_texture_name;
		}
	}

	public void glGenTextures(int n, IntBuffer textures)
	{
		for (int i = 0; i < n; i++)
		{
			textures.put(textures.position() + i, ++last_texture_name);
		}
	}

	public void glGetIntegerv(int pname, int[] params, int offset)
	{
		// Only GL_MAX_TEXTURE_SIZE is answered, and any other pname leaves params unchanged, where
		// a driver writes the state asked for.
		if (pname == GL_MAX_TEXTURE_SIZE)
		{
			params[offset] = MAX_TEXTURE_SIZE;
		}
	}

	public void glGetIntegerv(int pname, IntBuffer params)
	{
		if (pname == GL_MAX_TEXTURE_SIZE)
		{
			params.put(params.position(), MAX_TEXTURE_SIZE);
		}
	}

	public void glDrawArrays(int mode, int first, int count)
	{
		draw_calls++;
	}

	public void glDrawElements(int mode, int count, int type, Buffer indices)
	{
		draw_calls++;
	}

	// Everything else does nothing.
	public void glActiveTexture(int a) {}
	public void glAlphaFunc(int a, float b) {}
	public void glAlphaFuncx(int a, int b) {}
	public void glBindTexture(int a, int b) {}
	public void glBlendFunc(int a, int b) {}
	public void glClear(int a) {}
	public void glClearColor(float a, float b, float c, float d) {}
	public void glClearColorx(int a, int b, int c, int d) {}
	public void glClearDepthf(float a) {}
	public void glClearDepthx(int a) {}
	public void glClearStencil(int a) {}
	public void glClientActiveTexture(int a) {}
	public void glColor4f(float a, float b, float c, float d) {}
	public void glColor4x(int a, int b, int c, int d) {}
	public void glColorMask(boolean a, boolean b, boolean c, boolean d) {}
	public void glColorPointer(int a, int b, int c, Buffer d) {}
	public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) {}
	public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
	public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {}
	public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) {}
	public void glCullFace(int a) {}
	public void glDeleteTextures(int a, int[] b, int c) {}
	public void glDeleteTextures(int a, IntBuffer b) {}
	public void glDepthFunc(int a) {}
	public void glDepthMask(boolean a) {}
	public void glDepthRangef(float a, float b) {}
	public void glDepthRangex(int a, int b) {}
	public void glDisable(int a) {}
	public void glDisableClientState(int a) {}
	public void glEnable(int a) {}
	public void glEnableClientState(int a) {}
	public void glFinish() {}
	public void glFlush() {}
	public void glFogf(int a, float b) {}
	public void glFogfv(int a, float[] b, int c) {}
	public void glFogfv(int a, FloatBuffer b) {}
	public void glFogx(int a, int b) {}
	public void glFogxv(int a, int[] b, int c) {}
	public void glFogxv(int a, IntBuffer b) {}
	public void glFrontFace(int a) {}
	public void glFrustumf(float a, float b, float c, float d, float e, float f) {}
	public void glFrustumx(int a, int b, int c, int d, int e, int f) {}
	/**
	 * Always 0 (GL_NO_ERROR), even after calls a driver would reject.
	 */
	public int glGetError() { return 0; }
	/**
	 * Null for every name, where a driver returns its vendor, renderer, version or extension
	 * string.
	 */
	public String glGetString(int a) { return null; }
	public void glHint(int a, int b) {}
	public void glLightModelf(int a, float b) {}
	public void glLightModelfv(int a, float[] b, int c) {}
	public void glLightModelfv(int a, FloatBuffer b) {}
	public void glLightModelx(int a, int b) {}
	public void glLightModelxv(int a, int[] b, int c) {}
	public void glLightModelxv(int a, IntBuffer b) {}
	public void glLightf(int a, int b, float c) {}
	public void glLightfv(int a, int b, float[] c, int d) {}
	public void glLightfv(int a, int b, FloatBuffer c) {}
	public void glLightx(int a, int b, int c) {}
	public void glLightxv(int a, int b, int[] c, int d) {}
	public void glLightxv(int a, int b, IntBuffer c) {}
	public void glLineWidth(float a) {}
	public void glLineWidthx(int a) {}
	public void glLoadIdentity() {}
	public void glLoadMatrixf(float[] a, int b) {}
	public void glLoadMatrixf(FloatBuffer a) {}
	public void glLoadMatrixx(int[] a, int b) {}
	public void glLoadMatrixx(IntBuffer a) {}
	public void glLogicOp(int a) {}
	public void glMaterialf(int a, int b, float c) {}
	public void glMaterialfv(int a, int b, float[] c, int d) {}
	public void glMaterialfv(int a, int b, FloatBuffer c) {}
	public void glMaterialx(int a, int b, int c) {}
	public void glMaterialxv(int a, int b, int[] c, int d) {}
	public void glMaterialxv(int a, int b, IntBuffer c) {}
	public void glMatrixMode(int a) {}
	public void glMultMatrixf(float[] a, int b) {}
	public void glMultMatrixf(FloatBuffer a) {}
	public void glMultMatrixx(int[] a, int b) {}
	public void glMultMatrixx(IntBuffer a) {}
	public void glMultiTexCoord4f(int a, float b, float c, float d, float e) {}
	public void glMultiTexCoord4x(int a, int b, int c, int d, int e) {}
	public void glNormal3f(float a, float b, float c) {}
	public void glNormal3x(int a, int b, int c) {}
	public void glNormalPointer(int a, int b, Buffer c) {}
	public void glOrthof(float a, float b, float c, float d, float e, float f) {}
	public void glOrthox(int a, int b, int c, int d, int e, int f) {}
	public void glPixelStorei(int a, int b) {}
	public void glPointSize(float a) {}
	public void glPointSizex(int a) {}
	public void glPolygonOffset(float a, float b) {}
	public void glPolygonOffsetx(int a, int b) {}
	public void glPopMatrix() {}
	public void glPushMatrix() {}
	public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) {}
	public void glRotatef(float a, float b, float c, float d) {}
	public void glRotatex(int a, int b, int c, int d) {}
	public void glSampleCoverage(float a, boolean b) {}
	public void glSampleCoveragex(int a, boolean b) {}
	public void glScalef(float a, float b, float c) {}
	public void glScalex(int a, int b, int c) {}
	public void glScissor(int a, int b, int c, int d) {}
	public void glShadeModel(int a) {}
	public void glStencilFunc(int a, int b, int c) {}
	public void glStencilMask(int a) {}
	public void glStencilOp(int a, int b, int c) {}
	public void glTexCoordPointer(int a, int b, int c, Buffer d) {}
	public void glTexEnvf(int a, int b, float c) {}
	public void glTexEnvfv(int a, int b, float[] c, int d) {}
	public void glTexEnvfv(int a, int b, FloatBuffer c) {}
	public void glTexEnvx(int a, int b, int c) {}
	public void glTexEnvxv(int a, int b, int[] c, int d) {}
	public void glTexEnvxv(int a, int b, IntBuffer c) {}
	public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
	public void glTexParameterf(int a, int b, float c) {}
	public void glTexParameterx(int a, int b, int c) {}
	public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) {}
	public void glTranslatef(float a, float b, float c) {}
	public void glTranslatex(int a, int b, int c) {}
	public void glVertexPointer(int a, int b, int c, Buffer d) {}
	public void glViewport(int a, int b, int c, int d) {}
}
