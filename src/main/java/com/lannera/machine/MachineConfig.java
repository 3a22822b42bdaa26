/*
 * Holds one shared set of machine settings, reached through getInstance, whose defaults are
 * replaced by values read from a per-language XML file. init clears the refuel and motor-test
 * flags around loadXml. loadXml prefers a file under the given root path and otherwise opens the
 * app asset at the same relative path, then passes the stream to an inner parser that writes
 * straight into this object's fields. The inner adjustCalculate helper reads those same fields to
 * turn UI speed and slope values into command values, so its results follow whatever init last
 * loaded. save writes a subset of the fields back in the same tag format, and the static
 * getSerialNumber reads only one tag without touching the shared instance.
 */
package com.lannera.machine;

import android.content.Context;
import android.util.Xml;

import com.lannera.data.DataBroadcast;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MachineConfig
{
	private static final String xml_name = "config.xml";

	private static MachineConfig gMachineConfig = null;
	/**
	 * Lazily creates the shared instance on first call; synchronized so concurrent first calls
	 * still get the same object.
	 */
	public static synchronized MachineConfig getInstance()
	{
		if(gMachineConfig==null){
		
			gMachineConfig = new MachineConfig();
		}
		return gMachineConfig;
	}

	private String Name="DK05AH";
	/**
	 * Inner, non-static class, so it reads the outer fields directly and sees values loaded by
	 * init without being rebuilt. Each method returns -1 for negative input. It also returns -1
	 * when the arithmetic throws, such as division by a zero-width range, because the empty catch
	 * leaves adjust at its initial -1.
	 */
	public class adjustCalculate
	{
		/**
		 * rateofSF is private and recomputed only here. init never calls this, so after new
		 * diameters are loaded the default 34.12193 stays in effect until some caller runs it.
		 */
		public void calRateofSF()
		{
			// ratio between commanded frequency and speed, from belt pulley, motor shaft and roller sizes
			rateofSF = utility.ddiv(1000000*dofBelt, dofMotors*dofRoller*pai*sm);
		}

		public int speed_adjust_A1(int speed)
		{
			if(speed<0)	return -1;

			int adjust = -1;

			try
			{
				// The cast truncates toward zero: with the default rate, speed 10 gives 341.2193,
				// sent as 341.
				adjust = (int)(speed*rateofSF);
				iout.println("speed_adjust_A1 speed="+speed+"  adjust="+adjust);
			}catch(Exception e){}

			return adjust;
		}

		/**
		 * Passes the slope through unchanged; only negative input is turned into -1.
		 */
		public int slope_adjust_A1(int slope)
		{
			if(slope<0)	return -1;
			int adjust = slope;
			try
			{
				iout.println("slope_adjust_A1 slope="+slope+"  adjust="+adjust);
			}catch(Exception e){}

			return adjust;
		}

		// piecewise linear mapping of UI speed onto command speed
		public int speed_adjust_A2(int speed)
		{
			if(speed<0)	return -1;

			int adjust = -1;

			try
			{
				// Integer math multiplies before dividing to keep precision. Example with command
				// middle set to 100 and other defaults: speed 65 gives 10 + 55*90/110 = 10 + 45 =
				// 55, while speed 160 gives 100 + 40*100/80 = 150. Speeds below the UI minimum
				// extrapolate downward, so with defaults speed 0 gives 0.
				if(speed<=Speed_UISet_Middle)
					adjust = Speed_CmdSet_Min + (speed-Speed_UISet_Min)*(Speed_CmdSet_Middle-Speed_CmdSet_Min)/(Speed_UISet_Middle-Speed_UISet_Min);
				else
					adjust = Speed_CmdSet_Middle + (speed-Speed_UISet_Middle)*(Speed_CmdSet_Max-Speed_CmdSet_Middle)/(Speed_UISet_Max-Speed_UISet_Middle);
			}catch(Exception e){}

			return adjust;
		}
		
		public int slope_adjust_A2(int slope)
		{
			if(slope<0)	return -1;

			int adjust = -1;

			try
			{
				// Scales the slope over 0..Gradient_UISet_Max onto the command range;
				// Gradient_UISet_Min is not used here. Example with command max 150: slope 6 gives
				// 0 + 150*6/15 = 60. A UI max of 0 throws and yields -1.
				adjust = Gradient_CmdSet_Min + (Gradient_CmdSet_Max-Gradient_CmdSet_Min)*(slope)/Gradient_UISet_Max;
				iout.println("slope_adjust_A2 slope="+slope+"  adjust="+adjust);
			}catch(Exception e){}

			return adjust;
		}

		public int speed_adjust_A3(int speed)
		{
			if(speed<0)	return -1;

			int adjust = -1;

			try
			{
				// The lower segment here scales from zero with no Speed_CmdSet_Min offset, so with
				// defaults speed 60 gives 110*60/110 = 60. The upper segment matches
				// speed_adjust_A2.
				if(speed<=Speed_UISet_Middle)
				adjust = (Speed_CmdSet_Middle - Speed_CmdSet_Min)*(speed)/(Speed_UISet_Middle-Speed_UISet_Min);
				else
				adjust = Speed_CmdSet_Middle + (speed-Speed_UISet_Middle)*(Speed_CmdSet_Max-Speed_CmdSet_Middle)/(Speed_UISet_Max-Speed_UISet_Middle);

				iout.println("speed_adjust_A3 speed="+speed+"  adjust="+adjust);
			}catch(Exception e){}
			
			return adjust;
		}
		
		
		public int slope_adjust_A3(int slope)
		{
			if(slope<0)	return -1;

			int adjust = -1;

			try
			{
				// Same formula as slope_adjust_A2; with defaults the mapping is one-to-one, e.g.
				// slope 7 gives 7.
				adjust = Gradient_CmdSet_Min + (Gradient_CmdSet_Max-Gradient_CmdSet_Min)*(slope)/Gradient_UISet_Max;
				iout.println("slope_adjust_A3 slope="+slope+"  adjust="+adjust);
			}catch(Exception e){}

			return adjust;
		}

	}

	private String Description="7寸无扬升";
	private String EControl="DK-JF-101I";
	private String UpControl="鉴丰7寸JF-101I";
	private String DownControl="DK-0.75HP-云互联-V2";

	private String KeyBoard="DK-KEY-22";
	
	private float MotorPower = 0.75f;
	private String Speak = "40*40";
	private String Producer = "";
	private String ProducerE = "";
	private boolean Logo = false;

	/**
	 * Public ranges that are read by the adjust methods and overwritten by the parser. Middle must
	 * differ from Min, and Max from Middle, or the speed methods divide by zero and return -1.
	 */
	public int Speed_UISet_Min = 10;
	public int Speed_UISet_Middle = 120;
	public int Speed_UISet_Max = 200;

	public int Speed_CmdSet_Min = 10;
	public int Speed_CmdSet_Middle = 120;
	public int Speed_CmdSet_Max = 200;

	public int Gradient_UISet_Min = 0;
	public int Gradient_UISet_Max = 15;
	public int Gradient_CmdSet_Min = 0;
	public int Gradient_CmdSet_Max = 15;

	private int dofBelt = 90;//皮带盘直径
	private int dofMotors = 35;//电机轴直径
	private int dofRoller = 40;//滚筒直径
	private int pai = 314;
	private int sm = 6;
	
	/**
	 * Default ratio used by speed_adjust_A1 until calRateofSF replaces it.
	 */
	private double rateofSF = 34.12193;

	private adjustCalculate mCalculate = null;

	/**
	 * Returns the single helper built in the constructor; it never changes afterwards.
	 */
	public adjustCalculate getCalculate() {
		return mCalculate;
	}

	private int UartType = 4;
	private boolean canToOS = false;
	private String serialNumber = "treadmill.cn.generic.0000.0000";
	private int run_protect = 3600;

	private boolean SlopSetShow = true;

	private boolean BlueScale = false;	
	private boolean MotorTest = false;
	
	private boolean bRefuel = false;//是否有加油装置
	
	public int OilValue = 50;//单次加油量
	public double OilStepDistance = 10.0f;//每跑10公里加一次油

	public String getVersionName() {
		return Name;
	}

	/**
	 * Any language code equal to "US", ignoring case, gets the ProducerE value; every other code
	 * gets Producer.
	 */
	public String getProducer(String lang) {
		if (lang.compareToIgnoreCase("US") == 0)
			return ProducerE;
		else
			return Producer;
	}

	public boolean haveGrandient() {
		return SlopSetShow;
	}
	
	public boolean haveBlutTooth() {
		return BlueScale;
	}
	public boolean canToOS() {
		return canToOS;
	}
	public int getUartType() {
		return UartType;
	}
	public int getTimeProtect() {
		return run_protect;
	}
	public boolean bLogo() {
		return Logo;
	}
	public void setMotorTest(boolean btest) {
		MotorTest = btest;
	}
	public boolean isMotorTest() {
		return MotorTest;
	}
	public boolean haveRefuel() {
		return bRefuel;
	}
	public void printData() {
		iout.println("MachineConfig name="+Name+" OilStepDistance="+OilStepDistance+"   bRefuel="+bRefuel+" bInited="+bInited+" Producer="+Producer);
	}
	public MachineConfig()
	{
		mCalculate = new adjustCalculate();
	}

	/**
	 * Set only by init, from the result of loadXml, and reported by printData.
	 */
	private boolean bInited = false;
	public boolean init(Context context, String rootpath, String lang){
		
		iout.println("MachineConfig init:  " + rootpath);
		// The parser assigns bRefuel only when its tag is present, so resetting it first keeps
		// refuel off for a config that omits the tag, even on re-init.
		bRefuel = false;
		bInited = this.loadXml(context,rootpath,lang);

		// Each init ends with motor test off, whatever an earlier setMotorTest left.
		setMotorTest(false);
		printData();
		
		return bInited;
    }

	public boolean loadXml(Context context, String rootpath,  String lang)
	{
		boolean bret = false;
		InputStream is = null;
		try
	    {
			// Relative path such as machines/<lang>/config.xml, used both under rootpath and
			// inside the app assets.
			String sn = "machines/"+lang+"/"+xml_name;
			String s = rootpath+"/"+sn;
			File f = new File(s);
			iout.println("MachineConfig loadXml s= "+s+" f.e="+f.exists()+" sn="+sn);
			// A file on disk takes precedence over the bundled asset. If neither exists, the asset
			// open throws and the catch below reports it.
			if(f.exists()) {
				is = new FileInputStream(f);
			}else {
				is = context.getResources().getAssets().open(sn);
			}
			
		    if (is != null)
		    {
			    ConfigXmlParser xparser = new ConfigXmlParser();
			    // parseXml returns false on XML or IO errors, but a bad number from
			    // Integer.valueOf or Float.valueOf escapes it and lands in the catch below.
			    bret = xparser.parseXml(is);
		    }
		    is.close();
	    }
	    catch (Exception e)
	    {
	    	if(is!=null)
	    	{
	    		try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    	}
	    	// On any failure an error broadcast carries the message and false is returned. Fields
	    	// assigned before the failing tag keep their new values.
	    	iout.println("iiVersionArray exception="+e.getMessage());
			DataBroadcast dataBroadcast = new DataBroadcast(context);
			dataBroadcast.sendError("config.xml format  error : "+e.getMessage());
	    }
		return bret;
	}

	private class ConfigXmlParser
	{
		/**
		 * Walks pull-parser events until END_DOCUMENT and matches each start tag's name, ignoring
		 * case, against the known tags. Unknown tags are skipped, and a repeated tag overwrites
		 * the earlier value, so the last one wins. Nesting is not checked, so a tag is read
		 * wherever it appears.
		 */
		public boolean parseXml(InputStream inputStream) throws Exception
		{
			boolean result = true;
			try
			{

				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(inputStream, "UTF-8");
				int event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT)
				{
					switch (event)
					{
					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						if ("顶康机型".equalsIgnoreCase(name))
						{
							// nextText reads the element's text and leaves the parser on its
							// END_TAG, so the next() at the loop end moves past the element.
							Name = pullParser.nextText().trim();
						}
						else if ("电控代号".equalsIgnoreCase(name))
						{
							EControl = pullParser.nextText().trim();
						}
						else if ("上控型号".equalsIgnoreCase(name))
						{
							UpControl = pullParser.nextText().trim();
						}
						else if ("鉴丰下控型号".equalsIgnoreCase(name))
						{
							DownControl = pullParser.nextText().trim();
						}
						else if ("鉴丰按键板标签".equalsIgnoreCase(name))
						{
							KeyBoard = pullParser.nextText().trim();
						}
						else if ("电机功率".equalsIgnoreCase(name))
						{
							MotorPower = Float.valueOf(pullParser.nextText().trim());
						}
						else if ("喇叭规格".equalsIgnoreCase(name))
						{
							Speak = pullParser.nextText().trim();
						}
						else if ("生产厂商".equalsIgnoreCase(name))
						{
							Producer = pullParser.nextText().trim();
						}
						else if ("生产厂商en".equalsIgnoreCase(name))
						{
							ProducerE = pullParser.nextText().trim();
						}
						else if ("Logo".equalsIgnoreCase(name))
						{
							// Boolean.valueOf yields true only for "true" in any case; any other
							// text gives false.
							Logo = Boolean.valueOf(pullParser.nextText().trim());
						}
						
						else if ("皮带盘直径".equalsIgnoreCase(name))
						{
							dofBelt = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("电机轴直径".equalsIgnoreCase(name))
						{
							dofMotors = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("滚筒直径".equalsIgnoreCase(name))
						{
							dofRoller = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("圆周率".equalsIgnoreCase(name))
						{
							pai = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("SM".equalsIgnoreCase(name))
						{
							sm = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("速度显示最小值".equalsIgnoreCase(name))
						{
							Speed_UISet_Min = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("速度显示中间值".equalsIgnoreCase(name))
						{
							Speed_UISet_Middle = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("速度显示最大值".equalsIgnoreCase(name))
						{
							Speed_UISet_Max = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("速度下发最小值".equalsIgnoreCase(name))
						{
							Speed_CmdSet_Min = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("速度下发中间值".equalsIgnoreCase(name))
						{
							Speed_CmdSet_Middle = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("速度下发最大值".equalsIgnoreCase(name))
						{
							Speed_CmdSet_Max = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("坡度显示最小值".equalsIgnoreCase(name))
						{
							Gradient_UISet_Min = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("坡度显示最大值".equalsIgnoreCase(name))
						{
							Gradient_UISet_Max = Integer.valueOf(pullParser.nextText().trim());
						}

						else if ("坡度下发最小值".equalsIgnoreCase(name))
						{
							Gradient_CmdSet_Min = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("坡度下发最大值".equalsIgnoreCase(name))
						{
							Gradient_CmdSet_Max = Integer.valueOf(pullParser.nextText().trim());
						}
							
						else if ("接口类型".equalsIgnoreCase(name))
						{
							UartType = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("返回系统主页".equalsIgnoreCase(name))
						{
							canToOS = utility.Valueof(pullParser.nextText().trim());
						}
						else if ("产品类型".equalsIgnoreCase(name))
						{
							serialNumber = pullParser.nextText().trim();
						}
						else if ("最大时间保护".equalsIgnoreCase(name))
						{
							run_protect = Integer.valueOf(pullParser.nextText().trim());
						}
						else if ("显示坡度设置".equalsIgnoreCase(name))
						{
							SlopSetShow = utility.Valueof(pullParser.nextText().trim());
						}
						else if ("蓝牙电子秤".equalsIgnoreCase(name))
						{
							BlueScale = utility.Valueof(pullParser.nextText().trim());
						}
						else if ("加油开启".equalsIgnoreCase(name))
						{
							bRefuel = Boolean.valueOf(pullParser.nextText().trim());
						}
						else if ("加油间隔里程".equalsIgnoreCase(name))
						{
							// Parsed as float and widened to double, so values like 10.5 are kept
							// with float precision.
							OilStepDistance = Float.valueOf(pullParser.nextText().trim());
						}
						else if ("加油量".equalsIgnoreCase(name))
						{
							OilValue = Integer.valueOf(pullParser.nextText().trim());
						}						
						break;
					}
					
					event = pullParser.next();
				}
				return result;
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// Reached only after a caught XML or IO error; a full pass returns true from inside
			// the try.
			return false;
		}

	}
	
	
	/**
	 * Writes only the drive sizes, speed and slope ranges, interface type, return-to-OS flag,
	 * product type and time protection. Name, producers, logo and refuel settings are not written.
	 * Tag names match the parser's, so loadXml can read the output back.
	 */
	public void save(OutputStream out)
	{
		try {
	    
		    XmlSerializer serializer =Xml.newSerializer();
		    //设置xml生成的输出为out
		    serializer.setOutput(out, "UTF-8");

		    //开始编写xml
		    serializer.startDocument("UTF-8", true);
		    // The parsers never check the root element name; only the child tags matter.
		    serializer.startTag(null,"machindata");
		       	serializer.startTag(null,"皮带盘直径");
		     	serializer.text(String.valueOf(dofBelt));
		       	serializer.endTag(null,"皮带盘直径");
		       	
		       	serializer.startTag(null,"电机轴直径");
		     	serializer.text(String.valueOf(dofMotors));
		       	serializer.endTag(null,"电机轴直径");
		       	
		       	serializer.startTag(null,"滚筒直径");
		     	serializer.text(String.valueOf(dofRoller));
		       	serializer.endTag(null,"滚筒直径");
		       	
		       	serializer.startTag(null,"圆周率");
		     	serializer.text(String.valueOf(pai));
		       	serializer.endTag(null,"圆周率");

		       	serializer.startTag(null,"SM");
		     	serializer.text(String.valueOf(sm));
		       	serializer.endTag(null,"SM");

			   	serializer.startTag(null,"速度显示最小值");
			   	serializer.text(String.valueOf(Speed_UISet_Min));
			   	serializer.endTag(null,"速度显示最小值");
			   	
			   	serializer.startTag(null,"速度显示中间值");
			   	serializer.text(String.valueOf(Speed_UISet_Middle));
			   	serializer.endTag(null,"速度显示中间值");
			   	
			   	serializer.startTag(null,"速度显示最大值");
			   	serializer.text(String.valueOf(Speed_UISet_Max));
			   	serializer.endTag(null,"速度显示最大值");

			   	serializer.startTag(null,"速度下发最小值");
			   	serializer.text(String.valueOf(Speed_CmdSet_Min));
			   	serializer.endTag(null,"速度下发最小值");
			   	
			   	serializer.startTag(null,"速度下发中间值");
			   	serializer.text(String.valueOf(Speed_CmdSet_Middle));
			   	serializer.endTag(null,"速度下发中间值");
			   	
			   	serializer.startTag(null,"速度下发最大值");
			   	serializer.text(String.valueOf(Speed_CmdSet_Max));
			   	serializer.endTag(null,"速度下发最大值");
		    
		       	serializer.startTag(null,"坡度显示最小值");
		     	serializer.text(String.valueOf(Gradient_UISet_Min));
		       	serializer.endTag(null,"坡度显示最小值");
		       	
		       	serializer.startTag(null,"坡度显示最大值");
		     	serializer.text(String.valueOf(Gradient_UISet_Max));
		       	serializer.endTag(null,"坡度显示最大值");
		       	
		       	serializer.startTag(null,"坡度下发最小值");
		     	serializer.text(String.valueOf(Gradient_CmdSet_Min));
		       	serializer.endTag(null,"坡度下发最小值");
		 	
		       	serializer.startTag(null,"坡度下发最大值");
		     	serializer.text(String.valueOf(Gradient_CmdSet_Max));
		       	serializer.endTag(null,"坡度下发最大值");

		       	serializer.startTag(null,"接口类型");
		     	serializer.text(String.valueOf(UartType));
		       	serializer.endTag(null,"接口类型");
		       	
		       	serializer.startTag(null,"返回系统主页");
		     	serializer.text(String.valueOf(canToOS));
		       	serializer.endTag(null,"返回系统主页");

		       	serializer.startTag(null,"产品类型");
		     	serializer.text(String.valueOf(serialNumber));
		       	serializer.endTag(null,"产品类型");
		       	
		       	serializer.startTag(null,"最大时间保护");
		       	serializer.text(String.valueOf(run_protect));
		       	serializer.endTag(null,"最大时间保护");

		    serializer.endTag(null,"machindata");
		    serializer.endDocument();
		    // Flushes and closes the caller's stream when writing succeeds.
		    out.flush();
		    out.close();
		}catch(Exception e) {}
	}
	
	/**
	 * Looks up config.xml at the same disk-then-asset path as loadXml, but only extracts the
	 * product-type text. It leaves the shared instance untouched, so it can be called before init.
	 */
	public static String getSerialNumber(Context context, String rootpath,  String lang)
	{
		InputStream is = null;
		String serial = "";
		try
	    {
			String sn = "machines/"+lang+"/"+xml_name;
			String s = rootpath+"/"+sn;
			File f = new File(s);
			iout.println("MachineConfig loadXml s= "+s+" f.e="+f.exists()+" sn="+sn);
			if(f.exists()) {
				is = new FileInputStream(f);
			}else {
				is = context.getResources().getAssets().open(sn);
			}
			
		    if (is != null)
		    {
		    	
		    	SerialNumberParser xparser = new SerialNumberParser();
			    serial = xparser.parseXml(is);
		    }
		    is.close();
	    }
	    catch (Exception e)
	    {
	    	if(is!=null)
	    	{
	    		try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	    	}
	    	iout.println("iiVersionArray exception="+e.getMessage());
			DataBroadcast dataBroadcast = new DataBroadcast(context);
			dataBroadcast.sendError("config.xml format  error : "+e.getMessage());
	    }
		// Returns an empty string when the tag is absent or reading fails; failures are also
		// broadcast as errors.
		return serial;
	}

	/**
	 * Static nested class so the static getSerialNumber can create it without an outer instance.
	 */
	private static class SerialNumberParser
	{
		public String parseXml(InputStream inputStream) throws Exception
		{
			String serial = "";
			try
			{

				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(inputStream, "UTF-8");
				int event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT)
				{
					switch (event)
					{
					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						// The whole document is scanned, so if the tag appears more than once the
						// last value is returned.
						if("产品类型".equalsIgnoreCase(name))
						{
							serial = pullParser.nextText().trim();
						}
						break;
					}
					
					event = pullParser.next();
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			return serial;
		}

	}
}
