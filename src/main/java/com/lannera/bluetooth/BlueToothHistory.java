/*
 * Keeps a short in-memory history of scale readings, each a btscale pairing a date with an integer
 * weight, held in an iFIFO constructed with 10. getInstance hands out one shared instance and
 * seeds it with sample readings. reload replaces the entries with the stored list for a user, and
 * add appends a reading stamped now. save writes the valid entries back under the current
 * username. getCount decides which leading entries are valid, and print, toArrayList, save and
 * toJSON all stop at that count.
 */
package com.lannera.bluetooth;

import android.content.Context;

import com.lannera.data.database.DatabaseInterface;
import com.lannera.utility.iFIFO;
import com.lannera.utility.iFIFOImpl;
import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重历史记录
 *
 */
public class BlueToothHistory
{
	private Context mContext;
	private iFIFO<btscale> Historys = new iFIFOImpl<btscale>(10);	
	private static  BlueToothHistory gBlueToothHistory = null;
	/**
	 * Owner used by save until reload sets a different name.
	 */
	private String username = "guest";
	
	public BlueToothHistory(Context context)
	{
		mContext = context;
	}

	/**
	 * Synchronized so that two first callers cannot create two instances; the context passed on
	 * any later call is ignored.
	 */
	public static synchronized BlueToothHistory getInstance(Context context)
	{
		if (gBlueToothHistory == null)
		{
			gBlueToothHistory = new BlueToothHistory(context);
			gBlueToothHistory.init();
		}
		return gBlueToothHistory;
	}
	
	public void init()
	{
		// Seeds seven readings, weights 30 through 90 in steps of 10, all dated now.
		for(int i=3;i<10;i++)
		{
			Historys.add(new btscale(new Date(),i*10));
		}
	}
	
	public void reload(String username)
	{
		Historys.clear();
		// The history is cleared first so the loaded rows replace it rather than extend it;
		// username is updated only after the load returns.
		fromArrayList(DatabaseInterface.btscale_list(mContext,username));
		this.username = username;
	}
	
	public void print()
	{
		iout.println("BlueToothHistory "+username+" --------------------");
		for(int i=0;i<getCount();i++)
		{
			btscale bs = Historys.get(i);
			iout.println("BlueToothHistory date=" + bs.date.toLocaleString() + "  weight=" + bs.weight);
		}		
	}
	
	public void fromArrayList(ArrayList<btscale> list)
	{
		for(int i=0;i<list.size();i++)
		{
			Historys.add(list.get(i));
		}
	}
	
	public ArrayList<btscale> toArrayList()
	{
		ArrayList<btscale> list = new ArrayList<btscale>();
		for(int i=0;i<getCount();i++)
		{
			list.add(Historys.get(i));
		}
		return list;
	}
	
	public btscale get(int index)
	{
		return Historys.get(index);
	}
	
	public void add(int weight)
	{
		btscale bs = new btscale();
		bs.date = new Date();
		bs.weight = weight;
		Historys.addLastSafe(bs);
	}
	
	public int getSize()
	{
		return Historys.size();
	}
	
	/**
	 * Counts entries from the front until the first null entry, null date or zero weight. For
	 * example, weights 30, 40, 0, 50 give 2, so entries after such a gap are never reported.
	 */
	public int getCount()
	{
		int i=0;
		for(i=0;i<Historys.size();i++)
		{
			btscale h = Historys.get(i);
			if(h==null) break;
			if(h.date==null) break;
			if(h.weight==0) break;
		}
		return i;
	}
	
	public boolean save()
	{
		// Returns true whatever the database call does; the count passed equals the list size
		// because both come from getCount.
		DatabaseInterface.btscale_add(mContext,username,toArrayList(),getCount());
		return true;
	}	
	
	private JSONObject toJSON() throws JSONException 
	{
		// Only the getCount prefix is written: a ScaleHistory flag plus a HistoryArray of
		// ItemDate/ItemWeight objects.
		int length = getCount();
		JSONObject json = new JSONObject();
		json.put("ScaleHistory", true);
		JSONArray array = new JSONArray();
		JSONObject[] JSONRecords = new JSONObject[length];
		for (int i = 0; i < length; i++) 
		{
			JSONRecords[i] = new JSONObject();
			JSONRecords[i].put("ItemDate", Historys.get(i).date);
			JSONRecords[i].put("ItemWeight", Historys.get(i).weight);
			array.put(i, JSONRecords[i]);
		}
		json.put("HistoryArray", array);
		return json;
	}		

}
