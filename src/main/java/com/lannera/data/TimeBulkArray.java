/*
 * Loads a training program from XML as a list of bulks, each an ordered list of pieces that hold
 * speed, slope and time, and offers indexed editing plus distance and calorie totals. init stores
 * the file name and calls loadXml, which copies the file from root_path into the app's files
 * directory. loadXml reads that copy, or else the asset of the same name, and passes the stream to
 * PieceXmlParser. The parser appends to the outer bulk_list as elements close, so loading adds to
 * whatever the list already holds. Most accessors catch their own exceptions and answer null, 0 or
 * false on a bad index.
 */
package com.lannera.data;

import android.content.Context;
import android.util.Xml;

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

public class TimeBulkArray{
	private Date Date;
	private int Version;
	private String xml_name="";
	public String lable="TimeBulkArray";
	private ArrayList<TimeBulk> bulk_list=new ArrayList<TimeBulk>();
	
    public static class TimePiece {
        public int Speed;
        public int Slope;
        public int Time;
    }
	public static class TimeBulk {
		/**
		 * Cursor for getFirstPiece and getNextPiece; only getFirstPiece resets it.
		 */
		private int CurIndex=0;
		/**
		 * Scene and SceneName are set only through the setters below; the parser does not fill
		 * them.
		 */
		private int Scene=0;
		private String SceneName="";
		public ArrayList<TimePiece> piece_list=new ArrayList<TimePiece>();
		public void printData(){
			for(int i=0;i<this.getPieceCount();i++)
				iout.print("("+piece_list.get(i).Speed+","+piece_list.get(i).Slope+") ");
			iout.println("");
		}
		public boolean addPiece(TimePiece cp){
			boolean ret=false;
			try{ret=piece_list.add(cp);}catch(Exception e){}
			return ret;
		}
		public TimePiece getFirstPiece(){
			TimePiece tp=null;
			try{
				CurIndex=0;
				tp=piece_list.get(CurIndex);
			}catch(Exception e){}
			return tp;
		}
		/**
		 * Advances the cursor before reading, so after getFirstPiece it yields indexes 1, 2 and so
		 * on, then null once past the end. The cursor keeps growing on later calls, so start each
		 * new walk with getFirstPiece.
		 */
		public TimePiece getNextPiece(){
			try{
				CurIndex++;
				if(CurIndex>=0 && CurIndex<piece_list.size())
					return piece_list.get(CurIndex);
			}catch(Exception e){}
			return null;
		}
		public void setScene(int scene){
			Scene=scene;
		}
		public int getScene(){
			return Scene;
		}
		public void setSceneName(String scenename){
			SceneName=scenename;
		}
		public String getSceneName(){
			return SceneName;
		}
		public int getCurrentIndex(){
			return CurIndex;
		}
		public int getPieceCount(){
			int ret=0;
			try{ret=piece_list.size();}catch(Exception e){}
			return ret;
		}
		public TimePiece getPiece(int index){
			TimePiece tp=null;
			try{
				if(index>=0 && index<piece_list.size())
					tp=piece_list.get(index);}catch(Exception e){}
			return tp;
		}
		public TimePiece removePiece(int index){
			TimePiece tp=null;
			try{
				if(index>=0 && index<piece_list.size())
					tp=piece_list.remove(index);}catch(Exception e){}
			return tp;
		}
		/**
		 * Inserts only before an existing index. An index equal to the size is ignored, so
		 * appending needs addPiece.
		 */
		public void insertPiece(int index,TimePiece tp){
			try{
				if(index>=0 && index<piece_list.size())
					piece_list.add(index,tp);}catch(Exception e){}
		}
		/**
		 * Sums speed*Time/36 per piece, with the integer division applied to each piece before
		 * adding. For example, Speed 50 with Time 600 gives 30000/36 = 833. For parsed pieces,
		 * Time is the file value times 60.
		 */
		public int getTotalDistance(){
			int distance=0,speed=0;
			TimePiece tp=null;
			for(int i=0;i<this.getPieceCount();i++){
				tp=piece_list.get(i);
				speed=tp.Speed;
				distance+=(speed*tp.Time/36);
			}
			return distance;
		}
		/**
		 * Scales the distance total by weight and 1.25/1000, then truncates. For example, distance
		 * 833 and weight 60 give 62.475, returned as 62.
		 */
		public int getTotalCalorie(int weight){
		    return (int)(this.getTotalDistance()*weight*1.25/1000);
		}
	}
	public void init(Context context,String root_path,String filename){
		this.xml_name=filename;
		this.loadXml(root_path,context);
	}
	public void loadXml(String root_path,Context context){
		InputStream is=null;
		try{
			// The file under root_path is copied into the files directory first. The asset is
			// opened only when no copy is present there.
			utility.copyFile(root_path+"/"+xml_name, context.getFilesDir().getAbsolutePath()+"/"+xml_name);
	        File f=new File(context.getFilesDir().getAbsolutePath()+"/"+xml_name);
	        iout.println("TimeBulkArray0 loadXml f.e="+f.exists());
			if(f.exists()){
				is=new FileInputStream(f);
			}else{
				is=context.getResources().getAssets().open(xml_name);
			};
			if (is != null) {
				PieceXmlParser xparser=new PieceXmlParser();
				xparser.parseXml(is);
			}
			// printData runs only after the parse returns, and logs every bulk now in the list.
			is.close();
			this.printData();
		}catch(Exception e){
			try{
				if(is !=null)
					is.close();
			}catch(IOException e1){
		      e1.printStackTrace();
			}
			iout.println("TimeBulkArray exception="+e.getMessage());
			new DataBroadcast(context).sendError(xml_name+" format  error : "+e.getMessage());
		}
	}
	public void printData(){
		iout.println("------------- "+lable+"  "+xml_name+"-------------"+this.getBulkCount());
		for(int i=0;i<this.getBulkCount();i++){
		   bulk_list.get(i).printData();
		}
	}
	public boolean addBulk(TimeBulk tb){
		boolean ret=false;
		try{ret=bulk_list.add(tb);}catch(Exception e){}
		return ret;
	}
	/**
	 * On an empty list the bulk is appended whatever the index. Otherwise the index must already
	 * exist; an out-of-range index throws inside and returns false. The add branch is reached only
	 * if a null was stored at that index.
	 */
	public boolean updateBulk(int bulkindex,TimeBulk tb){
	    try{
		   if(this.getBulkCount()<=0){
			   bulk_list.add(tb);
		   }else{
			   TimeBulk tbb=bulk_list.get(bulkindex);
			   if(tbb==null)
	    		   bulk_list.add(tb);
			   else
	    		   bulk_list.set(bulkindex, tb);
		   }
		   return true;
	    }catch(Exception e){
	    	iout.println("------------- "+lable+"  "+"updateBulk "+e.getMessage());
	    }
		return false;
	}
	/**
	 * An out-of-range index makes get throw, giving false. A stored null is left in place but
	 * still reports true.
	 */
	public boolean delete(int bulkindex){
		boolean ret=false;
		try{
			TimeBulk tb=bulk_list.get(bulkindex);
			if(tb!=null)
				bulk_list.remove(bulkindex);
			ret=true;
		}catch(Exception e){}
		return ret;
	}
	public void setDate(Date d){
		Date=d;
	}
	public Date getDate(){
		return Date;
	}
	public void setVersion(int version){
		Version=version;
	}
	public int getVersion(){
		return Version;
	}
	public TimeBulk getBulk(int index){
		TimeBulk tb=null;
		try{
			if(index>=0 && index<bulk_list.size())
				tb=bulk_list.get(index);
		}catch(Exception e){}
		return tb;
	}
	public int getBulkCount(){
		int ret=0;
		try{ret=bulk_list.size();}catch(Exception e){}
		return ret;
	}
	public int getPieceCountOfBulk(int bulkindex){
		int ret=0;
		try{
			if(bulkindex>=0 && bulkindex<bulk_list.size()){
				ret=bulk_list.get(bulkindex).getPieceCount();
			}
		}catch(Exception e){}
		return ret;
	}
	/**
	 * Inner (non-static) class, so it can add bulks and set date and version on the enclosing
	 * instance.
	 */
	private class PieceXmlParser {
		public boolean parseXml(InputStream inputStream) throws Exception {
			// cb and cp hold the bulk and piece currently open. The speed, slope and time tags
			// write into cp, so they must appear inside a piece element.
			TimeBulk cb=null;
			TimePiece cp=null;
			try {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(inputStream, "UTF-8"); 
				int event = pullParser.getEventType();
				String tname;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						tname=pullParser.getName();
						// version, speed, slope and time go through Integer.valueOf, so
						// non-numeric text throws NumberFormatException. That exception is not
						// caught here and reaches loadXml's error broadcast. The time value is
						// stored multiplied by 60, so 5 becomes 300.
						if("date".equalsIgnoreCase(tname))
							TimeBulkArray.this.setDate(utility.stringToDateL(pullParser.nextText().trim()));
						else if("version".equalsIgnoreCase(tname)) 
							TimeBulkArray.this.setVersion(Integer.valueOf(pullParser.nextText().trim()));
						else if("bulk".equalsIgnoreCase(tname)) 
							cb=new TimeBulk();
						else if("piece".equalsIgnoreCase(tname)) 
							cp=new TimePiece();
						else if("speed".equalsIgnoreCase(tname)) 
							cp.Speed=Integer.valueOf(pullParser.nextText().trim());
						else if("slope".equalsIgnoreCase(tname)) 
							cp.Slope=Integer.valueOf(pullParser.nextText().trim());
						else if("time".equalsIgnoreCase(tname)) 
							cp.Time=Integer.valueOf(pullParser.nextText().trim())*60;
		                break; 
					// Pieces and bulks are attached only when their end tags arrive. A bulk
					// without a closing tag is dropped, and a piece is added with whichever fields
					// were set.
					case XmlPullParser.END_TAG:
						tname=pullParser.getName();
						if("piece".equalsIgnoreCase(tname))
							cb.addPiece(cp);
						else if("bulk".equalsIgnoreCase(tname))
							TimeBulkArray.this.addBulk(cb);
						break;
					case XmlPullParser.START_DOCUMENT:
					  break;
		            default:break;
					}
					event = pullParser.next();
				}
		        return true;
			} catch (XmlPullParserException e) {
			    e.printStackTrace();
			} catch(IOException e){
			    e.printStackTrace();
			}
			return true;
		}
		/**
		 * Maps nine scene names to 1 through 9 by case-insensitive match. Any other name,
		 * including null, yields 1, the same value as the first name.
		 */
		private int getSceneValue(String scenename){
			int ret=1;
			     if("沙滩".equalsIgnoreCase(scenename))ret=1;
			else if("沙漠".equalsIgnoreCase(scenename))ret=2;
			else if("山路".equalsIgnoreCase(scenename))ret=3;
			else if("湖边".equalsIgnoreCase(scenename))ret=4;
			else if("草地".equalsIgnoreCase(scenename))ret=5;
			else if("公园".equalsIgnoreCase(scenename))ret=6;
			else if("公路".equalsIgnoreCase(scenename))ret=7;
			else if("跑道".equalsIgnoreCase(scenename))ret=8;
			else if("视频".equalsIgnoreCase(scenename))ret=9;
			return ret;
		}
	}
}
