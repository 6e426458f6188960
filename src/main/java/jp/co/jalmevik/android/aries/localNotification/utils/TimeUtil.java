/*
 * Expands crontab field strings into comma-separated number lists, and builds calendars and
 * timestamps from a month and day. formatCrontabExpression turns "*" or a hyphen range into an
 * explicit list, and getTimes parses such a list into ints. createCalendar and the two getters
 * convert a month and day of the current year into milliseconds or seconds. The field constants
 * pick the valid range used when "*" is expanded.
 */
package jp.co.jalmevik.android.aries.localNotification.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class TimeUtil {
	/**
	 * Field positions in a five-field crontab line, matched by the switch in
	 * createCrontabExpression(int).
	 */
	private static final int CRONTAB_FIELD_MINUTE       = 0;
	private static final int CRONTAB_FIELD_HOUR         = 1;
	private static final int CRONTAB_FIELD_DAY_OF_MONTH = 2;
	private static final int CRONTAB_FIELD_MONTH        = 3;
	private static final int CRONTAB_FIELD_DAY_OF_WEEK  = 4;

	/**
	 * 
	 * crontabの書式を整形して外部へ提供する。
	 * 以下のルールによりcrontabの書式を変換する。
	 * <p><b>整形ルール</b></p>
	 * ・*は検出された場合、有効範囲のcrontabの書式を使って扱う<br>
	 * すなわち分の項目であれば、0~59まで数値を列挙する<br>
	 * （0,1,2,3,4,5,6,....,59）<br>
	 * ・範囲（0-1）で指定されている場合、すなわちハイフンを含む文字列を検出した場合
	 * ハイフン前後の数値が到達するまで計算し文字列を生成し使用する<br>
	 * 例) "2-10"の場合 2,3,4,5,6,7,8,9,10<br>
	 * 
	 * @param index crontabの項目位置定数値
	 * @param value 整形前のcrontabの文字列
	 * @return 整形後のcrontabの文字列
	 */
	public static String formatCrontabExpression(int index, String value){
		
		// Any other input, such as "5" or "1,3,5", is returned unchanged.
		String result = value;
		
		// *が検出された場合、有効範囲のcrontabの書式を使って扱う
		if("*".equals(value)){
			result = TimeUtil.createCrontabExpression(index);
		}else{
			// ハイフン(-)指定された場合、ハイフン前後の数値が到達するまで計算し文字列を生成し使用する
			if(value.indexOf("-") != -1){
				// Only the first two parts are read, so "2-10" gives 2 and 10; a part that is not
				// a number throws NumberFormatException.
				String[] tempArray = value.split("-");
				result = TimeUtil.createCrontabExpression(Integer.parseInt(tempArray[0]), Integer.parseInt(tempArray[1]));
			}
		}
		return result;
	}

	/**
	 * 
	 * 時間を数値に変換する
	 * 刻(,)指定が含まれる場合は整数の配列にして返す
	 * "1,3,5,7"は {1,3,5,7}で変換する
	 * 数値のみの場合は要素1つの配列で返す
	 * 
	 */
	public static int[] getTimes(String value){
		int[] result;
		// Each part must parse as an int or NumberFormatException is thrown; "1,3" gives {1, 3}
		// and "7" alone gives {7}.
		if(value.indexOf(",") != -1){
			String[] tempArray = value.split(",");
			result = new int[tempArray.length];
			for(int i = 0 ; i < tempArray.length ; i++){
				result[i] = Integer.parseInt(tempArray[i]);
			}
		}else{
			result = new int[1];
			result[0]  = Integer.parseInt(value);
		}
		return result;
	}

	/**
	 * 
	 * カレンダーを生成する
	 * 
	 * @param month 月
	 * @param days 日
	 * @return 日が月の日数を超える場合はnull
	 */
	public static Calendar createCalendar(int month, int days){
		Calendar calendar = Calendar.getInstance();

		// 月
		calendar.set(Calendar.MONTH, month - 1);

		// 日
		calendar.set(Calendar.DATE, 1);

		// The day is set to 1 before the month's length is read, so the maximum belongs to the
		// chosen month. For month 2 and days 30 the maximum is 28 or 29, so null is returned.
		int maximum = calendar.getActualMaximum(Calendar.DATE);
		if(days > maximum){
			calendar = null;
		}else{
			calendar.set(Calendar.DATE, days);
		}

		return calendar;
	}

	/**
	 * 
	 * カレンダーから秒数を取得する
	 * 
	 */
	public static long getSecondsFromCalendar(Calendar calendar){
		long milliSeconds = getMilliSecondsFromCalendar(calendar);
		return TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
	}

	/**
	 * 
	 * カレンダーからミリ秒を取得する
	 * 
	 */
	public static long getMilliSecondsFromCalendar(Calendar calendar){
		return calendar.getTimeInMillis();
	}

	/**
	 * 
	 * 項目の有効範囲を列挙したcrontabの文字列を生成する
	 * 
	 */
	private static String createCrontabExpression(int index){

		String result = "";
		// An index outside the five field constants matches no case and returns "".
		switch(index){
		case CRONTAB_FIELD_MINUTE:
			// 0から59(分)まで文字列を生成
			result = createCrontabExpression(0, 59);
			break;
		case CRONTAB_FIELD_HOUR:
			// 0から23(時間)まで文字列を生成
			result = createCrontabExpression(0, 23);
			break;
		case CRONTAB_FIELD_DAY_OF_MONTH:
			// 1から31(日)まで文字列を生成
			result = createCrontabExpression(1, 31);
			break;
		case CRONTAB_FIELD_MONTH:
			// 1から12(月)まで文字列を生成
			result = createCrontabExpression(1, 12);
			break;
		case CRONTAB_FIELD_DAY_OF_WEEK:
			// 0から6(曜日)まで文字列を生成
			result = createCrontabExpression(0, 6);
			break;
		}

		return result;
	}

	/**
	 * 
	 * startからendまでの数値をカンマ区切りで列挙したcrontabの文字列を生成する
	 * 
	 */
	private static String createCrontabExpression(int start, int end){
		String result = "";

		// 開始位置が終了位置より大きい場合は空文字を返す
		if(start <= end){
			StringBuffer temp = new StringBuffer(String.valueOf(start));
			// The bound end + 1 makes end inclusive: (3, 5) gives "3,4,5", and (4, 4) gives "4".
			for(int i = start + 1 ; i < end + 1 ; i++){
				temp.append(",");
				temp.append(i);
			}
			result = temp.toString();
		}

		return result;

	}

}
