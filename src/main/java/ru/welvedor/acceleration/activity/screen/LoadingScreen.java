/*
 * Loading step that loads the localized menu and test backgrounds into the shared Assets fields,
 * then switches to MenuScreen on its first update; the other lifecycle hooks do nothing.
 */
package ru.welvedor.acceleration.activity.screen;

import android.content.Context;

import ru.welvedor.acceleration.Assets;
import ru.welvedor.acceleration.R;
import ru.sevoro.framework.App;
import ru.sevoro.framework.Graphics;
import ru.sevoro.framework.Screen;

public class LoadingScreen extends Screen {

	public LoadingScreen(App app) {
		super(app);
	}

	@Override
	public void update(float deltaTime) {
		Context context = app.getContext();
		Graphics g = app.getGraphics();

		// The lang string resource chooses the bitmap set; for any value other than en or ru,
		// neither Assets field is assigned here before the switch.
		if(context.getString(R.string.lang).equals("en")) {
			Assets.menuBackground = g.newBitmap("menu_screen_demo_en_xxhdpi.png");
			Assets.testAccBackground = g.newBitmap("test_screen_en_xxhdpi.png");
		} else if (context.getString(R.string.lang).equals("ru")) {
			Assets.menuBackground = g.newBitmap("menu_screen_demo_ru_xxhdpi.png");
			Assets.testAccBackground = g.newBitmap("test_screen_ru_xxhdpi.png");
		}
		
		app.setScreen(new MenuScreen(app));
	}

	@Override
	public void present(float deltaTime) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
