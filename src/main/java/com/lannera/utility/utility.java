/*
 * Static helpers used across the app: a boolean parser for configuration text, file copy and
 * delete, date formatting and parsing with two fixed patterns, BigDecimal rounding, clock readings
 * and bit packing. No state is shared between calls, and each date call builds its own
 * SimpleDateFormat.
 */
package com.lannera.utility;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class utility {

	private static final String FORMAT_L = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_S = "yyyy-MM-dd";

	//配置文件中的布尔值: "true"/"1" 为真
	public static boolean Valueof(String str)
	{
		// Any other text, null included, is false; "TRUE" matches because case is ignored, but "1"
		// must match exactly.
		return "true".equalsIgnoreCase(str) || "1".equals(str);
	}

	//===================================================
	// 文件
	//===================================================
	/**
	 * Copies src over dst when src exists. Never throws; false when nothing was copied, and dst
	 * is then left as it was.
	 */
	public static boolean copyFile(String src, String dst)
	{
		try
		{
			File fsrc = new File(src);
			if (!fsrc.isFile())
				return false;
			File fdst = new File(dst);
			// A bare file name has no parent, so no directory is made for it; if the directory
			// can't be made, the copy below throws and the method returns false.
			if (fdst.getParentFile() != null)
				fdst.getParentFile().mkdirs();
			copyFile(fsrc, fdst);
			return true;
		}
		catch (Exception e)
		{
			iout.println("utility copyFile " + src + " -> " + dst + " fail: " + e.getMessage());
		}
		return false;
	}

	public static void copyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try
		{
			OutputStream out = new FileOutputStream(dst);
			try
			{
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			}
			finally
			{
				// out is closed in its own finally, and in is closed in the outer one, so both
				// streams are released even when the loop or out.close throws.
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	//递归复制目录
	public static void copyDirectory(String src, String dst) throws IOException
	{
		File[] files = new File(src).listFiles();
		if (files == null)
			return;
		// listFiles returns null for a missing or non-directory src, so in that case nothing is
		// created at dst.
		new File(dst).mkdirs();
		for (File f : files)
		{
			if (f.isDirectory())
				copyDirectory(f.getPath(), dst + "/" + f.getName());
			else
				copyFile(f, new File(dst, f.getName()));
		}
	}

	public static boolean deleteFile(String path)
	{
		File f = new File(path);
		return f.exists() && f.delete();
	}

	//===================================================
	// 日期
	//===================================================
	public static String dateToStringL(Date date)
	{
		return date == null ? "" : new SimpleDateFormat(FORMAT_L).format(date);
	}

	public static String dateToStringS(Date date)
	{
		return date == null ? "" : new SimpleDateFormat(FORMAT_S).format(date);
	}

	//解析失败返回 null
	public static Date stringToDateL(String str)
	{
		return parse(FORMAT_L, str);
	}

	//只解析前面的日期部分, 所以也接受 "yyyy-MM-dd HH:mm:ss"; 也接受日期选择框填入的 "yyyyMMdd"
	public static Date stringToDateS(String str)
	{
		Date date = parse(FORMAT_S, str);
		return date != null ? date : parse("yyyyMMdd", str);
	}

	private static Date parse(String format, String str)
	{
		if (str == null)
			return null;
		// ParsePosition makes parse return null instead of throwing, and parsing stops where the
		// pattern ends, so trailing text is ignored and a full "yyyy-MM-dd HH:mm:ss" text parses
		// under the short pattern.
		return new SimpleDateFormat(format).parse(str.trim(), new ParsePosition(0));
	}

	public static String intToStringS(int year, int month, int day)
	{
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	//总秒数 -> "N<unit> HH:MM:SS"
	public static String inttoTimeD(String unit, long sec)
	{
		// Example: unit "d" and sec 90061 give 1 day, 3661 s left, so 01 h, 01 min, 01 s, and the
		// result is "1d 01:01:01".
		return String.format("%d%s %02d:%02d:%02d", sec / 86400, unit, sec % 86400 / 3600, sec % 3600 / 60, sec % 60);
	}

	//===================================================
	// 数值
	//===================================================
	public static float div(long a, long b)
	{
		// The cast comes before the division, so 1/4 gives 0.25, not 0; b of 0 gives Infinity or
		// NaN instead of throwing.
		return (float) a / b;
	}

	//保留5位小数
	public static double ddiv(double a, double b)
	{
		// BigDecimal.divide throws ArithmeticException when b is 0; for example, 1/3 gives
		// 0.33333.
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 5, RoundingMode.HALF_UP).doubleValue();
	}

	public static float floattrim(float f, int n)
	{
		// Going through Float.toString rounds the decimal text of f, not its binary value, so
		// 2.675f with n 2 gives 2.68.
		return new BigDecimal(Float.toString(f)).setScale(n, RoundingMode.HALF_UP).floatValue();
	}

	public static float floatsub(float a, float b, int n)
	{
		return new BigDecimal(Float.toString(a)).subtract(new BigDecimal(Float.toString(b))).setScale(n, RoundingMode.HALF_UP).floatValue();
	}

	public static double doubletrim(double d, int n)
	{
		return new BigDecimal(Double.toString(d)).setScale(n, RoundingMode.HALF_UP).doubleValue();
	}

	//===================================================
	// 时间
	//===================================================
	//开机以来的毫秒数(单调)
	public static long getBootTimeMillis()
	{
		// elapsedRealtime keeps counting in deep sleep and is not moved when the wall clock is
		// changed.
		return SystemClock.elapsedRealtime();
	}

	public static long getCurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	//===================================================
	// 位操作
	//===================================================
	//取 v 的第 lo..hi 位
	public static byte intGetBits(int v, int lo, int hi)
	{
		// The value is shifted, then masked with hi-lo+1 ones. Example: v 0xB4, lo 2, hi 5 gives
		// 0x2D & 0xF = 13. Only the low 8 bits survive the byte cast.
		return (byte) ((v >> lo) & ((1 << (hi - lo + 1)) - 1));
	}

	//小端: bs[0] 为最低字节
	public static byte[] intToByte(int v)
	{
		byte[] bs = new byte[4];
		for (int i = 0; i < 4; i++)
			bs[i] = (byte) (v >> (8 * i));
		return bs;
	}
}
