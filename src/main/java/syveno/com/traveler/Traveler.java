package syveno.com.traveler;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.di.ComponentRegistry;
import app.travel.Coordinate;
import app.travel.DateTimeFragment;
import app.travel.LocationSpinner;
import app.travel.Marker;
import app.travel.PointFragment;
import app.travel.PointModule;
import app.travel.FormField;
import app.travel.RowAdapter;
import app.travel.RowTable;
import app.travel.ValueEditText;
import app.travel.ValueListView;
import app.attachment.Attachments;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Класс приложения 
 */
public class Traveler extends Application {
	// контекст приложения
	public static Context appContext;
	// контекст темы приложения
	public static Context themeContext;
	// ссылка на Model - MVC
	public static Marker appModel;
	// индекс текущего языка в массиве языков приложения
	public static int languageIndex = 2;	// default
	// Счетчик для присвоения временных значений d4Ref.
	public static int tempRefCounter;
	// генератор сквозного идентификатора элемента экрана
	private static AtomicInteger nextGenId = new AtomicInteger(1);
	
	/**
	 * Sets languageIndex from the device language before anything reads it; with no match it keeps
	 * the default 2.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// определить индекс языка системы
		Locale curLoc = Locale.getDefault();
		String curLang = curLoc.getLanguage();
		String[] lang = getResources().getStringArray(R.array.lang);
		for (int i = 0; i < lang.length; i++ ) {
			if (curLang.equals(lang[i])) {
				// The index is 1-based, so the first entry of R.array.lang gives 1.
				languageIndex = i + 1; // индексация с 1
				break;
			}
		}
		// контекст приложения
		TravelerUtils.appContext = appContext = getApplicationContext();
		ComponentRegistry.init();
		// создать компоненты
		PointModule.Builder builder = new PointModule.Builder(null);
		// связать ссылку на модель в корневом классе
		appModel = new PointModule(builder, null);

		// создание канала уведомлений для версий от Oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.notif_channel_name);
			String description = getString(R.string.notif_channel_description);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// Posted notifications must use this same channel id. Calling this again with an
			// existing id does not change the channel's importance.
			NotificationChannel channel = new NotificationChannel("Traveler_Alarms_Channel", name, importance);
			channel.setDescription(description);
			// Register the channel with the system.
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		}
	}

	public static Drawable getDrawableCompat(int drawableResId, Resources.Theme theme) {
		Context ctx = Traveler.appContext;
		Drawable image;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			image = ctx.getResources().getDrawable(drawableResId, theme);
		}
		else {
			image = ctx.getResources().getDrawable(drawableResId);
		}
		return image;
	}

	/**
	 * Stage numbers are 1-based: stage 1 returns element 0, and 0 or a value above the array
	 * length throws ArrayIndexOutOfBoundsException.
	 */
	public static String getTravelStage( int stage ) {
		Context context = appContext;
		String[] stages = context.getResources().getStringArray(R.array.travel_stages);
		return stages[stage-1];
	}

	/**
	 * Создание и отображение диалога выбора файла или папки
	 */
	public static void openFilePicker(Uri uri, Activity activity, int rc) {
		// Lets the user pick several documents; the picks come back to the activity's result
		// callback under request code rc.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
				.addCategory(Intent.CATEGORY_OPENABLE)
				.setType("*/*")
				.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		activity.startActivityForResult(intent, rc);
	}

	/**
	 * Преобразование массива в множество
	 */
	public static HashSet<Long> toLongSet(long[] array) {
		HashSet<Long> set;
		if (array!=null) {
			set = new HashSet<>(array.length);
			for (long attachment : array) {
				set.add(attachment);
			}
		} else {
			set = new HashSet<>(0);
		}
		return set;
	}

	/**
	 * Преобразование списка в массив
	 */
	public static long[] toLongArray(List<Long> list) {
		// A null list returns null, not an empty array; a null element throws NullPointerException
		// on unboxing.
		if (list==null) return null;
		long[] array = new long[list.size()];
		int ix = 0;
		for (Long item : list) {
			array[ix++] = item;
		}
		return array;
	}

	/**
	 * Преобразование множества в массив примитивов
	 */
	public static long[] setToLongArray(HashSet<Long> set) {
		// A null set gives an empty array. Element order follows HashSet iteration, not insertion
		// order.
		long[] array; int ix=0;
		if (set!=null) {
			array = new long[set.size()];
			for (long item : set) {
				array[ix++] = item;
			}
		} else {
			array = new long[0];
		}
		return array;
	}

	/**
	 * Генератор сквозного идентификатора вьюхи
	 */
	public static int generateViewId( String key, long stepId, String className, String rootName ) {
		// The same four inputs always give the same id, so a row gets the same id each time it is
		// rebuilt. Different inputs can still collide.
		int result;
		int cycle = 0;
		do {
			result = className.hashCode() + cycle;
			result += Long.valueOf(stepId).hashCode();
			result += key.hashCode();
			result += rootName.hashCode();

			cycle += 1;
		} while (result == 0 && cycle > 0);
		// преобразовать результат к положительному значению
		if (result < 0) {
			result *= -1;
		}
		// сжать результат до 3 байт
		while (result > 16777215) {		// 2^24 - 1
			result >>>= 1;
		}
		return result;
	}

	/**
	 * Создание строк тального размера типа TableRow
	 * -для заполнения вьюхами строк используется структура Row для работы с данными строки
	 * @param dataRow   - Row соответствует строке будущей таблицы
	 * @param stepId    - ИД шага, от которого сформирован ряд ддя редактирования
	 * @param context   - контекст активности, для которой заполняется таблица
	 * @param isNew     - true: ряд служит для создания данных, false: для редактирования из БД
	 */
	public static TableRow createTableRow(FormField dataRow, int sType, long stepId, AppCompatActivity context, boolean isNew, String rootName) {
		TableRow tableRow = new TableRow(context);
		// главное тут - установить сквозной идентификатор вьюхе
		tableRow.setId(generateViewId(dataRow.name, stepId, context.getLocalClassName(), rootName));

		// записать надпись
		if (!dataRow.label.isEmpty()) {
			// создать View - Надпись
			if (themeContext == null || ((ContextThemeWrapper) themeContext).getBaseContext() != context) {
				// Created once per activity and reused for its later rows.
				themeContext = new ContextThemeWrapper(context, R.style.caption);
			}
			TextView tvCaption = new TextView(themeContext);
			tvCaption.setText(dataRow.label);
			tableRow.addView(tvCaption); // 1 часть составного элемента
		}
		//  -------   составить и наполнить элемент ввода значения, в зависимости от типа
		switch (ViewComponent.Typs.FieldType.of(dataRow.type)) {
			case SPIN_MULTI: // work spinner-list - значения свойства цитируются в списке из БД
			{
				// создать элемент-spiner
				LocationSpinner spinLocales = new LocationSpinner(context);
				dataRow.widget = spinLocales;
				spinLocales.setTag(dataRow.name);
				// создать пустой exAdapter
				List<Map<String, String>> locsSource = new ArrayList<>();
				// string mapping
				String[] from = {dataRow.hint};
				int[] to = {R.id.tvText};
				RowAdapter locAdapter = new RowAdapter(context, locsSource,
						R.layout.spinner_lo, from, to, dataRow.keyField);
				locAdapter.reload(dataRow.query, dataRow.queryArgs);
				spinLocales.setAdapter(locAdapter);
				if (dataRow.value != null && !dataRow.value.isEmpty()) {
					spinLocales.selectByValue(dataRow.value, dataRow.keyField);
				}

				tableRow.addView(spinLocales);
			}
			break;

			default: {
				ValueEditText metValue = new ValueEditText(context);
				// Adding the type to the key gives the edit field an id that differs from its
				// row's id.
				metValue.setId(generateViewId(dataRow.name + dataRow.type,
						stepId, context.getLocalClassName(), rootName));
				if (dataRow.value != null) {
					metValue.setText(dataRow.value);
				}
				dataRow.widget = metValue;
				tableRow.addView(metValue);
			}
			break;

			case DATE_TIME: {
				// Date and point rows build an input only when isNew is true. Otherwise the row
				// holds just its caption.
				if (isNew) {
					DateTimeFragment tmPick = new DateTimeFragment();
					dataRow.widget = tmPick;
					// передать имя фрагмента
					Bundle hintArgs = new Bundle();
					hintArgs.putString("RootName", rootName);
					tmPick.setArguments(hintArgs);
					FragmentManager fragmentManager = context.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(tableRow.getId(), tmPick);
					fragmentTransaction.commit();
				}
			}
			break;

			case VARLOW:
				// создать фрагмент выбора
				if (isNew) {
					Bundle args = new Bundle();
					args.putInt("sType", sType);
					Integer ref = 0;
					// A saved step reuses its stored reference. A non-numeric value throws
					// NumberFormatException.
					if (stepId > 0 && dataRow.value != null && !dataRow.value.isEmpty()) {
						ref = Integer.valueOf(dataRow.value);
					} else {
						// New rows get negative temporary refs, -1 and then -2. The ref is written
						// back to the row so it is kept with the row's data.
						ref = --tempRefCounter;
						dataRow.value = String.valueOf(ref);
					}
					args.putInt("d4Ref", ref);

					PointFragment pointFragment = new PointFragment();
					pointFragment.setArguments(args);
					dataRow.widget = pointFragment;
					// создать транзакцию фрагментов
					FragmentManager fragmentManager = context.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// добавить фрагмент в ряд
					fragmentTransaction.add(tableRow.getId(), pointFragment, dataRow.name);
					fragmentTransaction.commit();
				}
				break;

			case LIST:
				// список, пока содержит только прикрепленные файлы
				ValueListView listView = new ValueListView(context);
				SimpleAdapter sa = NewStep.buildAttachmentAdapter(
						Attachments.loadForStep(-1L, stepId), context);
				listView.setAdapter(sa);
				dataRow.widget = listView;
				tableRow.addView(listView);
				break;
		}

		// Fires when the caption is empty and the case adds no view directly, for example a date
		// or point row with isNew false.
		if (tableRow.getChildCount() == 0) {
			Log.e("Traveler", " !View element hasnt child. " + dataRow.name);
		}
		return tableRow;
	}

	/**
	 * Возвращает дата-точку, загруженную по ее id из БД
	 * @param dataPointId id точки в БД
	 * @return точка
	 */
	public static RowTable buildDataPoint(int type, long dataPointId, Coordinate parentPoint) {
		// загрузить идею структуры
		RowTable dataPoint = TravelerUtils.loadViewStructure("d4Point", type, -1L);
		// дозаполнить ее данными переданной точки
		if (dataPointId > 0) {		// для сохраненной
			// When dataPointId is not positive, parentPoint must be non-null, because its code is
			// set.
			TravelerUtils.loadCoordinate(dataPoint, dataPointId, parentPoint);
		} else {
			parentPoint.timezone = "262";
		}
		/*
		 * доработать структуру, подставить значения вместо плейсхолдеров
		 */
		for (int i = 0; i < dataPoint.rows.length; i++) {
			// Each placeholder key is replaced by the value of the row with that key. If no row
			// matches, or its value is null, the key stays in place.
			if (dataPoint.rows[i].query.contains("?")) {
				for (int j = 0; j < dataPoint.rows[i].queryArgs.length; j++) {
					for (FormField eachRow : dataPoint.rows) {
						if (eachRow.value != null && eachRow.name.equals(dataPoint.rows[i].queryArgs[j])) {
							dataPoint.rows[i].queryArgs[j] = eachRow.value;
							break;
						}
					}
				}
			} else {
				// Rows whose template has no "?" end up with null placeholders, so consumers must
				// allow for null.
				dataPoint.rows[i].queryArgs = null;
			}
		}
		return dataPoint;
	}

	/**
	 * Возвращает цвет с учетом версии API
	 */
	public static int getColorCompat(Context appContext, int colId) {
		int color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			color = appContext.getResources().getColor(colId, null);
		} else {
			color = appContext.getResources().getColor(colId);
		}
		return color;
	}
	/**
	 * Извлекает имя файла из строки адреса (сложного)
	 */
	public static String getNameFromPath(String s) {
		// Example: "/dir/photo.jpg" gives "photo", and "/a/b.tar.gz" gives "b.tar". No slash, no
		// dot after the last slash, or an empty string gives "". null throws.
		if (s.length() > 0) {
			int begin = s.lastIndexOf('/') + 1;
			int end = s.lastIndexOf('.');
			if (begin > 0 && end > 0 && begin < end) {
				return s.substring(begin, end);
			}
		}			
		return "";
	}
	/**
	 * Возвращает индекс value значения key в simpleAdapter
	 * или -1 , если таких не нашлось
	 */
	public static int indexOfAdapterItem(String key, Object value, SimpleAdapter exAdapter) {
		for (int i=0; i<exAdapter.getCount(); i++) {
			Map<String, String> m = (Map<String, String>) exAdapter.getItem(i);
			Object item = m.get(key);
			// An item without this key throws NullPointerException. The comparison uses the stored
			// value's equals.
			if (item.equals(value)) return i;
		}
		return -1;
	}
	/**
	 * Дельта по времени между указанной точкой и текущим моментом,
	 * точка задается в таймзоне по строке.
	 */
	public static long getOffsetMillis(long targetMS, String timezone) {
		TimeZone tz = TimeZone.getTimeZone(timezone);
		GregorianCalendar moment = new GregorianCalendar(tz);
		moment.setTimeInMillis(targetMS);
		GregorianCalendar calendar = new GregorianCalendar();
		// Positive when targetMS is in the future and negative once it has passed. An unknown zone
		// ID falls back to GMT.
		long delta =  moment.getTimeInMillis() - calendar.getTimeInMillis();
		return  delta;
	}

	public static String formatDuration(long duration) {

		// A year counts as 365.25 days of 86,400,000 ms and a month as 30.41 days. Example: 400
		// days gives 1 year 1 month; the remaining 4 days are dropped because at most two units
		// are shown.
		int year = (int) (duration / 31557600000L);		// 365.25 суток
		duration -= year * 31557600000L;
		int month = (int) (duration / 2627424000L) % 12;	// 30.41 суток
		duration -= month * 2627424000L;
		int day = (int) (((duration / (1000L * 60 * 60 * 24))) % 30.41);
		duration -= day * (1000L * 60 * 60 * 24);
		int hour = (int) (duration / (1000 * 60 * 60) % 24);
		duration -= hour * (1000 * 60 * 60);
		int minute = (int) (duration / (60 * 1000) % 60);

		boolean curRange = true; // sign that it is part of below range
		int countedItems = 0; // number of shown units
		String formatted = "";

		if (year > 0) {
			formatted += year + " " + appContext.getString(R.string.year) + " " ;
			countedItems++;
		} else {
			curRange = formatted.isEmpty();
		}

		if (month > 0) {
			formatted += month + " " + appContext.getString(R.string.month) + " ";
			countedItems++;
		} else {
			curRange = formatted.isEmpty();
		}

		if (countedItems < 2 && day > 0) {
			formatted += day + " " + appContext.getString(R.string.day) + " ";
			countedItems++;
		} else  {
			curRange = formatted.isEmpty();
		}

		// Hours and minutes are added only while no shown unit was followed by an empty one.
		// Example: 1 day 0 h 5 min gives just the day. Zero or negative input gives "".
		if (curRange) { // skip out of range
			if (countedItems < 2 && hour > 0) {
				formatted += hour + " " + appContext.getString(R.string.hour) + " ";
				countedItems++;
			} else {
				curRange = formatted.isEmpty();
			}
			if (curRange) { // skip out of range
				if (countedItems < 2) {
					if (countedItems < 2 && minute > 0) {
						formatted += minute + " " + appContext.getString(R.string.min);
						countedItems++;
					} else {
						curRange = formatted.isEmpty();
					}
				}
			}
		}
		return formatted.trim();
	}

	/**
	 * форматирует дату/время в Тмз и названии и показывает формат стандартом платформы
	 * @param DTime дата/время
	 * @param zoneName название таймзоны
	 * @param style стиль форматирования DateFormat.LONG | DateFormat.SHORT || DateFormat.FULL ...
	 * @param flags - 0 - дата и время | 1 только дата | 2 только время
	 * @return дата/время отформатировано
	 */
	public static String formatDateTime(long DTime, String zoneName, int style, int flags) {
		// A zone given as 1 to 3 digits is a code and is converted to a name first.
		if (zoneName.matches("^[0-9]{1,3}$")) {
			zoneName = TravelerUtils.getTimezone(zoneName); // если это код зоны, а не название
		}
		TimeZone tz = TimeZone.getTimeZone(zoneName);
		GregorianCalendar moment = new GregorianCalendar(tz);
		moment.setTimeInMillis(DTime);
		String DateTime;
		String sDate = "";
		String sTime = "";
		// flags: 0 gives date and time, 1 date only, 2 time only. Values above 2 give time only,
		// and negative values give both. The two parts are joined by two spaces.
		if (flags < 2) {	// 0 | 1
			DateFormat df = DateFormat.getDateInstance(style); // формат локализованный
			df.setTimeZone(tz);
			sDate = df.format(moment.getTime());
		}
		if (flags != 1) {
			DateFormat df = DateFormat.getTimeInstance(style);
			df.setTimeZone(tz);
			sTime = df.format(moment.getTime());
		}
		if (!sDate.isEmpty() && !sTime.isEmpty()) {
			DateTime = sDate + "  " + sTime;
		} else {
			DateTime = sDate + sTime;
		}
		return DateTime;
	}
	/**
	 * Вернуть оставшееся время для даты указанной таймзоны
	 */
	public static String formatRemainingTime(long targetTime, String tmz) {
		long leftTime = getOffsetMillis(targetTime, tmz);
		final long SECOND = 1000L;
		final long MINUTE = 60 * SECOND;
		// Anything under 59,000 ms, including times already past, gives an empty string.
		if (leftTime > MINUTE - SECOND) {
			return formatDuration(leftTime);
		} else {
			return "";
		}
	}

	public static String formatTime(long time) {
		// Uses the device's default zone and locale.
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
		Date date = new Date(time);
		return df.format(date);
	}

	public static String joinLongs(long[] ids) {
		String strIds = "";
		if (ids!=null && ids.length >= 1) {
			String sLongs = Arrays.toString(ids);
			// Arrays.toString gives "[1, 2, 3]"; stripping the brackets leaves "1, 2, 3". Null or
			// empty input gives "".
			strIds = sLongs.subSequence(1, sLongs.length()-1).toString();
		}
		return strIds;
	}
	// тру если дистанция для переданных меток больше суток
	public static boolean isMoreThanDayApart(long bTime, long eTime) {
		final long DAY = 24*3600*1000L;
		// Argument order does not matter, and exactly 24 hours returns false.
		return Math.abs((bTime - eTime)) > DAY;
	}

	public static boolean hasText( final String value ) {
		return value!=null && !value.isEmpty();
	}

	/**
	 * Состояние фазы относительно живого момента от dzEmbark- в часовом поясе отъезда, до dzDest - в часовом поясе прибытия
	 * @param dzEmbark Таймзона отправки текущей фазы
	 * @param tmEmbark Момент времени отправки текущей фазы
	 * @param dzDest Таймзона прибытия текущей фазы
	 * @param tmDest Момент времени прибытия текущей фазы
	 * @return -1 - завершено. 0 - текущая. 1 - запланирована.
	 */
	public static int getStageStatus(long tmEmbark, String dzEmbark, long tmDest, String dzDest) {
		GregorianCalendar moment = new GregorianCalendar(TimeZone.getTimeZone(dzEmbark));
		moment.setTimeInMillis(tmEmbark);
		GregorianCalendar calendar = new GregorianCalendar();
		if (calendar.before(moment)) {
			return 1;
		}
		// Once departure has passed, a zero arrival time counts as finished.
		if (0 == tmDest) return -1;

		moment = new GregorianCalendar(TimeZone.getTimeZone(dzDest));
		moment.setTimeInMillis(tmDest);
		if (calendar.after(moment)) {
			return -1;
		}
		return 0;
	}

	public static int toInt(long id) {
		// Keeps only the low 32 bits. Example: 4294967297L becomes 1.
		return Long.valueOf(id).intValue();
	}
}
