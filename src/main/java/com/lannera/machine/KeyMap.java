/*
 * Loads an XML keymap that binds each machine action code (the KEY_* constants, used as row
 * indexes) to up to five raw input codes, and answers reverse lookups from a raw code to its
 * action. init clears the shared static table, picks the XML from a file on disk or else from the
 * app assets, hands it to load, and then runs checkKeyMap so that rows with no codes get 0xff in
 * slot 0. getKey and getEnableKey read that one table. Nothing synchronises access to it, so
 * callers must not reload while other threads are looking up keys. fillDefaultCodes only fills
 * rows whose first slot is still 0, so it has effect only before checkKeyMap marks them.
 */
package com.lannera.machine;

import android.content.Context;
import android.util.Xml;

import com.lannera.utility.iout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyMap
{
	/**
	 * File name appended to "machines/<name>/" in init, both for the on-disk path and for the
	 * asset path.
	 */
	private static final String keymap_xml_name = "keymap.xml";
	
	/**
	 * One entry of the list built by getEnableKey: an action code paired with the label that
	 * getName gives for it.
	 */
	public static class KeyName
	{
		public byte key;
		public String name;
	}

	/**
	 * Action codes double as row indexes into KEYMAP, so each must stay in 0..KEY_LAST-1;
	 * KEY_EMPTY (0) also marks a free slot inside a row, and row 0 is skipped by every scan.
	 */
	public final static byte KEY_EMPTY = 0x00;
	public final static byte KEY_START_STOP = 0x01;
	public final static byte KEY_STOP_URGENT = 0x02;
	public final static byte KEY_FAN = 0x03;

	/**
	 * Only the plain SPEEDADD, SPEEDDEC, SLOPEADD and SLOPEDEC codes can be bound from XML; load
	 * has no tag for the _LB and _LE variants, so those rows get a code only through
	 * fillDefaultCodes.
	 */
	public final static byte KEY_SPEEDADD = 0x04;
	public final static byte KEY_SPEEDADD_LB = 0x05;
	public final static byte KEY_SPEEDADD_LE = 0x06;
	public final static byte KEY_SPEEDDEC = 0x07;
	public final static byte KEY_SPEEDDEC_LB = 0x08;
	public final static byte KEY_SPEEDDEC_LE = 0x09;
	public final static byte KEY_SLOPEADD = 0x0a;
	public final static byte KEY_SLOPEADD_LB = 0x0b;
	public final static byte KEY_SLOPEADD_LE = 0x0c;
	public final static byte KEY_SLOPEDEC = 0x0d;
	public final static byte KEY_SLOPEDEC_LB = 0x0e;
	public final static byte KEY_SLOPEDEC_LE = 0x0f;

	/**
	 * Music control actions; load binds each of the eight from its own tag.
	 */
	public final static byte KEY_MUSICSTARTSTOP = 0x10;
	public final static byte KEY_MUSICSTART = 0x11;
	public final static byte KEY_MUSICSTOP = 0x12;
	public final static byte KEY_MUSICPAUSE = 0x13;
	public final static byte KEY_MUSICVALUMEADD = 0x14;
	public final static byte KEY_MUSICVALUMEDEC = 0x15;
	public final static byte KEY_MUSICPREV = 0x16;
	public final static byte KEY_MUSICNEXT = 0x17;
	
	public final static byte KEY_APKHIDE = 0x18;
	
	/**
	 * Bound from their own tags, separately from the toggle KEY_START_STOP (0x01).
	 */
	public final static byte KEY_START_NORMAL = 0x19;
	public final static byte KEY_STOP_NORMAL = 0x1A;
		
	/**
	 * Twelve consecutive codes; load binds tags numbered 1 to 12 to FORMULA_0 through FORMULA_B,
	 * so tag n maps to 0x1B + n - 1.
	 */
	public final static byte KEY_FORMULA_0 = 0x1B;
	public final static byte KEY_FORMULA_1 = 0x1C;
	public final static byte KEY_FORMULA_2 = 0x1D;
	public final static byte KEY_FORMULA_3 = 0x1E;
	public final static byte KEY_FORMULA_4 = 0x1F;
	public final static byte KEY_FORMULA_5 = 0x20;
	public final static byte KEY_FORMULA_6 = 0x21;
	public final static byte KEY_FORMULA_7 = 0x22;
	public final static byte KEY_FORMULA_8 = 0x23;
	public final static byte KEY_FORMULA_9 = 0x24;
	public final static byte KEY_FORMULA_A = 0x25;
	public final static byte KEY_FORMULA_B = 0x26;
	
	
	/**
	 * Sixteen consecutive codes for tags numbered 1 to 16; for example tag 10 maps to KEY_SPEED_A,
	 * 0x27 + 9 = 0x30.
	 */
	public final static byte KEY_SPEED_1 = 0x27; 
	public final static byte KEY_SPEED_2 = 0x28;
	public final static byte KEY_SPEED_3 = 0x29;
	public final static byte KEY_SPEED_4 = 0x2A;
	public final static byte KEY_SPEED_5 = 0x2B;
	public final static byte KEY_SPEED_6 = 0x2C;
	public final static byte KEY_SPEED_7 = 0x2D;
	public final static byte KEY_SPEED_8 = 0x2E;
	public final static byte KEY_SPEED_9 = 0x2F;
	public final static byte KEY_SPEED_A = 0x30;
	public final static byte KEY_SPEED_B = 0x31;
	public final static byte KEY_SPEED_C = 0x32;
	public final static byte KEY_SPEED_D = 0x33;
	public final static byte KEY_SPEED_E = 0x34;
	public final static byte KEY_SPEED_F = 0x35;
	public final static byte KEY_SPEED_G = 0x36;
		
	/**
	 * Fifteen consecutive codes, 0x37 to 0x45, for tags numbered 1 to 15.
	 */
	public final static byte KEY_TIME_1 = 0x37, KEY_TIME_2 = 0x38, KEY_TIME_3 = 0x39;
	public final static byte KEY_TIME_4 = 0x3A, KEY_TIME_5 = 0x3B, KEY_TIME_6 = 0x3C;
	public final static byte KEY_TIME_7 = 0x3D, KEY_TIME_8 = 0x3E, KEY_TIME_9 = 0x3F;
	public final static byte KEY_TIME_A = 0x40, KEY_TIME_B = 0x41, KEY_TIME_C = 0x42;
	public final static byte KEY_TIME_D = 0x43, KEY_TIME_E = 0x44, KEY_TIME_F = 0x45;
	
	/**
	 * Sixteen codes starting at 0; tag number n maps to KEY_SLOPE_(n-1), so tag 16 gives
	 * KEY_SLOPE_F = 0x55.
	 */
	public final static byte KEY_SLOPE_0 = 0x46, KEY_SLOPE_1 = 0x47, KEY_SLOPE_2 = 0x48;
	public final static byte KEY_SLOPE_3 = 0x49, KEY_SLOPE_4 = 0x4A, KEY_SLOPE_5 = 0x4B;
	public final static byte KEY_SLOPE_6 = 0x4C, KEY_SLOPE_7 = 0x4D, KEY_SLOPE_8 = 0x4E;
	public final static byte KEY_SLOPE_9 = 0x4F, KEY_SLOPE_A = 0x50, KEY_SLOPE_B = 0x51;
	public final static byte KEY_SLOPE_C = 0x52, KEY_SLOPE_D = 0x53, KEY_SLOPE_E = 0x54;
	public final static byte KEY_SLOPE_F = 0x55;
	
	public final static byte KEY_FORMULA_ADD = 0x56;
	public final static byte KEY_FORMULA_DEC = 0x57;
	public final static byte KEY_MODE_CHANGE = 0x58;
	
	/**
	 * As a byte this is negative, outside 0..KEY_LAST-1, so addKeyMap ignores it and getKey can
	 * never return it.
	 */
	public final static byte KEY_ADJUST = (byte)0xEE;	
	public final static byte KEY_MUTE = 0x59;
		
	/**
	 * One past the highest action code (KEY_MUTE, 0x59); it sizes the table, giving 90 rows, and
	 * bounds every row loop. A new action code must stay below it, or this value must be raised.
	 */
	public final static byte KEY_LAST = 0x5A;
	/**
	 * Slots per row; addKeyMap drops any code beyond the fifth for the same action.
	 */
	private final static int KEY_VALUE_MAX = 5;
	
	/**
	 * Rows are indexed by action code, and each slot holds a raw input code. A slot holding 0 is
	 * free. 0xff in slot 0 means the action is disabled (set by checkKeyMap). Shared static state
	 * that init and deinit rewrite.
	 */
	private static byte[][] KEYMAP = new byte[KEY_LAST][KEY_VALUE_MAX];

	/**
	 * Parses the keymap XML as a flat stream of tags: a recognised action tag sets the current
	 * action, and any later tag whose name contains the value marker reads its text as a hex byte
	 * and appends it to that action's row. Returns false on XML or I/O errors after printing the
	 * trace. Other exceptions, such as one from stringToByte, pass to the caller.
	 */
	public static boolean load(InputStream inputStream) throws Exception
	{
		try {
            // The current action outlives each tag, so every value tag is credited to the most
            // recently seen action tag. A value before any action tag lands in row 0, which getKey
            // and getEnableKey never read.
            byte key = KEY_EMPTY;
			XmlPullParser parser = Xml.newPullParser();
			// Tag names below are compared with equalsIgnoreCase, so the file must be read as
			// UTF-8 for the non-ASCII names to match.
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();
			// Each break in the chain below leaves the switch, not the loop, so control still
			// reaches the parser.next() at the bottom.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
				    // The root element only wraps entries, so it just advances. The continue skips
				    // the bottom next() so that no event is consumed twice.
				    if ("map".equalsIgnoreCase(name)) {
				    	event = parser.next();
						continue;
				    }
				    // Exact-name tests in a fixed order; the first match sets the action and
				    // leaves the switch. A tag matching none of these names falls through to the
				    // value check below.
				    if("开始停止".equalsIgnoreCase(name)) {
				    	key = KEY_START_STOP;
				    	break;
				    }
				    if("紧急停止".equalsIgnoreCase(name)) {
				    	key = KEY_STOP_URGENT;
				    	break;
				    }
                    if("普通开始".equalsIgnoreCase(name)) {
                    	key = KEY_START_NORMAL;
                    	break;
                    }
                    if("普通停止".equalsIgnoreCase(name)) {
                    	key = KEY_STOP_NORMAL;
                    	break;
                    }
				    if("风扇".equalsIgnoreCase(name)) {
				    	key = KEY_FAN;
				    	break;
				    }
				    if("速度增加".equalsIgnoreCase(name)) {
				    	key = KEY_SPEEDADD;
				    	break;
				    }
				    if("速度减少".equalsIgnoreCase(name)) {
				    	key = KEY_SPEEDDEC;
				    	break;
				    }
				    if("坡度增加".equalsIgnoreCase(name)) {
				    	key = KEY_SLOPEADD;
				    	break;
				    }
				    if("坡度减少".equalsIgnoreCase(name)) {
				    	key = KEY_SLOPEDEC;
				    	break;
				    }
				    if("音乐开始停止".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICSTARTSTOP;
				    	break;
				    }
                    if("音乐开始".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICSTART;
				    	break;
				    }
				    if("音乐停止".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICSTOP;
				    	break;
				    }
				    if("音乐暂停".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICPAUSE;
				    	break;
				    }
				    if("音乐音量增加".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICVALUMEADD;
				    	break;
				    }
				    if("音乐音量减少".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICVALUMEDEC;
				    	break;
				    }
				    if("音乐上一首".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICPREV;
				    	break;
				    }
				    if("音乐下一首".equalsIgnoreCase(name)) {
				    	key = KEY_MUSICNEXT;
				    	break;
				    }
                    if("静音".equalsIgnoreCase(name)) {
                    	key = KEY_MUTE;
                    	break;
                    }
                    if("程序隐藏".equalsIgnoreCase(name)) {
                    	key = KEY_APKHIDE;
                    	break;
                    }
                    if("程式1".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_0;
                    	break;
                    }
                    if("程式2".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_1;
                    	break;
                    }
                    if("程式3".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_2;
                    	break;
                    }
                    if("程式4".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_3;
                    	break;
                    }
                    if("程式5".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_4;
                    	break;
                    }
                    if("程式6".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_5;
                    	break;
                    }
                    if("程式7".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_6;
                    	break;
                    }
                    if("程式8".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_7;
                    	break;
                    }
                    if("程式9".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_8;
                    	break;
                    }
                    if("程式10".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_9;
                    	break;
                    }
                    if("程式11".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_A;
                    	break;
                    }
                    if("程式12".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_B;
                    	break;
                    }                    
                    if("程式增加".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_ADD;
                    	break;
                    }
                    if("程式减少".equalsIgnoreCase(name)) {
                    	key = KEY_FORMULA_DEC;
                    	break;
                    }
                    if("模式切换".equalsIgnoreCase(name)) {
                    	key = KEY_MODE_CHANGE;
                    	break;
                    }
                    if("速度1".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_1;
                    	break;
                    }
                    if("速度2".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_2;
                    	break;
                    }
                    if("速度3".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_3;
                    	break;
                    }
                    if("速度4".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_4;
                    	break;
                    }
                    if("速度5".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_5;
                    	break;
                    }
                    if("速度6".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_6;
                    	break;
                    }
                    if("速度7".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_7;
                    	break;
                    }
                    if("速度8".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_8;
                    	break;
                    }
                    if("速度9".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_9;
                    	break;
                    }
                    if("速度10".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_A;
                    	break;
                    }
                    if("速度11".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_B;
                    	break;
                    }
                    if("速度12".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_C;
                    	break;
                    }
                    if("速度13".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_D;
                    	break;
                    }
                    if("速度14".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_E;
                    	break;
                    }
                    if("速度15".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_F;
                    	break;
                    }
                    if("速度16".equalsIgnoreCase(name)) {
                    	key = KEY_SPEED_G;
                    	break;
                    }
                    if("时间1".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_1;
                    	break;
                    }
                    if("时间2".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_2;
                    	break;
                    }
                    if("时间3".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_3;
                    	break;
                    }
                    if("时间4".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_4;
                    	break;
                    }
                    if("时间5".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_5;
                    	break;
                    }
                    if("时间6".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_6;
                    	break;
                    }
                    if("时间7".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_7;
                    	break;
                    }
                    if("时间8".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_8;
                    	break;
                    }
                    if("时间9".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_9;
                    	break;
                    }
                    if("时间10".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_A;
                    	break;
                    }
                    if("时间11".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_B;
                    	break;
                    }
                    if("时间12".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_C;
                    	break;
                    }
                    if("时间13".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_D;
                    	break;
                    }
                    if("时间14".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_E;
                    	break;
                    }
                    if("时间15".equalsIgnoreCase(name)) {
                    	key = KEY_TIME_F;
                    	break;
                    }
                    if("坡度1".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_0;
                    	break;
                    }                    
                    if("坡度2".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_1;
                    	break;
                    }
                    if("坡度3".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_2;
                    	break;
                    }
                    if("坡度4".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_3;
                    	break;
                    }
                    if("坡度5".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_4;
                    	break;
                    }
                    if("坡度6".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_5;
                    	break;
                    }
                    if("坡度7".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_6;
                    	break;
                    }
                    if("坡度8".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_7;
                    	break;
                    }
                    if("坡度9".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_8;
                    	break;
                    }
                    if("坡度10".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_9;
                    	break;
                    }
                    if("坡度11".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_A;
                    	break;
                    }
                    if("坡度12".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_B;
                    	break;
                    }
                    if("坡度13".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_C;
                    	break;
                    }
                    if("坡度14".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_D;
                    	break;
                    }
                    if("坡度15".equalsIgnoreCase(name)) {
                    	key = KEY_SLOPE_E;
                    	break;
                    }
				    if("坡度16".equalsIgnoreCase(name)) {
				    	key = KEY_SLOPE_F;
				    	break;
				    }
				    // A substring test, so any tag name containing the marker counts as a value
				    // tag. nextText consumes the text and moves the parser to the end tag, and the
				    // bottom next() then steps past it.
				    if(name.contains("键值")) {
						// Whitespace around the text is trimmed first, because stringToByte reads
						// fixed character positions.
						byte value = stringToByte(parser.nextText().trim());
                        addKeyMap(key, value);
				    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				// The only place the loop advances, apart from the root-tag branch above.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Appends a raw code to an action's row without duplicates. Out-of-range action codes
	 * (including any negative byte) are ignored. A code that is already present, or a sixth
	 * distinct code, changes nothing.
	 */
	private static void addKeyMap(byte keytype, byte key)
	{
		iout.println("addKeyMap keytype="+keytype +" key="+key);
		// keytype is a signed byte, so codes at 0x80 and above arrive negative and are rejected
		// here rather than indexing out of bounds.
		if ((keytype >= 0) && (keytype < KEY_LAST)) {
			// Slots fill from 0 upward with no gaps, so slot 0 being 0 means the whole row is
			// empty; checkKeyMap and fillDefaultCodes rely on this.
			for (int i=0; i<KEY_VALUE_MAX; i++) {
				if (KEYMAP[keytype][i] == KEY_EMPTY) {
					KEYMAP[keytype][i] = key;
					break;
				} else if (KEYMAP[keytype][i] == key) {
					break;
				}
			}
		}
	}

	/**
	 * Reverse lookup from a raw input code to an action code, scanning rows in ascending order. If
	 * the same code is bound to several actions, the lowest action code wins. Returns KEY_EMPTY
	 * when nothing matches.
	 */
	public static byte getKey(byte value)
	{
		// 0xff marks unmapped slots and 0 free ones, so neither names a key
		if (value == (byte)0xff || value == KEY_EMPTY) return KEY_EMPTY;
		// Row 0 is skipped, so a value parsed before any action tag can never be returned as a
		// key.
		for (byte i=KEY_EMPTY+1; i<KEY_LAST; i++) {
			for (byte j=0; j<KEY_VALUE_MAX; j++) {
				if (KEYMAP[i][j] == value) {
					return i;
				}
			}
		}
		return KEY_EMPTY;
	}

    /**
     * Logs one line per action row, e.g. " 4 : 0x0A 0x00 0x00 0x00 0x00"; a disabled row shows
     * 0xFF in the first column.
     */
    public static void print()
    {
        for (int i=KEY_EMPTY+1; i<KEY_LAST; i++) {
        	String s = " "+i+" : ";
        	for (int j=0; j<KEY_VALUE_MAX; j++) {
        		// A byte formatted with %X is shown as its unsigned 8-bit form, so a negative code
        		// such as (byte)0xff prints as FF rather than a sign-extended value.
        		s += String.format("0x%02X ", KEYMAP[i][j]);
        	}
        	iout.println(s);
        }    	
    }
    
    /**
     * Marks every action with no bound code as disabled by writing 0xff into slot 0. After this,
     * getEnableKey leaves it out and fillDefaultCodes no longer sees it as empty.
     */
    public static void checkKeyMap()
    {
    	for (int i=KEY_EMPTY+1; i<KEY_LAST; i++) {
    		if (KEYMAP[i][0] == KEY_EMPTY) {
    			iout.println("checkKeyMap " + i + " empty!!!");
    			// mark key types without any mapping as disabled
    			KEYMAP[i][0] = (byte)0xff;
    		}
    	}
    }

    /**
     * Builds the list of actions whose first slot is not the 0xff marker. The result depends on
     * checkKeyMap having run: before it, unbound rows still hold 0 and are listed too.
     */
    public static ArrayList<KeyName> getEnableKey()
	{
		ArrayList<KeyName> ekeys = new ArrayList<KeyName>();
		for (byte i=KEY_EMPTY+1; i<KEY_LAST; i++) {
			// Checks only slot 0, because checkKeyMap writes its marker there and slots fill from
			// 0.
			if (KEYMAP[i][0] != (byte)0xff) {
				KeyName kn = new KeyName();
				kn.key = i;
				kn.name = getName(i);
				ekeys.add(kn);
			}
		}
    	
		return ekeys;
	}

	/**
	 * Label for an action in getEnableKey. Codes that break without setting a label, and every
	 * code not listed, keep the default label.
	 */
	private static String getName(byte key)
	{
		// Default label returned for every action without its own case.
		String name = "未知";
		switch (key) {
		case KEY_START_NORMAL:
			name = "开始";
			break;
		case KEY_STOP_NORMAL:
			name = "停止";
			break;
		case KEY_FAN:
			name = "风扇";
			break;
		case KEY_SPEEDADD:
			name = "速度 +";
			break;
		case KEY_SPEEDADD_LB:
			break;
		case KEY_SPEEDADD_LE:
			break;
		case KEY_SPEEDDEC:
			name = "速度 -";
			break;
		case KEY_SPEEDDEC_LB:
			break;
		case KEY_SPEEDDEC_LE:
			break;
		case KEY_SLOPEADD:
			name = "坡度  +";
			break;
		case KEY_SLOPEADD_LB:
			break;
		case KEY_SLOPEADD_LE:
			break;
		case KEY_SLOPEDEC:
			name = "坡度 -";
			break;
		case KEY_SLOPEDEC_LB:
			break;
		case KEY_SLOPEDEC_LE:
			break;
		case KEY_MUSICSTARTSTOP:
			break;
		case KEY_MUSICSTART:
			break;
		case KEY_MUSICSTOP:
			break;
		case KEY_MUSICPAUSE:
			break;
		case KEY_MUSICVALUMEADD:
			name = "音量 +";
			break;
		case KEY_MUSICVALUMEDEC:
			name = "音量 -";
			break;
		case KEY_MUSICPREV:
			break;
		case KEY_MUSICNEXT:
			break;
		case KEY_MUTE:
			name = "静音";
			break;
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Gives each action whose row is still empty a single built-in raw code in slot 0. Because
	 * checkKeyMap replaces empty slot 0 values with 0xff, this must run before checkKeyMap to have
	 * any effect on those rows.
	 */
	public static void fillDefaultCodes()
    {
    	for (int i=KEY_EMPTY+1; i<KEY_LAST; i++) {
    		// Rows that already have a code from the XML keep it; only slot 0 of an empty row is
    		// written.
    		if (KEYMAP[i][0] == KEY_EMPTY) {
    			iout.println("checkKeyMap " + i + " empty!!!");
    			// Cases are action codes; the assigned value is the default raw code for that
    			// action. Negative literals are stored as their two's-complement byte.
    			switch (i) {
    			case KEY_START_STOP:
    				KEYMAP[i][0] = 0x01;
    				break;
    			case KEY_STOP_URGENT:
    				KEYMAP[i][0] = 0x02;
    				break;
    			case KEY_FAN:
    				KEYMAP[i][0] = 0x08;
    				break;
    			case KEY_SPEEDADD:
    				KEYMAP[i][0] = 0x0A;
    				break;
    			case KEY_SPEEDADD_LB:
    				KEYMAP[i][0] = -0x26;
    				break;
    			case KEY_SPEEDADD_LE:
    				KEYMAP[i][0] = -0x16;
    				break;
    			case KEY_SPEEDDEC:
    				KEYMAP[i][0] = 0x0B;
    				break;
    			case KEY_SPEEDDEC_LB:
    				KEYMAP[i][0] = -0x25;
    				break;
    			case KEY_SPEEDDEC_LE:
    				KEYMAP[i][0] = -0x15;
    				break;
    			case KEY_SLOPEADD:
    				KEYMAP[i][0] = 0x0C;
    				break;
    			case KEY_SLOPEADD_LB:
    				KEYMAP[i][0] = -0x24;
    				break;
    			case KEY_SLOPEADD_LE:
    				KEYMAP[i][0] = -0x14;
    				break;
    			case KEY_SLOPEDEC:
    				KEYMAP[i][0] = 0x0C;
    				break;
    			case KEY_SLOPEDEC_LB:
    				KEYMAP[i][0] = -0x23;
    				break;
    			case KEY_SLOPEDEC_LE:
    				KEYMAP[i][0] = -0x13;
    				break;
    			case KEY_MUSICSTARTSTOP:
    				KEYMAP[i][0] = 0x10;
    				break;
    			case KEY_MUSICSTART:
    				KEYMAP[i][0] = 0x11;
    				break;
    			case KEY_MUSICSTOP:
    				KEYMAP[i][0] = 0x12;
    				break;
    			case KEY_MUSICPAUSE:
    				KEYMAP[i][0] = 0x13;
    				break;
    			case KEY_MUSICVALUMEADD:
    				KEYMAP[i][0] = 0x14;
    				break;
    			case KEY_MUSICVALUMEDEC:
    				KEYMAP[i][0] = 0x15;
    				break;
    			case KEY_MUSICPREV:
    				KEYMAP[i][0] = 0x16;
    				break;
    			case KEY_MUSICNEXT:
    				KEYMAP[i][0] = 0x17;
    				break;
    			case KEY_MUTE:
    				KEYMAP[i][0] = 0x73;
    				break;
    			case KEY_APKHIDE:
    				KEYMAP[i][0] = 0x20;
    				break;
    			case KEY_START_NORMAL:
    				KEYMAP[i][0] = 0x21;
    				break;
    			case KEY_STOP_NORMAL:
    				KEYMAP[i][0] = 0x22;
    				break;
    			case KEY_FORMULA_0:
    				KEYMAP[i][0] = 0x30;
    				break;
    			case KEY_FORMULA_1:
    				KEYMAP[i][0] = 0x31;
    				break;
    			case KEY_FORMULA_2:
    				KEYMAP[i][0] = 0x32;
    				break;
    			case KEY_FORMULA_3:
    				KEYMAP[i][0] = 0x33;
    				break;
    			case KEY_FORMULA_4:
    				KEYMAP[i][0] = 0x34;
    				break;
    			case KEY_FORMULA_5:
    				KEYMAP[i][0] = 0x35;
    				break;
    			case KEY_FORMULA_6:
    				KEYMAP[i][0] = 0x36;
    				break;
    			case KEY_FORMULA_7:
    				KEYMAP[i][0] = 0x37;
    				break;
    			case KEY_FORMULA_8:
    				KEYMAP[i][0] = 0x38;
    				break;
    			case KEY_FORMULA_9:
    				KEYMAP[i][0] = 0x39;
    				break;
    			case KEY_FORMULA_A:
    				KEYMAP[i][0] = 0x3a;
    				break;
    			case KEY_FORMULA_B:
    				KEYMAP[i][0] = 0x3b;
    				break;
    			case KEY_SPEED_1:
    				KEYMAP[i][0] = 0x41;
    				break;
    			case KEY_SPEED_2:
    				KEYMAP[i][0] = 0x42;
    				break;
    			case KEY_SPEED_3:
    				KEYMAP[i][0] = 0x43;
    				break;
    			case KEY_SPEED_4:
    				KEYMAP[i][0] = 0x44;
    				break;
    			case KEY_SPEED_5:
    				KEYMAP[i][0] = 0x45;
    				break;
    			case KEY_SPEED_6:
    				KEYMAP[i][0] = 0x46;
    				break;
    			case KEY_SPEED_7:
    				KEYMAP[i][0] = 0x47;
    				break;
    			case KEY_SPEED_8:
    				KEYMAP[i][0] = 0x48;
    				break;
    			case KEY_SPEED_9:
    				KEYMAP[i][0] = 0x49;
    				break;
    			case KEY_SPEED_A:
    				KEYMAP[i][0] = 0x4a;
    				break;
    			case KEY_SPEED_B:
    				KEYMAP[i][0] = 0x4b;
    				break;
    			case KEY_SPEED_C:
    				KEYMAP[i][0] = 0x4c;
    				break;
    			case KEY_SPEED_D:
    				KEYMAP[i][0] = 0x4d;
    				break;
    			case KEY_SPEED_E:
    				KEYMAP[i][0] = 0x4e;
    				break;
    			case KEY_SPEED_F:
    				KEYMAP[i][0] = 0x4f;
    				break;
    			case KEY_SPEED_G:
    				KEYMAP[i][0] = 0x50;
    				break;
    			case KEY_TIME_1:
    				KEYMAP[i][0] = 0x51;
    				break;
    			case KEY_TIME_2:
    				KEYMAP[i][0] = 0x52;
    				break;
    			case KEY_TIME_3:
    				KEYMAP[i][0] = 0x53;
    				break;
    			case KEY_TIME_4:
    				KEYMAP[i][0] = 0x54;
    				break;
    			case KEY_TIME_5:
    				KEYMAP[i][0] = 0x55;
    				break;
    			case KEY_TIME_6:
    				KEYMAP[i][0] = 0x56;
    				break;
    			case KEY_TIME_7:
    				KEYMAP[i][0] = 0x57;
    				break;
    			case KEY_TIME_8:
    				KEYMAP[i][0] = 0x58;
    				break;
    			case KEY_TIME_9:
    				KEYMAP[i][0] = 0x59;
    				break;
    			case KEY_TIME_A:
    				KEYMAP[i][0] = 0x5a;
    				break;
                case KEY_TIME_B:
                    KEYMAP[i][0] = 0x5b;
                    break;
                case KEY_TIME_C:
                    KEYMAP[i][0] = 0x5c;
                    break;
                case KEY_TIME_D:
                    KEYMAP[i][0] = 0x5d;
                    break;
                case KEY_TIME_E:
                    KEYMAP[i][0] = 0x5e;
                    break;
                case KEY_TIME_F:
                    KEYMAP[i][0] = 0x5f;
                    break;
                case KEY_SLOPE_0:
                    KEYMAP[i][0] = 0x60;
                    break;
                case KEY_SLOPE_1:
                    KEYMAP[i][0] = 0x61;
                    break;
                case KEY_SLOPE_2:
                    KEYMAP[i][0] = 0x62;
                    break;
                case KEY_SLOPE_3:
                    KEYMAP[i][0] = 0x63;
                    break;
                case KEY_SLOPE_4:
                    KEYMAP[i][0] = 0x64;
                    break;
                case KEY_SLOPE_5:
                    KEYMAP[i][0] = 0x65;
                    break;
                case KEY_SLOPE_6:
                    KEYMAP[i][0] = 0x66;
                    break;
                case KEY_SLOPE_7:
                    KEYMAP[i][0] = 0x67;
                    break;
                case KEY_SLOPE_8:
                    KEYMAP[i][0] = 0x68;
                    break;
                case KEY_SLOPE_9:
                    KEYMAP[i][0] = 0x69;
                    break;
                case KEY_SLOPE_A:
                    KEYMAP[i][0] = 0x6a;
                    break;
                case KEY_SLOPE_B:
                    KEYMAP[i][0] = 0x6b;
                    break;
                case KEY_SLOPE_C:
                    KEYMAP[i][0] = 0x6c;
                    break;
                case KEY_SLOPE_D:
                    KEYMAP[i][0] = 0x6d;
                    break;
                case KEY_SLOPE_E:
                    KEYMAP[i][0] = 0x6e;
                    break;
                case KEY_SLOPE_F:
                    KEYMAP[i][0] = 0x6f;
                    break;
                case KEY_FORMULA_ADD:
                    KEYMAP[i][0] = 0x70;
                    break;
                case KEY_FORMULA_DEC:
                    KEYMAP[i][0] = 0x71;
                    break;
                case KEY_MODE_CHANGE:
                    KEYMAP[i][0] = 0x72;
                    break;
    			}
    		}
    	}
    }
	/**
	 * Zeroes rows 1 to KEY_LAST-1 so that a following load starts from empty rows. Row 0 is not
	 * cleared.
	 */
	public static void deinit()
	{
		iout.println("deinitKeyMap");
		// Starts at 1 like the other scans, so any value that landed in row 0 survives a reload.
		for (int i=KEY_EMPTY+1; i<KEY_LAST; i++) {
			for (int j=0; j<KEY_VALUE_MAX; j++) {
				KEYMAP[i][j] = 0;
			}
		}		
	}
	
	/**
	 * Reloads the keymap for the given machine name. Returns true only when the XML was found and
	 * parsed without XML or I/O errors. checkKeyMap always runs afterwards, so actions left
	 * unbound end up disabled even on failure.
	 */
	public static boolean init(Context context, String rootpath, String name)
	{
		iout.println("KeyMap init:  " + rootpath);
		
		boolean bret = false;
		InputStream inputStream = null;
		
		try {
			// Must come before load, because addKeyMap appends to existing rows and would
			// otherwise keep the codes from the previous map.
			deinit();
			// The same relative path is used both under rootpath and inside the assets, so a file
			// on disk overrides the bundled map of the same name.
			String sn = "machines/" + name + "/" + keymap_xml_name;
			
			String s = rootpath + "/" + sn;
	        File f = new File(s);
	        iout.println("KeyApp loadXml s= " + s + " f.e=" + f.exists()+" sn="+sn);
	        
	        // A file at rootpath takes priority; only if it is absent is the asset opened, and a
	        // missing asset throws IOException, which lands in the catch below.
	        if (f.exists()) {
	        	inputStream = new FileInputStream(f);
			} else {
		        inputStream = context.getResources().getAssets().open(sn);
			}
	        
	        if (inputStream != null) {
	        	iout.println("initKeyMap file = " + f.getAbsolutePath());
	        	bret = load(inputStream);
	        }
	        // Closes the stream on the normal path; the IOException handler closes it when opening
	        // or reading fails.
	        inputStream.close();
		} catch (IOException e) {
	        e.printStackTrace();
	        if (inputStream != null) {
	        	try {
	        		inputStream.close();
	        	} catch (IOException e1) {
	        		e1.printStackTrace();
	        	}
	        }
	    }
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether loading succeeded, failed, or threw, so every empty row is marked 0xff
			// before callers query the table.
			checkKeyMap();
		}
		// Logs the final table, including the 0xff markers just written by checkKeyMap.
		print();
		return bret;
	}
	
	/**
	 * Reads a hex literal of the form 0xHH by looking only at characters 0 to 3, so "0x1F" gives
	 * 0x1F and "0x1F2" also gives 0x1F. Text not starting with 0x or 0X yields 0, which addKeyMap
	 * stores as an empty slot.
	 */
	private static byte stringToByte(String str)
	{
		byte ret = 0;
		// Indexes characters directly, so the caller passes trimmed text.
		if (str.charAt(0) == '0') {
			if (str.charAt(1) == 'x'|| str.charAt(1) == 'X') {
				ret = uniteBytes((byte) str.charAt(2), (byte) str.charAt(3));
			}
		}
		return ret;
	}
	
	/**
	 * Combines two hex digit characters into one byte, high digit first. For example '1' and 'F'
	 * give 0x10 ^ 0x0F = 0x1F.
	 */
	private static byte uniteBytes(byte src0, byte src1)
	{
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
		// Shifting to the high nibble can turn the value negative: for 'A' it gives (byte)0xA0.
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		// The nibbles do not overlap, so XOR works as OR. For example 'A' and '3' give 0xA0 ^ 0x03
		// = 0xA3, stored as the negative byte -93.
		return (byte) (_b0 ^ _b1);
	}
}
