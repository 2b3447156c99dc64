/*
 * Main menu screen. Each frame it draws the full-frame menu background and checks the frame's
 * touch-ups against three boxes. On the first hit it switches to the test screen or opens the
 * results or settings activity.
 */
package ru.welvedor.acceleration.activity.screen;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.welvedor.acceleration.Assets;
import ru.welvedor.acceleration.activity.PrefActivity;
import ru.welvedor.acceleration.activity.ResultsActivity;
import ru.sevoro.framework.App;
import ru.sevoro.framework.Input;
import ru.sevoro.framework.Screen;

/**
 * Main menu. Its background holds three boxes, one under another: the acceleration test, the
 * results list and the settings.
 */
public class MenuScreen extends Screen {

	public MenuScreen(App app) {
		super(app);
	}

	@Override
	public void update(float deltaTime) {
		Context context = app.getContext();
		List<Input.TouchEvent> touchEvents = app.getInput().getTouchEvents();

		for (Input.TouchEvent event : touchEvents) {
			// only touch-up events are handled
			if (event.type != Input.TouchEvent.TOUCH_UP) {
				continue;
			}
			if (inBounds(event, 160, 400, 400, 120)) {
				app.setScreen(new TestScreen(app));
				// Returning stops reading touches, because this screen has just been replaced.
				return;
			}
			if (inBounds(event, 160, 600, 400, 120)) {
				context.startActivity(new Intent(context, ResultsActivity.class));
				// The menu stays the current screen while the other activity is shown.
				return;
			}
			if (inBounds(event, 160, 800, 400, 120)) {
				context.startActivity(new Intent(context, PrefActivity.class));
				return;
			}
		}
	}

	private boolean inBounds(Input.TouchEvent event, int x, int y, int width, int height) {
		// Bounds are strict: the box at 160,400 sized 400x120 accepts x from 161 to 558 and y from
		// 401 to 518, so a tap at 360,460 hits it.
		return event.x > x && event.x < x + width - 1 && event.y > y && event.y < y + height - 1;
	}

	@Override
	public void present(float deltaTime) {
		app.getGraphics().drawBitmap(Assets.menuBackground);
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
