/*
 * Fetches an ad descriptor over HTTP and caches its image in cacheDir under the MD5 of the image
 * URL. On request it shows the image as a full-screen BannerScene that can be clicked. init starts
 * the first fetch. Each show reads the current imageFile and linkUrl, decodes the file on the
 * executor via AdImageLoader, builds the texture and pushes the scene on the core executor via
 * AdTextureLoader, and then starts a new fetch. imageFile and linkUrl are shared between the fetch
 * callback and show. They are cleared at the start of each fetch, so a show during a fetch skips
 * the banner and just runs its task.
 */
package com.talvovex.jarvis.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.http.HttpUtil;
import com.talvovex.jarvis.input.controller.ControllerManager;
import com.talvovex.jarvis.input.controller.EmptyControllerListener;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.jarvis.utils.FileDownloadTask;
import mapping.DefaultControllerMapping;

import java.util.concurrent.Executor;

public class AdManager implements Disposable {

	private final String url;
	private final Executor executor;
	/**
	 * Package-visible because AdImageLoader schedules texture creation on it; HTTP callbacks and
	 * the download also run through it.
	 */
	final TaskExecutor core;
	private final ResourceManager2 resourceLoader;
	private final ResourcePointer normalAtlas;
	private final ResourcePointer pressedAtlas;
	private final FileHandle cacheDir;
	/**
	 * Package-visible so AdImageLoader can name it in its log message.
	 */
	FileHandle imageFile;
	private String linkUrl;
	// Set once a broken answer was asked for again; a second broken answer in a row waits for the next show.
	private boolean brokenRetried;

	public AdManager(String url, Executor executor, TaskExecutor core, ResourceManager2 resourceLoader,
			ResourcePointer normalAtlas, ResourcePointer pressedAtlas, FileHandle cacheDir) {
		this.url = url;
		this.executor = executor;
		this.core = core;
		this.resourceLoader = resourceLoader;
		this.normalAtlas = normalAtlas;
		this.pressedAtlas = pressedAtlas;
		this.cacheDir = cacheDir;
		imageFile = null;
		linkUrl = null;
	}

	/**
	 * Fetches the ad link and image url from the server, and downloads the
	 * image if it is not cached yet.
	 */
	private void loadBanner() {
		// Cleared first so a show before this fetch completes does not use a stale ad.
		imageFile = null;
		linkUrl = null;
		HttpUtil.getAsyncDefault(executor, url, new HttpCallback(core) {
			@Override
			protected void execute() {
				if (!success || responseCode != 200) {
					// can not get anything :(
					AppLog.debug("can not get acme ads");
				} else {
					// Expected body: "<link><![CDATA[L]]></link><banner><![CDATA[U]]></banner>",
					// which gives link "L" and image URL "U". The opening prefix is assumed, not
					// checked.
					int i = body.indexOf("]]></link><banner>");
					if (i == -1) {
						AppLog.warning("acme ads data is broken: ", body);
						// Asks again only once. A second broken reply in a row leaves the fields
						// null until the next show triggers a fetch.
						if (!brokenRetried) {
							brokenRetried = true;
							loadBanner();
						}
						return;
					} else {
						String link = body.substring("<link><![CDATA[".length(), i);
						String linkWrapper = "<link><![CDATA[" + link + "]]></link><banner><![CDATA[";
						i = body.indexOf("]]></banner>");
						if (i == -1) {
							AppLog.warning("acme ads data is broken: ", body);
							if (!brokenRetried) {
								brokenRetried = true;
								loadBanner();
							}
							return;
						} else {
							// The image URL starts right after the rebuilt link-and-banner prefix,
							// so its start depends on the link length found above.
							String imgUrl = body.substring(linkWrapper.length(), i);
							// The same URL always maps to the same cache file, so an already
							// downloaded image is reused.
							String md5 = HashCrypto.md5String(imgUrl);
							imageFile = cacheDir.child(md5);
							linkUrl = link;
							brokenRetried = false;
							// The fields are set before the download finishes. A show in that
							// window reaches AdImageLoader with an unreadable file; its failure
							// path deletes the file and still runs the task.
							if (!imageFile.exists()) {
								new FileDownloadTask(cacheDir.type(), null, AdManager.this.executor, core, imgUrl, imageFile.path()) {
									@Override
									protected void onPostExecute(Boolean result) {
										AppLog.info("download acme ads image result: ", result);
									}
								};
							}
						}
					}
				}
			}
		});
	}

	public void init() {
		loadBanner();
	}

	/**
	 * AdTextureLoader calls this; subclasses can return their own scene.
	 */
	protected BannerScene createBannerScene(ControllerManager inputController, Texture texture, String linkUrl) {
		return new BannerScene(inputController, texture, linkUrl);
	}

	public void show(final SceneManager sceneManager, final ExecutorTask task) {
		showWithController(sceneManager, null, task);
	}

	/**
	 * inputController may be null, as show passes, and task may be null. The fields are copied to
	 * locals because loadBanner resets them.
	 */
	public void showWithController(final SceneManager sceneManager, final ControllerManager inputController,
			final ExecutorTask task) {
		final FileHandle imageFile = this.imageFile;
		final String linkUrl = this.linkUrl;
		if (imageFile != null && linkUrl != null) {
			// execute in background thread then switch to ui thread
			executor.execute(new AdImageLoader(this, imageFile, sceneManager, inputController, linkUrl, task));
		} else if (task != null) {
			// With no banner ready, the follow-up task runs at once.
			task.schedule();
		}
		// A fetch starts after every show, so the next show can get a different ad.
		loadBanner();
	}

	@Override
	public void dispose() {
		// nothing here
	}

	/**
	 * Inner class so it can read the outer manager's atlas pointers and resource loader.
	 */
	public class BannerScene extends Scene {

		private final ControllerManager inputController;
		private final Texture bannerTexture;
		private final String targetUrl;
		/**
		 * Created in create(); render, resize and updateScene assume create has already run.
		 */
		private Stage stage;

		public BannerScene(ControllerManager inputController, Texture bannerTexture, String targetUrl) {
			this.inputController = inputController;
			this.bannerTexture = bannerTexture;
			this.targetUrl = targetUrl;
		}

		private void openTarget() {
			Gdx.net.openURI(targetUrl);
		}

		@Override
		public void onFocusLost() {
			super.onFocusLost();
			ControllerManager inputController = this.inputController;
			if (inputController != null) {
				// Pairs with the registration in onFocusGained, so controller buttons act only
				// while this scene has focus.
				inputController.unregisterSceneListener(this);
			}
		}

		@Override
		public void render() {
			stage.draw();
		}

		@Override
		public ResourceBag getResources() {
			PointerGroup pointerGroup = new PointerGroup();
			pointerGroup.addPointers(normalAtlas, pressedAtlas);
			// Loads both close-button atlas regions as one batch, which create then reads through
			// resources.
			return resourceLoader.batchOf(pointerGroup);
		}

		@Override
		public void resize(int width, int height) {
			super.resize(width, height);
			stage.getViewport().update(width, height, true);
		}

		@Override
		public void updateScene(float dt) {
			stage.act(dt);
		}

		@Override
		public void create() {
			stage = new Stage(new ScreenViewport());
			addInputProcessor(stage);
			Scaling scaling = Scaling.fit;

			Image imageComponent = new Image(bannerTexture);
			imageComponent.setScaling(scaling);

			Button buttonComponent = new Button(new TextureRegionDrawable(
					resources.getResourceTyped(normalAtlas, TextureRegion.class)),
					new TextureRegionDrawable(resources.getResourceTyped(pressedAtlas, TextureRegion.class)));

			Container<Button> closeButton = new Container<Button>(buttonComponent).top().right();
			Stack imageButton = new Stack();
			imageButton.add(imageComponent);
			imageButton.add(closeButton);

			Value horizontalPad = Value.percentWidth(0.06f);
			Value verticalPad = Value.percentHeight(0.06f);
			Table rootTable = new Table().pad(verticalPad, horizontalPad, verticalPad, horizontalPad);
			rootTable.setFillParent(true);
			rootTable.add(imageButton).expand().fill();
			stage.addActor(rootTable);

			// Layout must run now so the image actor has its real size before the fitted picture
			// is measured.
			rootTable.validate();

			// Fitted picture size inside the actor. For a 400x200 texture in a 600x600 actor, fit
			// gives 600x300. That makes padTop (600-300)/2 = 150, padRight 0 and minimum button
			// size 30, which places the button at the picture's top-right corner.
			Vector2 scale = scaling.apply(bannerTexture.getWidth(), bannerTexture.getHeight(),
					imageComponent.getWidth(), imageComponent.getHeight());
			float imageScaleWidth = scale.x;
			float imageScaleHeight = scale.y;
			closeButton.padTop((imageComponent.getHeight() - imageScaleHeight) / 2f);
			closeButton.padRight((imageComponent.getWidth() - imageScaleWidth) / 2f);
			closeButton.minSize(Math.min(imageScaleWidth, imageScaleHeight) * 0.1f);
			closeButton.invalidateHierarchy();

			// Clicking the picture opens the link and closes the scene; the close button only
			// closes it.
			imageComponent.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					openTarget();
					handleBack();
				}
			});

			buttonComponent.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					handleBack();
				}
			});

			addInputProcessor(new InputAdapter() {
				@Override
				public boolean keyUp(int keycode) {
					if (keycode == Keys.DPAD_CENTER) {
						openTarget();
						handleBack();
						return true;
					} else {
						return false;
					}
				}
			});
		}

		@Override
		public void dispose() {
			// The scene owns the texture made by AdTextureLoader and frees it here.
			bannerTexture.dispose();
		}

		@Override
		public void onFocusGained() {
			super.onFocusGained();
			ControllerManager inputController = this.inputController;
			if (inputController != null) {
				inputController.registerSceneListener(this, new EmptyControllerListener() {
					@Override
					public boolean onButtonDown(Controller controller, DefaultControllerMapping mapping, int buttonCode) {
						// Button A acts like a click on the picture, and button B acts like the
						// close button.
						if (buttonCode == mapping.buttonA) {
							openTarget();
							handleBack();
							return true;
						} else if (buttonCode == mapping.buttonB) {
							handleBack();
							return true;
						} else {
							return false;
						}
					}
				});
			}
		}

		@Override
		public boolean handleBack() {
			close();
			// Always reports back as handled.
			return true;
		}

	}
}
