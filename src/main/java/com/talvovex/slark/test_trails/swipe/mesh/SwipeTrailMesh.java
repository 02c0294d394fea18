/*
 * Builds and draws a tapered ribbon along a path of points, textured across its width by a
 * gradient image. setPath turns the path into two parallel lists, points and their uvs, by calling
 * buildSide once per side. render packs those into floats, uploads each side into its own mesh,
 * and draws both as triangle strips with its own shader. setPath must run before render for
 * anything to appear, and the texture, shader and meshes live until dispose.
 */
package com.talvovex.slark.test_trails.swipe.mesh;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class SwipeTrailMesh {

	Array<Vector2> uvs = new Array<Vector2>();
	Array<Vector2> points = new Array<Vector2>();
	FloatArray vertices = new FloatArray();

	int splitIndex;

	Vector2 tmp = new Vector2();
	public float width = 30;
	public float tailLength = 10;

	public Color color = new Color(Color.RED);

	String vertexShaderSource =
		"attribute vec4 a_position;\n" +
		"attribute vec4 a_color;\n" +
		"attribute vec2 a_texCoord0;\n" +
		"uniform mat4 u_projTrans;\n" +
		"varying vec4 v_color;\n" +
		"varying vec2 v_texCoords;\n" +
		"void main() {\n" +
		"v_color = a_color;\n" +
		"v_texCoords = a_texCoord0;\n" +
		"gl_Position =  u_projTrans * a_position;\n" +
		"}";
	String fragmentShaderSource =
		"#ifdef GL_ES\n" +
		"precision mediump float;\n" +
		"#endif\n" +
		"varying vec4 v_color;\n" +
		"varying vec2 v_texCoords;\n" +
		"uniform sampler2D u_texture;\n" +
		"void main() {\n" +
		"gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n" +
		"}";
	private Texture gradient = new Texture(Gdx.files.internal("shader/meshShader/gradient.png"));


	private ShaderProgram shader;
	private Mesh frontMesh;
	private Mesh backMesh;

	public SwipeTrailMesh() {
		gradient.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		shader = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
		if (!shader.isCompiled()) {
			throw new IllegalStateException("Shader compilation failed:\n" + shader.getLog());
		}

		// Each mesh holds up to 512 vertices, enough for one side of a path of up to 257 points. A
		// vertex is 5 floats: x, y, u, v and the color packed into one float, matching what render
		// adds.
		frontMesh = new Mesh(true, 512, 0,
				new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"),
				new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"));
		backMesh = new Mesh(true, 512, 0,
				new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"),
				new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"));
	}

	/**
	 * Appends one side to points and uvs and returns how many points it added, 2 * path.size - 2:
	 * an end point, then an edge point and a center point for each interior path point, then the
	 * other end point. A direction of 1 or -1 picks which side of the center line the edge points
	 * lie on.
	 */
	private int buildSide(Array<Vector2> path, int direction) {
		int start = points.size;

		// Constructing the side of a trail
		if (tailLength <= 0) {
			// Trail with no tail
			points.add(path.get(0));
		} else {
			// Trail with a tail
			Vector2 head = path.get(0);
			Vector2 next = path.get(1);
			// The extension is not normalized, so it grows with the first segment: head (0,0),
			// next (10,0) and tailLength 10 give an end point at (-100,0).
			tmp.set(head).sub(next).scl(tailLength);

			points.add(new Vector2(head.x + tmp.x, head.y + tmp.y));
		}
		uvs.add(new Vector2(0, 0));
		for (int i = 1; i < path.size - 1; i++) {
			Vector2 pa = path.get(i);
			Vector2 pb = path.get(i + 1);
			// point a1 is the rotated b2a vector
			tmp.set(pa).sub(pb).nor();
			tmp.set(-tmp.y, tmp.x);
			// Width tapers along the path: with width 30 and 5 path points, i = 1 gives 24, so the
			// edge sits 12 units from the center.
			float w = width * (1 - i / (float) path.size);
			tmp.scl(w / 2);
			tmp.scl(direction);
			points.add(new Vector2(pa.x + tmp.x, pa.y + tmp.y));
			// Edges and ends get u 0 and the center line u 1, so the gradient is sampled from edge
			// to center.
			uvs.add(new Vector2(0, 0));
			points.add(new Vector2(pa.x, pa.y));
			uvs.add(new Vector2(1, 0));
		}
		if (tailLength <= 0) {
			// Trail with no tail
			points.add(path.get(path.size - 1));
		} else {
			// Trail with a tail
			Vector2 tail = path.get(path.size - 1);
			Vector2 prev = path.get(path.size - 2);
			tmp.set(tail).sub(prev).scl(tailLength);

			points.add(new Vector2(tail.x + tmp.x, tail.y + tmp.y));
		}
		uvs.add(new Vector2(0, 0));
		return points.size - start;
	}

	/* Render the trail */
	public void render(Matrix4 mat) {

		vertices.clear();

		// setPath leaves points empty for paths of fewer than two points, so nothing is drawn
		// then.
		if (points.size <= 0) {
			return;
		}

		color.set(Color.WHITE);

		for (int i = 0; i < points.size; i++) {
			// splitIndex is the first side's point count, so the floats gathered so far are the
			// front side; uploading them here keeps the two sides as separate strips.
			if (i == splitIndex) {
				frontMesh.setVertices(vertices.toArray());
				vertices.clear();
			}
			Vector2 p = points.get(i);
			Vector2 uv = uvs.get(i);
			vertices.add(p.x);
			vertices.add(p.y);
			vertices.add(uv.x);
			vertices.add(uv.y);
			vertices.add(color.toFloatBits());
		}

		backMesh.setVertices(vertices.toArray());

		// begin the shader
		gradient.bind();
		shader.begin();
		// set the projection matrix
		shader.setUniformMatrix(shader.getUniformLocation("u_projTrans"), mat);
		frontMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		backMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		shader.end();
	}

	/* Set the trail path */
	public void setPath(Array<Vector2> pathPoints) {

		points.clear();
		uvs.clear();

		if (pathPoints.size < 2) {
			return;
		}

		// points is empty here, so the first side's count is also the index where the second side
		// starts.
		splitIndex = buildSide(pathPoints, 1);
		buildSide(pathPoints, -1);

	}

	/* Release the texture, shader and meshes */
	public void dispose() {
		gradient.dispose();
		shader.dispose();
		frontMesh.dispose();
		backMesh.dispose();
	}
}
