/*
 * Builds a local log of Google Play purchases and uploads it. readStrFromGooglePlayConsume formats
 * one record line from the current time, static game and login fields and the purchase details;
 * saveToFile appends such a line to a file, getInfoFromFile reads a whole file back, and sendFile
 * posts a file as multipart/form-data to TalsaRen.PURCHASE_LOG_FILE and returns the body of an
 * HTTP 200 reply. createFileName and checkTodayDate derive date-based names from the current
 * calendar. The file and network methods catch their own exceptions and signal failure through
 * their return value: false, an empty string or null.
 */
package com.talsaren.android.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class TalsaRenPurchaseLogSaveToFile {

	private static final String TAG = "uploadFile";
    /**
     * 10 * 10000 = 100000 milliseconds, i.e. 100 seconds, used for both the connect and the read
     * timeout.
     */
    private static final int TIME_OUT = 10 * 10000; // 超时时间
    private static final String CHARSET = "utf-8"; // 设置编码
    

	public TalsaRenPurchaseLogSaveToFile(Context context) {
	}

	public static TalsaRenPurchaseLogSaveToFile instance;

	/**
	 * Lazily creates one shared instance under the class lock; the context is not used by the
	 * constructor.
	 */
	public synchronized static TalsaRenPurchaseLogSaveToFile getInstance(Context context) {
		if (instance == null) {
			instance = new TalsaRenPurchaseLogSaveToFile(context);
		}
		return instance;
	}

	/**
	 * 检查日期
	 * 
	 * @return 年月日拼接的字符串
	 */
	public static String checkTodayDate() {
		// Locale.CHINA sets the locale only; the device's default time zone still decides the
		// date. Calendar months are zero-based, hence the +1. Fields are joined without zero
		// padding, so month 3 and day 5 append as "35".
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String date_time = year + "" + month + "" + date + "";
		return date_time;
	}

	/**
	 * 创建文件名
	 * 
	 * @return 日期_游戏ID_设备号_MAC地址.log
	 */
	public static StringBuilder createFileName(Context context) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);

		StringBuilder sb_time = new StringBuilder();
		// Same unpadded year, month and day digits as checkTodayDate.
		sb_time.append(year).append(month).append(date);

		String udid;
		// The device id is preferred and the MAC address is the fallback when it returns null;
		// getLocalDeviceId is called twice.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			udid = TalsaRenUtil.getLocalDeviceId(context);
		} else {
			udid = TalsaRenUtil.getLocalMacAddress(context);
		}

		StringBuilder sb_logname = new StringBuilder();
		// Produces date_GAME_ID_udid_mac.log; when the device id was null the MAC address appears
		// twice. A StringBuilder is returned, so callers call toString for a path.
		sb_logname.append(sb_time.toString()).append("_").append(TalsaRen.GAME_ID).append("_").append(udid).append("_")
				.append(TalsaRenUtil.getLocalMacAddress(context)).append(".log");

		return sb_logname;
	}

	/**
	 * 生成googleplay消费记录的一行日志内容
	 * 
	 * @return 日志内容
	 */
	public static String readStrFromGooglePlayConsume(Context context, String pay_ext, String pay_amount,
			String pay_currency, String server_id, String item, String package_name,String orderId,String token) {
		// 获取时间
		Calendar calendar = Calendar.getInstance();

		// Unlike the name builders this uses the default locale; HOUR_OF_DAY gives 0–23, and
		// Chinese unit characters separate the fields in the text below.
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		StringBuilder sb_time = new StringBuilder();
		sb_time.append(year).append("年").append(month).append("月").append(date).append("日").append(hour).append("时")
				.append(minute).append("分").append(second).append("秒");

		TalsaRenLogUtil.i(TAG,"存入文件时间：" + sb_time);

		StringBuilder str = new StringBuilder();
		// Layout is "googleplayconsume:" plus the time, two spaces, then key:value pairs separated
		// by " ; ", ending in a newline so appended records stay one per line. The static login
		// token is written into the line, and a null argument appends as "null".
		str.append("googleplayconsume:").append(sb_time).append("  ").append("product_id:").append(TalsaRen.GAME_ID)
				.append(" ; ").append("union_id:").append(TalsaRen.UNION_ID).append(" ; ").append("child_union_id:")
				.append(TalsaRen.UNION_SUB_ID).append(" ; ").append("game_code:").append(TalsaRen.GAMECODE)
				.append(" ; ").append("v:").append("Android1.1.9").append(" ; ").append("sign:")
				.append(TalsaRen.LOGIN_AUTH_TOKEN).append(" ; ").append("cid：").append(13).append(" ; ")
				.append("pay_ext：").append(pay_ext).append(" ; ")
				.append("pay_amount:").append(pay_amount).append(" ; ")
				.append("pay_currency:").append(pay_currency).append(" ; ")
				.append("server_id:").append(server_id).append(" ; ")
				.append("item:").append(item).append(" ; ")
				.append("package_name:").append(package_name).append(" ; ")
				.append("orderId:").append(orderId).append(" ; ")
				.append("token:").append(token).append(" ; ")
				.append("\n");

		return str.toString();

	}

	/**
	 * 存储到指定文件
	 * 
	 * @return 是否写入成功
	 */
	public static boolean saveToFile(Context context, String str, File file) {
		// Append mode keeps earlier records; the file is created if absent and its directory
		// exists. getBytes uses the platform default charset. Any exception yields false.
		boolean ret = true;
		try {
			FileOutputStream fout = new FileOutputStream(file, true);
			byte[] bytes = str.getBytes();

			fout.write(bytes);
			fout.close();

		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * 从file中读取数据
	 * 
	 * @param context
	 * @param file
	 * @return 文件内容
	 */
	public static String getInfoFromFile(Context context, File file) {
		// Reads in 1 KB chunks into memory and decodes with the default charset. An empty file and
		// a read failure both return "", so callers cannot tell them apart.
		String str = "";
		try {
			FileInputStream fin = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = fin.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			byte[] data = baos.toByteArray();
			str = new String(data);
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		return str;
	}

	/**
	 * 向服务器发送文件
	 * 
	 * @return 服务器返回内容
	 */

	public static String sendFile(final Context context, final File file) {
		TalsaRenLogUtil.i(TAG,"sendFile begin");
	    String result = null;
		try {
			// The same boundary value must appear in the Content-Type header and in every part
			// delimiter written below.
			String strBoundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
		    String PREFIX = "--", endLine = "\r\n";
		    String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		    
		    
		
			URL url = new URL(TalsaRen.PURCHASE_LOG_FILE);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + strBoundary);

		    // With a null file no body is written and no request is sent, so null is returned.
		    if (file != null) {
		    	DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                StringBuffer sb = new StringBuffer();

                // Part header: "--" plus boundary, CRLF, a disposition naming the form field
                // purchase_log_file and the file's own name, a content type, then a blank line
                // before the raw bytes.
                sb.append(PREFIX);
                sb.append(strBoundary);
                sb.append(endLine);
                sb.append("Content-Disposition: form-data; name=\"purchase_log_file\"; filename=\""
                        + file.getName() + "\"" + endLine);
                sb.append("Content-Type: application/octet-stream; charset=" + CHARSET
                        + endLine);
                sb.append(endLine);
                dos.write(sb.toString().getBytes()); // 写入头部信息

                InputStream is = new FileInputStream(file); // 读入文件信息
                byte[] bytes = new byte[1024];
                int len = -1;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                // A CRLF ends the part's bytes, then "--" boundary "--" CRLF closes the multipart
                // body; without it the body is left unterminated.
                dos.write(endLine.getBytes());
                byte[] end_data = (PREFIX + strBoundary + PREFIX + endLine).getBytes();
                dos.write(end_data); // 写入尾部信息

                dos.flush();
                // getResponseCode sends the request and waits for the status; only 200 reads the
                // body, any other code leaves result null.
                int res = conn.getResponseCode();

                Log.e(TAG, "response code:" + res);

                if (res == HttpURLConnection.HTTP_OK) {

                    Log.e(TAG, "request success");
                    InputStream input = conn.getInputStream();
                    StringBuffer sb1 = new StringBuffer();
                    int ch;
                    // Each byte becomes one char valued 0–255; no charset decoding is applied to
                    // the reply.
                    while ((ch = input.read()) != -1) {
                        sb1.append((char) ch);
                    }
                    result = sb1.toString();

                    Log.e(TAG, "result : " + result);

                } else {

                    Log.e(TAG, "request error");

                }
        } else {
        	TalsaRenLogUtil.i(TAG,"file is NULL");
        }
			
		} catch (Exception e) {
			// Any exception here, including connection failures, leaves result null.
			TalsaRenExceptionUtil.handle(e);
		}

		return result;
	}
}
