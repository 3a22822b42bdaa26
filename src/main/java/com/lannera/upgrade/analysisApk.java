package com.lannera.upgrade;

import com.lannera.utility.iout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads versionName and versionCode from an APK file without a Context. The AndroidManifest.xml
 * inside an APK is binary XML (AXML), so it is read here chunk by chunk: the string pool, then
 * the first start tag named "manifest" and its attributes.
 */
public class analysisApk {

	private static final int RES_STRING_POOL_TYPE		= 0x0001;
	private static final int RES_XML_START_ELEMENT_TYPE	= 0x0102;
	private static final int UTF8_FLAG					= 0x0100;
	private static final int TYPE_STRING				= 0x03;
	private static final int TYPE_FIRST_INT				= 0x10;
	private static final int TYPE_LAST_INT				= 0x1f;

	//"" when the file or the attribute can't be read
	public static String getVersionName(String apkPath)
	{
		Object v = getManifestAttribute(apkPath, "versionName");
		return v == null ? "" : v.toString();
	}

	//0 when the file or the attribute can't be read
	public static int getVersionCode(String apkPath)
	{
		Object v = getManifestAttribute(apkPath, "versionCode");
		return v instanceof Integer ? (Integer) v : 0;
	}

	/**
	 * The attribute's value as a String or an Integer, or null.
	 */
	private static Object getManifestAttribute(String apkPath, String attr)
	{
		try
		{
			ZipFile zip = new ZipFile(apkPath);
			try
			{
				ZipEntry entry = zip.getEntry("AndroidManifest.xml");
				if (entry == null)
					return null;
				Object v = readManifestAttribute(readAll(zip.getInputStream(entry)), attr);
				iout.println("analysisApk " + apkPath + " " + attr + "=" + v);
				return v;
			}
			finally
			{
				zip.close();
			}
		}
		catch (Exception e)
		{
			iout.println("analysisApk " + apkPath + " fail: " + e.getMessage());
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		in.close();
		return out.toByteArray();
	}

	private static Object readManifestAttribute(byte[] data, String attr) throws Exception
	{
		ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		String[] strings = null;
		// every chunk starts with: u16 type, u16 header size, u32 chunk size
		int pos = bb.getShort(2) & 0xffff;
		while (pos + 8 <= data.length)
		{
			int type = bb.getShort(pos) & 0xffff;
			int headerSize = bb.getShort(pos + 2) & 0xffff;
			int size = bb.getInt(pos + 4);
			if (type == RES_STRING_POOL_TYPE)
			{
				strings = readStringPool(bb, pos);
			}
			else if (type == RES_XML_START_ELEMENT_TYPE && "manifest".equals(strings[bb.getInt(pos + headerSize + 4)]))
			{
				// element: ns, name, u16 attributeStart, u16 attributeSize, u16 attributeCount
				int ext = pos + headerSize;
				int start = ext + (bb.getShort(ext + 8) & 0xffff);
				int attrSize = bb.getShort(ext + 10) & 0xffff;
				int count = bb.getShort(ext + 12) & 0xffff;
				for (int i = 0; i < count; i++)
				{
					// attribute: ns, name, rawValue, u16 size, u8 0, u8 dataType, u32 data
					int a = start + i * attrSize;
					if (!attr.equals(strings[bb.getInt(a + 4)]))
						continue;
					int raw = bb.getInt(a + 8);
					int dataType = bb.get(a + 15) & 0xff;
					int value = bb.getInt(a + 16);
					if (dataType == TYPE_STRING)
						return strings[value];
					if (dataType >= TYPE_FIRST_INT && dataType <= TYPE_LAST_INT)
						return Integer.valueOf(value);
					return raw == -1 ? null : strings[raw];
				}
				return null;
			}
			pos += size;
		}
		return null;
	}

	private static String[] readStringPool(ByteBuffer bb, int pos) throws Exception
	{
		// header: u32 stringCount, u32 styleCount, u32 flags, u32 stringsStart, u32 stylesStart
		int headerSize = bb.getShort(pos + 2) & 0xffff;
		int count = bb.getInt(pos + 8);
		boolean utf8 = (bb.getInt(pos + 16) & UTF8_FLAG) != 0;
		int stringsStart = pos + bb.getInt(pos + 20);
		String[] strings = new String[count];
		for (int i = 0; i < count; i++)
		{
			int p = stringsStart + bb.getInt(pos + headerSize + i * 4);
			if (utf8)
			{
				// length in UTF-16 units, then length in bytes; each 1 byte, or 2 if the top bit is set
				p += (bb.get(p) & 0x80) != 0 ? 2 : 1;
				int len = bb.get(p) & 0xff;
				if ((len & 0x80) != 0)
				{
					len = ((len & 0x7f) << 8) | (bb.get(p + 1) & 0xff);
					p++;
				}
				strings[i] = new String(bb.array(), p + 1, len, "UTF-8");
			}
			else
			{
				// length in UTF-16 units: 1 u16, or 2 if the top bit is set
				int len = bb.getShort(p) & 0xffff;
				if ((len & 0x8000) != 0)
				{
					len = ((len & 0x7fff) << 16) | (bb.getShort(p + 2) & 0xffff);
					p += 2;
				}
				strings[i] = new String(bb.array(), p + 2, len * 2, "UTF-16LE");
			}
		}
		return strings;
	}
}
