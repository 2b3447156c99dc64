/*
 * Times a run from standstill to a target speed read from preferences. Each update calls
 * Measuring.tactMeasuring, which reads the Measurer and steps a state machine: reading, ready
 * after a tap on the start area, measuring once acceleration exceeds 0.5, then ok or fail. During
 * a run a Timer thread counts elapsed milliseconds and samples speed, and a successful run is
 * written to the database by an AsyncTask while the state machine waits for it. present draws the
 * readouts and a three-line status message chosen by currentCodeMessage.
 */
package ru.welvedor.acceleration.activity.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.welvedor.acceleration.AppConfig;
import ru.welvedor.acceleration.Assets;
import ru.welvedor.acceleration.DB;
import ru.welvedor.acceleration.DBImpl;
import ru.welvedor.acceleration.FPSCounter;
import ru.welvedor.acceleration.R;
import ru.welvedor.acceleration.activity.PrefActivity;
import ru.welvedor.acceleration.model.Measurement;
import ru.welvedor.acceleration.sensor.Measurer;
import ru.welvedor.acceleration.sensor.impl.MeasurerImpl;
import ru.sevoro.framework.App;
import ru.sevoro.framework.Graphics;
import ru.sevoro.framework.Input;
import ru.sevoro.framework.Screen;

public class TestScreen extends Screen {
	private static final boolean IS_DEBUG = false;
	private static final boolean IS_THIS_CLASS_DEBUG = true;
	private static final String LOG_TAG = "logTestScreen";

	/**
	 * Each code is a key into messagesMap and is held in Measuring.currentCodeMessage.
	 */
	private static final int CODE_MESSAGE_READING_FOR_START = 0;
	private static final int CODE_MESSAGE_READING_FOR_START_OK = 1;
	private static final int CODE_MESSAGE_READING_FOR_START_FAIL = 2;
	private static final int CODE_MESSAGE_MEASURE = 3;
	private static final int CODE_MESSAGE_SAVE_RESULT = 4;
	private static final int CODE_MESSAGE_CALIBRATE = 5;
	private static final int CODE_MESSAGE_READY_START = 6;
	private static final int CODE_MESSAGE_SEARCH_SATELLITES = 7;

	/**
	 * Prints one fractional digit with the default locale's symbols; for example 5230 ms times
	 * 0.001 gives 5.23, shown as 5.2.
	 */
	private static final DecimalFormat df = new DecimalFormat("#,#0.0",
			new DecimalFormatSymbols());

	private Context context;
	private FPSCounter fpsCounter;

	private Measurer measurer;

	private int colorSpeed;
	private int colorTargetSpeed;
	private int colorTime;
	private int colorAcc;
	private int colorMessage;
	private Typeface tfNormal;


	private StringBuilder sb = new StringBuilder();
	private Measuring measuring;
	/**
	 * Filled once in the constructor; present reads indexes 0 to 2 of the list stored under the
	 * current code.
	 */
	private SparseArray<List<String>> messagesMap = new SparseArray<List<String>>();

	/**
	 * Run state shared by update and present on the screen side, the Timer thread and the
	 * ResultTask; the screen reads and writes its fields directly.
	 */
	private class Measuring {
		private static final int STATE_OK_READING_FOR_START = 0;
		private static final int STATE_FAIL_READING_FOR_START = 1;
		private static final int STATE_READING_FOR_START = 2;
		private static final int STATE_READY_FOR_START = 3;
		private static final int STATE_MEASURING = 4;

		/**
		 * OK and FAIL are the reading states after a finished run; from any reading state a tap
		 * leads back to READY.
		 */
		private int state = STATE_READING_FOR_START;

		/**
		 * targetSpeed is the preference divided by SPEED_UNITS, compared with the measurer's
		 * speedAcc; maxTime is in milliseconds.
		 */
		private float targetSpeed;
		private float maxTime;
		private float acc;
		private float speedAcc;
		/**
		 * currentTime grows in 100 ms steps from the Timer; a nonzero resultTime, the wall-clock
		 * length of a successful run, is shown instead of it.
		 */
		private float currentTime;
		private float resultTime;
		private Timer timer;
		private ResultTask resultTask;
		private long startMoment;
		private boolean calibrated;
		/**
		 * Volatile because the AsyncTask worker clears it while tactMeasuring reads it.
		 */
		private volatile boolean insertingToDB = false;
		private boolean readyForStart = false;
		private int currentCodeMessage = CODE_MESSAGE_READING_FOR_START;

		/**
		 * Synchronized because the Timer thread adds samples while tactMeasuring clears or copies
		 * the list.
		 */
		private List<Float> listPoints;

		private void saveResult(Measurement measurement) {
			// Set before execute, so the very next tact already shows the save message and makes
			// no transitions.
			insertingToDB = true;
			resultTask = new ResultTask(measurement);
			resultTask.execute();
		}

		/**
		 * Writes the measurement off the UI thread. insertingToDB is true from saveResult to the end
		 * of the write, and tactMeasuring makes no transitions until it clears.
		 */
		private class ResultTask extends AsyncTask<Void, Void, Void> {
			private Measurement measurement;
			private DB db;

			public ResultTask(Measurement measurement) {
				this.measurement = measurement;
			}

			@Override
			protected Void doInBackground(Void... params) {
				insertToDB(measurement);
				// Cleared only after the insert returns, so the save message lasts for the whole
				// write.
				insertingToDB = false;
				return null;
			}

			private void insertToDB(Measurement measurement) {
				// A new DB connection is opened and closed for each saved run.
				db = new DBImpl(context);
				db.open();
				db.insertMeasurement(measurement);
				db.close();
			}
		}

		/**
		 * Starts in READING_FOR_START with no pending tap and an empty sample list; calibrated is
		 * overwritten from the measurer on the first tact.
		 */
		public Measuring() {
			readyForStart = false;
			state = STATE_READING_FOR_START;

			if (listPoints == null) {
				listPoints = Collections.synchronizedList(new ArrayList<Float>());
			} else {
				listPoints.clear();
			}

			calibrated = true;
		}

		/**
		 * Вызывается с каждым тактом обновления значений линейного ускорения и
		 * скорости с преобразованием значений и логикой измерений.
		 */
		private void tactMeasuring() {
			// Read first, so every check below and the Timer's sampling use this tact's values.
			speedAcc = measurer.getSpeedAcc();
			acc = measurer.getAcc();
			calibrated = measurer.isCalibrate();

			/**
			 * Если включен поиск координат, то все измерения приостанавливаются
			 * до готовности GPS
			 */
			if (measurer.isUseGPS() && !measurer.isReadyGPS()) {
				currentCodeMessage = CODE_MESSAGE_SEARCH_SATELLITES;
				state = Measuring.STATE_READING_FOR_START;
				// Stopping the timer and zeroing the time drops a run that was in progress; the
				// state above is forced back to reading.
				if (timer != null) {
					timer.cancel();
					currentTime = 0;
				}
				/**
				 * Если датчики не откалиброваны, то все измерения
				 * приоствнавливаются до момента, когда датчики будут
				 * откалиброваны.
				 */
			} else if (!calibrated) {
				currentCodeMessage = CODE_MESSAGE_CALIBRATE;
				state = Measuring.STATE_READING_FOR_START;
				if (timer != null) {
					timer.cancel();
					currentTime = 0;
				}
			} else {
				/**
				 * !!Контроль состояния
				 */
				// если обновляется база данных, то ждать его завершения
				if (insertingToDB) {
					currentCodeMessage = CODE_MESSAGE_SAVE_RESULT;
				} else {

					if ((state == Measuring.STATE_FAIL_READING_FOR_START
							|| state == Measuring.STATE_OK_READING_FOR_START || state == Measuring.STATE_READING_FOR_START)
							&& readyForStart) {
						// Zeroing resultTime switches the time readout back to the live counter.
						state = Measuring.STATE_READY_FOR_START;
						resultTime = 0;
						currentCodeMessage = CODE_MESSAGE_READY_START;
					}
					/**
					 * переход в состояние "STATE_MEASURING" если было нажатие на
					 * КНОПКу и ускорение становится больше 0.5
					 */
					if (state == Measuring.STATE_READY_FOR_START  && acc > 0.5f) {
						readyForStart = false;
						currentTime = 0;
						// Wall-clock start, used for resultTime rather than the tick count.
						startMoment = System.currentTimeMillis();
						state = Measuring.STATE_MEASURING;
						listPoints.clear();
						timer = new Timer();

						
						// Runs at once and then every 100 ms, so after n ticks currentTime is 100
						// times n and n speed samples in display units are stored.
						timer.scheduleAtFixedRate(new TimerTask() {
							@Override
							public void run() {
								currentTime = currentTime + 100;
								listPoints.add(speedAcc * AppConfig.SPEED_UNITS);
							}
						}, 0, 100);

						currentCodeMessage = CODE_MESSAGE_MEASURE;
					}
					/**
					 * переход в состояние "STATE_OK_READING_FOR_START" если было
					 * нажатие на КНОПКу и скорость достигнута за время меньшее
					 * maxTimeAcceleration
					 */
					if (state == Measuring.STATE_MEASURING  && speedAcc > targetSpeed) {
						// The checks run in order within one tact, so a run can start and succeed
						// in the same call if speedAcc is already above the target.
						timer.cancel();
						currentTime = 0;
						state = Measuring.STATE_OK_READING_FOR_START;
						// For example, a start at 1000 ms and success at 6230 ms give 5230, drawn
						// as 5.2.
						resultTime = System.currentTimeMillis() - startMoment;
						/**
						 * сохранение результата в БД при успешном
						 * завершении
						 */
						Measurement measurement = new Measurement(
								System.currentTimeMillis(), Math.round(targetSpeed * AppConfig.SPEED_UNITS),
								resultTime, new ArrayList<Float>(listPoints));
						// The Measurement holds a copy of listPoints, so clearing the list at the
						// next start leaves the saved samples alone; the target is stored rounded
						// in display units.
						saveResult(measurement);
					}
					/**
					 * переход в состояние "STATE_FAIL_READING_FOR_START" если
					 * было нажатие на КНОПКу и скорость не достигнута за время
					 * maxTimeAcceleration
					 */
					if (state == Measuring.STATE_MEASURING
							&& currentTime > maxTime) {
						timer.cancel();
						state = Measuring.STATE_FAIL_READING_FOR_START;
						currentTime = 0;
						listPoints.clear();
					}

					// READY and MEASURING keep the messages set above.
					switch (state) {
					case Measuring.STATE_FAIL_READING_FOR_START:
						currentCodeMessage = CODE_MESSAGE_READING_FOR_START_FAIL;
						break;
					case Measuring.STATE_OK_READING_FOR_START:
						currentCodeMessage = CODE_MESSAGE_READING_FOR_START_OK;
						break;
					case Measuring.STATE_READING_FOR_START:
						currentCodeMessage = CODE_MESSAGE_READING_FOR_START;
						break;
					}
				}

			}
		}
	}

	/**
	 * Order matters: measuring must exist before updateFromPreferences writes targetSpeed, and
	 * targetSpeed must be set before the ok and fail messages embed it.
	 */
	public TestScreen(App app) {
		super(app);
		context = app.getContext();
		fpsCounter = new FPSCounter();
		measurer = new MeasurerImpl(context);
		measuring = new Measuring();

		updateFromPreferences();

		messagesMap.put(CODE_MESSAGE_READING_FOR_START, messageToLines(context
				.getString(R.string.message_reading_for_start)));
		// The target is built into the text once, rounded in display units, so a later preference
		// change is not seen by this screen.
		messagesMap.put(CODE_MESSAGE_READING_FOR_START_OK, messageToLines("0-"
				+ Math.round(measuring.targetSpeed * AppConfig.SPEED_UNITS)
				+ " "
				+ context
						.getString(R.string.message_reading_for_start_ok)));
		messagesMap.put(CODE_MESSAGE_READING_FOR_START_FAIL, messageToLines("0-"
				+ Math.round(measuring.targetSpeed * AppConfig.SPEED_UNITS)
				+ " "
				+ context
						.getString(R.string.message_reading_for_start_fail)));
		messagesMap.put(CODE_MESSAGE_MEASURE, messageToLines(context
				.getString(R.string.message_measure)));
		messagesMap.put(CODE_MESSAGE_SAVE_RESULT, messageToLines(context
				.getString(R.string.message_save_result)));
		messagesMap.put(CODE_MESSAGE_CALIBRATE, messageToLines(context
				.getString(R.string.message_calibrate)));
		messagesMap.put(CODE_MESSAGE_READY_START, messageToLines(context
				.getString(R.string.message_ready_start)));
		messagesMap.put(CODE_MESSAGE_SEARCH_SATELLITES, messageToLines(context
				.getString(R.string.message_search_satellites)));

		colorSpeed = context.getResources().getColor(R.color.text_orange);
		colorTargetSpeed = context.getResources().getColor(R.color.text_red);
		colorTime = context.getResources().getColor(R.color.text_cyan);
		colorAcc = context.getResources().getColor(R.color.text_cyan);
		colorMessage = context.getResources().getColor(R.color.text_green);

		// This font is used for the numeric readouts; the target and message lines pass null.
		tfNormal = Typeface.createFromAsset(context.getAssets(),"LCDNormal.ttf");
	}

	@Override
	public void update(float deltaTime) {
		// The state machine runs every frame, even while GPS is still being searched for.
		measuring.tactMeasuring();
		
		// Touches are examined only when GPS is off or ready, so taps during the satellite search
		// do nothing here.
		if(!measurer.isUseGPS() || measurer.isReadyGPS()) {
			List<Input.TouchEvent> touchEvents = app.getInput().getTouchEvents();

			int len = touchEvents.size();
			for (int i = 0; i < len; i++) {
				Input.TouchEvent event = touchEvents.get(i);
				// Only release events count as taps.
				if (event.type != Input.TouchEvent.TOUCH_UP) {
					continue;
				}

				// A release inside this rectangle recalibrates the measurer and sets
				// readyForStart, which the next tact turns into READY.
				if (inBounds(event, 66, 626, 213, 93)) {
					measurer.calibrate();
					measuring.readyForStart = true;
					// Returns on the first hit, so later events in the same batch are ignored.
					return;
				}
			}
			return;
		}
	}
	
	private boolean inBounds(Input.TouchEvent event, int x, int y, int width,
			int height) {
		// Both edges are exclusive; for the start area and integer coordinates x must be 67 to 277
		// and y 627 to 717.
		if (event.x > x && event.x < x + width - 1 && event.y > y
				&& event.y < y + height - 1)
			return true;
		else
			return false;
	}

	@Override
	public void present(float deltaTime) {
		Graphics g = app.getGraphics();

		// Background first, so every readout is drawn over it.
		g.drawBitmap(Assets.testAccBackground);

		// Speed GPS
		sb.delete(0, sb.length());
		// GPS speed is shown in every state.
		sb.append(Math.round(measurer.getSpeedGPS() * AppConfig.SPEED_UNITS));
		g.drawText(sb.toString(), 433, 125, 50, colorSpeed, false, false, false, tfNormal);

		// Count Satellites
		sb.delete(0, sb.length());
		sb.append(measurer.getCountSatellites());
		g.drawText(sb.toString(), 433, 175, 50, colorMessage, false, false, false, tfNormal);

		// Speed Acc
		sb.delete(0, sb.length());
		// Accelerometer speed is shown only during a run; otherwise 0.
		if (measuring.state == Measuring.STATE_MEASURING)
			sb.append(Math.round(measuring.speedAcc * AppConfig.SPEED_UNITS));
		else
			sb.append("0");
		g.drawText(sb.toString(), 433, 353, 100, colorSpeed, false, false, false, tfNormal);

		// Target Speed
		sb.delete(0, sb.length());
		sb.append("0-");
		sb.append(Math.round(measuring.targetSpeed * AppConfig.SPEED_UNITS));
		g.drawText(sb.toString(), 220, 517, 54, colorTargetSpeed, false, false,
				true, null);

		// Time
		sb.delete(0, sb.length());
		// After a success the result stays until the next tap zeroes it; otherwise the counter,
		// e.g. currentTime 3400 shows 3.4.
		sb.append(measuring.resultTime != 0 ? df
				.format(measuring.resultTime * 0.001) : df
				.format(measuring.currentTime * 0.001));		
		g.drawText(sb.toString(), 433, 533, 100, colorTime, false, false, false, tfNormal);

		// Sign acc
		sb.delete(0, sb.length());
		// The sign appears only when ready or measuring, and an acc of exactly 0 shows a minus.
		if (measuring.state == Measuring.STATE_MEASURING
				|| measuring.state == Measuring.STATE_READY_FOR_START)
			sb.append(measuring.acc > 0 ? "+" : "-");
		g.drawText(sb.toString(), 500, 700, 47, colorAcc, false, false, false, tfNormal);

		// Acc
		sb.delete(0, sb.length());
		sb.append(measuring.state == Measuring.STATE_MEASURING
				|| measuring.state == Measuring.STATE_READY_FOR_START ? df
				.format(Math.abs(measuring.acc)) : "0,0");
		g.drawText(sb.toString(), 533, 700, 47, colorAcc, false, false, false, tfNormal);

		// Message
		sb.delete(0, sb.length());
		// The message's first three lines go at y 850, 900 and 950.
		sb.append(messagesMap.get(measuring.currentCodeMessage).get(0));
		g.drawText(sb.toString(),
				360,
				850, 40, colorMessage, false, true, false, null);

		sb.delete(0, sb.length());
		sb.append(messagesMap.get(measuring.currentCodeMessage).get(1));
		g.drawText(sb.toString(),
				360,
				900, 40, colorMessage, false, true, false, null);

		sb.delete(0, sb.length());
		sb.append(messagesMap.get(measuring.currentCodeMessage).get(2));
		g.drawText(sb.toString(),
				360,
				950, 40, colorMessage, false, true, false, null);
	}
	
	private void updateFromPreferences() {
		// The values are stored as strings and parsed, so non-numeric text makes parseInt or
		// parseFloat throw; defaults are 100, 20 s, 0.07 and GPS on.
		SharedPreferences spref = PreferenceManager
				.getDefaultSharedPreferences(context);
		measuring.targetSpeed = Integer.parseInt(spref
				.getString(PrefActivity.PREF_TARGET_SPEED, "100")) / AppConfig.SPEED_UNITS;
		// Seconds to milliseconds, e.g. 20 gives 20000.
		measuring.maxTime = Float.parseFloat(spref.getString(
				PrefActivity.PREF_MAX_TIME_ACC, "20")) * 1000;
		measurer.setKCoeff(Float.parseFloat(spref.getString(
				PrefActivity.PREF_INERTNESS_ACC, "0.07")));
		measurer.setIsUseGPS(spref.getBoolean(PrefActivity.PREF_IS_USE_GPS, true));
	}
	
	/**
	 * Splits on newlines and pads one or two lines up to three, so "A\nB" becomes A, B and an
	 * empty line; longer messages keep all lines, but present draws only three.
	 */
	private List<String> messageToLines(String message) {
		String[] linesArray = message.split("\n");
		List<String> linesList = new LinkedList<String>();
		Collections.addAll(linesList, linesArray);

		if (linesList.size() == 2) {
			linesList.add("");
		}
		if (linesList.size() == 1) {
			linesList.add("");
			linesList.add("");
		}

		return linesList;
	}
	
	private void showDialogGPS() {
		// Either button finishes the activity; the positive one first opens the system location
		// settings.
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
	    ad.setTitle(context.getResources().getString(R.string.dialog_gps_title));
	    ad.setMessage(context.getString(R.string.dialog_gps_messages));
	    ad.setPositiveButton(context.getString(R.string.dialog_positive_button), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int arg1) {
	            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	            ((Activity) context).finish();
	        }
	    });
	    ad.setNegativeButton(context.getString(R.string.dialog_negative_button), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int arg1) {
	            ((Activity) context).finish();
	        }
	    });
	    ad.show();
	}
	
	@Override
	public void resume() {
		// The measurer resumes first, then the dialog is shown only when GPS is in use but turned
		// off.
		measurer.resume();
		if(measurer.isUseGPS()) {
			if(!measurer.isGPSEnabled()) {
				showDialogGPS();
			}
		}
	}

	@Override
	public void pause() {
		// Passes the pause on to the measurer; the run state is kept.
		measurer.pause();
	}
	
	@Override
	public void dispose() {
		// The timer is null until the first run starts; cancelling it stops the sampling thread.
		if (measuring.timer != null) {
			measuring.timer.cancel();
		}
	}
}
