/*
 * Test scene that draws a fixed colored square and, over it, a swipe trail that follows touch
 * input. create builds the camera, a shader loaded from internal files, the square mesh and a
 * SwipeHandler registered as an input processor. render clears the screen, draws the square with
 * the camera's combined matrix, then rebuilds the trail mesh from the handler's current path.
 * create must run before render, since render uses every object create builds.
 */
package com.talvovex.slark.test_trails;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.test_trails.swipe.mesh.SwipeTrailMesh;

import swipe.SwipeHandler;

public class TrailTestScene extends StageScene {

	private ShaderProgram shader;
	private Mesh          mesh;
	private SwipeHandler trail;
	private SwipeTrailMesh swipeMesh;
	private OrthographicCamera camera;

	Array<Float> values;
	Matrix4 transform = new Matrix4();

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		shader.begin();
		shader.setUniformMatrix(shader.getUniformLocation("o"), camera.combined);
		mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		shader.end();

		// The path is read and the trail rebuilt every frame, so the trail follows the handler's
		// latest points without any other update.
		swipeMesh.setPath(trail.path());
		swipeMesh.render(camera.combined);
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);
	}

	@Override
	public void create() {
		super.create();

		// SwipeTrailMesh loads its texture and compiles its shader while it is built, so this
		// needs the GL context that create runs with.
		swipeMesh = new SwipeTrailMesh();
		// The handler is registered as an input processor below, so its path fills from touches;
		// these distances are set before any input arrives.
		trail = new SwipeHandler(10);
		trail.minDistance = 30;
		trail.initialDistance = 30;

		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();

		camera = new OrthographicCamera();
		camera.setToOrtho(false, w, h);
		camera.position.set(new Vector3(0, 0, 10));
		camera.lookAt(new Vector3(0, 0, 0));

		
		shader = new ShaderProgram(Gdx.files.internal("shader/meshShader/vertex.shader"),
				Gdx.files.internal("shader/meshShader/fragment.shader"));
		if (!shader.isCompiled()) {
			throw new IllegalStateException("Shader compilation failed:\n" + shader.getLog());
		}

		// Four vertices with no indices, drawn as a triangle strip, make a 100 by 100 square with
		// one corner at the origin and a different color at each corner.
		mesh = new Mesh(true, 4, 0,
				new VertexAttribute(VertexAttributes.Usage.Position, 2, "v"),
				new VertexAttribute(VertexAttributes.Usage.ColorUnpacked, 4, "a_color"));
		
		addInputProcessor(trail);
		
		// Each vertex: x, y, r, g, b, a
		mesh.setVertices(new float[] {
			0, 0, 
			0, 0,
			1, 1,
			100, 0,
			1, 0,
			0, 1,
			0, 100,
			0, 1,
			0, 1,
			100, 100,
			1, 1 , 
			0, 1 
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		swipeMesh.dispose();
	}

	@Override
	public ResourceBag getResources() {
		return null;
	}

}
