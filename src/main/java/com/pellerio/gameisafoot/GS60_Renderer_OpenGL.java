package com.pellerio.gameisafoot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws images and primitives with OpenGL ES 1 in screen pixels (origin top-left, y down) and
 * keeps the GL texture names of GS60_Android_Image. Every GL call must run on the OpenGL thread.
 */
class GS60_Renderer_OpenGL
{
	public int cur_alpha = 255;
	private GS60_Applet applet;

	private static final int CIRCLE_SEGMENTS = 32;
	private static final float FX14 = 1 << 14;

	// One vertex and one tex-coord buffer, refilled by every draw.
	private final float[] vertices = new float[(CIRCLE_SEGMENTS + 2) * 2];
	private final float[] texcoords = new float[8];
	private final FloatBuffer vertex_buffer = NewFloatBuffer(vertices.length);
	private final FloatBuffer texcoord_buffer = NewFloatBuffer(texcoords.length);
	private final float[] quad = new float[8];

	// Texture indices are never reused, so a late delete of an index from before a context loss
	// cannot hit a newer texture.
	private final HashMap<Integer, Integer> texture_names = new HashMap<Integer, Integer>();
	private int last_texture_index = 0;
	private final ArrayList<Integer> delayed_deletes = new ArrayList<Integer>();
	private final int[] name_tmp = new int[1];
	private int bound_texture = 0;
	private boolean texturing = false;

	public GS60_Renderer_OpenGL()
	{
	}

	private static FloatBuffer NewFloatBuffer(int n)
	{
		// GL array pointers need direct buffers in native byte order.
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static GL10 GL()
	{
		return GS60_Android_Main.gs60_android_main.gl;
	}

	public void Init(GS60_Applet applet)
	{
		this.applet = applet;
		cur_alpha = 255;
		// Runs GL calls, so Init must be on the OpenGL thread.
		SetViewport(applet.dph_screen_w__use_macro_instead, applet.dph_screen_h__use_macro_instead);
	}

	/** Deletes every texture name still held. */
	public void Release()
	{
		ProcessDelayedDeletes();
		// Iterates over a copy, because deleting removes entries from the map.
		for (Integer index : new ArrayList<Integer>(texture_names.keySet()))
		{
			textureName_DeleteTexture(index);
		}
	}

	/** Maps w x h screen pixels onto the viewport and sets the drawing state. */
	public void SetViewport(int w, int h)
	{
		GL10 gl = GL();
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom and top are swapped, so y grows downward in pixel units.
		gl.glOrthof(0, w, h, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// Alpha blending. The alpha comes from cur_alpha through SetColor.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The cached texturing and bind state are reset to match what GL was just given.
		texturing = false;
		InvalidateTexture();
	}

	/** After the GL context was lost: drops every name without deleting it. */
	public void ForgetAllTextures()
	{
		// Names of the lost context are not deleted, since GL may already have given those numbers
		// to new textures.
		texture_names.clear();
		synchronized (delayed_deletes)
		{
			delayed_deletes.clear();
		}
		InvalidateTexture();
	}

	public void ProcessDelayedDeletes()
	{
		while (true)
		{
			int index;
			synchronized (delayed_deletes)
			{
				if (delayed_deletes.isEmpty())
				{
					return;
				}
				// The lock is held only while taking an index. The GL delete runs outside it.
				index = delayed_deletes.remove(delayed_deletes.size() - 1);
			}
			textureName_DeleteTexture(index);
		}
	}

	public int textureName_Allocate()
	{
		ProcessDelayedDeletes();
		GL10 gl = GL();
		gl.glGenTextures(1, name_tmp, 0);
		// Callers keep the increasing index, not the GL name.
		texture_names.put(++last_texture_index, name_tmp[0]);
		// Tiles are drawn up to their edges, so the filter must not wrap to the opposite side.
		InvalidateTexture();
		// Clearing the cache forces a real bind, so the parameters below go to the new texture.
		TextureBind(name_tmp[0]);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		return last_texture_index;
	}

	public int textureName_GetFromIndex(int index)
	{
		Integer name = texture_names.get(index);
		return (name == null) ? 0 : name;
	}

	public void textureName_DeleteTexture(int index)
	{
		Integer name = texture_names.remove(index);
		if (name != null)
		{
			name_tmp[0] = name;
			GL().glDeleteTextures(1, name_tmp, 0);
			// GL unbinds a deleted texture that is bound, so the cache must forget it.
			if (bound_texture == name)
			{
				InvalidateTexture();
			}
		}
	}

	/** For threads other than the OpenGL thread; ProcessDelayedDeletes deletes it later. */
	public void textureName_DeleteTexture__DELAYED(int index)
	{
		synchronized (delayed_deletes)
		{
			delayed_deletes.add(index);
		}
	}

	public void InvalidateTexture()
	{
		bound_texture = 0;
	}

	public void TextureBind(int name)
	{
		// Skips redundant binds. This is right only while every bind goes through here or
		// InvalidateTexture.
		if (name != bound_texture)
		{
			GL().glBindTexture(GL10.GL_TEXTURE_2D, name);
			bound_texture = name;
		}
	}

	private void SetTexturing(GL10 gl, boolean on)
	{
		if (on != texturing)
		{
			texturing = on;
			if (on)
			{
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
			else
			{
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
	}

	// color is 0xRRGGBB; cur_alpha gives the opacity.
	private void SetColor(GL10 gl, int color)
	{
		// e.g. cur_alpha 128 gives alpha 0.502.
		gl.glColor4f(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, cur_alpha / 255f);
	}

	// Draws the first n vertices, with texcoords when texturing.
	private void Draw(GL10 gl, int mode, int n)
	{
		vertex_buffer.position(0);
		// n * 2 floats go out, at most 68.
		vertex_buffer.put(vertices, 0, n * 2).position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertex_buffer);
		if (texturing)
		{
			texcoord_buffer.position(0);
			// Always 4 texcoords, so only 4-vertex textured draws line up.
			texcoord_buffer.put(texcoords).position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoord_buffer);
		}
		gl.glDrawArrays(mode, 0, n);
	}

	public void DrawImage(GS60_Android_Image img, int x, int y, int color, int flags)
	{
		DrawSubImage(img, x, y, img.getWidth(), img.getHeight(), x, y, color, flags);
	}

	/** Draws the part of the image placed at (img_x, img_y) that falls inside the rect (x, y, w, h). */
	public void DrawSubImage(GS60_Android_Image img, int x, int y, int w, int h, int img_x, int img_y, int color, int flags)
	{
		// e.g. x = 10, w = 20, img_x = 5 and width 100 give source columns 5..25, drawn at screen
		// 10..30.
		int sx0 = Math.max(x - img_x, 0);
		int sy0 = Math.max(y - img_y, 0);
		int sx1 = Math.min(x - img_x + w, img.getWidth());
		int sy1 = Math.min(y - img_y + h, img.getHeight());
		if (sx1 <= sx0 || sy1 <= sy0)
		{
			return;
		}
		// Corner order is top-left, top-right, bottom-left, bottom-right, the order of a triangle
		// strip.
		quad[0] = quad[4] = img_x + sx0;
		quad[2] = quad[6] = img_x + sx1;
		quad[1] = quad[3] = img_y + sy0;
		quad[5] = quad[7] = img_y + sy1;
		DrawTiles(img, sx0, sy0, sx1 - sx0, sy1 - sy0, color);
	}

	/** Corners (top-left, top-right, bottom-left, bottom-right) and source rect are 14-bit fixed point. */
	public void DrawScaledSubImage(GS60_Android_Image img, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4,
			int src_x, int src_y, int src_w, int src_h, int color, int transparency)
	{
		if (src_w <= 0 || src_h <= 0)
		{
			return;
		}
		// 16384 is one pixel, e.g. 32768 gives 2.0.
		quad[0] = x1 / FX14; quad[1] = y1 / FX14;
		quad[2] = x2 / FX14; quad[3] = y2 / FX14;
		quad[4] = x3 / FX14; quad[5] = y3 / FX14;
		quad[6] = x4 / FX14; quad[7] = y4 / FX14;
		DrawTiles(img, src_x / FX14, src_y / FX14, src_w / FX14, src_h / FX14, color);
	}

	// Maps the source rect (image pixels) onto the quad, one piece per texture tile it touches;
	// each piece's corners are interpolated inside the quad.
	private void DrawTiles(GS60_Android_Image img, float sx, float sy, float sw, float sh, int color)
	{
		// An unloaded image draws nothing.
		if (!img.isLoaded() || img.textureArray == null)
		{
			return;
		}
		GL10 gl = GL();
		SetTexturing(gl, true);
		SetColor(gl, color);
		for (int i = 0; i < img.num_images; i++)
		{
			GS60_Android_Image.Texture t = img.textureArray[i];
			if (t == null)
			{
				continue;
			}
			// The part of the source rect that this tile covers.
			float tx0 = Math.max(sx, t.offset_x);
			float ty0 = Math.max(sy, t.offset_y);
			float tx1 = Math.min(sx + sw, t.offset_x + t.content_size_w);
			float ty1 = Math.min(sy + sh, t.offset_y + t.content_size_h);
			if (tx1 <= tx0 || ty1 <= ty0)
			{
				continue;
			}
			int name = t.GetName();
			// Name 0 means the tile has no GL texture, so it is skipped.
			if (name == 0)
			{
				continue;
			}
			TextureBind(name);
			// u and v are fractions of the source rect, e.g. source 0..300 and tile 256..512 give
			// u0 = 0.853 and u1 = 1.
			float u0 = (tx0 - sx) / sw, u1 = (tx1 - sx) / sw;
			float v0 = (ty0 - sy) / sh, v1 = (ty1 - sy) / sh;
			Corner(0, u0, v0);
			Corner(1, u1, v0);
			Corner(2, u0, v1);
			Corner(3, u1, v1);
			// Texcoords divide by the power-of-two texture size, which can exceed the content
			// size.
			texcoords[0] = texcoords[4] = (tx0 - t.offset_x) / t.float_pow2_w;
			texcoords[2] = texcoords[6] = (tx1 - t.offset_x) / t.float_pow2_w;
			texcoords[1] = texcoords[3] = (ty0 - t.offset_y) / t.float_pow2_h;
			texcoords[5] = texcoords[7] = (ty1 - t.offset_y) / t.float_pow2_h;
			Draw(gl, GL10.GL_TRIANGLE_STRIP, 4);
		}
	}

	// Vertex k = the point at (u, v) inside quad, bilinearly.
	private void Corner(int k, float u, float v)
	{
		for (int a = 0; a < 2; a++)
		{
			// quad holds TL at 0..1, TR at 2..3, BL at 4..5 and BR at 6..7. Interpolates across
			// the top and bottom edges, then between them.
			float top = quad[a] + (quad[2 + a] - quad[a]) * u;
			float bottom = quad[4 + a] + (quad[6 + a] - quad[4 + a]) * u;
			vertices[k * 2 + a] = top + (bottom - top) * v;
		}
	}

	/**
	 * 9-slice box: corners at natural size, edges and interior tiled with the middle band (last
	 * tile cut). Flag 2 leaves the interior empty, flag 4 fills it with the current colour.
	 */
	public void DrawExpandingBoxEx(GS60_Android_Image img, int x, int y, int w, int h, int img_w, int img_h,
			int corner_x, int corner_y, int img_xoff, int img_yoff, int flags, int color)
	{
		for (int j = 0; j < 3; j++)
		{
			for (int i = 0; i < 3; i++)
			{
				// With both flags 2 and 4 set, flag 2 wins and the interior is left empty.
				if (i == 1 && j == 1 && (flags & 0x06) != 0)
				{
					if ((flags & 0x02) == 0)
					{
						FillRect(x + corner_x, y + corner_y, w - corner_x * 2, h - corner_y * 2);
					}
					continue;
				}
				// Destination start and length, source start and tile step of this column and row.
				int dx = (i == 0) ? x : (i == 1) ? x + corner_x : x + w - corner_x;
				int dw = (i == 1) ? w - corner_x * 2 : corner_x;
				int sx = (i == 0) ? 0 : (i == 1) ? corner_x : img_w - corner_x;
				// Edges and interior repeat the middle band, which is img_w - 2 * corner_x wide.
				int step_x = (i == 1) ? img_w - corner_x * 2 : corner_x;
				int dy = (j == 0) ? y : (j == 1) ? y + corner_y : y + h - corner_y;
				int dh = (j == 1) ? h - corner_y * 2 : corner_y;
				int sy = (j == 0) ? 0 : (j == 1) ? corner_y : img_h - corner_y;
				int step_y = (j == 1) ? img_h - corner_y * 2 : corner_y;
				for (int ty = 0; ty < dh; ty += step_y)
				{
					for (int tx = 0; tx < dw; tx += step_x)
					{
						// The image is placed so source pixel sx lands at dx + tx. img_xoff and
						// img_yoff shift it further.
						DrawSubImage(img, dx + tx, dy + ty, Math.min(step_x, dw - tx), Math.min(step_y, dh - ty),
								dx + tx - sx - img_xoff, dy + ty - sy - img_yoff, color, 0);
					}
				}
			}
		}
	}

	public void FillRect(int x, int y, int w, int h)
	{
		if (w <= 0 || h <= 0)
		{
			return;
		}
		FillQuad(x, y, x + w, y, x, y + h, x + w, y + h);
	}

	/** Corners top-left, top-right, bottom-left, bottom-right in pixels, in the current colour. */
	public void FillQuad(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		GL10 gl = BeginUntextured();
		vertices[0] = x1; vertices[1] = y1; vertices[2] = x2; vertices[3] = y2;
		vertices[4] = x3; vertices[5] = y3; vertices[6] = x4; vertices[7] = y4;
		Draw(gl, GL10.GL_TRIANGLE_STRIP, 4);
	}

	public void DrawLine(int x1, int y1, int x2, int y2)
	{
		GL10 gl = BeginUntextured();
		// The half-pixel offset centres the line on the pixel grid.
		vertices[0] = x1 + 0.5f; vertices[1] = y1 + 0.5f; vertices[2] = x2 + 0.5f; vertices[3] = y2 + 0.5f;
		Draw(gl, GL10.GL_LINES, 2);
	}

	/** Filled disc around (x, y) in the current colour. */
	public void DrawCircle(int x, int y, int r)
	{
		GL10 gl = BeginUntextured();
		vertices[0] = x;
		vertices[1] = y;
		// k runs to CIRCLE_SEGMENTS inclusive, so the last rim point equals the first and closes
		// the fan.
		for (int k = 0; k <= CIRCLE_SEGMENTS; k++)
		{
			double a = k * 2 * Math.PI / CIRCLE_SEGMENTS;
			vertices[2 + k * 2] = x + (float)(r * Math.cos(a));
			vertices[3 + k * 2] = y + (float)(r * Math.sin(a));
		}
		Draw(gl, GL10.GL_TRIANGLE_FAN, CIRCLE_SEGMENTS + 2);
	}

	private GL10 BeginUntextured()
	{
		GL10 gl = GL();
		SetTexturing(gl, false);
		SetColor(gl, applet.cur_color);
		return gl;
	}

	/**
	 * Scale (sx, sy) and rotation rot (16384 per turn) around the pivot (tx, ty); all but rot are
	 * 14-bit fixed point. Undone by modelviewMatrix_Pop.
	 */
	public void modelviewMatrix_Push_SetScaleTranslationRotation(int sx, int sy, int tx, int ty, int rot)
	{
		GL10 gl = GL();
		gl.glPushMatrix();
		// Matrix calls apply to vertices in reverse order: move the pivot to the origin, scale,
		// rotate, move back. So scaling comes before rotation.
		gl.glTranslatef(tx / FX14, ty / FX14, 0);
		// 4096 is 90 degrees. With y pointing down, a positive rot turns clockwise on screen.
		gl.glRotatef(rot * 360f / 16384f, 0, 0, 1);
		gl.glScalef(sx / FX14, sy / FX14, 1);
		gl.glTranslatef(-tx / FX14, -ty / FX14, 0);
	}

	public void modelviewMatrix_Pop()
	{
		// Every Push must be matched by one Pop.
		GL().glPopMatrix();
	}
}
