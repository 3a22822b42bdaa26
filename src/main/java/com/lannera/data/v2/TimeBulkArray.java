/*
 * Holds workout programs read from an XML file: a list of bulks, each an ordered list of pieces
 * giving speed, slope and duration. init clears the list and calls loadXml, which reads the file
 * from rootpath if it exists there and otherwise from the app assets. The inner pull parser
 * appends finished pieces to the current bulk and finished bulks to this array. Any load or parse
 * failure leaves the array empty and broadcasts an error. TimeBulk keeps a cursor, so
 * getFirstPiece must come before getNextPiece to walk a bulk in order.
 */
package com.lannera.data.v2;

import android.content.Context;
import android.util.Xml;

import com.lannera.data.DataBroadcast;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//
//主动提供算法 
//数据单元 
public class TimeBulkArray { 
	/**
	 * One program: pieces in play order, a scene number and name, and a cursor shared by
	 * getFirstPiece and getNextPiece.
	 */
	public static class TimeBulk { 
	    private int CurIndex = 0;
	    private int Scene = 0;
	    private String SceneName = ""; 
	    public ArrayList<TimePiece> piece_list = new ArrayList<TimePiece>();
	     
	    public void printData() {  
	    	for(int i = 0; i < getPieceCount(); i++)
	    	{
	    		iout.print("(" + piece_list.get(i).Speed + "," + piece_list.get(i).Slope + ") ");
	    	} 
	    	iout.println("");
		}
	    
	    public boolean addPiece(TimePiece cp)
	    {
        	boolean b = false;
        	try{
        		b = piece_list.add(cp);
        	} catch (Exception e) { } 
        	return b;
	    } 
	    
	    /**
	     * Resets the cursor to 0 and returns the first piece; on an empty list the get throws
	     * inside and null comes back.
	     */
	    public TimePiece getFirstPiece()
	    {
        	TimePiece cp = null;
        	try{
        		CurIndex = 0;
        		cp = piece_list.get(CurIndex);
        	} catch (Exception e) { } 
        	return cp;
	    }  
	    
	    /**
	     * Advances the cursor before reading, so the first call after getFirstPiece returns index
	     * 1; past the end it returns null yet keeps increasing the cursor, so getCurrentIndex can
	     * exceed the piece count.
	     */
	    public TimePiece getNextPiece()
	    {
        	TimePiece cp = null;
        	try{
        		CurIndex++;
        		if(CurIndex >= 0 && CurIndex < piece_list.size())
        			cp = piece_list.get(CurIndex);
        	} catch (Exception e) { } 
        	return cp;
	    }  
	    
	    public void setScene(int scene) {
	    	Scene = scene;
	    } 
	    
	    public int getScene() {
	    	return Scene;
	    }  
	     
	    public void setSceneName(String scenename) {
	    	SceneName = scenename;
	    } 
	    
	    public String getSceneName() {
	    	return SceneName;
	    }  
	  
	    
	    public int getCurrentIndex()
	    {
	    	return CurIndex;
	    }
	    
	    public int getPieceCount() 
        {
        	int count = 0;
        	try{
        		count = piece_list.size();
        	} catch (Exception e) { } 
        	return count;
        }
	   
	    public TimePiece getPiece(int index)
	    {
        	TimePiece cp = null;
        	try{
        		if(index >= 0 && index < piece_list.size())
        		{
        			cp = piece_list.get(index); 
        		}
        	} catch (Exception e) { } 
        	return cp;
	    }
	
	    /**
	     * Returns the removed piece, or null when the index is outside 0..size-1 and nothing
	     * changes.
	     */
	    public TimePiece removePiece(int index)
	    {
        	TimePiece cp = null;
        	try{
        		if(index >= 0 && index < piece_list.size())
        		{
        			cp = piece_list.remove(index); 
        		}
        	} catch (Exception e) { } 
        	return cp;
	    }
	    
	    public void insertPiece(int index, TimePiece tp)
        {
        	try{
        		// An index equal to the size appends, as a piece dragged to the last place needs;
        		// one outside 0..size is ignored without notice.
        		if(index >= 0 && index <= piece_list.size())
        		{
        			piece_list.add(index, tp);  
        		}
        	} catch (Exception e) { }
        } 
	    
	     /**
	      * Adds Time*Speed/36 per piece in integer arithmetic, truncating each piece: Time 120 and
	      * Speed 60 give 200, Time 10 and Speed 5 give 1.
	      */
	     public int getTotalDistance()
	     {
	     	int distance = 0;
         	for(int i = 0; i < getPieceCount(); i++) 
         	{
         		int s = piece_list.get(i).Speed;
         		distance += piece_list.get(i).Time*s/36; 
         	}
         	
         	return distance;
	     }
	     
	     /**
	      * Scales the total distance by weight and 1.25/1000, then truncates: distance 200 and
	      * weight 60 give 15.
	      */
	     public int getTotalCalorie(int weight) { 
	     	return (int)(getTotalDistance() * weight * 1.25/1000.0);	 
	     }
	     
	     /**
	      * For parsed pieces the sum is in seconds, as the parser multiplies each file value by
	      * 60.
	      */
	     public int getTotalTime()
	     {
	     	int time = 0;
         	for(int i = 0; i < getPieceCount(); i++) 
         	{  
         		time += piece_list.get(i).Time; 
         	}
         	
         	return time;
	     }
	} 
	
	/**
	 * Fields stay 0 when a piece in the file omits the matching tag.
	 */
	public static class TimePiece {
		public int Speed;
		public int Slope;
		public int Time; 	//秒为单位
	}
      
	/**
	 * Path relative to rootpath or to the assets, set by init and reused by loadXml.
	 */
	private String xml_name = ""; 
	public String lable = "TimeBulkArray";
	private ArrayList<TimeBulk> bulk_list = new ArrayList<TimeBulk>();
	/**
	 * Filled from the file's date and version tags; with several such tags the last one read wins.
	 */
	private Date Date;
	private int Version; 
	 
	/**
	 * Clears first, so calling again reloads rather than appending.
	 */
	public void init(Context context, String rootpath, String xmlname) {
		xml_name = xmlname; 
		bulk_list.clear();
		loadXml(rootpath, context); 
	}
	  
	public void loadXml(String rootpath, Context context) {
		InputStream inStream = null; 
		try {  
	    	String s = rootpath + "/" + xml_name;
	    	File f = new File(s); 
	    	iout.println("TimeBulkArray loadXml s= " + s + " f.e=" + f.exists() + " sn=" + xml_name);   
	    	// A file under rootpath takes precedence over the asset at the same relative path; a
	    	// missing asset makes open throw, which lands in the catch below.
	    	if(f.exists())
	    	{
	    		inStream = new FileInputStream(f);
	    	}
	    	else
	    	{ 
	    		inStream = context.getResources().getAssets().open(xml_name);   
	    	} 

	    	if (inStream != null) { 
	    		PieceXmlParser xparser = new PieceXmlParser();  
	            xparser.parseXml(inStream);  
	        } 
	    	inStream.close();
	    	printData();
	    } catch (Exception e) { 
	    	if (inStream != null) { 
	    		try {
					inStream.close();
				} catch (IOException e1) { 
					e1.printStackTrace();
				}
	        }
	    	iout.println("TimeBulkArray exception=" + e.getMessage());
	    	// Drops any bulks parsed before the error, so a partly read file leaves no partial
	    	// program list.
	    	bulk_list.clear();
	    	DataBroadcast db = new DataBroadcast(context);    
	    	db.sendError(xml_name + " format  error : " + e.getMessage());
	    } 
	}  
	
	public void printData() {
		iout.println("------------- " + lable + "  " + xml_name + "-------------" + getBulkCount());   
		for(int i = 0; i <  getBulkCount(); i++)
    	{ 
			bulk_list.get(i).printData();
    	}
	} 
	 
	/**
	 * 以下各类的接口函数：添加，删除，取值，设置 
	 */ 
	
	//数据模组的添加
	public boolean addBulk(TimeBulk tb) {
    	boolean b = false;
    	try{
    		b = bulk_list.add(tb); 
    	} catch (Exception e) { } 
    	return b;
    }
     
	//数据模组的更新
    public boolean updateBulk(int bulkindex, TimeBulk tb) {
    	try{   
    		// With an empty list the bulk is appended whatever bulkindex is; otherwise an index
    		// outside the list throws, is logged and gives false.
    		if(getBulkCount() <= 0)
    		{
    			bulk_list.add(tb);  
    		}
    		else
    		{
	    		TimeBulk cb = bulk_list.get(bulkindex);
	    		// Only a null stored at bulkindex leads to an append instead of a replace.
	    		if(cb == null)
	    		{
	    			bulk_list.add(tb); 
	    		}
	    		else
	    		{
	    			bulk_list.set(bulkindex, tb); 
	    		}   
    		} 
    		return true;
    	} catch (Exception e) {  
    		iout.println("------------- " + lable + "  updateBulk " + e.getMessage());
    	}   
    	return false;
    }
    
    //数据模组的删除
    public boolean delete(int bulkindex) {
    	boolean b = false;
    	try{  
    		// An out-of-range index throws here and gives false; a valid index is removed and
    		// gives true, while a stored null is left in place yet still gives true.
    		TimeBulk cb = bulk_list.get(bulkindex);
    		if(cb != null)
    		{
    			bulk_list.remove(bulkindex); 
    		} 
    		b = true;
    	} catch (Exception e) { } 
    	return b;
    }
  
	//数据模组日期的设置
    public void setDate(Date d) {
    	Date = d;
    }
    
    //数据模组日期的取值
    public Date getDate() {
    	return Date;
    }
  
    //数据模组版本id的设置
    public void setVersion(int v) {
    	Version = v;
    }
    
    //数据模组版本id的取值
    public int getVersion() {
    	return Version;
    }  
    
    /**
	 * 以下各项的数量：数据单元，数据块
	 */
    //数据模组的获取 
    public TimeBulk getBulk(int bulkindex) {
    	TimeBulk cb = null;
    	try{
    		if(bulkindex >= 0 && bulkindex < bulk_list.size())
    			cb = bulk_list.get(bulkindex);      		
    		
    	} catch (Exception e) { } 
    	return cb;
    }
    
    //数据模组的数量获取
    public int getBulkCount() {
    	int count = 0;
    	try{
    		count = bulk_list.size(); 
    	} catch (Exception e) { } 
    	return count;
    }
 
    //数据单元的数量获取
    public int getPieceCountOfBulk(int bulkindex) {
    	int count = 0;
    	try{
    		if(bulkindex >= 0 && bulkindex < bulk_list.size())
    			count = bulk_list.get(bulkindex).getPieceCount();     		
    		
    	} catch (Exception e) { } 
    	return count;
    }    
    
    private class PieceXmlParser {    
        /**
         * Tracks the current bulk and piece: a bulk or piece start tag creates a new object,
         * speed, slope and time fill the current piece, and the matching end tags add the piece to
         * the bulk and the bulk to this array. Tags with other names are ignored.
         */
        public boolean parseXml(InputStream inputStream) throws Exception {   
        	TimeBulk cb = null;
        	TimePiece cp = null; 
        	try { 
        		XmlPullParser pullParser = Xml.newPullParser();
	            pullParser.setInput(inputStream, "UTF-8");
	            int event = pullParser.getEventType();
	            while (event != XmlPullParser.END_DOCUMENT) {
	                switch (event) { 
	                case XmlPullParser.START_DOCUMENT:
	                    break;
	                case XmlPullParser.START_TAG:
	                	String name = pullParser.getName();
	                	 if("date".equalsIgnoreCase(name)) {  
	                		setDate(utility.stringToDateL(pullParser.nextText().trim()));
	 	            		
	                	} else if("version".equalsIgnoreCase(name)) {
	                		setVersion(Integer.valueOf(pullParser.nextText().trim()));
	                		 
	                	} else if("bulk".equalsIgnoreCase(name)) {
	                		cb = new TimeBulk();  
	                		
	                	} else if("piece".equalsIgnoreCase(name)) {
	                		cp = new TimePiece(); 
	      
	                	} else if("speed".equalsIgnoreCase(name)) {
	                		// A speed, slope or time tag before any piece tag meets a null piece
	                		// and throws, and non-numeric text throws NumberFormatException; both
	                		// leave parseXml for loadXml's catch, since only
	                		// XmlPullParserException and IOException are caught here, and those
	                		// are rethrown.
	                		cp.Speed = Integer.valueOf(pullParser.nextText().trim()); 
	     
	                	} else if("slope".equalsIgnoreCase(name)) {
	                		cp.Slope = Integer.valueOf(pullParser.nextText().trim()); 
	                		
	                	} else if("time".equalsIgnoreCase(name)) {
	                		cp.Time = Integer.valueOf(pullParser.nextText().trim())*60;  //一分钟为单位
	                		
	                	}
	                    break;
	                case XmlPullParser.END_TAG:
	                	String name2 = pullParser.getName();
	                	if("piece".equalsIgnoreCase(name2)) {
	                		// A piece end tag before any bulk start tag throws on the null bulk in
	                		// the same way.
	                		cb.addPiece(cp); 
	                	}
	                	else if("bulk".equalsIgnoreCase(name2)) {
	                		addBulk(cb);  
	                	} 
	                    break;
	                } 
	                event = pullParser.next();
	            }
	            return true;
        				
			} catch (XmlPullParserException e) { 
				e.printStackTrace();
				throw e;
			} catch (IOException e) { 
				e.printStackTrace();
				throw e;
			} 	
        }
        
    	    
        /**
         * Maps a scene name to 1..9; an unmatched name also gives 1, the same as the first entry.
         */
        private int getSceneValue(String s)
        {
        	int scene = 1;
        	if("沙滩".equalsIgnoreCase(s)) scene = 1;
        	else if("沙漠".equalsIgnoreCase(s)) scene = 2;
        	else if("山路".equalsIgnoreCase(s)) scene = 3;
        	else if("湖边".equalsIgnoreCase(s)) scene = 4;
        	else if("草地".equalsIgnoreCase(s)) scene = 5;
        	else if("公园".equalsIgnoreCase(s)) scene = 6; 
        	else if("公路".equalsIgnoreCase(s)) scene = 7; 
        	else if("跑道".equalsIgnoreCase(s)) scene = 8;
        	else if("视频".equalsIgnoreCase(s)) scene = 9;  
        	return scene;
        }
    }    
}
