/*
 * Tracks which enabled keys have been pressed during the key test, using a flag array parallel to
 * the key list from KeyMap.
 */
package com.syvoto.treadmill.ui.factorymode;

import com.lannera.machine.KeyMap;

import java.util.ArrayList;

public class FactoryKeyTest 
{
	private ArrayList<KeyMap.KeyName> key_list = null;
	private boolean[] key_push_list;
	
	public FactoryKeyTest()
	{
		
	}
	/**
	 * Must run before keySet or isAllSet. Until then key_push_list is null.
	 */
	public void init()
	{
		key_list =KeyMap.getEnableKey();
		int ksize = key_list.size();
		key_push_list = new boolean[ksize];
		for(int i=0; i<ksize; i++)
		{
			key_push_list[i]=false;
		}
	}
	
	public int keyCount()
	{
		return (key_list==null)?0: key_list.size();
	}
	public KeyMap.KeyName keyGet(int index)
	{
		if(key_list==null)
		{
			return null;
		}
		if(index<0 || index >=key_list.size())
		{
			return null;
		}
		return key_list.get(index);
	}
	
	/**
	 * Marks every entry whose key code matches and returns the last matching index, or -1 if none
	 * matches. Before init the exception is swallowed and -1 comes back.
	 */
	public int keySet(byte key)  //按键测试成功
	{
		int index = -1;
		try
		{
			int ksize = key_list.size();
			for(int i=0; i<ksize; i++)
			{	
				KeyMap.KeyName kn = key_list.get(i);
				if(kn.key==key)
				{
					key_push_list[i]=true;
					index = i;
				}	
			}
		}catch (Exception e) 
		{
		}
		return index;
	}
	
	public boolean isAllSet()  //所有按键测试成功
	{
		boolean res = false;
		try
		{
			// With an empty key list the loop never runs and the result is true; before init the
			// exception leaves the result false.
			for(int i=0; i<key_push_list.length; i++)
			{
				if(key_push_list[i]==false)
				{
					return res;
				}
			}
			res = true;
		}catch (Exception e) 
		{
		}
		return res;
	}
	
	public void reset()  //重新测试键盘
	{
		try
		{
			int ksize = key_list.size();
			for(int i=0; i<ksize; i++)
			{
				key_push_list[i]=false;	
			}
		}catch (Exception e) 
		{
		}
	}
	
	public boolean isPass()
	{
		return isAllSet();
	}
}
